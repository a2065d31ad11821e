package com.priveria.shc.main.addcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeTextCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

/**
 * Registers a camera for the account. The user gives the camera's private key (a new one, twice,
 * when the camera has none yet) and, for a camera not yet in the roster, its name.
 * A new key is written to the camera as the CMD_USER label or, for secure-user cameras, as the
 * CGI_CMD_SECURE_USER password. The camera's SET reply or a "PrivateKey:" chat (routed by
 * XmppControl to StateCleaner's camera state) accepts the key; a "RequestKey:" chat asks for it
 * again. Then the key is saved, a new camera is added to the roster under its name, and the
 * screen returns nextActivity, privateKey and JID to a caller that waits for a result (10001),
 * continues to nextActivity when it was given one, or else opens AddCameraSuccessActivity.
 */
public class AddCameraRegistration extends BaseActivity {
    private static final String TAG = AddCameraRegistration.class.getSimpleName();

    private EditText nameEdit;
    private EditText keyEdit;
    private EditText keyConfirmEdit;

    private String jid;
    private String serial;
    private String modelName;
    private boolean newCamera;
    private boolean initializeCamera;
    private int nextActivity;
    private boolean hasNextActivity;
    private boolean fromPopup;
    private int whereActivity;
    private int wizardType;
    private LabelData userData;
    private UserPasswordData secureUserData;

