/*
 * Runs a stateful check of a camera's access key before another screen opens, talking to the
 * camera through IpcManager requests. A check starts in startNextActivityCheck. It fetches the
 * camera's user record, falling back to the secure-user record, and verifies the supplied, stored
 * or dialog-entered key against it. It then fetches the system configuration to decide whether a
 * firmware popup is shown first. Each reply arrives on a listener that calls the next step, and
 * all steps read and write the same member fields, so a new check overwrites the state of an
 * earlier one. Results reach the registered LiveCertificateCallback, and cancelXmppRequest then
 * resets the state.
 */
package com.priveria.shc.main.live;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.FirmwareData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SecureUserData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.xmpp.XmppControl;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;

/**
 * Holds the state of one key check; startNextActivityCheck overwrites it and cancelXmppRequest
 * clears the target and the callback.
 */
public class LiveCertificateChecker {
    /**
     * Shared instance created when the class loads; callers reach it through getInstance.
     */
    private static final LiveCertificateChecker instance = new LiveCertificateChecker();
    private final String tag = LiveCertificateChecker.class.getSimpleName();
    /**
     * Sentinel for mNextActivity meaning no check is pending; checkPrivateKey stops as soon as it
     * sees this value.
     */
    private final int code = -1;
    private int mNextActivity = code;
    /**
     * Filled by the requestPrivateKey listener from a user-record reply; when non-null, keys are
     * compared locally against its label.
     */
    private LabelData mUserData = null;
    /**
     * Filled from a secure-user reply; used when mUserData is null, in which case keys are
     * verified by an auth request to the camera.
     */
    private UserPasswordData mSecureUser = null;
    /**
     * Camera system configuration; stays null until requestCmdSystemConfiguration stores it, and
     * while null checkCameraUpdate2 requests it first.
     */
    private DeviceIdentityData mSystemData = null;
    private LiveCertificateCallback mCallback = null;
    /**
     * Key saved in preferences under this camera's bare JID; read in checkPrivateKey and used only
     * when no key was supplied.
     */
    private String mStoredKey = null;
    /**
     * Key given by the caller or accepted from the dialog; when non-empty it takes priority over
     * mStoredKey in comparisons and in the key passed to onCameraUpdate.
     */
    private String mInputPrivateKey = null;
    private String mSerialNumber = null;
    private LoginManager mUpdateChecker = null;
    private XmppControl mXmppManager = null;
    private PresenceManager mCryptoManager = null;
    /**
     * When false, checkCameraUpdate2 takes the direct path even if newer firmware exists, so the
     * firmware popup is skipped.
     */
    private boolean mAllowDirectUpdate = true;
    /**
     * When false, a wrong supplied key triggers onRetry instead of opening the key dialog.
     */
    private boolean mAllowCancel = true;
    /**
     * Id returned by the most recent IpcManager send; cancelXmppRequest clears only this sequence,
     * and each new send replaces it.
     */
    private long mRequestId = -1L;

    /**
     * Caches the three shared managers used by every step of a check.
     */
    public LiveCertificateChecker() {
        AppLog.debug2(tag, "MediaLiveCertificate create ===> ");
        mUpdateChecker = LoginManager.getInstance();
        mXmppManager = XmppControl.getInstance();
        mCryptoManager = PresenceManager.getInstance();
        AppLog.debug2(tag, "<=== MediaLiveCertificate create");
    }

    public static LiveCertificateChecker getInstance() {
        return instance;
    }

    /**
     * With mNextActivity back at -1, a late reply reaching checkPrivateKey only closes the loading
     * state. With the callback dropped, the null-guarded deliveries are skipped.
     */
    public void clearXmppCallback() {
        AppLog.debug2(tag, "=================clearXmppCallBack()========================");
        mNextActivity = code;
        AppLog.debug2(tag, "clearXmppCallBack mNextActivity = " + mNextActivity);
        mCallback = null;
    }

