/*
 * Sets up process-wide state when the app starts and tracks whether any activity is visible.
 * onCreate fixes the server endpoints, puts a logging handler in front of the default crash
 * handler, runs a one-time preference encryption migration and initializes shared singletons.
 * onActivityStarted and onActivityStopped adjust static counters and schedule a delayed
 * BackgroundCheckRunnable, which derives inForeground from the counters and notifies the
 * LifecycleListener. A locale broadcast sets a flag, and the next activity start turns that flag
 * into an app relaunch. sendToken uploads an FCM token on a pooled worker thread.
 */
package com.priveria.shc;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.LifecycleListener;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.config.Keys.PrefKey;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.push.fcm.TokenUploadTask;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PermissionChecker;
import com.priveria.shc.util.StringCipher;
import com.priveria.shc.xmpp.XmppControl;

import java.io.File;
import java.util.Map;

public class SHCApplication extends Application {
    private static final String TAG = SHCApplication.class.getSimpleName();

    /**
     * Static, so the flag and the counters belong to the process rather than to one instance. Only
     * updateBackgroundState writes inForeground, and it may run on a check thread.
     */
    private static boolean inForeground = false;
    /**
     * Only the difference between these two counters decides inForeground, not their size. They
     * grow between resets and are set back to 0 by the crash handler and onTerminate.
     */
    private static int stoppedCount, startedCount;

    /**
     * Handler that was installed before onCreate replaced it; the replacement forwards every
     * uncaught exception to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
    private ActivityStack pushManager = null;
    private LifecycleListener foregroundListener = null;

    /**
     * Newest delayed check, kept so that a later start or stop can interrupt it before scheduling
     * another one.
     */
    private Thread backgroundThread = null;
    /**
     * Last activity passed to the listener's onAttach; it is compared with equals so the same
     * activity is not attached twice in a row.
     */
    private Activity currentActivity = null;

    /**
     * Created by the first sendToken call and reused by every later one.
     */
    private TokenUploadTask fcmTokenSender = null;

