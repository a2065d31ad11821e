/*
 * Checks whether location, external storage and microphone access really work by trying each
 * operation, not by asking which permissions are granted. The results are compared with the flags
 * stored in AppPreferences. initPermission runs all three checks, saves any flag that changed and
 * reports whether anything changed. The isXPermitted methods each run one check on demand and
 * return true at once below Android M. Location is tested by adding and removing a GPS status
 * listener, storage by creating and deleting a temporary file, and the microphone by building an
 * AudioRecord and reading its state.
 */
package com.priveria.shc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Environment;

import com.priveria.shc.common.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PermissionChecker {
    public static final String TAG = "d";

    /**
     * Returns true when any check result differs from its stored value, after saving the new
     * value. For example, stored location true and a check result of false saves false and returns
     * true. Each changed flag is saved on its own.
     */
    public static boolean initPermission(Context context) {
        boolean needUpdate = false;

        // 위치 권한성 체크
        boolean isLocationPermission = checkLocationPermission(context);
        boolean isStoragePermission = checkStoragePermission();
        boolean isMicPermission = checkMicPermission();
        boolean prevLocationPermission = AppPreferences.isLocationPermissionGranted(context);
        boolean prevStoragePermission = AppPreferences.isStoragePermissionGranted(context);
        boolean prevMicPermission = AppPreferences.isMicPermissionGranted(context);

        // Logs the name of the current process
        logRunningProcess(context);

        AppLog.info2(TAG, "[initPermission] prev isStoragePermission: " + prevStoragePermission);
        AppLog.info2(TAG, "[initPermission] curr isStoragePermission: " + isStoragePermission);
        AppLog.info2(TAG, "[initPermission] prev isMicPermission: " + prevMicPermission);
        AppLog.info2(TAG, "[initPermission] curr isMicPermission: " + isMicPermission);

        if(isLocationPermission != prevLocationPermission) {
            AppPreferences.setLocationPermissionGranted(context, isLocationPermission);

            needUpdate = true;
        }

        if(isStoragePermission != prevStoragePermission) {
            AppPreferences.setStoragePermissionGranted(context, isStoragePermission);

            needUpdate = true;
        }

        if(isMicPermission != prevMicPermission) {
            AppPreferences.setMicPermissionGranted(context, isMicPermission);

            needUpdate = true;
        }

        printPermissionLog(isLocationPermission, isStoragePermission, isMicPermission);

        return needUpdate;
    }

    public static boolean isLocationPermitted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // On M and later, a null context counts as not permitted.
        return context != null && checkLocationPermission(context);
    }

    private static boolean checkLocationPermission(Context context) {
        LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GpsStatus.Listener statusListener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {
            }
        };
        boolean permission;
        try {
            // Both a false return and a SecurityException count as no permission. The listener is
            // removed only after a successful add, so the check leaves nothing registered.
            permission = locationMgr.addGpsStatusListener(statusListener);
            if (permission) {
                locationMgr.removeGpsStatusListener(statusListener);
            }
        } catch(SecurityException ex) {
            permission = false;
        }

        return permission;
    }

    public static boolean isStoragePermitted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // The context is only tested for null here; the storage check does not use it.
        return context != null && checkStoragePermission();
    }

    private static boolean checkStoragePermission() {
        boolean perm0 = true;

        try {
            File externalDir = Environment.getExternalStorageDirectory();

            AppLog.debug2(TAG, "[isStoragePermission] dir: " + externalDir.getAbsolutePath());

            File tempFile = new File(externalDir.getAbsolutePath() + File.separator + "SPermission");
            // If the file already exists, createNewFile returns false, nothing is deleted and the
            // result stays true. Only an IOException marks storage as denied.
            if(tempFile.createNewFile()) {
                boolean result = tempFile.delete();

                AppLog.warn2(TAG, "[isStoragePermission] Is tempFile deleted? " + result);
            }
        } catch (IOException ex) {
            perm0 = false;

            AppLog.warn2(TAG, "[isStoragePermission] Permission is Denied.");
        }

        return perm0;
    }

    public static boolean isMicPermitted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return context != null && checkMicPermission();
    }

    private static boolean checkMicPermission() {
        boolean permission = true;

        // 오디오 녹음 권한 체크
        AudioRecord audioRecord = createAudioRecord();

        // A non-null AudioRecord in state 0 is treated as no microphone access. Any other state
        // keeps the default of true.
        if ((audioRecord != null) && (audioRecord.getState() == 0)) {
            permission = false;

            AppLog.warn2(TAG, "[isMicPermission] AudioRecord is uninitialized.");
        }

        audioRecord.release();

        return permission;
    }

    private static AudioRecord createAudioRecord() {
        AudioRecord audioRecord;

        int source = 0;

        source = Build.VERSION.SDK_INT > 10 ? 7 : source;

        // The buffer size is the platform minimum for 8000 Hz with the same channel and format
        // values that the constructor below receives.
        int bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
        audioRecord = new AudioRecord(source, 8000, 16, 2, bufferSize);

        return audioRecord;
    }

    /**
     * Logs the name of the process whose pid matches this one, at error level. The returned flag
     * is never set, so the method always returns false, and a null context returns before any
     * lookup.
     */
    private static boolean logRunningProcess(Context context) {
        if(context == null) return false;

        boolean isBaiduProcess = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        int pid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.pid == pid) {
                AppLog.error2(TAG, "[isBaiduProcess] " + appProcess.processName);
            }
        }

        return isBaiduProcess;
    }

    private static void printPermissionLog(boolean isLocationPermission, boolean isStoragePemission, boolean isMicPermission) {
        AppLog.debug2(TAG, "[printPermissionLog] isLocationPermission: " + isLocationPermission);
        AppLog.debug2(TAG, "[printPermissionLog] isStoragePermission: " + isStoragePemission);
        AppLog.debug2(TAG, "[printPermissionLog] isMicPermission: " + isMicPermission);
    }
}
