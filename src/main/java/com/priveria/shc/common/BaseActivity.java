/*
 * A base screen that keeps the shared singleton managers pointed at whichever screen is currently
 * in front, and owns the dialogs and the timeout worker that all screens reuse. Each lifecycle
 * entry point reruns the same registration sequence, so login, presence and certificate callbacks
 * reach the screen that ran it most recently. One progress dialog, one slot for message and
 * confirm dialogs, a private key dialog and firmware and Google Drive popups are managed here. The
 * firmware upgrade flow runs through listeners stored on the session manager's channel state.
 * Subclasses add behaviour through onSetup, onBuddyStateChanged and onPresenceChanged.
 */
package com.priveria.shc.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.R;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.common.cache.XmppConnection;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.event.EventListAddSd;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.LiveCertificateChecker;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.playback.RecordedFileListActivity;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.tab.AppInfo;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.main.tab.LoginSetup;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.XmppControl;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Locale;

public class BaseActivity extends android.support.v4.app.FragmentActivity implements PresenceManager.RosterListener, XmppConnection {

    private static final String TAG = "b";
    /**
     * Static, so it is shared by every instance; navigateTo fills it whenever the target is
     * RootActivity, in addition to putting the same bundle into the intent extras.
     */
    public static Bundle rootBundle;

    protected CallManager callManager;
    protected LoginManager connectionManager;
    /**
     * Obtained in initSessionManager; releaseSessionManager clears its state, and only a call with
     * true drops the reference.
     */
    protected StateCleaner sessionManager;
    public PresenceManager deviceManager;
    /**
     * onSetFailed sets this to null after every certificate callback; onDismissed and
     * setupLiveCertificate fetch the singleton again, and onResume runs onDismissed, so it is
     * restored when the screen comes back to the front.
     */
    public LiveCertificateChecker liveManager;
    protected EventPopupManager lockManager;
    protected XmppControl xmppConnection;
    protected CommandPacketBuilder xmppRequester;

    /**
     * The timeout worker reads this field when its onCancel2 hook runs rather than keeping its own
     * copy, so the hook calls whichever listener was stored last.
     */
    protected SimpleCallback timeOutCallback;

    private SHCApplication app = null;

    /**
     * getNotSupportModelState returns only SUPPORT, NOT_SUPPORT or NOT_SHOW_UPDATE_POPUP; the
     * other three states are not produced by the code shown.
     */
    public enum NotSupportModelState {
		SUPPORT,
        NOT_SUPPORT_LOLLIPOP_UNDER_VERSION,
        NOT_SUPPORT,
        NOT_SHOW_UPDATE_POPUP,
        NOT_SUPPORT_FIRMWARE_CHECKED,
        NEED_FIRMWARE_VERSION
    }

    public interface PopupCallback {
        void onSuccess();
        void onAuthFailed();
        void onError();
    }

    /**
     * Package-private so that PrivateKeyShowListener can look up the message view of the dialog
     * currently being shown.
     */
    Dialog privateKeyDialog = null;
    private AlertDialog firmwarePopupDialog = null;
    private AlertDialog gDrivePopupDialog = null;
    /**
     * Created in onCreate and set to null in onDestroy; it is not cancelable, so only
     * closeProgressDialog or getHostActivity hide it.
     */
    private ProgressDialog progressDialog;

    // Timeout check thread
    private TimeOutThread timeOutThread = null;
    /**
     * Counts rejected private key attempts while the key dialog is open; the dialog's dismiss
     * listener and dismissPrivateKeyDialog reset it to zero.
     */
    private int privateKeyRetryCount = 0;

    /**
     * Camera JID captured by startYoutubeConfigRequest and reused by youtubeConfigListener when it
     * later starts the upgrade.
     */
    private String youtubeJid = null;
    /**
     * Gate for youtubeConfigListener: replies are ignored unless this is true, and it is cleared
     * once the upgrade has been started.
     */
    protected boolean youtubeConfigPending = false;
    /**
     * Stored by showFirmwarePopup before its early return, so a repeated call updates the file and
     * version that a later button press or YouTube reply will use.
     */
    private String firmwareFileName = null;
    private String firmwareVersion = null;
    /**
     * The single slot shared by the message, default, view and confirm dialogs; each of those
     * methods dismisses whatever is in the slot before it builds a new dialog.
     */
    private AlertDialog defaultDialog = null;