    /**
     * Only records the language change; the relaunch happens in onActivityStarted when it reads
     * the flag.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                AppLog.debug2(TAG , "===== BroadcastReceiver change Locale    "	);
                AppPreferences.setLanguageChanged(context, true);
            }
        }
    };

    static {
        // Runs once when the class is initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
        System.loadLibrary("nbcrypto");
        AppLog.debug2(TAG, "Native code library loaded : nbcrypto.so");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.setEnabled(true);
        // false selects the non-SQE base URL, and every AppConfig endpoint is derived from it
        // before the rest of onCreate runs.
        setBuildConfiguration(false);

        // Captured before replacement so the wrapper below can still hand exceptions to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable ex) {
                ex.printStackTrace();
                AppLog.logThrowable("system fatal", ex);
                // Delegating keeps the platform's normal crash behaviour; the counter reset that
                // follows only has an effect if that handler returns.
                defaultExceptionHandler.uncaughtException(t, ex);
                stoppedCount = 0;
                startedCount = 0;
            }
        });

        AppLog.debug2(TAG,"[SHCApplication] OnCreate");
        AppLog.debug2(TAG,"[SHCApplication] isRelease = false");
        AppLog.debug2(TAG,"[SHCApplication] isUrlWWW = true");

        // Registered for the life of the process; onTerminate is the only place that unregisters
        // it.
        registerLocaleReceiver();

        XmppControl.getInstance().setCurrentContext(this);

        // The flag is stored only after both migrations return, so if either one throws, the
        // migration runs again on the next launch.
        if (!AppPreferences.isApplyEncrypt(getApplicationContext())) {
            migrateLegacyPrefs();
            migrateEncryptedPrefs();
            AppPreferences.setApplyEncrypt(getApplicationContext(), true);
        }

        LoginManager loginMgr = LoginManager.getInstance();
        loginMgr.setApplication(this);

        AppPreferences.setGcmUsed(this, true);
        pushManager = ActivityStack.getInstance();

        // The result is only logged here.
        boolean isPermissionChanged = PermissionChecker.initPermission(this);
        AppLog.info2(TAG, "[onCreate] isPermissionChanged: " + isPermissionChanged);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        // Universal Image Loader must be initialized before its ImageLoader loads any image; a
        // default configuration is built from the application context.
        ImageLoader.getInstance().init(config);


        String packageVersion;
        try {
            packageVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException packageManagerException) {
            // Fallback that only the build log below uses.
            packageVersion = "0.0";
            AppLog.error2(TAG, "[getPackageInfo] Package Version is NameNotFoundException.");
        }

        AppLog.debug2(TAG,"[Build-Date] " + getString(R.string.Build_year) + "년 " + getString(R.string.Build_month) + "월 " + getString(R.string.Build_day) + "일 (버전: " + packageVersion + ") 20:56:00" );
    }

    /**
     * Chooses the base URL from isSQE and then rebuilds every derived endpoint from it, so a later
     * call switches all endpoints at once. These are static AppConfig fields, so each call
     * overwrites the values of the one before.
     */
    public void setBuildConfiguration(boolean isSQE){
        AppLog.debug2(TAG , "[setBuildConfiguration] isSQEBuild = "  + isSQE );
        if(isSQE){
            AppConfig.baseUrl = "https://sqe.camera-service.example";
        } else {
            AppConfig.baseUrl = "https://www.camera-service.example";
        }

        // Each endpoint is the base URL plus a fixed path; the backup URLs get the same value as
        // their primaries.
        AppConfig.loginCountDeleteUrl              = AppConfig.baseUrl + "/web/cmm/loginCountDelete.do";
        AppConfig.authTokenUrl                     = AppConfig.baseUrl + "/web/Auth.stw?cmd=getToken";
        AppConfig.registerUrl                      = AppConfig.baseUrl + "/web/scripts/ajax/ajax_regist.jsp";
        AppConfig.eventUrl                         = AppConfig.baseUrl + "/web/event.stw";
        AppConfig.eventUrlBackup                   = AppConfig.baseUrl + "/web/event.stw";
        AppConfig.rosterUrl                        = AppConfig.baseUrl + "/web/roster.stw";
        AppConfig.rosterUrlBackup                  = AppConfig.baseUrl + "/web/roster.stw";
        AppConfig.accountUrl                       = AppConfig.baseUrl + "/web/account.stw";
        AppConfig.firmwareUrl                      = AppConfig.baseUrl + "/web/cmm/download.do?req=firmware";

        AppConfig.authTokenUrlBackup               = AppConfig.baseUrl + "/web/Auth.stw?cmd=getToken";

        // Ends with an empty lang parameter.
        AppConfig.notificationUrl                  = AppConfig.baseUrl + "/web/Notification2.stw?lang=";
        AppConfig.eventUrlBackup                   = AppConfig.baseUrl + "/web/event.stw";

        // The country value is left as a %s placeholder, as in the next two endpoints.
        AppConfig.helpBoardUrl					   = AppConfig.baseUrl + "/web/mobile/boardList.do?boardType=mobile_help&country=%s";
        AppConfig.noticeBoardUrl				   = AppConfig.baseUrl + "/web/mobile/boardList.do?boardType=mobile_notice&country=%s";
        AppConfig.boardNewCheckUrl				   = AppConfig.baseUrl + "/web/mobile/boardNewChk.do?country=%s";
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so this reset and the unregister cannot be relied on there.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        stoppedCount = 0;
        startedCount = 0;

        pushManager.clear();

        unregisterLocaleReceiver();
    }

    /**
     * Re-saves the four plain values from the AppPreferences.PREFS_NAME file through the encrypted
     * setters. A missing key reads as the empty string, and any value for which AppUtils.isEmpty2
     * is true is skipped.
     */
    private void migrateLegacyPrefs() {
        SharedPreferences preferences = getSharedPreferences(AppPreferences.PREFS_NAME, MODE_PRIVATE);
        String tempId = preferences.getString(PrefKey.KEY_TEMP_ID.name(), "");
        String tempPassword = preferences.getString(PrefKey.KEY_TEMP_PASSWORD.name(), "");
        String id = preferences.getString(PrefKey.KEY_ID.name(), "");
        String password = preferences.getString(PrefKey.KEY_PASSWORD.name(), "");

        if (!AppUtils.isEmpty2(tempId)) {
            AppPreferences.saveEncryptedTempId(getApplicationContext(), tempId);
        }

        if (!AppUtils.isEmpty2(tempPassword)) {
            AppPreferences.saveEncryptedTempPassword(getApplicationContext(), tempPassword);
        }

        if (!AppUtils.isEmpty2(id)) {
            AppPreferences.saveEncryptedUserId(getApplicationContext(), id);
        }

        if (!AppUtils.isEmpty2(password)) {
            AppPreferences.saveEncryptedPassword(getApplicationContext(), password);
        }
    }