    /**
     * The delivery paths of onCameraUpdate, onTimeout and onNextActivity call this afterwards, so
     * the state resets and the pending IPC sequence is released.
     */
    public void cancelXmppRequest() {
        clearXmppCallback();
        IpcManager.getInstance().clearSequence(mRequestId);
    }

    public void setCallback(LiveCertificateCallback mCallbackVal) {
        mCallback = mCallbackVal;
    }

    /**
     * Shortcut with no key, updates allowed, cancelling allowed and the key request sent directly.
     */
    public void checkNextActivity(int nextActivity, String serialNumber) {
        checkNextActivityWithKey(nextActivity, serialNumber, null, true);
    }

    public void checkNextActivityWithKey(int nextActivity, String serialNumber, String privateKey, boolean allowUpdate) {
        startNextActivityCheck(nextActivity, serialNumber, privateKey, allowUpdate, true, true);
    }

    public void checkNextActivityWithPrompt(int nextActivity, String serialNumber, String privateKey, boolean allowUpdate, boolean allowCancel) {
        startNextActivityCheck(nextActivity, serialNumber, privateKey, allowUpdate, allowCancel, true);
    }

    /**
     * Clears every per-check record and key before starting, so results of an earlier check are
     * not reused. With allowDirectRequest false the key stage is skipped and the flow starts at
     * the firmware stage.
     */
    public void startNextActivityCheck(int nextActivity, String serialNumber, String privateKey, boolean allowUpdate, boolean allowCancel, boolean allowDirectRequest) {
        mNextActivity = nextActivity;
        AppLog.debug2(tag, "checkNextActivity mNextActivity = " + mNextActivity);
        mSerialNumber = serialNumber;
        mStoredKey = null;
        mSecureUser = null;
        mInputPrivateKey = null;
        mUserData = null;
        mSystemData = null;
        mInputPrivateKey = privateKey;
        // Below API level 21 mAllowDirectUpdate is forced false, so checkCameraUpdate2 always
        // continues straight to onCameraUpdate.
        if (Build.VERSION.SDK_INT >= 21) {
            mAllowDirectUpdate = allowUpdate;
        } else {
            mAllowDirectUpdate = false;
        }
        mAllowCancel = allowCancel;
        if (allowDirectRequest) {
            checkPrivateKey(false);
        } else {
            checkCameraUpdate2();
        }
    }

    private void showWaitDialog() {
        setWaitDialog(true);
    }