    /**
     * When false, showProgressDialog does nothing, including when it is called by the timeout
     * worker's onPrepare hook.
     */
    private boolean showProgressEnabled = true;
    private boolean firmwareGoogleDrive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug2(TAG, "onCreate 1 ==> " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        RootActivity.onLoaded();

        callManager = CallManager.getSingleton();
        app = (SHCApplication)getApplication();
        connectionManager = LoginManager.getInstance();
        deviceManager = PresenceManager.getInstance();
        lockManager = EventPopupManager.getInstance();
        xmppConnection = XmppControl.getInstance();
        xmppRequester = CommandPacketBuilder.getInstance();

        // Tells the XMPP control which context is current; onNewIntent, onStart and onResume
        // repeat this, so the most recently active screen wins.
        xmppConnection.setCurrentContext(this);

        // The progress dialog must exist before onZoneLoaded or a timeout worker tries to show it;
        // it starts out with the Connecting text.
        createProgressDialog(R.string.Connecting);

        AppLog.debug2(TAG, "onCreate 2 ==> " + getClass().getSimpleName());
        // Registers with LoginManager, makes sure liveManager is set, then registers as presence
        // listener; onSetup runs last so that a subclass finds all managers ready.
        onLoaded();
        onDismissed();
        initSessionManager();
        onSetup();

        // Only logs the wizardType extra; getInt returns 0 when the key is missing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            int wizardTypeIndex = getIntent().getExtras().getInt("wizardType");
            AppLog.debug2(TAG, "onCreate wizard type  ==> " + wizardTypeIndex + "    ," +
                    getClass().getSimpleName());
        } else {
            AppLog.debug2(TAG, "onCreate getIntent() ==> null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A screen reused through SINGLE_TOP does not pass through onCreate again, so the
        // registration sequence is repeated here.
        app = (SHCApplication)getApplication();
        xmppConnection.setCurrentContext(this);
        onLoaded();

        // Stops any timeout worker left from the earlier use and closes its progress dialog;
        // failures are only logged so that the rest of the method still runs.
        try{getHostActivity();}catch(Exception e){AppLog.logException(TAG, e);}

        try{onDismissed();initSessionManager();}catch(Exception e){AppLog.logException(TAG, e);}

        onSetup();

        AppLog.debug2(TAG, "onNewIntent 1 ==> " + getClass().getSimpleName());
        super.onNewIntent(intent);
        AppLog.debug2(TAG, "onNewIntent 2 ==> " + getClass().getSimpleName());

        if (getIntent() != null && getIntent().getExtras() != null) {
            int wizardTypeIndex = getIntent().getExtras().getInt("wizardType");
            AppLog.debug2(TAG, "onNewIntent wizard type  ==> " + wizardTypeIndex + "    ," +
                    getClass().getSimpleName());
        } else {
            AppLog.debug2(TAG, "onNewIntent getIntent() ==> null");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppLog.debug2(TAG, "onBackPressed() ==> " + getClass().getSimpleName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug2(TAG, "onDestroy 1 ==> " + getClass().getSimpleName());

        // Dropping the reference makes showProgressDialog and closeProgressDialog no-ops from here
        // on, because both check for null.
        progressDialog = null;

        AppLog.debug2(TAG, "onDestroy 2 ==> " + getClass().getSimpleName());
        // Only layouts that contain a view with the rootView id are walked.
        if (findViewById(R.id.rootView) != null) {
            recycleViews(findViewById(R.id.rootView));
        }

        // Only asks the VM for a collection; nothing here depends on it having run.
        System.gc();
    }


    /**
     * Walks the tree depth-first, detaching each background drawable's callback from its view, so
     * that the drawables stop referring back to the views.
     */
    private void recycleViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews below; removing them first would leave
            // nothing for the loop to visit.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    @Override
    protected void onStart() {
        AppLog.debug2(TAG, "onStart 1 ==> " + getClass().getSimpleName());
        // Repeats the registration sequence on each start, so a screen coming back from another
        // screen takes the shared callbacks back; exceptions are logged and super.onStart still
        // runs.
        try{
            AppLog.debug2(TAG, "mLiveCertificateMgr is null!! new Create @@");

            onLoaded();
            onDismissed();
            initSessionManager();
            onSetup();

            xmppConnection.setCurrentContext(this);

        }catch(Exception e){AppLog.logException(TAG, e);}
        super.onStart();
        AppLog.debug2(TAG, "onStart 2 ==> " + getClass().getSimpleName());
    }


    @Override
    protected void onStop() {
        AppLog.debug2(TAG, "onStop 1 ==> " + getClass().getSimpleName());

        super.onStop();
        AppLog.debug2(TAG, "onStop 2 ==> " + getClass().getSimpleName());

        // On stop the timeout worker is cancelled and progress closed, and then the session
        // manager's state is cleared while the reference is kept.
        getHostActivity();
        releaseSessionManager(false);
    }


    @Override
    protected void onResume() {
        try {
            // RootActivity only sets the current context; every other screen goes through
            // changeContext with true.
            if (getClass().equals(RootActivity.class)) {
                xmppConnection.setCurrentContext(this);
            } else {
                xmppConnection.changeContext(this, true);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        // Re-fetches liveManager if a certificate callback set it to null while the screen was
        // away.
        onDismissed();
        AppLog.debug2(TAG, "onResume 1 ==> " + getClass().getSimpleName());
        super.onResume();
        AppLog.debug2(TAG, "onResume 2 ==> " + getClass().getSimpleName());

        // app is set in onCreate and onNewIntent, so this null check only matters if the cast
        // failed before that point.
        if (app != null) {
            app.onActivityStarted(this);
        }
        // If a login is still in progress, the Connecting dialog appears again on the resumed
        // screen.
        onZoneLoaded();
    }


    @Override
    protected void onPause() {
        try {
            // Marks the XMPP control as not connected and closes the private key, firmware and
            // Google Drive popups before the screen goes to the background; the default dialog is
            // left open.
            xmppConnection.setConnected(false);
            dismissPrivateKeyDialog();
            closeFirmwarePopupDialog();
            closeGDrivePopupDialog();
            EventPopupManager.getInstance().onAppBackground();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        AppLog.debug2(TAG, "onPause 1 ==> " + getClass().getSimpleName());
        super.onPause();

        if (app != null) {
            app.onActivityStopped(this);
        }
        AppLog.debug2(TAG, "onPause 2 ==> " + getClass().getSimpleName());
    }


    /**
     * This overload and the next three all default to a 15000 ms (15 second) timeout or to showing
     * progress, and pass through to the four-argument form.
     */
    public void setDialogListener(SimpleCallback dialogListener) {
        startTimeOut(15000, dialogListener, true);
    }

    public void startTimeOut(SimpleCallback timeOutListener, boolean isShowProgress) {
        startTimeOut(15000, timeOutListener, isShowProgress);
    }

    public void showDialog(int timeOut, SimpleCallback dialogListener) {
        startTimeOut(timeOut, dialogListener, true);
    }

    public void startTimeOut(int timeOut, SimpleCallback timeOutListener, boolean isShowProgress) {
        startTimeOut(timeOut, timeOutListener, isShowProgress, true);
    }

    /**
     * Replaces any running worker with a new TimeOutThread; isShowProgress lets the worker's
     * onPrepare show the progress dialog, and isCallback lets its end hooks close it.
     */
    public void startTimeOut(int timeOut, SimpleCallback timeOutListener, boolean isShowProgress, boolean isCallback) {
        AppLog.debug2(TAG, "startTimeOutCheck class name = " + getClass().getSimpleName() + ", timeOut = " + timeOut + ", isShowProgress = " + isShowProgress);
        // The listener is stored before an old worker is stopped below, so any hook of the old
        // worker that runs after this line reads the new listener.
        this.timeOutCallback = timeOutListener;

        // The old worker is cancelled with its close-progress flag set to false, so the progress
        // dialog stays up for the new worker.
        if (isTimeOutRunning()) {
            AppLog.debug2(TAG, "startTimeOutCheck stopTimeOut");
            stopTimeOut(false);
        }

        // The ResultCallback is empty; completion reaches the screen only through the onTimeout
        // and onCancel2 hooks and timeOutCallback.
        timeOutThread = new TimeOutThread(new ResultCallback<String>() {
            @Override
            public void onResult(int resultCode, String result) {
            }
        }, isShowProgress);
        // Both settings are made before start(), so the worker has them from its first tick.
        timeOutThread.setCallbackEnabled(isCallback);
        timeOutThread.setTimeoutMillis(timeOut);
        timeOutThread.start();
    }

    /**
     * Resets the running worker's timer to 15000 ms; it has no effect if no worker is alive.
     */
    public void restartTimeOut() {
        updateTimeOut(15000);
    }

    /**
     * Only a live worker is restarted; a finished or missing worker is not recreated.
     */
    public void updateTimeOut(int timeOut) {
        if (timeOutThread != null && timeOutThread.isAlive()) {
            timeOutThread.startTimer(timeOut);
        }
    }

    /**
     * Converts the worker's elapsed text to an int: with no worker the text is "0", and the
     * literal "ERROR" maps to 0; any other text is parsed as it is.
     */
    public int getRemainingTime() {
        String retTime = "0";
        if (timeOutThread != null) {
            retTime = timeOutThread.getElapsedText();
        }
        if (retTime.equals("ERROR")) {
            return 0;
        } else {
            return Integer.parseInt(retTime);
        }
    }

    /**
     * A worker counts as running only if it exists, its thread is alive and it has not reported
     * finished.
     */
    public boolean isTimeOutRunning() {
        if (timeOutThread != null && timeOutThread.isAlive() && timeOutThread.isFinished() == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Despite the name, this only tears down waiting state: it cancels the worker without letting
     * the worker's hooks close progress, and then closes the progress dialog directly.
     */
    public void getHostActivity() {
        AppLog.debug2(TAG, "stopTimeOut class name = " + getClass().getSimpleName());
        stopTimeOut(false);
        closeProgressDialog();
    }

    /**
     * The flag is handed to the worker before cancel2, so it decides whether the worker's hooks
     * close the progress dialog; the field is cleared so that isTimeOutRunning reports false
     * afterwards.
     */
    public void stopTimeOut(boolean isHideProgress) {
        AppLog.debug2(TAG, "stopTimeOut class name = " + getClass().getSimpleName() + ", isHideProgress = " + isHideProgress);
        if (timeOutThread != null) {
            timeOutThread.setCallbackEnabled(isHideProgress);
            timeOutThread.cancel2();
            timeOutThread = null;
        }
    }


    /**
     * Registers this screen as LoginManager's session callback; the XmppConnection methods below
     * (connect, isConnected, setErrorHandler, reconnect) belong to that role.
     */
    private void onLoaded() {
        connectionManager = LoginManager.getInstance();
        connectionManager.setSessionManagerCallback(this);
    }


    /**
     * Makes this screen the presence listener, so OnPresenceStatus and the other roster callbacks
     * arrive here and are forwarded to the subclass hooks.
     */
    public void initSessionManager() {
        sessionManager = StateCleaner.getInstance();
        deviceManager.setPresenceListener(this);
    }


    /*
	 * true : clear and release the manager
	 * false : clear only
	 */
    private void releaseSessionManager(boolean isDestroy) {
        // onStop passes false, so the StateCleaner state is cleared but the reference is kept for
        // the next initSessionManager.
        if (sessionManager != null) {
            sessionManager.clearAll(isDestroy);
        }
        if (isDestroy == true) {
            sessionManager = null;
        }
    }


    /**
     * Fetches the singleton only when the field is null, which is the case after onSetFailed.
     */
    private void onDismissed() {
        if (liveManager == null) {
            liveManager = LiveCertificateChecker.getInstance();
        }
    }


    public boolean isPrivateKeyDialogShowing() {
        return (privateKeyDialog != null && privateKeyDialog.isShowing());
    }


    /**
     * Either way the field ends up null; the retry counter is reset here only when the dialog was
     * still showing, and the dialog's own dismiss listener also resets it.
     */
    public void dismissPrivateKeyDialog() {
        try {
            if (isPrivateKeyDialogShowing()) {
                privateKeyRetryCount = 0;
                privateKeyDialog.dismiss();
                privateKeyDialog = null;
            } else {
                privateKeyDialog = null;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }


    /**
     * Cancelable by default; the three-argument form has no dismiss listener.
     */
    public void showMessageDialog(String text, DialogInterface.OnClickListener positiveListener) {
        showMessageDialog(text, true, positiveListener);
    }

    public void showMessageDialog(String text, boolean isCancel, DialogInterface.OnClickListener positiveListener) {
        showMessageDialog(text, isCancel, positiveListener, null);
    }

    /**
     * Builds a single-button dialog in the shared slot with the message centred once the dialog is
     * shown; the OK label sits on the negative button.
     */
    public void showMessageDialog(String text, boolean isCancel, DialogInterface.OnClickListener positiveListener, DialogInterface.OnDismissListener dismissListener) {
        try {
            // Clears the shared slot first, so at most one of these dialogs is open.
            dismissDefaultDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setMessage(text);
            builder.setNegativeButton(getText(R.string.OK), positiveListener);
            defaultDialog = builder.create();
            defaultDialog.setOnDismissListener(dismissListener);
            // isCancel controls only the back key; touches outside the dialog never dismiss it.
            defaultDialog.setCancelable(isCancel);
            defaultDialog.setCanceledOnTouchOutside(false);
            defaultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    TextView messageText = (TextView) defaultDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                    }
                }
            });
            // Passing false shows the dialog now, unless a queued dialog is waiting, in which case
            // that one is shown instead.
            showDialogOrQueue(defaultDialog, false);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Single-button dialog that blocks the event popup manager's user popups while it is visible
     * and reports show, click, cancel and hide to the listener.
     */
    public void showDefaultDialog(String text, final ViewEventListener listener) {
        try {
            AppLog.debug2(TAG, "[showDefaultDialog] text = " + text);
            dismissDefaultDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setMessage(text);
            // The listener runs before the dismiss, so onClick is seen before onHide.
            builder.setNegativeButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick();
                    }

                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                    }
                }
            });
            // Because the dialog is made non-cancelable below, neither the back key nor an outside
            // touch reaches this; onRetry fires only if cancel() is called on the dialog from
            // code.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });

            defaultDialog = builder.create();
            defaultDialog.setCancelable(false);
            defaultDialog.setCanceledOnTouchOutside(false);
            defaultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // Guards against the shared slot having been cleared or replaced between
                    // show() and this callback.
                    if (defaultDialog == null) {
                        return;
                    }

                    // User popups stay blocked until the dismiss listener enables them again, so
                    // every path that closes this dialog has to go through dismiss.
                    lockManager.setUserPopupEnabled(false);

                    TextView messageText = (TextView) defaultDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);

                        // listener.onShow is reached only when the platform message view is found.
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                }
            });
            defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    lockManager.setUserPopupEnabled(true);
                    if (listener != null) {
                        listener.onHide();
                    }
                }
            });
            showDialogOrQueue(defaultDialog, false);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Same contract as showDefaultDialog but with a custom content view; with showAppButton the OK
     * button is replaced by a later button and a store button is added.
     */
    public void showViewDialog(View view, boolean showAppButton, final ViewEventListener listener) {
        try {
            AppLog.debug2(TAG, "[showDefaultDialog] view");
            dismissDefaultDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setView(view);
            builder.setNegativeButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick();
                    }

                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                    }
                }
            });

            // Calling setNegativeButton a second time replaces the OK button set above, so the
            // later button keeps the same click behaviour under a different label.
            if(showAppButton) {
                builder.setNegativeButton(getText(R.string.btn_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }

                        if (defaultDialog != null) {
                            defaultDialog.dismiss();
                        }
                    }
                });
                // The store button reports through listener.onDismiss rather than onClick, which
                // lets showNotSupportedModelDialog tell the two choices apart.
                builder.setPositiveButton(getString(R.string.moveToStore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismiss();
                        }

                        if (defaultDialog != null) {
                            defaultDialog.dismiss();
                        }
                    }
                });
            }

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });

            defaultDialog = builder.create();
            defaultDialog.setCancelable(false);
            defaultDialog.setCanceledOnTouchOutside(false);
            defaultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    if (defaultDialog == null) {
                        return;
                    }

                    lockManager.setUserPopupEnabled(false);

                    TextView messageText = (TextView) defaultDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);

                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                }
            });
            defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    lockManager.setUserPopupEnabled(true);
                    if (listener != null) {
                        listener.onHide();
                    }
                }
            });
            showDialogOrQueue(defaultDialog, false);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }


    /**
     * A confirm dialog with no title or dismiss listener.
     */
    public void showConfirm(String text, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showTitledConfirmDialog(null, text, positiveListener, negativeListener, null);
    }


    /**
     * Title and message are set only when non-empty according to AppUtils.isEmpty2, so either can
     * be left out.
     */
    public void showTitledConfirmDialog(String title, String text, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
        try {
            dismissDefaultDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            if (AppUtils.isEmpty2(title) == false) {
                builder.setTitle(title);
            }
            if (AppUtils.isEmpty2(text) == false) {
                builder.setMessage(text);
            }
            builder.setPositiveButton(getText(R.string.Cancel), positiveListener);
            builder.setNegativeButton(getText(R.string.OK), negativeListener);
            defaultDialog = builder.create();
            defaultDialog.setOnDismissListener(dismissListener);
            defaultDialog.setCancelable(false);
            defaultDialog.setCanceledOnTouchOutside(false);
            defaultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    TextView messageText = (TextView) defaultDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                    }
                }
            });
            showDialogOrQueue(defaultDialog, false);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }


    /**
     * Like the titled confirm, but with caller-supplied labels and a left-aligned message; it
     * takes no dismiss listener.
     */
    public void showCustomConfirmDialog(String title, String text, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        try {
            dismissDefaultDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            if (AppUtils.isEmpty2(title) == false) {
                builder.setTitle(title);
            }
            if (AppUtils.isEmpty2(text) == false) {
                builder.setMessage(text);
            }
            builder.setPositiveButton(positive, positiveListener);
            builder.setNegativeButton(negative, negativeListener);
            defaultDialog = builder.create();
            defaultDialog.setCancelable(false);
            defaultDialog.setCanceledOnTouchOutside(false);
            defaultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    TextView messageText = (TextView) defaultDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.LEFT);
                    }
                }
            });
            showDialogOrQueue(defaultDialog, false);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    public boolean isDefaultDialogShowing() {
        return (defaultDialog != null && defaultDialog.isShowing());
    }

    /**
     * The slot is cleared only when its dialog is showing; a dialog that was built but not yet
     * shown stays referenced.
     */
    public void dismissDefaultDialog() {
        try {
            if (defaultDialog != null && defaultDialog.isShowing()) {
                defaultDialog.dismiss();
                defaultDialog = null;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    public void showNotSupportedModelDialog(ViewEventListener listener, boolean isForcePopupAllowed) {
        showNotSupportedModelDialog(R.string.not_supported_model_new, listener, isForcePopupAllowed);
    }

    /**
     * Shows the not-supported layout through showViewDialog; if any dialog already holds the
     * shared slot, the request is dropped and the listener receives nothing.
     */
    public void showNotSupportedModelDialog(int resId, final ViewEventListener listener, boolean isForcePopupAllowed) {

        if (isDefaultDialogShowing()) {
            return;
        }

        View root = LayoutInflater.from(this).inflate(R.layout.popup_not_support_model, null);
        TextView textView = (TextView) root.findViewById(R.id.textView);
        final CheckBox notShowAgainCheckBox = (CheckBox) root.findViewById(R.id.notShowAgainCheckBox);
        // The "don't show again" box and the store buttons appear together, both controlled by
        // isForcePopupAllowed.
        if(isForcePopupAllowed) {
            notShowAgainCheckBox.setVisibility(View.VISIBLE);
        } else {
            notShowAgainCheckBox.setVisibility(View.GONE);
        }

        textView.setText(resId);

        showViewDialog(root, isForcePopupAllowed, new ViewEventListener() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onHide() {
                if (listener != null) {
                    listener.onHide();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick();
                }

                AppLog.debug2(TAG, "notShowAgainCheckBox = " + notShowAgainCheckBox.isChecked());
                // A checked box stores the current time as the force-version time, which
                // AppPreferences.isForceVersionHidden reads later in getNotSupportModelState.
                if (notShowAgainCheckBox.isChecked()) {
                    AppPreferences.saveForceVersionTime(BaseActivity.this, System.currentTimeMillis());
                }
            }

            @Override
            public void onRetry() {
                if (listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            public void onDismiss() {
                // The store button opens the market listing for a fixed package id through
                // ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.priveria.wisenetsmartcam"));
                startActivity(i);
            }
        });
    }

    /**
     * Only the model name and the stored hide flag affect the result: a known model gives SUPPORT;
     * otherwise the hide flag chooses between NOT_SHOW_UPDATE_POPUP and NOT_SUPPORT.
     */
    public NotSupportModelState getNotSupportModelState(String key, String modelName, boolean isOldFirmware, boolean isFirmwareRequested) {
        boolean forcePopupHide = AppPreferences.isForceVersionHidden(this);

        NotSupportModelState retState = NotSupportModelState.SUPPORT;

        if(AppUtils.isKnownModel(modelName) == true) {
            retState = NotSupportModelState.SUPPORT;
        } else {
            if(forcePopupHide) {
                retState = NotSupportModelState.NOT_SHOW_UPDATE_POPUP;
            } else {
                retState = NotSupportModelState.NOT_SUPPORT;
            }
        }
        AppLog.debug2(TAG, "[getNotSupportModelState] state = " + retState);
        return retState;
    }

    /**
     * Skipped while the shared slot is showing; otherwise, closing the reconnect message by any
     * path triggers onHide, which navigates to MainTab.
     */
    public void showReconnectDialog() {
        try {
            if(isDefaultDialogShowing()) {
                return;
            }
            showDefaultDialog(getString(R.string.change_password_reconnect), new ViewEventListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {
                    navigateTo(MainTab.class, null);
                }

                @Override
                public void onClick() {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onDismiss() {

                }
            });
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    public int getPrivateKeyRetryCount() {
        return privateKeyRetryCount;
    }


    /**
     * Counts a failed attempt and clears the key field, but only while the key dialog is showing;
     * calls made at any other time are ignored.
     */
    public void incrementPrivateKeyRetry() {
        if (isPrivateKeyDialogShowing() == true) {
            try {
                ++privateKeyRetryCount;
                EditText editText = (EditText) privateKeyDialog.findViewById(R.id.xmlPrivateEditText);
                editText.setText("");
            } catch (Exception ex) {
                AppLog.logException(TAG, ex);
            }
        }
    }


    /**
     * Replaces any open key dialog with a new one built from the custom layout; the OK button
     * validates the input locally and hands it to liveManager, and the retry counter lives as long
     * as the dialog does.
     */
    public void showPrivateKeyDialog2(String message) {
        AppLog.info2(TAG, "===========BaseActivity ShowPrivateKeyDialog===============");
        AppLog.info2(TAG, "mContext.getClass().getSimpleName() = " + getClass().getSimpleName());

        try {
            dismissPrivateKeyDialog();

            //Create Dialog
            privateKeyDialog = new Dialog(this);
            privateKeyDialog.hide();

            //Remove title
            privateKeyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // On RootActivity the key dialog cannot be dismissed with back, since cancelling there
            // would finish the screen.
            if(getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                privateKeyDialog.setCancelable(false);
            }

            //Inflate layout
            View pView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_private, null);
            privateKeyDialog.setContentView(pView);
            privateKeyDialog.setCanceledOnTouchOutside(false);

            final CheckBox checkBox = (CheckBox) pView.findViewById(R.id.xmlPrivateKeySaved);
            final EditText editText = (EditText) pView.findViewById(R.id.xmlPrivateEditText);
            editText.setHint(getString(R.string.Private_Key_Hint));

            // Input is limited by the shared alphanumeric-and-symbol filter set; the length check
            // in the OK handler enforces 1 to 8 characters as well.
            editText.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);

            //Set OK button
            Button okButton = (Button) pView.findViewById(R.id.xmlPrivateOKBtn);
            okButton.setText(getResources().getString(R.string.OK));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checks run in order: empty input, then length outside 1..8, then the
                        // login state; only input such as "ab12" while logged in reaches
                        // checkPrivateKeyPopup, together with the save-key checkbox state.
                        String password = editText.getText().toString();
                        if(AppUtils.isEmpty2(password)) {
                            ToastHelper.makeText(BaseActivity.this, String.format("%s\n%s", getString(R.string.Input_Error), getString(R.string.Private_Key_Hint)), Toast.LENGTH_SHORT).show();
                        } else if(password.length() < 1 || password.length() > 8) {
                            ToastHelper.makeText(BaseActivity.this, getResources().getString(R.string.alphanumeric_characters_1_8), Toast.LENGTH_SHORT).show();
                        } else {
                            if (connectionManager.isLoggedIn() == false) {
                                ToastHelper.makeText(BaseActivity.this, getString(R.string.Connect_Fail_Server), Toast.LENGTH_SHORT).show();
                            } else {
                                liveManager.checkPrivateKeyPopup(checkBox.isChecked(), password);
                            }
                        }
                    } catch (Exception ex) {
                        AppLog.logException(TAG, ex);
                    }
                }
            });

            //Set Cancel button
            Button cancelButton = (Button) pView.findViewById(R.id.xmlPrivateCancelBtn);
            cancelButton.setText(getResources().getString(R.string.Cancel));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog, stops the pending certificate check and, on
                    // RootActivity only, finishes the screen.
                    dismissPrivateKeyDialog();
                    liveManager.cancel();
                    AppLog.debug2(TAG, "showPrivateKeyDialog()  Cancel Click getClass().getSimpleName() = " + BaseActivity.this.getClass().getSimpleName());
                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                        finish();
                    }
                }
            });

            privateKeyDialog.setOnShowListener(new PrivateKeyShowListener(this, editText));
            // Screens are compared by simple class name, so only a screen whose simple name
            // matches RootActivity's finishes on cancel.
            privateKeyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                        finish();
                    }
                }
            });

            privateKeyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    privateKeyRetryCount = 0;
                }
            });

            //Show Private key dialog
            try {
                // A freshly built dialog is not showing, so this normally goes through the queue
                // logic and is shown.
                if (privateKeyDialog.isShowing() == false) {
                    showDialogOrQueue(privateKeyDialog, false);
                }
            } catch (Exception ex) {
                AppLog.logException(TAG, ex);
            }

        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }


    /**
     * Uses progressDialog without a null check, so it must be called between onCreate and
     * onDestroy.
     */
    public void showBlankProgress() {
        progressDialog.setMessage("");
        progressDialog.show();
    }


    /**
     * Resets the message to Connecting each time, so text set by showBlankProgress does not carry
     * over.
     */
    public void showProgressDialog() {
        AppLog.debug2(TAG, "showProgressDialog class name = " + getClass().getSimpleName() + "  , isShowProgressDialog = " + showProgressEnabled);
        if (showProgressEnabled == false) {
            return;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing() == false) {
                progressDialog.setMessage(getString(R.string.Connecting));
                progressDialog.show();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }


    public void setProgressEnabled(boolean progressEnabled) {
        showProgressEnabled = progressEnabled;
    }


    /**
     * Only hides the dialog; the instance is kept so that showProgressDialog can reuse it.
     */
    public void closeProgressDialog() {
        AppLog.debug2(TAG, "closeProgressDialog class name = " + getClass().getSimpleName());
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                AppLog.debug2(TAG, "closeProgressDialog if ((mProgressDialog != null) && mProgressDialog.isShowing())");
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Only dismisses; the firmware fields are kept for a later showFirmwarePopup.
     */
    public void closeFirmwarePopupDialog() {
        AppLog.debug2(TAG, "closeFirmwarePopupDialog class name = " + getClass().getSimpleName());
        try {
            if (isFirmwarePopupShowing()) {
                AppLog.debug2(TAG, "closeFirmwarePopupDialog if ((mFirmwarePopup != null) && mFirmwarePopup.isShowing())");
                firmwarePopupDialog.dismiss();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    public void closeGDrivePopupDialog() {
        AppLog.debug2(TAG, "closeGDrivePopupDialog class name = " + getClass().getSimpleName());
        try {
            if (isGDrivePopupShowing()) {
                AppLog.debug2(TAG, "closeGDrivePopupDialog if ((closeGDrivePopupDialog != null) && closeGDrivePopupDialog.isShowing())");
                gDrivePopupDialog.dismiss();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    //Create ProgressDialog
    private void createProgressDialog(int messageID) {
        // Any earlier instance is dismissed before it is replaced, so an old dialog is not left on
        // screen without a reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(messageID));
        progressDialog.setCancelable(false);
    }


    public boolean isProgressDialogShowing() {
        return (progressDialog != null) && (progressDialog.isShowing());
    }


    public boolean isFirmwarePopupShowing() {
        return (firmwarePopupDialog != null) && (firmwarePopupDialog.isShowing());
    }

    public boolean isGDrivePopupShowing() {
        return (gDrivePopupDialog != null) && (gDrivePopupDialog.isShowing());
    }

    /**
     * Asks whether to upgrade firmware now: in Google Drive mode the OK path first goes through
     * the YouTube config exchange, otherwise it upgrades at once; both paths run under a 15-second
     * timeout.
     */
    public void showFirmwarePopup(final String jid, String fileName, String version, boolean isGDrive) {
        this.firmwareFileName = fileName;
        this.firmwareVersion = version;
        this.firmwareGoogleDrive = isGDrive;

        // Only one firmware popup at a time; the fields above are still updated.
        if (isFirmwarePopupShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Keeps the part of the version before the first underscore, for example "2.10_b" becomes
        // "2.10"; a null version shows as an empty string.
        String s = version != null ? version.split("_")[0] : "";
        String message;
        String cancelValue, okValue;

        if (firmwareGoogleDrive) {
            message = getResources().getString(R.string.firmware_description_for_google_drive);
        } else {
            message = getResources().getString(R.string.New_Camera_Version_show) + s + getResources().getString(R.string.New_Camera_Version_action);
        }

        // Google Drive mode uses plain Cancel and OK labels; otherwise the buttons read later and
        // upgrade now.
        cancelValue = firmwareGoogleDrive ? getResources().getString(R.string.Cancel) : getResources().getString(R.string.Later_firmware_upgrade);
        okValue = firmwareGoogleDrive ? getResources().getString(R.string.OK) : getResources().getString(R.string.Direct_firmware_upgrade);

        try {
            if(firmwareGoogleDrive) {
                String noticeText = getString(R.string.notice);
                String labelText = noticeText + "\n\n" + message;

                SpannableStringBuilder spanStr = new SpannableStringBuilder(labelText);
                // Only the notice heading at the start of the text is enlarged, to an absolute
                // size of 60 px; the message after the blank line keeps the default size.
                spanStr.setSpan(new AbsoluteSizeSpan(60), 0, getString(R.string.notice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setMessage(spanStr);
            } else {
                builder.setMessage(message);
            }

            // The positive slot carries the cancel or later action; its listener is detached first
            // so that a second tap cannot run it again.
            builder.setPositiveButton(cancelValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) firmwarePopupDialog).getButton(which).setOnClickListener(null);
                            // Declining the Google Drive notice leaves the flow: RootActivity
                            // finishes and other screens return to MainTab.
                            if (firmwareGoogleDrive) {
                                firmwarePopupDialog.dismiss();
                                if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                                    finish();
                                } else {
                                    navigateTo(MainTab.class, null);
                                }

                            } else {
                                // Declining a normal upgrade lets the certificate checker continue
                                // with the step it was holding.
                                liveManager.proceedToNext();
                            }
                        }
                    }
            ).setNegativeButton(okValue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AlertDialog) firmwarePopupDialog).getButton(which).setOnClickListener(null);
                    // If the worker's end hook fires before an upgrade result arrives, the user is
                    // told the camera is not connected, the saved firmware data for this JID is
                    // removed and the screen returns to MainTab.
                    setDialogListener(new SimpleCallback(){
                                @Override
                                public void onDone() {
                                    try {

                                        ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
                                        AppPreferences.removeFirmwareData(getApplicationContext(), jid);
                                        navigateTo(MainTab.class, null);

                                    } catch (Exception ex) {
                                        AppLog.logException(TAG, ex);
                                    }
                                }
                            }
                    );
                    AppLog.debug2(TAG, "isFirmwareGoogleDrive = " + firmwareGoogleDrive);
                    // Google Drive mode delays the upgrade until youtubeConfigListener has handled
                    // the config reply; the pending flag must be set before the request goes out,
                    // or the reply would be ignored.
                    if (firmwareGoogleDrive) {
                        youtubeConfigPending = true;
                        startYoutubeConfigRequest(jid);
                    } else {
                        saveAndConnectCamera(jid, firmwareFileName, firmwareVersion);
                    }
                }
            });

            // The dialog is stored before it is shown, since both button handlers and the show
            // listener read firmwarePopupDialog.
            firmwarePopupDialog = builder.create();
            firmwarePopupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    TextView messageText = (TextView) firmwarePopupDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                    }
                }
            });
            // Neither back nor an outside touch closes it, so one of the two buttons has to be
            // used.
            firmwarePopupDialog.setCancelable(false);
            firmwarePopupDialog.setCanceledOnTouchOutside(false);

            showDialogOrQueue(firmwarePopupDialog, false);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }


    /**
     * Tells the user the upgrade has been handed off and, on RootActivity, finishes when OK is
     * pressed; it then detaches both firmware listeners from the channel state so that further
     * results are not handled again.
     */
    private void onSkipped() {
        AppLog.debug2(TAG, "showUpgradeAlertInfo()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.Firmware_update_describe));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AppLog.debug2(TAG, "showUpgradeAlertInfo()  getClass().getSimpleName() = " + BaseActivity.this.getClass().getSimpleName());
                if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                    finish();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setGravity(Gravity.CENTER);
                }
                // User popups stay blocked while this notice is visible and are enabled again by
                // the dismiss listener.
                lockManager.setUserPopupEnabled(false);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                lockManager.setUserPopupEnabled(true);
            }
        });

        showDialogOrQueue(dialog, false);

        // A missing channel state is replaced by a new one, so the session manager is left with
        // one whose firmware listeners are cleared.
        try {
            XmppListenerHub channelState = sessionManager.getChannelState();
            if (channelState == null) {
                channelState = new XmppListenerHub();
            }
            channelState.setConnectListener(null);
            channelState.setIdleListener(null);
            sessionManager.setChannelState(this, channelState);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Registered as the idle listener by saveAndConnectCamera; result code 0 stops the timeout and
     * progress and then shows the upgrade notice, and other codes are only logged.
     */
    private XmppListenerHub.IdleListener firmwareUpgradeListener6410 = new XmppListenerHub.IdleListener() {
        @Override
        public void onEvent(int resultCode) {
            try {
                AppLog.debug2(TAG, "onReceiveCmdFirmwareUpgradeListener6410 filter = " + resultCode);
                switch (resultCode) {
                    case 0:
                        getHostActivity();
                        onSkipped();
                        break;
                }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    /**
     * Registered as the connect listener with the same handling as the idle listener above, so a 0
     * on either channel ends the wait.
     */
    private XmppListenerHub.ConnectListener firmwareUpgradeListener = new XmppListenerHub.ConnectListener() {
        @Override
        public void onEvent(int resultCode) {
            try {
                AppLog.debug2(TAG, "onReceiveCmdFirmwareUpgradeListener filter = " + resultCode);
                switch (resultCode) {
                    case 0:
                        getHostActivity();
                        onSkipped();
                        break;
                }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    /**
     * Records the pending firmware, attaches both upgrade listeners and then sends the upgrade
     * packet; the two try blocks are separate, so the packet is still sent if storing state fails.
     */
    public void saveAndConnectCamera(String jid, String fileName, String version) {

        try {
            liveManager.reportStatus();

            // The saved time is the current time plus 10,800,000 ms (three hours).
            long firmwareDownloadTime = System.currentTimeMillis() + 10800000L;
            AppPreferences.saveFirmwareData(getApplicationContext(), jid, fileName, version, firmwareDownloadTime);

            // The listeners must be attached before the packet goes out, or a quick reply would
            // reach no listener.
            XmppListenerHub channelState = sessionManager.getChannelState();
            if (channelState == null) {
                channelState = new XmppListenerHub();
            }
            channelState.setConnectListener(firmwareUpgradeListener);
            channelState.setIdleListener(firmwareUpgradeListener6410);
            sessionManager.setChannelState(this, channelState);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        try {
            String modelName = deviceManager.getModelName2(jid);
            xmppRequester.buildFirmwareUpgradePacket(jid, modelName, fileName);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }


    /**
     * Handles the YouTube config reply only while youtubeConfigPending is set: action 0 starts the
     * upgrade; action 1 with the config enabled sends it back disabled and waits for the next
     * reply, and action 1 with it disabled starts the upgrade.
     */
    private XmppListenerHub.ViewListener youtubeConfigListener = new XmppListenerHub.ViewListener() {
        @Override
        public void onEvent(int viewAction, AddressData addressData) {
            try {
                AppLog.debug2(TAG, "onReceiveCmdYoutubeConfigListener filter = " + viewAction);

                if (youtubeConfigPending == false) {
                    return;
                }

                switch (viewAction) {
                    case 0:
                        saveAndConnectCamera(youtubeJid, firmwareFileName, firmwareVersion);
                        youtubeConfigPending = false;
                        break;

                    case 1:
                        // The flag stays set after sending the disabled config, so the following
                        // reply, for example action 1 with enabled now false, completes the flow.
                        if (addressData.isEnabled()) {
                            addressData.setEnabled(false);
                            String modelName = deviceManager.getModelName2(youtubeJid);
                            xmppRequester.sendYoutubeConfig(addressData, youtubeJid, modelName);
                        } else {
                            saveAndConnectCamera(youtubeJid, firmwareFileName, firmwareVersion);
                            youtubeConfigPending = false;
                        }
                        break;

                }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    /**
     * The view listener is attached and the JID stored before the GET request is sent, since the
     * reply handler reads youtubeJid.
     */
    public void startYoutubeConfigRequest(String jid) {

        try {
            XmppListenerHub channelState = sessionManager.getChannelState();
            if (channelState == null) {
                channelState = new XmppListenerHub();
            }
            channelState.setViewListener(youtubeConfigListener);
            sessionManager.setChannelState(this, channelState);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        try {
            youtubeJid = jid;
            String modelName = deviceManager.getModelName2(jid);
            AppLog.debug2(TAG, "Get request YoutubeData jid=" + youtubeJid + ", modelName=" + modelName);
            xmppRequester.requestYoutubeConfig(Packet.Action.ACTION_GET, 0, jid, modelName);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }


    /**
     * Starts targetClass with the bundle as extras; the component is resolved through the
     * application context.
     */
    public void navigateTo(Class<?> targetClass, Bundle bundle) {
        AppLog.debug2(TAG, "getClass().getSimpleName() = " + getClass().getSimpleName() + " , moveTo targetClass = " + targetClass.getSimpleName());

        Intent i = new Intent();
        i.setClass(getApplicationContext(), targetClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }

        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing instance of the target
        // and hands it the intent through onNewIntent instead of creating a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // RootActivity also gets the bundle through the static rootBundle field.
        if (targetClass.equals(RootActivity.class)) {
            rootBundle = bundle;
        }

        startActivity(i);
    }


    /**
     * Installs this screen's callback on the live certificate checker; every callback first calls
     * onSetFailed, which cancels the XMPP request and drops liveManager before any toast or
     * navigation.
     */
    private void setupLiveCertificate(final boolean fromPopup) {
        try {
            if (liveManager == null) {
                liveManager = LiveCertificateChecker.getInstance();
            }


            liveManager.setCallback(new LiveCertificateCallback() {
                @Override
                public void onTimeout() {
                    onSetFailed();

                    // The toast is skipped while a timeout worker is running, which leaves the
                    // worker's own end handling to report.
                    if (isTimeOutRunning() == false) {
                        ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                    }
                    AppLog.debug2(TAG, "BaseActivity CertificateCallback class name = " + BaseActivity.this.getClass().getSimpleName());
                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                        finish();
                    }
                }

                @Override
                public void onCameraUpdate(int nextActivity, String taskPrivateKey, String taskJid, byte[] taskSystemData) {
                    onSetFailed();

                    Bundle bundle = new Bundle();
                    bundle.putString("privateKey", taskPrivateKey);
                    bundle.putString("JID", taskJid);
                    bundle.putByteArray("systemData", taskSystemData);
                    bundle.putBoolean("fromPopup", fromPopup);

                    Class targetClass = null;
                    // Screen codes 0, 2, 4, 10 and 14 map to screens; any other value leaves
                    // targetClass null.
                    switch (nextActivity) {
                        case 0:
                            targetClass = MediaLive.class;

                            break;
                        case 2:
                            targetClass = CameraSetup.class;

                            break;
                        case 10:
                        case 14:
                            if (nextActivity == 10) {
                                targetClass = PlayBackCalendarActivity.class;
                            } else {
                                // Only the recorded file list receives the camera serial, which is
                                // looked up from the roster by JID.
                                bundle.putString("serial", deviceManager.getRosterInfo(taskJid).getSerial());
                                targetClass = RecordedFileListActivity.class;
                            }
                            break;
                        case 4:
                            targetClass = EventListAddSd.class;

                            break;
                    }
                    navigateTo(targetClass, bundle);
                }

                @Override
                public void onRetry() {
                    onSetFailed();
                    if (isTimeOutRunning() == false) {
                        ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                    }

                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                        finish();
                    }
                }

                @Override
                public void onNextActivity(int action, int nextActivity, String jid, Packet packet) {
                    onSetFailed();

                    Bundle bundle = new Bundle();

                    // Only action 8 is handled; the packet type decides which extras key carries
                    // its raw data, and the screen then opens the camera registration flow as a
                    // new camera.
                    switch (action) {
                        case 8:
                            if (packet instanceof LabelData) {
                                bundle.putByteArray("userDataIntentKey", packet.getData());
                            } else if (packet instanceof UserPasswordData) {
                                bundle.putByteArray("secureUserDataIntentKey", packet.getData());
                            }
                            bundle.putString("JID", jid);
                            bundle.putInt("nextActivity", nextActivity);
                            bundle.putBoolean("newCamera", true);
                            bundle.putBoolean("initializeCamera", true);
                            bundle.putBoolean("fromPopup", fromPopup);

                            navigateTo(AddCameraRegistration.class, bundle);
                            break;

                    }
                }
            });
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Cancels the XMPP request that is still open and then drops the reference, so the next
     * certificate flow starts from a fresh getInstance call.
     */
    private void onSetFailed() {
        if (liveManager != null) {
            liveManager.cancelXmppRequest();
        }

        liveManager = null;
    }


    /**
     * The callback is installed before the check starts so that the result reaches this screen;
     * setupLiveCertificate also sets liveManager again if onSetFailed had cleared it.
     */
    public void addCameraMoveTo2(int nextActivity, String privateKey, String jid, boolean fromPopup) {
        AppLog.debug2("MediaLiveCertificate", "addCameraMoveTo() type = " + nextActivity + ", jid = " + jid);

        setupLiveCertificate(fromPopup);
        liveManager.checkNextActivityWithKey(nextActivity, jid, privateKey, true);
    }


    /**
     * Same as addCameraMoveTo2 without a key; fromPopup is always true here.
     */
    public void moveFromPopupTo2(int nextActivity, String jid) {
        AppLog.debug2("MediaLiveCertificate", "moveFromPopupTo() type = " + nextActivity + ", jid = " + jid);

        setupLiveCertificate(true);
        liveManager.checkNextActivity(nextActivity, jid);
    }

    /**
     * Progress is shown only while a login is in progress and this screen is not one of the intro
     * screens listed in AppConfig.
     */
    private void onZoneLoaded() {
        if(connectionManager != null && connectionManager.isLoggingIn() && !isSpecialActivity((this))) {
            showProgressDialog();
        }
    }

    /**
     * If the event popup manager reports the root task as missing, the app is moved to the back
     * and the process exits; otherwise RootActivity is reopened with flag -102. Any exception also
     * leads to an exit.
     */
    protected void forceExit() {
        try {
            if(lockManager.isRootTaskMissing()) {
                AppLog.debug2(TAG, "뭔가의 오류로 인해 강제 종료를 실행합니다. 태스크 꼬임");
                moveTaskToBack(true);
                System.exit(0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("flag", -102);
                navigateTo(RootActivity.class, bundle);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
            moveTaskToBack(true);
            System.exit(0);
        }
    }

    /**
     * Timeout worker whose loop checks every second; showProgress decides whether onPrepare shows
     * progress and callbackEnabled decides whether the end hooks close it.
     */
    private class TimeOutThread extends TimeoutWorker {

        private boolean showProgress = true;
        private boolean callbackEnabled = true;

        public TimeOutThread(ResultCallback<String> callback, boolean isShowProgress) {
            super(callback);
            showProgress = isShowProgress;
        }

        public void setCallbackEnabled(boolean callbackFlag) {
            callbackEnabled = callbackFlag;
        }

        /**
         * Ticks once per second and returns 202 when the worker reports finished or 203 when it
         * reports timed out; the finished check comes first, so a worker that is both returns 202.
         */
        @Override
        protected int computeResultCode() throws InterruptedException {
            while (true) {
                AppLog.info2("TIME_OUT", getClass().getSimpleName() + " TIME OUT Remain time = " + getElapsedText());
                Thread.sleep(1000);

                if (isFinished()) {
                    return 202;
                }

                if (isTimedOut()) {
                    return 203;
                }
            }
        }

        /**
         * deliverResult returns null, so the ResultCallback given to the constructor receives no
         * payload.
         */
        @Override
        protected Object computeResult(int resultCode) {
            return deliverResult(resultCode);
        }

        /**
         * Shows progress only when requested; showProgressDialog still honours
         * showProgressEnabled.
         */
        @Override
        protected void onPrepare() {
            AppLog.debug2(TAG, "TimerThread onPreExcute isShowProgress = " + showProgress);
            if (showProgress) {
                AppLog.debug2(TAG, "onPreExcute target = " + getClass().getSimpleName());
                showProgressDialog();
            }
        }

        protected String deliverResult(int resultCode) {
            return null;
        }

        /**
         * With callbackEnabled set to false, as stopTimeOut(false) does, this hook leaves the
         * progress dialog alone.
         */
        @Override
        protected void onTimeout() {
            if (callbackEnabled) {
                AppLog.debug2(TAG, "onCancelled target = " + getClass().getSimpleName());
                closeProgressDialog();
            }
        }

        /**
         * The close is conditional, but timeOutCallback.onDone is called regardless of
         * callbackEnabled.
         */
        @Override
        protected void onCancel2() {
            AppLog.debug2("TIME_OUT", "time out target = " + getClass().getSimpleName());
            if (callbackEnabled) {
                closeProgressDialog();
            }
            timeOutCallback.onDone();
        }
    }

    /**
     * Roster removals are passed straight on to onBuddyStateChanged; additions and subscription
     * requests are only logged or ignored.
     */
    @Override
    public void OnRemoveBuddyState(String from, String type) {
        AppLog.debug2(TAG, "OnRemoveBuddyState jid = " + from + ", subscription = " + type);
        onBuddyStateChanged(from, type);
    }

    @Override
    public void onPresenceFirstReceived(String from) {
        AppLog.debug2(TAG, "onPresenceFirstReceived");
    }

    @Override
    public void OnPresenceStatus(String from, String resources, String nickName, String subscriptionState, boolean available, int priority, boolean status) {
        try {
            AppLog.debug2(TAG, "OnPresenceStatus"
                    + " jid = " + from
                    + ", resources = " + resources
                    + ", nickName = " + nickName
                    + ", subscriptionState : " + subscriptionState
                    + ", available = " + available
                    + ", priority = " + priority
                    + ", status = " + status);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        // Logging failures are caught separately, so the subclass hook still receives every
        // presence update.
        onPresenceChanged(from, resources, nickName, subscriptionState, available, priority, status);
    }

    @Override
    public void OnAddBuddyState(String from, String subscription) {
        AppLog.debug2(TAG, "OnAddBuddyState jid = " + from + ", subscription = " + subscription);
    }

    @Override
    public void OnRecvSubscriptionRequest(String from) {
    }

    /**
     * Builds a Google sign-in popup: the WebView reads the approval code through a JavaScript
     * bridge, the code is shown in a read-only field, and OK sends it to the camera as an access
     * token request; context must be a BaseActivity, since the OK handler casts it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView createGoogleLoginWebView(final Context context, final DataHolder dataHolder, final IpcRequestManager requestManager, final SimpleCallback dialogListener, DialogInterface.OnDismissListener dismissListener, final String urlSignature) {
        // User popups are blocked from the moment the popup is built; this method does not enable
        // them again.
        EventPopupManager.getInstance().setUserPopupEnabled(false);
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        View rootView = activity.getLayoutInflater().inflate(R.layout.popup_webview, null);
        final EditText editText = (EditText) rootView.findViewById(R.id.etToken);
        final WebView webview = (WebView) rootView.findViewById(R.id.webviewGoogle);
        final Button button = (Button) rootView.findViewById(R.id.btnOk);
        // OK stays disabled and the token field cannot be edited until getToken delivers a
        // non-empty code.
        button.setEnabled(false);
        editText.setClickable(false);
        editText.setLongClickable(false);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                getHostActivity();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLog.debug2("WebView", "onPageStarted Url = " + url);
                // Starting the page whose URL contains urlSignature also starts a 15-second
                // timeout with progress; its end hook only logs.
                if (url.contains(urlSignature)) {
                    setDialogListener(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            AppLog.error2(TAG, "WebView Load TimeOut");
                        }
                    });
                }
                // A URL that already has the current language is let through. One that has query
                // parameters but no language is reloaded with it added, so "…?a=1&b=2" under "en"
                // becomes "…?a=1&b=2&hl=en", and the reloaded URL then matches the first case.
                if (url.contains("&hl=" + Locale.getDefault().getLanguage())) {
                    super.onPageStarted(view, url, favicon);
                } else if(url.contains("&")) {
                    String newUrl = url + "&hl=" + Locale.getDefault().getLanguage();
                    view.clearView();
                    view.loadUrl(newUrl);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.debug2(TAG, "onPageFinished Url = " + url);
                AppLog.debug2("WebView", "onPageFinished Url = " + url);

                // Any finished page stops the timeout and closes progress, and so does a load
                // error.
                getHostActivity();
                // On the approval page, script reads the value of the element with id "code" and
                // passes it to the bridge registered below as SMARTCAM.
                if (url.startsWith("https://accounts.google.com/o/oauth2/approval?")) {
                    view.loadUrl("javascript:window.SMARTCAM.getToken(document.getElementById('code').value);");
                }
                super.onPageFinished(view, url);
            }

        });

        // The bridge name SMARTCAM must match the name used by the script injected on page finish.
        webview.addJavascriptInterface(new JSInterface() {
            @Override
            @JavascriptInterface
            public void getToken(final String token) {
                // Bridge calls do not arrive on the UI thread, so the view updates are posted to
                // it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token != null && !token.equals("")) {
                            editText.setText(token);
                            button.setEnabled(true);
                        }
                    }
                });
            }
        }, "SMARTCAM");
        builder.setView(rootView);
        gDrivePopupDialog = builder.create();
        gDrivePopupDialog.setCanceledOnTouchOutside(false);
        // Widens the popup window to full width once it is on screen.
        gDrivePopupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (gDrivePopupDialog != null) {
                    WindowManager.LayoutParams layoutParams = gDrivePopupDialog.getWindow().getAttributes();
                    if (layoutParams != null) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        gDrivePopupDialog.getWindow().setAttributes(layoutParams);
                    }
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = editText.getText().toString();
                AppLog.debug2(TAG, "Set GDrive Token");
                // Creates the large text block when it is missing, so setText always has a target.
                if (dataHolder.getLargeText() == null) {
                    LargeTextBlock textBlock = new LargeTextBlock();
                    dataHolder.setLargeText(textBlock);
                }
                dataHolder.getLargeText().setText(token);

                ((BaseActivity) context).setDialogListener(dialogListener);
                // The token goes out as one SET request for the Google Drive access token command,
                // with the data holder carrying the text.
                ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
                list.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_GDRIVE_GET_ACCESS_TOKKEN));
                requestManager.requestStart2(list, dataHolder);

            }
        });
        // The caller's dismiss listener is the only hook that runs when the popup closes.
        gDrivePopupDialog.setOnDismissListener(dismissListener);
        showDialogOrQueue(gDrivePopupDialog, false);
        return webview;
    }

    public void dismissGDrivePopup() {
        if(gDrivePopupDialog != null) {
            gDrivePopupDialog.dismiss();
        }
    }

    // Either queues the dialog to be shown later or shows it (or a previously queued one) now
    protected void showDialogOrQueue(Dialog dialog, boolean needToQueue) {
        // With needToQueue the dialog is only stored. Otherwise, a waiting queued dialog takes
        // priority: it is shown if not already visible, the dialog passed in is not shown, and the
        // queue is emptied. With nothing queued, the passed dialog is shown.
        try {
            if (needToQueue == true) {
                pendingDialog = dialog;
                pendingDialogFlag = true;
            } else {
                if (pendingDialogFlag == true) {
                    pendingDialogFlag = false;
                    if (pendingDialog != null) {
                        if (pendingDialog.isShowing() == false) {
                            pendingDialog.show();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                    pendingDialog = null;
                } else {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Shows the queued dialog if one is waiting; with an empty queue pendingDialog is null, so
     * nothing is shown.
     */
    public void showPendingDialog() {
        showDialogOrQueue(pendingDialog, false);
    }

    private Dialog pendingDialog = null;
    private boolean pendingDialogFlag = false;

    /**
     * The stored height is -1 until it has been measured; after that, the stored value is returned
     * without measuring again.
     */
    protected void setStatusBarHeight() {
        int height = AppPreferences.getStatusBarHeight(getApplicationContext());
        AppLog.info2(TAG, "getStatusBarHeight " + height);

        if(height != -1) return;

        // The top of the window's visible display frame is stored as the status bar height.
        height = getVisibleFrame().top;
        AppPreferences.setStatusBarHeight(getApplicationContext(), height);
        AppLog.info2(TAG, "setStatusBarHeight " + height);
    }

    private Rect getVisibleFrame() {
        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame;
    }

    /**
     * Matches exact classes only, so a subclass of a listed intro screen does not count.
     */
    private boolean isSpecialActivity(Context context) {
        for(Class targetClass : AppConfig.introActivities) {
            if(context.getClass().equals(targetClass)){
                return true;
            }
        }
        return false;
    }
    /**
     * Works only when the screen's parent is a MainTab; otherwise the cast fails and the exception
     * is logged. Leaving the given tab closes any visible progress.
     */
    protected void setTabChangedListener(String tabId) {
        try {
            AppLog.debug2("HNP", "[setTabChangedListener] = "+(getParent().getClass().getSimpleName()));
            MainTab parent = (MainTab)getParent();
            parent.registerTabListener(tabId, new MainTab.TabLeaveListener() {
                @Override
                public void onLeave() {
                    AppLog.debug2(TAG, "cameraList setTabChangedListener");
                    if (isProgressDialogShowing()) {
                        closeProgressDialog();
                    }
                }
            });
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Hook that runs at the end of each registration sequence (onCreate, onNewIntent, onStart), so
     * a subclass sees it more than once.
     */
    protected void onSetup() {

    }

    /**
     * Ignored when LoginManager does not allow auto-login; otherwise progress is shown on the UI
     * thread, except on intro screens.
     */
    @Override
    public void connect() {
        AppLog.debug2(TAG, "connect() class=" + getClass().getSimpleName());
        if(!connectionManager.isAutoLoginAllowed()) {
            AppLog.debug2(TAG, "; Activity isn't reconnect class. Login start action don't run.");
            return;
        }

        if(!isSpecialActivity(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
        }
    }

    /**
     * When the top screen is not excluded and no root screen is on the tracked stack, the stack is
     * rebuilt as RootActivity with this screen on top, and RootActivity is opened unless this
     * screen is the camera list, login setup or app info; the method returns true. Otherwise it
     * only stops the timeout and returns false.
     */
    @Override
    public boolean isConnected() {
        ActivityStack mActivityStack = ActivityStack.getInstance();
        AppLog.debug2(TAG, "[onRosterUpdated] lastClass = "+ mActivityStack.getTopActivity());

        if (!mActivityStack.isTopInExcludedList()&&!mActivityStack.hasRootActivity2()) {
            getHostActivity();

            mActivityStack.clear();
            mActivityStack.pushActivity(RootActivity.class.getSimpleName());
            mActivityStack.pushActivity(BaseActivity.this.getClass().getSimpleName());
            AppLog.debug2(TAG, "[onRosterUpdated] last activity = " + mActivityStack.getTopActivity());

            if (!mActivityStack.isTopActivity(CameraList.class.getSimpleName())&&
                    !mActivityStack.isTopActivity(LoginSetup.class.getSimpleName())&&
                    !mActivityStack.isTopActivity(AppInfo.class.getSimpleName())) {

                AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
                Bundle bundle = new Bundle();
                bundle.putInt("wizardType", 10000);
                bundle.putInt("flag", 104);
                navigateTo(RootActivity.class, bundle);
            } else {
                AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false.");
            }
            return true;
        } else {
            getHostActivity();
        }
        return false;
    }

    /**
     * A successful login only cancels the running timeout, on the UI thread; the progress dialog
     * is left to the worker's hooks.
     */
    @Override
    public boolean isAuthenticated() {
        AppLog.debug2(TAG, "onLoginSuccess() class=" + getClass().getSimpleName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopTimeOut(false);
            }
        });
        return true;
    }

    /**
     * Ignored when auto-login is not allowed; otherwise each error leads back to login on the UI
     * thread, and progress is closed after the switch in every case.
     */
    @Override
    public void setErrorHandler(final XmppConnection.ConnectionError error) {
        AppLog.debug2(TAG, "onLoginFail()");

        if(!connectionManager.isAutoLoginAllowed()) {
            AppLog.debug2(TAG, "; Activity isn't reconnect class. Login fail action don't run.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug2(TAG, "onLoginFail reason=" + error);
                switch (error) {
                    // Wrong credentials get a dialog that cannot be cancelled with back, so
                    // pressing OK is the only way to reach goToLogin.
                    case UNAUTHORIZED:
                        showMessageDialog(getString(R.string.Incorrect_Id_Password), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                goToLogin();
                            }
                        });
                        break;
                    case TIME_OUT:
                    case OTHERS:
                        ToastHelper.makeText(getApplicationContext(),
                                getString(R.string.Connect_Fail_Server),
                                Toast.LENGTH_LONG).show();
                        goToLogin();
                        break;

                    case NETWORK_NOT_CONNECTED:
                        ToastHelper.makeText(getApplicationContext(),
                                getString(R.string.Connect_Fail_Server),
                                Toast.LENGTH_LONG).show();
                        goToLogin();
                        break;
                }
                closeProgressDialog();
            }
        });

    }

    /**
     * Only logs; a closed XMPP stream changes nothing on screen.
     */
    @Override
    public void disconnect() {
        AppLog.debug2(TAG, "onXmppClosed()");
    }

    /**
     * Ignored when auto-login is not allowed; otherwise progress is closed and the login screen
     * opened on the UI thread.
     */
    @Override
    public void reconnect() {
        AppLog.debug2(TAG, "onLogoutSuccess()");

        if(!connectionManager.isAutoLoginAllowed()) {
            AppLog.debug2(TAG, "; Activity isn't reconnect class. Logout success action don't run.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                goToLogin();
            }
        });
    }


    /**
     * Resets the login state, then opens RootActivity with flag 100 when the stack reports a root
     * without login, or else the Login screen; both get notAutoLogin set to true.
     */
    public void goToLogin() {
        connectionManager.resetLoginState();
        Bundle bundle = new Bundle();
        bundle.putInt("wizardType", 10000);
        bundle.putBoolean("notAutoLogin", true);
        bundle.putBoolean("extrasComeBackToTheScreen", false);
        if(ActivityStack.getInstance().isRootWithoutLogin()) {
            bundle.putInt("flag", 100);
            navigateTo(RootActivity.class, bundle);
        } else {
            navigateTo(Login.class, bundle);
        }
    }

    /**
     * Empty hooks that subclasses override to react to roster removals and presence updates.
     */
    protected void onBuddyStateChanged(String from, String subscription) {

    }

    protected void onPresenceChanged(String from, String resources, String nickName, String subscriptionState, boolean available, int priority, boolean status) {

    }
}