    /**
     * Re-keys per-user preference files. Each file in shared_prefs whose name starts with the
     * KEY_PRIVATE_KEY constant name is copied into a file whose id part is encrypted, every value
     * is encrypted, and then the old XML file is deleted. Example: for KEY_PRIVATE_KEY#abc.xml,
     * start is 16 (just after the '#') and end is the last '.', which gives oldFileName
     * KEY_PRIVATE_KEY#abc and id abc. The new name replaces abc with its encrypted form and drops
     * .xml.
     */
    private void migrateEncryptedPrefs() {
        String path = "/data/data/com.priveria.shc/shared_prefs";
        File dir = new File(path);

        if (dir.exists()) {
            String fileName;
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be read, and the migration is then
            // skipped.
            if (files != null) {
                for (File file : files) {
                    fileName = file.getName();
                    if (fileName.startsWith(PrefKey.KEY_PRIVATE_KEY.name())) {
                        // Without a '#', indexOf gives -1, so start becomes 0 and the whole base
                        // name is used as the id.
                        int start = fileName.indexOf('#') + 1;
                        int end = fileName.lastIndexOf(".");
                        String oldFileName = fileName.substring(0, end);
                        // getSharedPreferences takes the name without the .xml extension, hence
                        // the substring.
                        SharedPreferences oldPrefs = getSharedPreferences(oldFileName, MODE_PRIVATE);
                        String id = fileName.substring(start, end);
                        String newFileName = fileName.replace(id, StringCipher.encrypt(getApplicationContext(), id));
                        newFileName = newFileName.substring(0, newFileName.lastIndexOf("."));
                        SharedPreferences.Editor editor = getSharedPreferences(newFileName, MODE_PRIVATE).edit();

                        Map<String, ?> oldPrefList = oldPrefs.getAll();
                        String key;
                        String value;
                        for (Map.Entry<String, ?> entry : oldPrefList.entrySet()) {
                            key = entry.getKey();
                            // Every stored value must be a String; any other type fails this cast
                            // with a ClassCastException, which is not caught here.
                            value = (String) entry.getValue();

                            editor.putString(key, StringCipher.encrypt(getApplicationContext(), value));
                        }
                        // commit writes synchronously, so the new file holds the data before the
                        // old file is deleted.
                        editor.commit();
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Reads the static flag, which a check thread may update after a delay.
     */
    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Counts the start, records the activity class in ActivityStack, and either schedules or
     * cancels a background check. It then may relaunch the app, and otherwise attaches the
     * activity to the listener.
     */
    public void onActivityStarted(Activity activity) {
        startedCount++;

        pushManager.recordActivity(activity.getClass());
        // A start while inForeground is false schedules a check; while it is true, any pending
        // check is cancelled instead.
        if (!inForeground) {
            startBackgroundCheck();
        } else {
            if (backgroundThread != null && backgroundThread.isAlive()) {
                backgroundThread.interrupt();
            }
        }

        // This local variable shadows the field, which was also set from
        // ActivityStack.getInstance().
        ActivityStack pushManager = ActivityStack.getInstance();

        int size = pushManager.getSize();
        boolean hasRoot = pushManager.hasRootActivity2();
        boolean isLanguageChanged = AppPreferences.isLanguageChanged(getApplicationContext());

        // Relaunches when the locale flag is set, or when the stack holds more than one entry and
        // no root activity, e.g. size 2 with hasRoot false; a size of 1 alone never triggers it.
        if (isLanguageChanged || (size > 1 && !hasRoot)) {
            AppLog.debug2(TAG , "Application restart. isLocaleChanged = " + isLanguageChanged + ", hasRootActivity = " + hasRoot);
            // Cleared before relaunching so that the restarted app does not restart again on its
            // first start.
            AppPreferences.setLanguageChanged(this, false);
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // NEW_TASK is needed to start an activity from an Application context; CLEAR_TOP
            // clears the activities above the launch activity if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Returns without calling onAttach, so currentActivity keeps its previous value.
            return;
        }

        // While no listener is set, currentActivity is left unchanged.
        if (!activity.equals(currentActivity) && foregroundListener != null) {          // 이전 activity 와 현재 activity 가 다르면
            foregroundListener.onAttach(activity);
            currentActivity = activity;              // 이전 activity 값을 변경함
        }
    }

    /**
     * Stops only schedule a check while inForeground is true.
     */
    public void onActivityStopped(Activity activity) {
        // Stops that arrive while inForeground is false are only counted, but they still feed the
        // next updateBackgroundState.
        stoppedCount++;
        if (inForeground) {
            startBackgroundCheck();
        }
    }

    /**
     * Interrupting the previous check sends it down the catch path, which updates the state
     * without notifying anyone, so normally only the newest check reaches the listener.
     */
    private void startBackgroundCheck() {
        if (backgroundThread != null && backgroundThread.isAlive()) {
            backgroundThread.interrupt();
        }
        backgroundThread = new Thread(new BackgroundCheckRunnable());
        backgroundThread.start();
    }

    /**
     * inForeground turns true once starts outnumber stops, that is while some activity is started,
     * and false once stops catch up. Example: a first start (1 started, 0 stopped) gives true; its
     * stop (1, 1) gives false. Each branch requires the opposite current value, so repeated calls
     * change nothing.
     */
    private void updateBackgroundState() {
        if (stoppedCount >= startedCount && inForeground) {
            inForeground = false;
        } else if (startedCount > stoppedCount && !inForeground) {
            inForeground = true;
        }
    }

    /**
     * A null listener turns off the foreground, background and attach notifications.
     */
    public void setForegroundListener(LifecycleListener listener) {
        foregroundListener = listener;
    }

    /**
     * Waits briefly, re-evaluates the state and notifies the listener
     * unless the check was interrupted.
     */
    private class BackgroundCheckRunnable implements Runnable {
        @Override
        public void run() {
            // If inForeground is true after the first 500 ms, the listener gets onAppForeground.
            // Otherwise a second 500 ms wait re-checks, so onAppBackground only follows about one second
            // with stops caught up to starts. The isInterrupted tests catch an interrupt that
            // arrives after a sleep has already returned.
            try {
                Thread.sleep(500);
                updateBackgroundState();
                if (inForeground) {
                    if (foregroundListener != null && !Thread.currentThread().isInterrupted()) {
                        foregroundListener.onAppForeground();
                    }
                }
                else {
                    Thread.sleep(500);
                    updateBackgroundState();
                    if (foregroundListener != null && !Thread.currentThread().isInterrupted()) {
                        if (inForeground) {
                            foregroundListener.onAppForeground();
                        } else {
                            foregroundListener.onAppBackground();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted check still refreshes inForeground but calls no listener method.
                AppLog.info2(TAG, "BackgroundCheckRunnable interrupted");
                updateBackgroundState();
            }
        }
    }

    /**
     * While fcmTokenSender is null, a call builds a new TokenUploadTask and uploads on a worker thread.
     * Once it is set, calls reuse it, aborting the request in progress before uploading again.
     * THREAD_POOL_EXECUTOR lets these run in parallel with other AsyncTasks.
     */
    public synchronized void sendToken(final boolean isRetry, final String userId, final String token) {
        AppLog.debug2(TAG, "[sendToken] mSendTokenTask: " + fcmTokenSender);
        // The lock covers only the null check, the creation of the task and the scheduling; the
        // upload itself runs after this method returns.
        if (fcmTokenSender == null) {
            // Assigned on the calling thread, before the worker that reads it is started.
            fcmTokenSender = new TokenUploadTask();
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    fcmTokenSender.startUpload(isRetry, userId, token);
                    return true;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // Aborts whatever request the shared task has running, then starts a new
                    // upload with the latest arguments.
                    fcmTokenSender.abortRequest();
                    fcmTokenSender.startUpload(isRetry, userId, token);
                    return true;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // 다국어 설정 변경 여부 체크 함
    private void registerLocaleReceiver() {
        // Any registration exception is logged and swallowed, so onCreate continues without locale
        // tracking.
        try {
            IntentFilter localeIntentFilter = new IntentFilter();
            localeIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(localeReceiver, localeIntentFilter);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void unregisterLocaleReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is logged here.
            unregisterReceiver(localeReceiver);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

}
