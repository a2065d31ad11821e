/*
 * Shows the user's cameras as a list and routes a tap to live view, camera home, setup,
 * registration or Wi-Fi setup screens. The roster is read from deviceManager on a background
 * thread and pushed into CameraListAdapter on the UI thread. It is reloaded whenever the presence
 * listener, registered in onSetup during onResume and cleared in onPause, reports a status or
 * removal. Tapping an available camera checks model support, may first fetch its firmware over
 * IpcManager, then hands the JID to liveManager, whose liveCertificateCallback picks the next
 * screen. The wizardType field, read from intent extras in initViews and reset to 10000 after each
 * wizard navigation, decides whether onResume opens registration selection or loads the roster.
 */
package com.priveria.shc.main.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.addcamera.SelectRegistrationActivity;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.setup.GeneralSetup;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;

public class CameraList extends BaseActivity {
    static final String TAG = "CameraList";

    /**
     * Holds a dialog only while showDeleteDialog or onLoaded builds and shows it; both set it back
     * to null right after show().
     */
    private AlertDialog alertDialog = null;
    private ListView cameraListView = null;
    private LinearLayout addCameraLayout = null;
    private ImageButton refreshButton = null;

    /**
     * Replaced by loadRoster's background thread with deviceManager.getRoster(); selectItem and
     * the long-click handler index it by list position, so it is expected to be in the same order
     * as the adapter's copy.
     */
    private ArrayList<RosterInfo> rosterList = null;
    /**
     * Kept current by the scroll listener so a long click can restore the scroll position after
     * opening the delete dialog.
     */
    private int firstVisibleItem = 0;
    private CameraListAdapter rosterAdapter = null;

    /**
     * Created once in onSetup and reused; its null check also decides when pendingCommands is
     * created, and requestYoutubeConfig and youtubeListener both send through it.
     */
    private IpcRequestManager certificateManager = null;

    /**
     * 0 until initViews runs; 10003 makes onResume open registration selection, 10000 makes it
     * load the roster, and 10002 is what extras without the key produce.
     */
    private int wizardType;
    /**
     * Carries the disabled address data with the YouTube SET request sent from youtubeListener.
     */
    private DataHolder pendingCommands = null;
    /**
     * Saved by requestYoutubeConfig and used by youtubeListener to open MediaLive once the
     * camera's YouTube reply arrives; it stays set after use.
     */
    private Bundle moveToLiveBundle = null;

