/*
 * Home screen for one camera, identified by the JID passed in the intent. Each button is mapped to
 * a numeric next-activity code: 0 live, 4 event list, 2 setup, 10 playback calendar, 14 recorded
 * files. createProgressDialog checks login, presence and model, then hands the code to liveManager
 * with listener as its callback. The callback opens the matching screen with the camera key, or
 * starts AddCameraRegistration when no key is held; that result comes back under request 10001 and
 * is forwarded by handlePrivateKeyChanged. The fields jid, privateKey, modelName and rosterInfo
 * are filled by onSkipped, which must run before the view setup methods that read them.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.event.EventListAddSd;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.playback.RecordedFileListActivity;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

public class CameraHome extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CameraHome";
    private Button liveButton;
    private Button historyButton;
    private Button cameraButton;
    private Button playbackButton;
    /**
     * Lazily bound by bindButtons. Together with the other buttons it is set to null in onDestroy.
     */
    private Button phoneRecordButton = null;

    private TextView modelTextView = null;

    private RosterInfo rosterInfo = null;
    /**
     * Empty until onSkipped reads the "JID" extra; every launched screen receives this value.
     */
    private String jid = "";
    private String modelName = null;
    /**
     * Camera key. When it is empty, createProgressDialog asks liveManager to check which activity
     * comes next; when set, it goes straight to startNextActivityCheck.
     */
    private String privateKey = null;
    /**
     * Receives liveManager outcomes for the code chosen in createProgressDialog and routes each
     * one to a screen, a reconnect dialog or camera registration.
     */
    private final LiveCertificateCallback listener = new LiveCertificateCallback() {

        @Override
        public void onTimeout()
        {
            // While the timeout handling is already running, this callback does nothing, so the
            // return to MainTab and its toast are not triggered twice.
            if (isTimeOutRunning()) {
                return;
            }

            navigateTo(MainTab.class, null);
            ToastHelper.makeTextFromResource(
                    getApplicationContext(),
                    R.string.Camera_Not_Connected,
                    Toast.LENGTH_SHORT
            ).show();
        }

        @Override
        public void onCameraUpdate(int nextActivity, String key, String cameraId, byte[] systemData) {
            // Stores the new key both in this activity's intent and in the field. A later
            // onSkipped from the same intent then reads it, and the next button tap takes the key
            // branch in createProgressDialog.
            Intent intent = getIntent();
            intent.putExtra("privateKey", key);
            setIntent(intent);
            privateKey = key;

            // Codes match the ones onClick passes to createProgressDialog; codes with no case here
            // are ignored.
            switch (nextActivity)
            {
                case 0:
                {
                    CameraHome.this.openMediaLive(key, systemData);
                    break;
                }

                case 2:
                    CameraHome.this.openCameraSetup(key);
                    break;

                case 4:
                {
                    // Only the event list also receives the model name resolved by onSkipped.
                    CameraHome.this.openEventListAddSd(key, modelName);
                    break;
                }

                case 10:
                    CameraHome.this.openPlayBackCalendar(key);
                    break;

                case 14:
                    CameraHome.this.openRecordedFileList(key);
                    break;

            }
        }

        @Override
        public void onRetry() {
            CameraHome.this.showReconnectDialog();
        }

        @Override
        public void onNextActivity(int nextActivity, int activity, String cameraId, Packet data) {

            AppLog.debug2(TAG, "onUserStop  nextActivity = " + activity);
            // Only code 8 is handled. If a key is already held, it offers a reconnect; otherwise
            // the camera is sent to registration with the requested activity, and the registration
            // result returns through onActivityResult.
            switch (nextActivity) {
                case 8:
                    if (!AppUtils.isEmpty2(privateKey)) {
                        showReconnectDialog();
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putString("JID", cameraId);
                        bundle.putInt("nextActivity", activity);
                        bundle.putBoolean("newCamera", true);
                        bundle.putBoolean("initializeCamera", true);
                        // The packet subtype decides which extra carries its bytes; any other
                        // Packet type adds neither extra.
                        if (data instanceof LabelData) {
                            bundle.putByteArray("userDataIntentKey", data.getData());
                        } else if (data instanceof UserPasswordData) {
                            bundle.putByteArray("secureUserDataIntentKey", data.getData());
                        }
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), AddCameraRegistration.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 10001 is the only code onActivityResult acts on.
                        startActivityForResult(intent, 10001);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_camera_home);

        // onSkipped runs first because the other steps read jid, rosterInfo and modelName.
        // onSetFailed binds modelTextView before onZoneLoaded writes to it.
        onSkipped();
        onLoaded();
        bindButtons();
        onSetFailed();
        onZoneLoaded();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onSkipped reads the new extras; it then repeats the
        // same setup as onCreate.
        setIntent(intent);

        onSkipped();
        onLoaded();
        bindButtons();
        onSetFailed();
        onZoneLoaded();
    }

    /**
     * Reads JID, key and model from the extras and does nothing when there are none. modelName
     * comes from the roster, else the JID resource part, else the "modelName" extra. Example: jid
     * "a@b/M1" with no roster entry gives "M1". Without a "/", splitted[1] throws, the exception
     * is logged, and modelName keeps whatever it already held until the extra fallback.
     */
    private void onSkipped() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            jid = extras.getString("JID");
            privateKey = extras.getString("privateKey");

            int eventType = AppPreferences.readDefaultInt(
                    CameraHome.this,
                    "moveFromPopupToEventType",
                    -1
            );
            // The stored event type is reset to -1 before use, so the redirect happens at most
            // once per stored value.
            if (eventType > -1) {
                AppPreferences.writeDefaultInt(CameraHome.this, "moveFromPopupToEventType", -1);
                CameraHome.this.moveFromPopupTo2(eventType, jid);
            }

            rosterInfo = deviceManager.getRosterInfo(jid);
            if (rosterInfo != null) {
                this.modelName = deviceManager.getModelName2(jid);
            } else {
                try {
                    // Without roster info, the model name is taken from the JID resource part
                    String splitted[] = jid.split("/");
                    modelName = splitted[1];
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
             }

            if (AppUtils.isEmpty2(modelName)) {
                this.modelName = extras.getString("modelName");
            }
        }
    }

    @Override
    protected void onSetup() {
        super.onSetup();
    }

    @Override
    protected void onPresenceChanged(String from, String to, String presenceMode, String message, boolean fromMe, int presenceTyp, boolean isFoundCameraByServer) {
        super.onPresenceChanged(from, to, presenceMode, message, fromMe, presenceTyp, isFoundCameraByServer);

        try
        {
            // Only while the camera has no roster entry, and no timeout is running, does it
            // register a callback that returns to MainTab with a not-connected toast.
            if (rosterInfo == null)
            {
                AppLog.debug2(TAG, "OnViewPresenceStatus jid = " + from + ", mJid = " + jid);
                if (isTimeOutRunning()) {
                    return;
                }

                setDialogListener(new SimpleCallback() {
                    @Override
                    public void onDone() {

                        navigateTo(MainTab.class, null);
                        ToastHelper.makeTextFromResource(
                                getApplicationContext(),
                                R.string.Camera_Not_Connected,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
            }
        }
        catch (Exception ex)
        {

            AppLog.logException(TAG, ex);

        }
    }

    @Override
    public boolean isConnected() {
        // When the camera is online, refreshes the roster entry, window title and name label
        // before reporting the base class result. A null roster entry throws inside the try and is
        // only logged.
        if (deviceManager.isOnline(jid)) {
            rosterInfo = deviceManager.getRosterInfo(jid);
            AppLog.info2(TAG, "OnViewPresenceStatus mRosterInfo = " + rosterInfo);
            try {
                super.setTitle(rosterInfo.getNickName());
                onZoneLoaded();
            } catch (Exception ex) {
                AppLog.logException(TAG, ex);
            }

            getHostActivity();
        }

        return super.isConnected();
    }

    /**
     * Shows or hides the playback areas for the model resolved in onSkipped. An unrecognised model
     * (null) leaves the layout unchanged. The layout may hold either playBackLinearLayout or only
     * the playBackButton, which is why each one is null-checked.
     */
    private void onSetFailed() {
        modelTextView = (TextView) findViewById(R.id.tv_model);

        View totalPlaybackLayout = findViewById(R.id.totalPlaybackLinearLayout);
        View playBackButtonView = findViewById(R.id.playBackButton);
        View playBackLayout = findViewById(R.id.playBackLinearLayout);

        AppConfig.CameraModel model = AppUtils.getModelType(modelName);
        if (model != null) {
            switch (model) {
                case MODEL_SNH_1010N:
                case MODEL_SNH_1011N:
                case MODEL_SNH_1011NV:
                    totalPlaybackLayout.setVisibility(View.GONE);
                    break;
                case MODEL_SNH_V6110BN:
                    // "Play back" icon is disabled
                    totalPlaybackLayout.setVisibility(View.VISIBLE);
                    if (playBackLayout != null) {
                        playBackLayout.setVisibility(View.GONE);
                        // With its playback part hidden, the combined area gets weight 19, half of
                        // the 38 used when both parts show.
                        totalPlaybackLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 19.0F)
                        );
                    } else if (playBackButtonView != null) {
                        playBackButtonView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    totalPlaybackLayout.setVisibility(View.VISIBLE);
                    if (playBackLayout != null) {
                        playBackLayout.setVisibility(View.VISIBLE);
                        totalPlaybackLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 38.0F
                                )
                        );
                    }
                    if (playBackButtonView != null){
                        playBackButtonView.setVisibility(View.VISIBLE);
                    }
                    break;
           }
        }
    }
    /**
     * Shows the camera nickname in the label bound as tv_model. It needs onSetFailed to have bound
     * modelTextView first; a failure is logged.
     */
    private void onZoneLoaded() {
        try {
            if ( rosterInfo != null ) {
                final String name = rosterInfo.getNickName();
                modelTextView.setText(name);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    public void onLoaded() {
        try {
            if (rosterInfo != null)
                super.setTitle(rosterInfo.getNickName());
        }
        catch (Exception ex)
        {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Refreshes the extras-derived state, playback visibility and title. Buttons and the name
     * label are left as bound earlier.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        onSkipped();
        onSetFailed();
        onLoaded();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each failing state (not logged in, no roster entry, offline or unknown model) registers
        // the same return-to-MainTab callback. Only the not-logged-in branch first checks whether
        // a timeout is already running.
        if (connectionManager.isLoggedIn()) {
            if (rosterInfo == null) {

                setDialogListener(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        navigateTo(MainTab.class, null);
                        ToastHelper.makeTextFromResource(getApplicationContext(),
                                R.string.Camera_Not_Connected,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
             else {
                 try {
                     if (deviceManager.isOnline(jid) && !AppUtils.isUnknownModel(rosterInfo.getModelName())) {
                         super.setTitle(rosterInfo.getNickName());
                         onZoneLoaded();
                    }
                    else {
                        setDialogListener(new SimpleCallback() {
                            @Override
                            public void onDone() {
                                navigateTo(MainTab.class, null);
                                ToastHelper.makeTextFromResource(getApplicationContext(),
                                R.string.Camera_Not_Connected,
                                Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    AppLog.logException(TAG, ex);
                }
            }
        }
        else
        {
             if (isTimeOutRunning()) {
                 return;
             }

             setDialogListener(new SimpleCallback() {
                 @Override
                 public void onDone() {
                     navigateTo(MainTab.class, null);
                     ToastHelper.makeTextFromResource(getApplicationContext(),
                             R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                 }
             });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xmppConnection = null;
        liveButton = null;
        historyButton = null;
        cameraButton = null;
        playbackButton = null;
        phoneRecordButton = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each button's tag is its own view id, which onClick switches on. Views are looked up only
     * while their field is null, but the listener and tag are set again on every call, which is
     * harmless on the repeated calls from onNewIntent.
     */
    private void bindButtons() {
        if (liveButton == null) {
            liveButton = (Button) findViewById(R.id.xmlSMLiveBtn);
        }
        liveButton.setOnClickListener(this);
        liveButton.setTag(R.id.xmlSMLiveBtn);
        if (historyButton == null) {
            historyButton = (Button) findViewById(R.id.xmlSMHistoryBtn);
        }
        historyButton.setOnClickListener(this);
        historyButton.setTag(R.id.xmlSMHistoryBtn);
        if (cameraButton == null) {
            cameraButton = (Button) findViewById(R.id.xmlSMCameraBtn);
        }
        cameraButton.setOnClickListener(this);
        cameraButton.setTag(R.id.xmlSMCameraBtn);
        if (playbackButton == null) {
            playbackButton = (Button) findViewById(R.id.playBackButton);
        }
        playbackButton.setOnClickListener(this);
        playbackButton.setTag(R.id.playBackButton);

        if( phoneRecordButton == null ){
            phoneRecordButton = (Button) findViewById(R.id.phoneRecordButton);
        }
        phoneRecordButton.setOnClickListener(this);
        phoneRecordButton.setTag(R.id.phoneRecordButton);
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed from Integer, so only views tagged by bindButtons may be routed here.
        int btnId = (Integer) v.getTag();

        switch (btnId) {
            case R.id.xmlSMLiveBtn:
                this.createProgressDialog(0);
                break;
            case R.id.xmlSMHistoryBtn:
                this.createProgressDialog(4);
                break;
            case R.id.xmlSMCameraBtn:
                this.createProgressDialog(2);
                break;
            case R.id.playBackButton:
                this.createProgressDialog(10);
                break;
            case R.id.phoneRecordButton:
                this.createProgressDialog(14);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug2(TAG, "onActivityResult requestCode = " + requestCode + "  ,resultCode = " + resultCode);
        // Cancelled or failed results are ignored, as is any request code other than 10001.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 10001:
                Bundle bundle = data.getExtras();
                // A RESULT_OK without extras is ignored, so the key and JID are never read as
                // missing.
                if (bundle == null) return;

                int nextActivity = bundle.getInt("nextActivity");
                final String newPrivateKey = bundle.getString("privateKey");
                final String newJid = bundle.getString("JID");

                handlePrivateKeyChanged(nextActivity, newPrivateKey, newJid);
                break;
        }
    }

    /**
     * Re-registers the not-connected fallback, then forwards the key and JID from registration,
     * always with false as the last argument. Each of the five known codes is passed through
     * unchanged; any other code does nothing.
     */
    private void handlePrivateKeyChanged(int nextActivity, String priateKey, String jid) {
        getHostActivity();
        setDialogListener(new SimpleCallback() {
            @Override
            public void onDone() {
                navigateTo(MainTab.class, null);
                ToastHelper.makeTextFromResource(
                        getApplicationContext(),
                        R.string.Camera_Not_Connected,
                        Toast.LENGTH_LONG).show();
            }
        });

        AppLog.debug2(TAG, "successChangePrivateKey privateKey = " + priateKey
                + ", mNextActivity = " + nextActivity);
        switch (nextActivity) {
            case 0:
                CameraHome.this.addCameraMoveTo2(0,
                        priateKey, jid, false);
                break;

            case 2:
                CameraHome.this.addCameraMoveTo2(2,
                        priateKey, jid, false);
                break;

            case 4:
                CameraHome.this.addCameraMoveTo2(4,
                        priateKey, jid, false);
                break;

            case 10:
                CameraHome.this.addCameraMoveTo2(10,
                        priateKey, jid, false);
                break;

            case 14:
                CameraHome.this.addCameraMoveTo2(14,
                        priateKey, jid, false);
                break;
        }
    }

    /**
     * Opens the live view with the key, JID and system data from the callback. On failure it logs
     * the exception and shows a not-connected toast unless timeout handling is running. The other
     * open methods follow the same error pattern.
     */
    private void openMediaLive(String key, byte[] systemData) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("privateKey", key);
            bundle.putString("JID", jid);
            bundle.putByteArray("systemData", systemData);
            navigateTo(MediaLive.class, bundle);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
            if (isTimeOutRunning()) {
                return;
            }

            ToastHelper.makeTextFromResource(
                    getApplicationContext(),
                    R.string.Camera_Not_Connected,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void openEventListAddSd(String key, String modelName) {
        try {
            Intent intent = new Intent(this, EventListAddSd.class);
            // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and delivers
            // the new extras to it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("modelName", modelName);
            intent.putExtra("privateKey", key);
            intent.putExtra("JID", jid);
            startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
            if (isTimeOutRunning()) {
                return;
            }

            ToastHelper.makeTextFromResource(
                    getApplicationContext(),
                    R.string.Camera_Not_Connected,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void openCameraSetup(String key) {
        try {
            Intent intent = new Intent(getApplicationContext(), CameraSetup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("privateKey", key);
            intent.putExtra("JID", jid);
            startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
            if (isTimeOutRunning()) {
                return;
            }

            ToastHelper.makeTextFromResource(getApplicationContext(),
                    R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
        }
    }

    private void openPlayBackCalendar(String key) {
        try {
            Intent intent = new Intent(getApplicationContext(), PlayBackCalendarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("privateKey", key);
            intent.putExtra("JID", jid);
            startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
            if (isTimeOutRunning()) {
                return;
            }

            ToastHelper.makeTextFromResource(
                    getApplicationContext(),
                    R.string.Camera_Not_Connected,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void openRecordedFileList(String privateKey) {
        try {
            Intent intent = new Intent(getApplicationContext(), RecordedFileListActivity.class);
            // The serial is added only when a roster entry exists; fromType is always 0 from this
            // screen.
            intent.putExtra("fromType", 0);
            if ( rosterInfo != null ) {
                intent.putExtra("serial", rosterInfo.getSerial());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("privateKey", privateKey);
            intent.putExtra("JID", jid);
            startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
            if (isTimeOutRunning()) {
                return;
            }

            ToastHelper.makeTextFromResource(
                    getApplicationContext(),
                    R.string.Camera_Not_Connected,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Always goes back to MainTab and removes this screen.
        navigateTo(MainTab.class, null);
        finish();
    }

    /**
     * Validates the connection before asking liveManager for the next step. Without liveManager or
     * a login, it only shows a toast, unless a timeout is running. Offline or unknown-model
     * cameras get the return-to-MainTab callback instead.
     */
    private void createProgressDialog(int nextActivity) {
        try {
            if (liveManager != null && connectionManager.isLoggedIn()) {
                if (!deviceManager.isOnline(jid) || AppUtils.isUnknownModel(modelName)) {
                    setDialogListener(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            navigateTo(MainTab.class, null);
                            ToastHelper.makeTextFromResource(getApplicationContext(),
                                    R.string.Camera_Not_Connected,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The callback is installed before either check starts, so the outcome reaches
                    // listener.
                    liveManager.setCallback(this.listener);
                    if (AppUtils.isEmpty2(privateKey)) {
                        liveManager.checkNextActivity(nextActivity, jid);
                    } else {
                        // True only for the live code 0.
                        boolean liveMenu = nextActivity == 0;
                        liveManager.startNextActivityCheck(nextActivity, jid, privateKey, true, false, liveMenu);
                    }
                }

            } else {
                if (isTimeOutRunning()) {
                    return;
                }

                ToastHelper.makeTextFromResource(
                        getApplicationContext(),
                        R.string.Camera_Not_Connected,
                        Toast.LENGTH_LONG
                ).show();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Does nothing when no liveManager exists.
     */
    public void onConnectionCancelled() {
        if (liveManager != null) {
            liveManager.cancel();
        }
    }
}
