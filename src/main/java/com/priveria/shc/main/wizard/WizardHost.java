/*
 * Declares the calls a wizard step makes into its host: dialogs and confirmations with callbacks,
 * navigation to another class with a bundle, and closing the view.
 */
package com.priveria.shc.main.wizard;

import android.content.DialogInterface;
import android.os.Bundle;

import com.priveria.shc.common.SimpleCallback;

/**
 * Host that the wizard steps call back into.
 */
public interface WizardHost {

    void getHostActivity();

    void showDialog(int type, SimpleCallback cb);

    void closeView();

    void navigateTo(Class<?> cls, Bundle arg);

    void showConfirm(String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel);

    void setDialogListener(SimpleCallback cb);

}