    /**
     * With true, closeLoadingScreen runs first, then the current screen starts its timeout with
     * mTimeoutCallback. A current context that is not a BaseActivity throws, and the exception is
     * only logged.
     */
    private void setWaitDialog(boolean z) {
        if (z) {
            closeLoadingScreen();
        }
        Context currentContext = mXmppManager.getCurrentContext();
        try {
            ((BaseActivity) currentContext).startTimeOut(mTimeoutCallback, z);
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
    }

    private void closeLoadingScreen() {
        setLoadingState(true);
    }

    /**
     * True calls getHostActivity on the current screen and ignores the result; false stops the
     * screen's timeout. Cast failures are logged and swallowed.
     */
    private void setLoadingState(boolean z) {
        Context currentContext = mXmppManager.getCurrentContext();
        try {
            if (z) {
                ((BaseActivity) currentContext).getHostActivity();
            } else {
                ((BaseActivity) currentContext).stopTimeOut(z);
            }
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
    }

    /**
     * Called first with false, which only sends the record request. The reply's onSuccess calls
     * back with true to verify the key.
     */
    private void checkPrivateKey(boolean hasSecureUserData) {
        AppLog.debug2(tag, "[checkPrivateKey] hasUserData = " + hasSecureUserData);
        // A cancelled or finished check has mNextActivity at -1, so a reply arriving afterwards
        // stops here.
        if (mNextActivity == code) {
            closeLoadingScreen();
            AppLog.error2(tag, "[checkPrivateKey] mNextActivity = " + mNextActivity);
            return;
        }
        if (!hasSecureUserData) {
            requestPrivateKey(true);
        } else {
            Context context = mXmppManager.getCurrentContext();
            String bareJid = mCryptoManager.getBareJid(mSerialNumber);
            // The stored key is looked up by the camera's bare JID, the same key used when saving
            // or clearing it below.
            mStoredKey = AppPreferences.getPrivateKeyValue(context, bareJid);
            if (mUserData != null) {
                String label = mUserData.getLabel();
                // An empty label on the user record is reported as error type 8 and ends the check
                // without asking for a key.
                if (AppUtils.isEmpty2(label)) {
                    if (mCallback != null) {
                        mCallback.onNextActivity(8, mNextActivity, mSerialNumber, mUserData);
                    }
                    cancelXmppRequest();
                    closeLoadingScreen();
                    return;
                }
                // A supplied key wins over the stored one. Example: supplied "abcd" with label
                // "abcd" continues to the firmware stage. A mismatch with mAllowCancel false asks
                // the caller to retry; with mAllowCancel true it falls through to the key dialog
                // below.
                if (!AppUtils.isEmpty2(mInputPrivateKey)) {
                    if (mInputPrivateKey.equals(label)) {
                        checkCameraUpdate2();
                        return;
                    }
                    if (!mAllowCancel && mCallback != null) {
                        mCallback.onRetry();
                        closeLoadingScreen();
                        return;
                    }
                } else if (!AppUtils.isEmpty2(mStoredKey)) {
                    // A stored key that no longer matches is erased and the user is told to
                    // reconnect, then the key dialog opens below.
                    if (mStoredKey.equals(label)) {
                        checkCameraUpdate2();
                        return;
                    }
                    AppPreferences.savePrivateKeyValue(context, bareJid, "");
                    ToastHelper.makeText(context, context.getString(R.string.change_password_reconnect), Toast.LENGTH_LONG).show();
                }
            } else {
                // Neither record came back, so the check ends through the timeout path.
                if (mSecureUser == null) {
                    cancelXmppRequest();
                    closeLoadingScreen();
                    mTimeoutCallback.onDone();
                    return;
                }
                // hasPassword() returning 0 is reported as error type 8, the same outcome as an
                // empty label.
                if (mSecureUser.hasPassword() == 0) {
                    if (mCallback != null) {
                        mCallback.onNextActivity(8, mNextActivity, mSerialNumber, mSecureUser);
                    }
                    cancelXmppRequest();
                    closeLoadingScreen();
                    return;
                }
                // With a secure-user record the key cannot be compared locally, so it is sent to
                // the camera in an auth request and the answer arrives on the PopupCallback.
                if (!AppUtils.isEmpty2(mInputPrivateKey)) {
                    requestUserAuth(mInputPrivateKey, new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            checkCameraUpdate2();
                        }

                        @Override
                        public void onAuthFailed() {
                            // On a wrong supplied key, the caller is asked to retry when
                            // cancelling is not allowed; otherwise the request ends and the user
                            // is asked to type a key.
                            if (!mAllowCancel && mCallback != null) {
                                mCallback.onRetry();
                                closeLoadingScreen();
                                return;
                            }
                            cancelXmppRequest();
                            closeLoadingScreen();
                            ((BaseActivity) context).showPrivateKeyDialog2("");
                        }

                        @Override
                        public void onError() {
                            cancelXmppRequest();
                            closeLoadingScreen();
                            mTimeoutCallback.onDone();
                        }
                    });
                    return;
                }
                if (!AppUtils.isEmpty2(mStoredKey)) {
                    requestUserAuth(mStoredKey, new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            checkCameraUpdate2();
                        }

                        @Override
                        public void onAuthFailed() {
                            // A rejected stored key is erased before the dialog opens, so the next
                            // check will not try it again.
                            AppPreferences.savePrivateKeyValue(context, bareJid, "");
                            ToastHelper.makeText(context, context.getString(R.string.change_password_reconnect), Toast.LENGTH_LONG).show();
                            cancelXmppRequest();
                            closeLoadingScreen();
                            ((BaseActivity) context).showPrivateKeyDialog2("");
                        }

                        @Override
                        public void onError() {
                            cancelXmppRequest();
                            closeLoadingScreen();
                            mTimeoutCallback.onDone();
                        }
                    });
                    return;
                }
            }
            // Reached when no key is available, when a supplied key mismatched with mAllowCancel
            // true, or when a stored key mismatched; the user is asked to enter one.
            closeLoadingScreen();
            ((BaseActivity) context).showPrivateKeyDialog2("");
        }
    }

    /**
     * Verifies a key typed into the dialog, locally against mUserData's label or remotely by auth
     * request. On a match the dialog closes and the key becomes mInputPrivateKey. It is saved for
     * the camera only when saveKey is true, otherwise the saved value is blanked, and then the
     * firmware stage runs. On a mismatch the progress dialog closes and the screen's retry count
     * grows.
     */
    public void checkPrivateKeyPopup(boolean saveKey, String privateKey) {
        try {
            AppLog.debug2(tag, "[checkPrivateKeyPopup] isKeySave = " + saveKey);
            Context context = mXmppManager.getCurrentContext();
            if (mUserData != null) {
                // A null privateKey throws here, and the outer catch only logs it.
                if (privateKey.equals(mUserData.getLabel())) {
                    ((BaseActivity) context).dismissPrivateKeyDialog();
                    mInputPrivateKey = privateKey;
                    String bareJid = mCryptoManager.getBareJid(mSerialNumber);
                    if (saveKey) {
                        AppPreferences.savePrivateKeyValue(context, bareJid, privateKey);
                    } else {
                        AppPreferences.savePrivateKeyValue(context, bareJid, "");
                    }
                    checkCameraUpdate2();
                } else {
                    try {
                        // Example: with a retry count of 1 the re-enter message shows; at 2 or
                        // more the other message shows.
                        if (((BaseActivity) context).getPrivateKeyRetryCount() < 2) {
                            ToastHelper.makeTextFromResource(context, R.string.camera_password_mistake_re_input, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastHelper.makeTextFromResource(context, R.string.camera_reset_after_account_private_key, Toast.LENGTH_SHORT).show();
                        }
                        AppLog.info2(tag, "[checkPrivateKeyPopupOK] PW_Do_Not_Match");
                        ((BaseActivity) context).closeProgressDialog();
                        ((BaseActivity) context).incrementPrivateKeyRetry();
                    } catch (Exception e) {
                        AppLog.logException(tag, e);
                    }
                }
            } else {
                requestUserAuth(privateKey, new BaseActivity.PopupCallback() {
                    @Override
                    public void onSuccess() {
                        ((BaseActivity) context).dismissPrivateKeyDialog();
                        mInputPrivateKey = privateKey;
                        String bareJid = mCryptoManager.getBareJid(mSerialNumber);
                        if (saveKey) {
                            AppPreferences.savePrivateKeyValue(context, bareJid, privateKey);
                        } else {
                            AppPreferences.savePrivateKeyValue(context, bareJid, "");
                        }
                        checkCameraUpdate2();
                    }

                    @Override
                    public void onAuthFailed() {
                        try {
                            if (((BaseActivity) context).getPrivateKeyRetryCount() < 2) {
                                ToastHelper.makeTextFromResource(context, R.string.camera_password_mistake_re_input, Toast.LENGTH_SHORT).show();
                            } else {
                                ToastHelper.makeTextFromResource(context, R.string.camera_reset_after_account_private_key, Toast.LENGTH_SHORT).show();
                            }
                            AppLog.info2(tag, "[checkPrivateKeyPopupOK] PW_Do_Not_Match");
                            ((BaseActivity) context).closeProgressDialog();
                            ((BaseActivity) context).incrementPrivateKeyRetry();
                        } catch (Exception e) {
                            AppLog.logException(tag, e);
                        }
                    }

                    // Any failure other than a rejected key closes the progress dialog and ends
                    // the check through the timeout path.
                    @Override
                    public void onError() {
                        ((BaseActivity) context).closeProgressDialog();
                        mTimeoutCallback.onDone();
                    }
                });
            }
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
        AppLog.debug2(tag, "<==  checkPrivateKey end");
    }

    /**
     * Public alias for cancelXmppRequest.
     */
    public void cancel() {
        cancelXmppRequest();
    }

    /**
     * Firmware stage. Without system data it fetches the data first, and that request calls this
     * method again. With data it records the model name. It then either delivers onCameraUpdate
     * directly, when no upgrade is pending or in-place updates are not allowed, or shows the
     * firmware popup.
     */
    private void checkCameraUpdate2() {
        AppLog.debug2(tag, "=======checkCameraUpdate=====");
        try {
            if (mSystemData != null) {
                // With no callback there is nobody to report to, so only the loading state is
                // closed.
                if (mCallback == null) {
                    closeLoadingScreen();
                    return;
                }
                mCryptoManager.setModelName(mSerialNumber, mSystemData.getDeviceName());
                String updateFirmwareVersion2 = getUpdateFirmwareVersion2();
                AppLog.debug2(tag, "checkCameraUpdate()   ====update====  newVersion = " + updateFirmwareVersion2);
                if (AppUtils.isEmpty2(updateFirmwareVersion2) || !mAllowDirectUpdate) {
                    // Supplied key first, stored key otherwise; e.g. an empty supplied key and a
                    // stored "abcd" pass "abcd".
                    String keyToPass = AppUtils.isEmpty2(mInputPrivateKey) ? mStoredKey : mInputPrivateKey;
                    // nextActivity 0 refreshes the login token before reporting; other values
                    // report immediately.
                    if (mNextActivity == 0) {
                        String finalKeyToPass = keyToPass;
                        mUpdateChecker.getToken2(true, new LoginManager.AppStateListener() {
                            @Override
                            public void onTokenRequestStart() {
                            }

                            @Override
                            public void onTokenRequestDone() {
                                String deviceName = mSystemData.getDeviceName();
                                // On the camera list, a legacy model that passes
                                // isGoogleDriveFirmwareNewer stops the screen's timeout instead of
                                // taking the closeLoadingScreen path.
                                if (mXmppManager.getCurrentContext().getClass().getSimpleName().equals(CameraList.class.getSimpleName())) {
                                    if (!AppUtils.isLegacyModel(deviceName)) {
                                        closeLoadingScreen();
                                    } else if (AppUtils.isGoogleDriveFirmwareNewer(mSystemData.getSerialNumber(), deviceName)) {
                                        setLoadingState(false);
                                    } else {
                                        closeLoadingScreen();
                                    }
                                } else {
                                    closeLoadingScreen();
                                }
                                if (mCallback != null) {
                                    mCallback.onCameraUpdate(mNextActivity, finalKeyToPass, mSerialNumber, mSystemData.getData());
                                }
                                cancelXmppRequest();
                            }
                        });
                    } else {
                        if (mCallback != null) {
                            mCallback.onCameraUpdate(mNextActivity, keyToPass, mSerialNumber, mSystemData.getData());
                        }
                        closeLoadingScreen();
                        cancelXmppRequest();
                    }
                    return;
                }
                try {
                    // When an upgrade is pending and allowed, the screen shows the firmware popup
                    // with the camera serial, the value compared as current version, the newer
                    // version and the isFirmwareUpdateAvailable result. The check's state stays
                    // set, so proceedToNext or reportStatus can finish it later.
                    String deviceName = mSystemData.getDeviceName();
                    String serialNumber = mSystemData.getSerialNumber();
                    Context context = mXmppManager.getCurrentContext();
                    boolean isUpdateAvailable = AppUtils.isFirmwareUpdateAvailable(serialNumber, deviceName);
                    AppLog.debug2(tag, "CameraUpdate()  modelName = " + deviceName + "  , currentVersion = " + serialNumber + "  , isGoogleDriveUpdate = " + isUpdateAvailable);
                    ((BaseActivity) context).showFirmwarePopup(mSerialNumber, serialNumber, updateFirmwareVersion2, isUpdateAvailable);
                } catch (Exception e) {
                    AppLog.logException(tag, e);
                }
                closeLoadingScreen();
            } else {
                // Fetches the configuration; its reply calls this method again.
                requestCmdSystemConfiguration();
            }
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
    }

    /**
     * Finishes a check that stopped at the firmware popup, using the same key choice and token
     * rule as checkCameraUpdate2. It expects mSystemData to be set by an earlier firmware stage.
     */
    public void proceedToNext() {
        try {
            String finalKeyToPass = null;
            if (!AppUtils.isEmpty2(mInputPrivateKey)) {
                finalKeyToPass = mInputPrivateKey;
            } else {
                finalKeyToPass = mStoredKey;
            }
            if (mNextActivity == 0) {
                String finalKeyToPass1 = finalKeyToPass;
                mUpdateChecker.getToken2(true, new LoginManager.AppStateListener() {
                    @Override
                    public void onTokenRequestStart() {
                        // Unlike checkCameraUpdate2, this path starts the wait dialog and timeout
                        // while the token is fetched.
                        showWaitDialog();
                    }

                    @Override
                    public void onTokenRequestDone() {
                        String deviceName = mSystemData.getDeviceName();
                        if (mXmppManager.getCurrentContext().getClass().getSimpleName().equals("CameraList")) {
                            if (!AppUtils.isLegacyModel(deviceName)) {
                                closeLoadingScreen();
                            } else if (AppUtils.isGoogleDriveFirmwareNewer(getUpdateFirmwareVersion2(), deviceName)) {
                                setLoadingState(false);
                            } else {
                                closeLoadingScreen();
                            }
                        } else {
                            closeLoadingScreen();
                        }
                        if (mCallback != null) {
                            mCallback.onCameraUpdate(mNextActivity, finalKeyToPass1, mSerialNumber, mSystemData.getData());
                        }
                        cancelXmppRequest();
                    }
                });
            } else {
                if (mCallback != null) {
                    mCallback.onCameraUpdate(mNextActivity, finalKeyToPass, mSerialNumber, mSystemData.getData());
                }
                cancelXmppRequest();
            }
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
    }

    /**
     * Reports the fetched user or secure-user record as error type 9, preferring the user record,
     * then ends the check. With neither record nothing is reported, but the request is still
     * cancelled.
     */
    public void reportStatus() {
        try {
            if (mCallback != null) {
                if (mUserData != null) {
                    mCallback.onNextActivity(9, mNextActivity, mSerialNumber, mUserData);
                } else if (mSecureUser != null) {
                    mCallback.onNextActivity(9, mNextActivity, mSerialNumber, mSecureUser);
                }
            }
            cancelXmppRequest();
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
    }

    // Returns the newer firmware version when an upgrade should be offered, otherwise null.
    private String getUpdateFirmwareVersion2() {
        AppLog.debug2("cameraUpdate", "getUpdateFirmwareVersion()");
        try {
            String serialNumber = mSystemData.getSerialNumber();
            String deviceName = mSystemData.getDeviceName();
            AppLog.debug2("cameraUpdate", "currentFirmwareVersion = " + serialNumber + " , cameraModelName = " + deviceName);
            // When the model has no firmware version on record, the method returns null and no
            // upgrade is offered.
            String firmwareVersion = FirmwareVersionManager.getInstance().getFirmwareVersion(deviceName);
            if (!AppUtils.isEmpty2(firmwareVersion)) {
                AppLog.debug2("cameraUpdate", "if (fData != null)");
                // Dots and underscores are stripped before comparing; e.g. current "1.0_5" becomes
                // "105" and candidate "1.1.0" becomes "110".
                String replaceAll = serialNumber.replace(".", "").replace("_", "");
                String replaceAll2 = firmwareVersion.replace(".", "").replace("_", "");
                AppLog.debug2("cameraUpdate", "currentVersion = " + replaceAll + "   ,updateVersion = " + replaceAll2);
                Context currentContext = mXmppManager.getCurrentContext();
                boolean z = true;
                // When isVersionNewer holds for the stripped pair, the saved firmware record is
                // removed and no upgrade is offered.
                if (!AppUtils.isVersionNewer(replaceAll, replaceAll2)) {
                    AppLog.debug2("cameraUpdate", "if (!Tools.isCurVersionNewestVersion(currentVersion, updateVersion))");
                    FirmwareData savedFirmwareData2 = AppPreferences.getSavedFirmwareData2(currentContext, mSerialNumber);
                    if (savedFirmwareData2 != null) {
                        String firmWareInfoCurrentVersion = savedFirmwareData2.getFirmWareInfoCurrentVersion();
                        String firmWareInfoNewVersion = savedFirmwareData2.getFirmWareInfoNewVersion();
                        AppLog.debug2("cameraUpdate", "firmCurrentVer = " + firmWareInfoCurrentVersion + " , firmNewVer = " + firmWareInfoNewVersion);
                        // Otherwise an upgrade is offered unless a saved record names the same
                        // current and new versions and its expiry time is still ahead.
                        if (firmWareInfoCurrentVersion.equals(serialNumber) && firmWareInfoNewVersion.equals(firmwareVersion) && System.currentTimeMillis() < savedFirmwareData2.getExpireTime()) {
                            z = false;
                        }
                    }
                } else {
                    AppPreferences.removeFirmwareData(currentContext, mSerialNumber);
                    z = false;
                }
                AppLog.debug2("cameraUpdate", "needsUpgrade = " + z);
                return z ? firmwareVersion : null;
            }
            AppLog.debug2("cameraUpdate", "===================getUpdateFirmwareVersion() finish===================");
        } catch (Exception e) {
            AppLog.logException(tag, e);
        }
        return null;
    }

    /**
     * Fetches the camera's key record with a GET_ALL request: true asks for the user record, false
     * for the secure-user record. The listener stores whichever record arrives, then calls
     * checkPrivateKey(true).
     */
    private void requestPrivateKey(boolean isUserData) {
        AppLog.debug2(tag, "[requestPrivateKey]");
        ArrayList<ConnectionConfig> configs = new ArrayList<>();
        if (isUserData) {
            configs.add(new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_USER));
        } else {
            configs.add(new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CGI_CMD_SECURE_USER));
        }
        String modelName = mCryptoManager.getModelName2(mSerialNumber);
        Context context = mXmppManager.getCurrentContext();
        ((BaseActivity) context).showProgressDialog();
        mRequestId = IpcManager.getInstance().send(mSerialNumber, modelName, configs, null, new AcceptAllListener() {
            @Override
            public void onSuccess() {
                AppLog.error2(tag, "[requestPrivateKey] onSuccess");
                checkPrivateKey(true);
            }

            @Override
            public void onError(int errorCode) {
                AppLog.error2(tag, "[requestPrivateKey] error");
                // Error 26 on the user command: retry with the secure user command
                if (isUserData && errorCode == 26) {
                    // The fallback passes false, so a second failure ends the check through the
                    // timeout path.
                    requestPrivateKey(false);
                } else {
                    ((BaseActivity) context).closeProgressDialog();
                    mTimeoutCallback.onDone();
                }
            }

            @Override
            public void onTimeout() {
                AppLog.error2(tag, "[requestPrivateKey] onTimeout");
                ((BaseActivity) context).closeProgressDialog();
                mTimeoutCallback.onDone();
                super.onTimeout();
            }

            @Override
            public boolean onUserList(String serialNumber, LabelData labelData) {
                AppLog.debug2(tag, "[requestPrivateKey] onReceiveGetCmdUser");
                mUserData = labelData;
                return true;
            }

            @Override
            public boolean onResult(UserPasswordData secureUserData) {
                AppLog.debug2(tag, "[requestPrivateKey] onReceiveGetCmdSecureUser secureUserData = " + secureUserData);
                AppLog.info2(tag, "[requestPrivateKey] onReceiveGetCmdSecureUser mNextActivity = " + mNextActivity);
                mSecureUser = secureUserData;
                return true;
            }
        });
    }

    /**
     * Asks the camera to verify a key. The request carries a secure-user block for user "admin"
     * with an MD5 hash built from the camera's username and the key. Error 101 maps to
     * onAuthFailed; any other error, including 100, and a timeout map to onError.
     */
    private void requestUserAuth(String privateKey, BaseActivity.PopupCallback authCallback) {
        AppLog.debug2(tag, "[requestUserAuth]");
        ArrayList<ConnectionConfig> configs = new ArrayList<>();
        configs.add(new ConnectionConfig(Packet.Action.ACTION_AUTH, Packet.Command.CGI_CMD_SECURE_USER));
        String modelName = mCryptoManager.getModelName2(mSerialNumber);
        String bareJid = mCryptoManager.getUsername(mSerialNumber);
        AppLog.debug2(tag, "[requestUserAuth] serial = " + bareJid);
        DataHolder dataHolder = new DataHolder();
        SecureUserData secureUserData = new SecureUserData(new byte[122]);
        secureUserData.setUserName("admin");
        secureUserData.setMd5Hash(bareJid, privateKey);
        dataHolder.setChannelInfo(secureUserData);
        // Replaces mRequestId, so a later cancel clears this auth request rather than the earlier
        // record fetch.
        mRequestId = IpcManager.getInstance().send(mSerialNumber, modelName, configs, dataHolder, new AcceptAllListener() {
            @Override
            public void onSuccess() {
                AppLog.error2(tag, "[requestUserAuth] onSuccess");
                authCallback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                AppLog.error2(tag, "[requestUserAuth] error");
                if (errorCode == 101) {
                    authCallback.onAuthFailed();
                } else if (errorCode == 100) {
                    authCallback.onError();
                } else {
                    authCallback.onError();
                }
            }

            @Override
            public void onTimeout() {
                AppLog.error2(tag, "[requestUserAuth] onTimeout");
                authCallback.onError();
            }
        });
    }

    /**
     * Shared failure path for timeouts and request errors: reports onTimeout, then ends the check.
     */
    private SimpleCallback mTimeoutCallback = new SimpleCallback() {
        @Override
        public void onDone() {
            AppLog.debug2(tag, "onTimeOut()");
            try {
                if (mCallback != null) {
                    mCallback.onTimeout();
                }
                cancelXmppRequest();
            } catch (Exception e) {
                AppLog.logException(tag, e);
            }
        }
    };

    /**
     * Fetches the system configuration: onResult stores it in mSystemData and onSuccess calls
     * checkCameraUpdate2 to continue.
     */
    private void requestCmdSystemConfiguration() {
        AppLog.debug2(tag, "[requestCmdSystemConfiguration]");
        ArrayList<ConnectionConfig> configs = new ArrayList<>();
        configs.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));
        Context context = mXmppManager.getCurrentContext();
        ((BaseActivity) context).showProgressDialog();
        String modelName = mCryptoManager.getModelName2(mSerialNumber);
        mRequestId = IpcManager.getInstance().send(mSerialNumber, modelName, configs, null, new AcceptAllListener() {
            @Override
            public void onSuccess() {
                AppLog.error2(tag, "[requestCmdSystemConfiguration] onSuccess");
                // The firmware stage runs before the base success handler.
                checkCameraUpdate2();
                super.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                AppLog.error2(tag, "[requestCmdSystemConfiguration] error");
                ((BaseActivity) context).closeProgressDialog();
                mTimeoutCallback.onDone();
            }

            @Override
            public void onTimeout() {
                AppLog.error2(tag, "[requestCmdSystemConfiguration] onTimeout");
                ((BaseActivity) context).closeProgressDialog();
                mTimeoutCallback.onDone();
                super.onTimeout();
            }

            @Override
            public boolean onResult(DeviceIdentityData systemData) {
                AppLog.debug2(tag, "requestCmdSystemConfiguration GET systemData = " + systemData);
                mSystemData = systemData;
                return super.onResult(systemData);
            }
        });
    }
}
