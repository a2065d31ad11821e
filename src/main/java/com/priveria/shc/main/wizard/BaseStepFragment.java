/*
 * Holds the values each setup wizard page needs (jid, privateKey, modelName, wizardType), which
 * the host pushes in through the WizardStep setters. It also passes navigation and dialog requests
 * back to that host. Each helper that touches host checks it for null first, so before attachHost
 * runs they do nothing. onLoginSuccess fills in the model name from PresenceManager only when none
 * was supplied.
 */
package com.priveria.shc.main.wizard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.util.AppUtils;

public class BaseStepFragment extends Fragment implements WizardStep {

    protected WizardHost host;
    protected String jid, privateKey;
    protected int wizardType;
    protected String modelName;

    @Override
    public void onLoginSuccess() {
        PresenceManager presenceManager = PresenceManager.getInstance();
        // The lookup by jid runs only while modelName is still empty, so a value already set
        // through onAuthUrlReady is kept.
        if (AppUtils.isEmpty2(this.modelName)) {
            this.modelName = presenceManager.getModelName2(this.jid);
        }
    }

    public boolean hasModelName() {
        return AppUtils.isSupportedModel(modelName);
    }

    @Override
    public void onShowView2() {
    }

    @Override
    public void attachHost(WizardHost host) {
        this.host = host;
    }

    @Override
    public void onAuthUrlReady(String s) {
        this.modelName = s;
    }

    @Override
    public void setTitleText(String s) {
        this.privateKey = s;
    }

    @Override
    public void showMessage(String jid) {
        this.jid = jid;
    }

    @Override
    public void setPage(int t) {
        this.wizardType = t;
    }


    /**
     * Hands control to the host's closeView; in WiredCameraSetupFragmentActivity that moves the
     * pager to the next page, or on the last page shows the completion dialog.
     */
    protected void goNext() {
        if (host != null) {
            host.getHostActivity();
            host.closeView();
        }
    }

    @Override
    public boolean onRosterUpdated() {
        return true;
    }

    protected void openScreen(Class<?> cls, Bundle bundle) {
        if (host != null) {
            host.navigateTo(cls, bundle);
        }
    }

    protected void showDialog(String msg, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancel) {
        if (host != null) {
            host.showConfirm(msg, listenerOk, listenerCancel);
        }
    }

    protected void hideProgress() {
        if (host != null) {
            host.getHostActivity();
        }
    }

    protected void showMessage(SimpleCallback listener) {
        if (host != null) {
            host.setDialogListener(listener);
        }
    }

    protected void showMessageWithCode(int code, SimpleCallback listener) {
        if (host != null) {
            host.showDialog(code, listener);
        }
    }
}