    private String privateKey;
    private boolean registered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_camera_registration);

        readIntentData();

        nameEdit = (EditText) findViewById(R.id.etCameraName);
        keyEdit = (EditText) findViewById(R.id.etPrivateKey);
        keyConfirmEdit = (EditText) findViewById(R.id.etPrivateKeyConfirm);
        keyEdit.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);
        keyConfirmEdit.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);
        nameEdit.setFilters(AppUtils.TEXT_FILTERS);

        // A camera already in the roster keeps its name; only a new key is asked twice.
        nameEdit.setVisibility(newCamera ? View.GONE : View.VISIBLE);
        keyConfirmEdit.setVisibility(initializeCamera ? View.VISIBLE : View.GONE);
        if (!AppUtils.isEmpty2(serial)) {
            nameEdit.setText(serial);
        }

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        jid = bundle.getString("JID");
        serial = bundle.getString("serial");
        modelName = bundle.getString("modelName");
        newCamera = bundle.getBoolean("newCamera", false);
        initializeCamera = bundle.getBoolean("initializeCamera", false);
        nextActivity = bundle.getInt("nextActivity");
        hasNextActivity = bundle.containsKey("nextActivity");
        fromPopup = bundle.getBoolean("fromPopup", false);
        whereActivity = bundle.getInt("whereActivity");
        wizardType = bundle.getInt("wizardType");

        byte[] data = bundle.getByteArray("userDataIntentKey");
        if (data != null) {
            userData = new LabelData(data);
        }
        data = bundle.getByteArray("secureUserDataIntentKey");
        if (data != null) {
            secureUserData = new UserPasswordData(data);
        }

        if (AppUtils.isEmpty2(modelName)) {
            modelName = deviceManager.getModelName2(jid);
        }
        AppLog.debug2(TAG, "readIntentData jid = " + jid + ", newCamera = " + newCamera + ", initializeCamera = " + initializeCamera);
    }

    private void register() {
        String key = keyEdit.getText().toString();
        if (key.length() < 1 || key.length() > 8) {
            ToastHelper.makeText(this, String.format("%s\n%s", getString(R.string.Input_Error), getString(R.string.Private_Key_Hint)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newCamera && AppUtils.isEmpty2(nameEdit.getText().toString().trim())) {
            ToastHelper.makeText(this, getString(R.string.Enter_Camera_Name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (initializeCamera && !key.equals(keyConfirmEdit.getText().toString())) {
            showMessageDialog(getString(R.string.PW_Do_Not_Match), null);
            return;
        }
        privateKey = key;

        if (!initializeCamera) {
            // The camera already holds a key: a CMD_USER camera's label is that key. A secure-user
            // camera checks it when the next screen connects.
            if (userData != null && !key.equals(userData.getLabel())) {
                showMessageDialog(getString(R.string.PW_Do_Not_Match), null);
                return;
            }
            onKeyAccepted();
            return;
        }

        setDialogListener(new SimpleCallback() {
            @Override
            public void onDone() {
                clearCallbacks();
                showMessageDialog(getString(R.string.fail_account_camera), null);
            }
        });

        XmppListenerHub listenerHub = new XmppListenerHub();
        listenerHub.setRequestListener(userListener);
        listenerHub.setLoginListener(secureUserListener);
        sessionManager.setChannelState(this, listenerHub);
        sessionManager.setCameraState(this, keyCallback);

        sendKey();
    }

    /** Writes the new key to the camera by IPC SET. */
    private void sendKey() {
        try {
            String packet;
            if (userData != null || secureUserData == null) {
                LabelData label = userData != null ? new LabelData(userData.getData()) : new LabelData(new byte[33]);
                label.setLabel(privateKey);
                packet = xmppRequester.buildUserPacket(label, jid, modelName, false);
            } else {
                UserPasswordData user = new UserPasswordData(secureUserData.getData());
                user.setPassword(deviceManager.getUsername(jid), privateKey);
                packet = xmppRequester.buildUserPacketFull(user, jid, modelName, false, false);
            }
            connectionManager.sendChat(jid, "ipc://" + packet);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private XmppListenerHub.RequestListener userListener = new XmppListenerHub.RequestListener() {
        @Override
        public void onEvent(int statusCode, String s, LabelData entity) {
            // 0 is the SET reply.
            if (statusCode == 0) {
                onKeyAccepted();
            }
        }
    };

    private XmppListenerHub.LoginListener secureUserListener = new XmppListenerHub.LoginListener() {
        @Override
        public void onLogin(String username, int statusCode, boolean isLogin) {
            if (statusCode == 0) {
                onKeyAccepted();
            } else {
                getHostActivity();
                clearCallbacks();
                showMessageDialog(getString(R.string.fail_account_camera), null);
            }
        }

        @Override
        public void onInfo(String username, UserPasswordData entity) {
        }
    };

    private CodeTextCallback keyCallback = new CodeTextCallback() {
        @Override
        public void onCodeText(int statusCode, String reason) {
            AppLog.debug2(TAG, "keyCallback statusCode = " + statusCode);
            if (reason == null) {
                return;
            }
            if (reason.contains("PrivateKey:")) {
                onKeyAccepted();
            } else if (reason.contains("RequestKey:")) {
                sendKey();
            }
        }
    };

    private void clearCallbacks() {
        sessionManager.clearType(1004);
        sessionManager.clearType(1006);
    }

    /** The camera holds the key: save it, add a new camera to the roster and move on. */
    private void onKeyAccepted() {
        if (registered) {
            return;
        }
        registered = true;
        getHostActivity();
        clearCallbacks();

        String bareJid = deviceManager.getBareJid(jid);
        AppPreferences.savePrivateKeyValue(getApplicationContext(), bareJid, privateKey);

        if (!newCamera) {
            deviceManager.addBuddy(bareJid);
            deviceManager.changeNickName(bareJid, nameEdit.getText().toString().trim());
        }

        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("nextActivity", nextActivity);
            result.putExtra("privateKey", privateKey);
            result.putExtra("JID", jid);
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        // Opened on the way to another screen: continue there with the key.
        if (hasNextActivity) {
            addCameraMoveTo2(nextActivity, privateKey, jid, fromPopup);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("JID", jid);
        bundle.putString("privateKey", privateKey);
        bundle.putString("modelName", modelName);
        bundle.putInt("wizardType", wizardType);
        bundle.putInt("whereActivity", whereActivity);
        bundle.putBoolean("initializeCamera", initializeCamera);
        navigateTo(AddCameraSuccessActivity.class, bundle);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!registered) {
            clearCallbacks();
        }
        super.onDestroy();
    }
}