    /**
     * Time of the last accepted item click, used to drop taps that come within 500 ms of it.
     */
    private long lastItemClickTime = 0;
    /**
     * Bare JID of a camera whose removal was started from the delete dialog; cleared when
     * OnRemoveBuddyState reports the same JID or when the dialog listener's onDone runs.
     */
    private String deleteJid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied after super.onCreate and before setContentView, so the layout
        // inflates with it.
        this.setTheme(android.R.style.Theme_Translucent);
        setContentView(R.layout.cameralist);
        try {
            // Errors while wiring views are logged rather than thrown, so the activity still opens
            // with whatever views were set up.
            initViews();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // initViews reads wizardType through getIntent(), so the new intent must be stored first
        // or the old extras would be read again.
        setIntent(newIntent);

        try {
            // Runs the same setup again; cameraListView is already set, so only the listeners and
            // the adapter field are rebuilt.
            initViews();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.alertDialog = null;
        // xmppConnection is a field of the base activity and is released together with this
        // screen's own references.
        this.xmppConnection = null;
        this.rosterList = null;
        this.cameraListView = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes onPause's disable so clicks are accepted again.
        cameraListView.setEnabled(true);

        // Registers the presence listener; roster reloads triggered by presence only happen
        // between here and onPause.
        this.onSetup();
        setTabChangedListener("list");

        AppLog.debug2(TAG, "onResume mWizardType = " + wizardType);

        // 10003 opens registration selection instead of loading the list; runOnUiThread runs the
        // action at once when already on the UI thread.
        if (this.wizardType == 10003) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        openRegistrationSelect();
                    }
                });
            } catch (Exception e1) {
                AppLog.logException(TAG, e1);
            }
        } else {
            loadRoster();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the listener stops presence-driven reloads while hidden, and disabling the list
        // blocks taps until onResume.
        unregisterRosterListener();
        cameraListView.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        AppLog.debug2(TAG, "  = CameraList OnBackPressed =  ");

        // super is not called, so back does not finish this activity. The app is left through
        // forceExit instead, as on the login screen.
        forceExit();
    }

    /**
     * Description : 기타 뷰들을 초기화 한다.
     */
    private void initViews() {
        // Trace of wizardType: a new activity has 0, which becomes 10000. When extras exist the
        // stored value wins, 10002 if the key is missing, and 10000 is turned into 10002, so with
        // extras present the field ends as 10002 or the stored non-10000 value. For example,
        // extras {wizardType=10003} give 10003 and onResume opens registration selection.
        Bundle extra = getIntent().getExtras();
        if (wizardType == 0) {
            wizardType = 10000;
        }
        if (extra != null) {
            wizardType = extra.getInt("wizardType", 10002);
            AppLog.debug2(TAG, "initialize mWizardType = " + wizardType);
            if (wizardType == 10000) {
                wizardType = 10002;
            }
        }

        // Starts empty; the list stays blank until loadRoster delivers data.
        this.rosterList = new ArrayList<RosterInfo>();

        addCameraLayout = (LinearLayout) findViewById(R.id.ll_add_camera);
        addCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistrationSelect();
            }
        });

        refreshButton = (ImageButton) findViewById(R.id.cameraListRefreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshRoster();
            }
        });

        // A new adapter is built on each call, but it is attached to the ListView only the first
        // time the view is looked up.
        rosterAdapter = new CameraListAdapter(this, R.layout.camera_list_item, rosterList);
        if (cameraListView == null) {
            cameraListView = (ListView) findViewById(R.id.cameraListView);
            cameraListView.setAdapter(rosterAdapter);
        }
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long arg3) {
                AppLog.debug2(TAG, "setOnItemClickListener");
                AppLog.debug2(TAG, "isRunningTimeCheck() = " + isTimeOutRunning()
                        + "  , isShowingPrivateKeyDialog() = " + isPrivateKeyDialogShowing()
                        + "  , isShowingFirmwarePopup() = " + isFirmwarePopupShowing());

                // Taps are dropped while the base activity reports a running timeout, a private
                // key dialog or a firmware popup, so only one camera flow runs at a time.
                if (isTimeOutRunning() || isPrivateKeyDialogShowing() || isFirmwarePopupShowing()) {
                    return;
                }

                // ignore repeated clicks within 500 ms
                if (System.currentTimeMillis() - lastItemClickTime < 500) {
                    AppLog.error2(TAG, "setOnItemClickListener ignore");
                    return;
                }

                // The time is stored before selectItem runs, so a second tap within 500 ms is
                // dropped even if the first one fails.
                lastItemClickTime = System.currentTimeMillis();
                // Both flags true: check model support first and treat this as a user click.
                selectItem(position, true, true);
            }
        });
        cameraListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
                try {
                    // The position indexes rosterList directly; an out-of-range position is caught
                    // and logged. Returning true consumes the long press so no normal click
                    // follows.
                    RosterInfo info = rosterList.get(position);
                    showDeleteDialog(info);
                    // Restores the scroll position recorded by the scroll listener.
                    cameraListView.setSelection(firstVisibleItem);
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
                return true;
            }
        });
        cameraListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The parameter hides the field, so the field is reached through CameraList.this.
                CameraList.this.firstVisibleItem = firstVisibleItem;
            }
        });

        AppLog.debug2(TAG, "cameraList initLiveCertificate()");
    }

    @Override
    protected void onSetup() {
        AppLog.debug2(TAG, "mRosterManager = " + deviceManager);

        // The listener hub gets youtubeListener before it is passed to the IpcRequestManager,
        // which also gets systemConfigListener; later onResume calls reuse both.
        if (certificateManager == null) {
            pendingCommands = new DataHolder();
            XmppListenerHub xmppListenerHub = new XmppListenerHub();
            xmppListenerHub.setViewListener(youtubeListener);
            certificateManager = new IpcRequestManager(systemConfigListener, xmppListenerHub, this,
                    null);
        }
        // A new listener replaces any earlier one on every onSetup; onPause sets it to null.
        deviceManager.setPresenceListener(new PresenceManager.RosterListener() {
            @Override
            public void OnPresenceStatus(String jid, String resource,
                    String status, String mode, boolean isFavoriteYn, int order,
                    boolean isCgi) {
                try {
                    AppLog.debug2(TAG, "OnPresenceStatus jid = " +
                            jid + ", resources = " + resource + ", nickName = " + status
                            + ", subscriptionState : " + mode + ", available = " + isFavoriteYn
                            + ", priority = " + order + ", status = " + isCgi);
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }

                // Every presence update reloads the whole roster rather than patching one row.
                loadRoster();
            }

            @Override
            public void OnAddBuddyState(String jid, String subscriptionState) {
                AppLog.debug2(TAG, "OnAddBuddyState jid = " + jid + ", subscription = "
                        + subscriptionState);
            }

            @Override
            public void onPresenceFirstReceived(String jid) {

            }

            @Override
            public void OnRecvSubscriptionRequest(String Jid) {

            }

            @Override
            public void OnRemoveBuddyState(String jid, String subscriptionState) {
                AppLog.debug2(TAG, "[OnRemoveBuddyState] jid = " + jid + ", subscription = "
                        + subscriptionState);
                AppLog.debug2(TAG, "[OnRemoveBuddyState] mDeleteJid = " + deleteJid);
                // Only the removal of the JID this screen asked to delete, compared
                // case-insensitively, clears deleteJid; other removals just reload.
                if (deleteJid != null && jid != null && jid.equalsIgnoreCase(deleteJid)) {
                    getHostActivity();
                    deleteJid = null;
                }
                // Reloads for any removal so the deleted camera leaves the list.
                loadRoster();
            }
        });
    }

    /**
     * Writes 10000 into the current intent's extras so a later initViews maps it to 10002 instead
     * of reopening registration. The next screen gets 10002 when the field is 10000, otherwise the
     * field's value. Example: field 10003 sends 10003, then the field is reset to 10000 so the
     * next onResume loads the roster.
     */
    private void openRegistrationSelect() {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putInt("wizardType", 10000);
        intent.putExtras(extra);
        setIntent(intent);

        Bundle mBundle = new Bundle();
        mBundle.putInt("wizardType",
                wizardType == 10000 ? 10002
                        : wizardType);
        this.navigateTo(SelectRegistrationActivity.class, mBundle);
        wizardType = 10000;
    }

    private void unregisterRosterListener() {
        // Null listener stops presence callbacks from reaching this activity.
        deviceManager.setPresenceListener(null);
    }

    private void refreshRoster() {
        try {
            // The callback passed to showDialog only logs a timeout; the refreshed roster arrives
            // through the presence listener, which calls loadRoster.
            showDialog(2000, new SimpleCallback() {
                @Override
                public void onDone() {
                    AppLog.debug2(TAG, "refreshRoster() timeOut");
                }
            });
            deviceManager.refreshRosters();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void loadRoster() {
        
        try {
            // The roster is read off the UI thread; a copy is handed to the adapter on the UI
            // thread, and notifyDataSetChanged follows setItems because getCount and getView read
            // the adapter's own items field.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    rosterList = deviceManager.getRoster();
                    // Before initViews has built an adapter the field is still replaced, but
                    // nothing is redrawn.
                    if (rosterAdapter != null) {
                        final ArrayList<RosterInfo> items = new ArrayList<RosterInfo>();
                        for (RosterInfo rosterInfo : rosterList) {
                            items.add(rosterInfo);
                        }
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                rosterAdapter.setItems(items);
                                rosterAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Returns what deviceManager.removeBuddy returns, or false if that call throws; the delete
     * dialog uses it to decide whether to track deleteJid.
     */
    private boolean hasBuddy(String JID) {
        boolean result = false;
        try {
            result = deviceManager.removeBuddy(JID);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        return result;
    }

    /**
     * Offline cameras go to onLoaded; a null roster shows a not-connected toast. For available
     * cameras with needUpdateSupportedModel set, SUPPORT continues, NOT_SUPPORT and
     * NOT_SUPPORT_FIRMWARE_CHECKED show the unsupported dialog and stop, NEED_FIRMWARE_VERSION
     * fetches the firmware and comes back here with needUpdateSupportedModel false, and any other
     * state stops. Passing false on re-entry keeps the check from looping.
     */
    private void selectItem(final int selectedItem, boolean needUpdateSupportedModel,
            boolean isFromUserClick) {
        AppLog.debug2(TAG, "selectedItem = " + selectedItem);
        if (rosterList == null) {
            ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final RosterInfo info = rosterList.get(selectedItem);

        if (info.isAvailable()) {
            if (needUpdateSupportedModel) {
                final String jid = info.getJid();
                final String modelName = info.getModelName();

                switch (getNotSupportModelState(jid, modelName, true, isFromUserClick)) {
                    case SUPPORT:
                        break;
                    case NOT_SUPPORT_FIRMWARE_CHECKED:
                    case NOT_SUPPORT: {
                        showNotSupportedModelDialog(new ViewEventListener() {
                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onHide() {
                            }

                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onClick() {
                            }

                            @Override
                            public void onRetry() {
                            }
                        }, true);
                        return;
                    }
                    case NEED_FIRMWARE_VERSION: {
                        requestFirmwareAndSelect(jid, modelName, selectedItem);
                        return;
                    }
                    default:
                        return;
                }
            }

            // liveManager is supplied by the base activity; the callback is set before
            // checkNextActivity so its reply reaches liveCertificateCallback, and nothing happens
            // when it is null.
            if (liveManager != null) {
                liveManager.setCallback(liveCertificateCallback);
                liveManager.checkNextActivity(0, info.getJid());
            }
        } else {
            onLoaded();
        }
    }

    /**
     * Sends one GET of the system configuration to the camera with a fresh DataHolder and
     * continues in the listener. On success the firmware is read from PresenceManager and checked;
     * timeout and error both end in a not-connected toast. The index is the list position at
     * request time, and selectItem reads rosterList again at that position.
     */
    private void requestFirmwareAndSelect(final String jid, final String modelName,
            final int index) {
        AppLog.debug2(TAG, "[requestFirmwareVersionAndSelectedItem] jid = " + jid + "  modelName = " + modelName + "  index = " + index);

        /* 팜웨어 버전을 가져온다 */
        showProgressDialog();

        DataHolder pendingCommand = new DataHolder();

        ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
        ConnectionConfig config = new ConnectionConfig(Packet.Action.ACTION_GET,
                Packet.Command.CMD_SYSTEM_CONFIGURATION);
        commands.add(config);

        IpcManager.getInstance().send(jid, modelName, commands, pendingCommand,
                new AcceptAllListener() {
                    @Override
                    public void onSuccess() {
                        AppLog.debug2(TAG, "[requestFirmwareVersionAndSelectedItem] onSuccess");
                        String firmwareVersion = PresenceManager.getInstance().getFirmwareVersion(
                                jid);

                        // isLegacyFirmware returning false with the hide preference off shows the
                        // unsupported dialog, whose onClick still opens the camera; if either is
                        // true the camera is opened at once.
                        boolean isForceVersion = AppUtils.isLegacyFirmware(modelName,
                                firmwareVersion);
                        boolean isForceVersionHidden = AppPreferences.isForceVersionHidden(CameraList.this);

                        AppLog.debug2(TAG, "[requestFirmwareVersionAndSelectedItem] isForceVersion = " + isForceVersion);
                        if (!isForceVersion && !isForceVersionHidden) {
                            getHostActivity();
                            showNotSupportedModelDialog(new ViewEventListener() {
                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onClick() {
                                    selectItem(index, false, false);
                                }

                                @Override
                                public void onRetry() {
                                }
                            }, true);
                        } else {
                            // 2. 현재 버전이 지원모델이면 라이브뷰 진입
                            selectItem(index, false, false);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        AppLog.warn2(TAG, "[requestFirmwareVersionAndSelectedItem] onTimeout");
                        getHostActivity();
                        ToastHelper.makeTextFromResource(CameraList.this, R.string.Camera_Not_Connected, Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onError(int code) {
                        AppLog.warn2(TAG, "[requestFirmwareVersionAndSelectedItem] error");
                        // Errors are handled exactly like a timeout.
                        onTimeout();
                    }
                });
    }

    /**
     * Set on liveManager in selectItem. onCameraUpdate routes by authority, onNextActivity by
     * request code, and onTimeout only shows a not-connected toast.
     */
    LiveCertificateCallback liveCertificateCallback = new LiveCertificateCallback() {
        @Override
        public void onTimeout() {
            ToastHelper.makeText(CameraList.this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onCameraUpdate(int authority, String privateKey, String jid, byte[] userData) {
            try {
                // Every live route gets the private key, JID, raw user data and wizardType 10007.
                Bundle mediaLiveBundle = new Bundle();
                mediaLiveBundle.putString("privateKey", privateKey);
                mediaLiveBundle.putString("JID", jid);
                mediaLiveBundle.putByteArray("systemData", userData);
                mediaLiveBundle.putInt("wizardType", 10007);
                switch (authority) {
                    // Authority 11 opens CameraHome, 0 opens live view, and any other value does
                    // nothing.
                    case 11:
                        navigateTo(CameraHome.class, mediaLiveBundle);
                        break;
                    case 0:
                        String modelName = deviceManager.getModelName2(jid);
                        // The value compared as the firmware version is read with getSerialNumber
                        // from a DeviceIdentityData built on userData.
                        String firmwareVersion = new DeviceIdentityData(userData).getSerialNumber();
                        AppLog.debug2(TAG, "MediaLiveCertificateCallBack onSuccess    " +
                                ", modelName = " + modelName + "    , firmwareVersion = "
                                + firmwareVersion);

                        // A legacy model whose firmware passes isGoogleDriveFirmwareNewer first
                        // requests the YouTube configuration, and MediaLive is opened later from
                        // youtubeListener; all other cameras go straight to MediaLive.
                        if (AppUtils.isLegacyModel(modelName)) {
                            if (AppUtils.isGoogleDriveFirmwareNewer(firmwareVersion, modelName)) {
                                requestYoutubeConfig(jid, mediaLiveBundle);
                            } else {
                                navigateTo(MediaLive.class, mediaLiveBundle);
                            }
                        } else {
                            navigateTo(MediaLive.class, mediaLiveBundle);
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }

        }

        @Override
        public void onNextActivity(int requestCode, int nextActivity, String jid, Packet packet) {

            switch (requestCode) {
                // Code 9 is only logged; code 8 sends the user to AddCameraRegistration.
                case 9: {

                    AppLog.debug2(TAG, "MediaLiveCertificateCallBack.USER_STOP_CAMERA_UPDATE");
                    break;
                }
                case 8: {

                    AppLog.debug2(TAG, "MediaLiveCertificateCallBack.USER_STOP_NOT_PRIVATEKEY");

                    Bundle mediaLiveBundle = new Bundle();
                    mediaLiveBundle.putString("JID", jid);
                    mediaLiveBundle.putInt("nextActivity", nextActivity);
                    mediaLiveBundle.putBoolean("newCamera", true);
                    mediaLiveBundle.putBoolean("initializeCamera", true);

                    // The packet type picks the extra key: LabelData data goes under
                    // userDataIntentKey, UserPasswordData under secureUserDataIntentKey, and any
                    // other packet adds neither.
                    if (packet instanceof LabelData) {
                        mediaLiveBundle.putByteArray("userDataIntentKey", packet.getData());
                    } else if (packet instanceof UserPasswordData) {
                        mediaLiveBundle.putByteArray("secureUserDataIntentKey", packet.getData());
                    }

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), AddCameraRegistration.class);
                    intent.putExtras(mediaLiveBundle);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing AddCameraRegistration instead
                    // of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 10001 is matched in onActivityResult, which reads the new
                    // private key.
                    startActivityForResult(intent, 10001);
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug2(TAG, "onActivityResult requestCode = " + requestCode + "  ,resultCode = "
                + resultCode);

        // Only a successful 10001 result is handled; a missing nextActivity reads as 0.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        onPrivateKeyChanged(extras.getInt("nextActivity"),
                                extras.getString("privateKey"),
                                extras.getString("JID"));
                    }
                    break;
                }
        }

    }

    /**
     * Description : 카메라 privateKey가 변경 되었을 때 callback.
     */
    private void onPrivateKeyChanged(int nextActivity, final String privateKey, final String Jid) {
        // The dialog listener is set before routing so a later onDone shows a not-connected toast.
        getHostActivity();
        setDialogListener(new SimpleCallback() {
            @Override
            public void onDone() {
                ToastHelper.makeText(CameraList.this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        AppLog.debug2(TAG, "successChangePrivateKey mNextActivity = "
                + nextActivity);
        // Codes 0, 2 and 4 are passed unchanged to addCameraMoveTo2; 11 opens CameraHome with the
        // JID and private key; other codes do nothing.
        switch (nextActivity) {
            case 0:
                addCameraMoveTo2(0, privateKey, Jid, false);
                break;
            case 2:
                addCameraMoveTo2(2, privateKey, Jid,
                        false);
                break;
            case 4:
                addCameraMoveTo2(4, privateKey, Jid, false);
                break;
            case 11:
                Bundle playBackBundle = new Bundle();
                playBackBundle.putString("JID", Jid);
                playBackBundle.putString("privateKey", privateKey);
                navigateTo(CameraHome.class, playBackBundle);
                break;
            default:
                break;
        }
    }

    /**
     * Description : camera row를 click했을 때 해당 카메라 삭제 여부를 묻는다.
     */
    public void showDeleteDialog(final RosterInfo info) {
        // User popups are switched off while this dialog is up and switched back on by its dismiss
        // listener.
        EventPopupManager.getInstance().setUserPopupEnabled(false);

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this,
                R.style.MyAlertDialogStyle);
        mAlertDialog.setMessage(getResources().getString(R.string.Remove_Camera));
        // The positive button is labeled Cancel and does nothing; the negative button is labeled
        // Delete.
        alertDialog = mAlertDialog.setPositiveButton(getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteJid is set only when the removal call returns true, and
                                // stored as a bare JID so OnRemoveBuddyState can match it.
                                if (hasBuddy(info.getJid())) {
                                    deleteJid = deviceManager.getBareJid(info.getJid());
                                    setDialogListener(new SimpleCallback() {
                                        @Override
                                        public void onDone() {
                                            AppLog.debug2(TAG, "[showDeleteDialog] onTimeOut mDeleteJid=" + deleteJid);
                                            deleteJid = null;
                                        }
                                    });
                                }
                            }
                        })
                .create();
        // Outside taps do not close it; the dismiss listener runs however it does close, so popups
        // are always re-enabled.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventPopupManager.getInstance().setUserPopupEnabled(true);
            }
        });
        alertDialog.show();
        // The message view exists only after show(), so the lookup and centering must come after
        // it.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        // The dialog stays on screen after the field is cleared; the field is not used to dismiss
        // it.
        alertDialog = null;
    };

    /**
     * Asks whether to set up Wi-Fi for a camera that is not connected.
     */
    public void onLoaded() {
        // 1. Show Not Connect Camera & description popup
        // 2. NO -> do nothing
        EventPopupManager.getInstance().setUserPopupEnabled(false);

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this,
                R.style.MyAlertDialogStyle);
        mAlertDialog.setMessage(getString(R.string.not_connect_camera_set_wifi) + "\n\n" +
                getString(R.string.select_off_camera_popup_describe));
        // The positive button is labeled no and does nothing; the negative button is labeled yes
        // and starts Wi-Fi setup.
        alertDialog = mAlertDialog.setPositiveButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Writing 10000 into the extras keeps a later initViews from
                                // reopening any earlier wizard step.
                                Intent finishIntent = getIntent();
                                Bundle extra = finishIntent.getExtras();
                                if (extra == null) {
                                    extra = new Bundle();
                                }
                                extra.putInt("wizardType",
                                        10000);
                                finishIntent.putExtras(extra);
                                setIntent(finishIntent);

                                Bundle mBundle = new Bundle();
                                mBundle.putInt("wizardType",
                                        10006);

                                // With Wi-Fi on the user goes to the Wi-Fi Direct guide, otherwise
                                // to the screen for turning Wi-Fi on; both get wizardType 10006.
                                if (AppUtils.isWifiEnabled(getApplicationContext())) {
                                    navigateTo(WifiDirectGuideActivity.class, mBundle);
                                } else {
                                    navigateTo(WifiOnActivity.class, mBundle);
                                }
                                // Reset so the next onResume loads the roster.
                                wizardType = 10000;
                            }
                        })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventPopupManager.getInstance().setUserPopupEnabled(true);
            }
        });
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertDialog = null;
    }

    /**
     * Relies on certificateManager created in onSetup, which runs in onResume before any tap. The
     * GET goes to the given JID with no DataHolder; the bundle is saved for youtubeListener, and
     * the dialog listener shows a not-connected toast when its onDone runs.
     */
    private void requestYoutubeConfig(String jid, Bundle bundle) {
        setDialogListener(new SimpleCallback() {
            @Override
            public void onDone() {
                ToastHelper.makeText(CameraList.this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        ConnectionConfig youtubeConfig = new ConnectionConfig(
                Packet.Action.ACTION_GET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
        ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
        commands.add(youtubeConfig);

        certificateManager.setJid(jid);
        certificateManager.requestStart2(commands, null);

        this.moveToLiveBundle = bundle;
    }

    /**
     * res 0 is only logged. res 1 stops the running request, disables the received address data,
     * stores it in pendingCommands, sends it back with a SET, then opens MediaLive with the saved
     * bundle if one exists. Other values are ignored. stop2 comes before requestStart2 so the SET
     * starts after the GET has been stopped.
     */
    private XmppListenerHub.ViewListener youtubeListener = new XmppListenerHub.ViewListener() {
        @Override
        public void onEvent(int res, AddressData data) {
            AppLog.debug2(TAG, "OnReceiveCmdYoutubeListener onReceiveCmdYoutube() filter = " + res);
            switch (res) {
                case 0: {
                    AppLog.debug2(TAG, "==ipc set youtube disable ==");
                    break;
                }
                case 1: {
                    certificateManager.stop2();
                    getHostActivity();
                    data.setEnabled(false);
                    pendingCommands.setAddressData(data);

                    ConnectionConfig youtubeConfig = new ConnectionConfig(
                            Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
                    ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
                    commands.add(youtubeConfig);
                    certificateManager.requestStart2(commands, pendingCommands);

                    if (CameraList.this.moveToLiveBundle != null) {
                        navigateTo(MediaLive.class, moveToLiveBundle);
                        AppLog.debug2(TAG, "ipc onReceiveCmdYoutube moveTo(MediaLive.class, mMoveToLiveBundle)");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Result codes from certificateManager: 1 logs and calls getHostActivity, 0 only logs, any
     * other code is ignored.
     */
    private CodeCallback systemConfigListener = new CodeCallback() {
        @Override
        public void onCode(int code) {
            switch (code) {
                case 1:
                    try {
                        AppLog.debug2(TAG, "onComplete get");
                        getHostActivity();
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
                case 0:
                    try {
                        AppLog.debug2(TAG, "onComplete set");
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };
    
    /**
     * Keeps its own items reference, replaced by setItems; getCount and getView read only that
     * field, not the list given to the superclass.
     */
    class CameraListAdapter extends ArrayAdapter<RosterInfo> {
        Context context;
        private final LayoutInflater inflater;
        private final int itemLayoutId;
        private ArrayList<RosterInfo> items;

        public CameraListAdapter(Context context, int itemLayoutId, ArrayList<RosterInfo> items) {
            super(context, itemLayoutId, items);
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itemLayoutId = itemLayoutId;
            this.items = items;
        }

        public void setItems(ArrayList<RosterInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            try {
                // A null items list throws here and is logged, so the count falls back to 0.
                return items.size();
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Row views are recycled, so every field below is rebound on each call.
                v = inflater.inflate(itemLayoutId, parent, false);
            }
            // With no data the inflated row is returned unbound.
            if (items == null || items.isEmpty()) {
                return v;
            }

            RosterInfo item = items.get(position);

            ImageView thumbnailView = (ImageView) v.findViewById(R.id.xmlEntryImage);

            TextView nameTxtView = (TextView) v.findViewById(R.id.xmlCamName);
            nameTxtView.setText(item.getNickName());

            final ImageView arrowButton = (ImageView) v.findViewById(R.id.xmlNextIcon);
            // Availability drives both the thumbnail's enabled state and the arrow's selected
            // state; the arrow handler checks isSelected, so arrows of offline cameras ignore
            // taps.
            boolean isAvailable = item.isAvailable();
            thumbnailView.setEnabled(isAvailable);
            arrowButton.setSelected(isAvailable);
            final String mJid = item.getJid();
            // The handler is set again on every bind so a recycled row uses its current camera's
            // JID.
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isSelected()) {
                        AppLog.debug2(TAG, "[setOnClickListener] !setSelected ");
                        return;
                    }

                    AppLog.debug2(TAG, "[onCreate] setOnClickListener ");
                    // A camera with no known model skips the firmware check and opens GeneralSetup
                    // directly.
                    if (PresenceManager.getInstance().getModelName2(mJid) != null) {
                        // Trace with a known model: isLegacyFirmware false and the hide preference
                        // off show the unsupported dialog with no listener; otherwise GeneralSetup
                        // opens with the JID, statusInfomation true and the private key stored
                        // under the bare JID.
                        final String sVersion = PresenceManager.getInstance().getFirmwareVersion(mJid);
                        boolean isForceVersion = false;
                        boolean forceVersionHidden = AppPreferences.isForceVersionHidden(CameraList.this);
                        isForceVersion = AppUtils.isLegacyFirmware(PresenceManager.getInstance().getModelName2(mJid), sVersion);

                        AppLog.debug2(TAG, "[CameraListAdaptor] isForceVersion : " + isForceVersion);
                        // Application Version값이 없을 경우 or 지원되지 않는 버전의 앱일경우 강제업데이트를 보여줌
                        if (!isForceVersion && !forceVersionHidden) {
                            AppLog.debug2(TAG, "Show Force Version");
                            showNotSupportedModelDialog(null, true);
                        } else {
                            Bundle mBundle2 = new Bundle();
                            mBundle2.putString("JID", mJid);
                            mBundle2.putBoolean("statusInfomation", true);
                            mBundle2.putString("privateKey", AppPreferences.getPrivateKeyValue(CameraList.this, deviceManager.getBareJid(mJid))); // GeneralSetup talks to the camera with it
                            navigateTo(GeneralSetup.class, mBundle2);
                        }
                    } else {
                        Bundle mBundle2 = new Bundle();
                        mBundle2.putString("JID", mJid);
                        mBundle2.putBoolean("statusInfomation", true);
                        mBundle2.putString("privateKey", AppPreferences.getPrivateKeyValue(CameraList.this, deviceManager.getBareJid(mJid))); // GeneralSetup talks to the camera with it
                        navigateTo(GeneralSetup.class, mBundle2);
                    }
                }
            });

            return v;
        }
    }
}
