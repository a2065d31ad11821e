/*
 * Splash screen that waits for a notice request or a timed dialog before handing over to
 * RootActivity. onCreate does three things in order: in debuggable builds it dumps this process's
 * logcat to a dated file, it clears the STOP_SERVICE preference, and it builds the handler and
 * finishTask. onResume then shows the dialog and registers the activity as the NoticeManager load
 * listener. Either the dialog's onDone or onLoaded posts finishTask, and whichever runs first
 * finishes the activity. onPause unregisters the listener and cancels any pending post. The static
 * helpers pick the log file, free space by deleting old dated folders, and filter log lines.
 */
package com.priveria.shc.main.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.config.Keys.PrefKey;
import com.priveria.shc.notice.NoticeCallbacks;
import com.priveria.shc.notice.NoticeManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

/**
 * 스플래시 화면
 */
public class Intro extends BaseActivity implements NoticeCallbacks.LoadListener {
    private static final String TAG = Intro.class.getSimpleName();

    /**
     * Space floor for logging: 20 * 1024 * 1024 = 20,971,520 bytes; a log file is only returned
     * while the volume has more than this free.
     */
    private static long minStorageSpace = 20 * 1024 * 1024;
    /**
     * Root folder for start-up logs, resolved once when the class loads; each day gets a
     * yyyy-MM-dd subfolder under it.
     */
    private static String logDirectory = AppUtils.getExternalStoragePath() + File.separator + "SmartCam_intro_start_log";

    /**
     * Both stay null until onDismissed runs, which is why each later use checks handler for null
     * first.
     */
    private Handler handler = null;
    private Runnable finishTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.intro);

        // 디버그 모드일 경우
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            onSkipped();
        }

        // Clears the STOP_SERVICE flag in the SAVE_XMPP_SERVICE preferences on every launch;
        // commit writes it synchronously.
        SharedPreferences sp_auto_login = getSharedPreferences(PrefKey.SAVE_XMPP_SERVICE.name(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_auto_login.edit();
        editor.putBoolean(PrefKey.STOP_SERVICE.name(), false);
        editor.commit();

        // Must run before onResume, which posts finishTask through the handler created here.
        onDismissed();
    }

    private void onDismissed() {
        handler = new Handler();

        finishTask = new Runnable() {
            @Override
            public void run() {
                // finishTask can be posted twice, by the dialog's onDone and by onLoaded; finish()
                // below makes isFinishing true, so a second run returns without starting
                // RootActivity again.
                if (Intro.this.isFinishing()) {
                    return;
                }

                finish();

                Intent intent = new Intent(Intro.this, RootActivity.class);
                intent.putExtra("flag", 100);
                // CLEAR_TOP with SINGLE_TOP reuses an existing RootActivity in the task and
                // removes activities above it, instead of stacking a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        final NoticeManager noticeManager = NoticeManager.getInstance(getApplicationContext());
        // Timed dialog of 3000 ms; its callback detaches the load listener first so a late
        // onLoaded cannot post finishTask again, then posts it.
        showDialog(3000, new SimpleCallback() {
            @Override
            public void onDone() {
                noticeManager.setLoadListener(null);
                if (handler != null) {
                    handler.post(finishTask);
                }
            }
        });
        // The listener is set before requestNotice so the result reaches onLoaded.
        noticeManager.setLoadListener(this);
        noticeManager.requestNotice();
        noticeManager.setEnabled(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        NoticeManager noticeManager = NoticeManager.getInstance(getApplicationContext());
        // Detaching here and removing finishTask below stops a paused splash from launching
        // RootActivity; onResume registers and requests again.
        noticeManager.setLoadListener(null);

        getHostActivity();
        if (handler != null) {
            handler.removeCallbacks(finishTask);
        }
    }

    @Override
    public void onLoaded() {
        AppLog.debug2(TAG, "(onSuccessHttpComunication)");

        // Example: getRemainingTime returns 300, so finishTask is delayed 1000 - 300 = 700 ms; at
        // 1000 or more it is posted at once.
        int remainingTime = getRemainingTime();
        if (handler != null) {
            if (remainingTime < 1000) {
                handler.postDelayed(finishTask, 1000 - remainingTime);
            } else {
                handler.post(finishTask);
            }
        }
    }

    /**
     * 디버그 모드일 경우 어플리케이션이 시작할때의 로그 및 실행 시간을 파일로 남김<br>
     */
    private static void onSkipped() {
        // Dumps the current logcat buffer and keeps the lines that hold this process's id or crash
        // markers. It appends them to the file from onSetFailed, then clears the buffer so the
        // next dump starts empty.
        AppLog.info2(TAG, "writeLog start ==>");

        StringBuilder sb = new StringBuilder();
        Process process = null;
        BufferedReader br = null;

        try {
            // Null means the volume stayed at or below minStorageSpace even after old folders were
            // deleted, so nothing is written.
            File log = onSetFailed();
            if (log == null) {
                AppLog.error2(TAG, "not enough SD card space!!! writeLog fail");
                return;
            }

            // -d prints the buffer and exits, so the read loop below ends at end of stream; -v
            // time adds timestamps and *:V keeps every tag at every level.
            process = Runtime.getRuntime().exec("/system/bin/logcat -d -v time *:V");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String LS = System.getProperty("line.separator");
            String pid = android.os.Process.myPid() + "";

            for (String line; (line = br.readLine()) != null;) {
                // Matches the pid as plain text anywhere in the line, or any line isCrashLine
                // accepts.
                if (line.contains(pid) || isCrashLine(line)) {
                    sb.append(line).append(LS);
                }
            }

            byte[] buffer = sb.toString().getBytes();

            // MODE_APPEND adds to the file if it already exists; AutoCloseOutputStream closes the
            // descriptor together with the stream.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(log, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND
                    | ParcelFileDescriptor.MODE_WORLD_READABLE | ParcelFileDescriptor.MODE_WORLD_WRITEABLE);
            FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
            try {
                fos.write(buffer, 0, buffer.length);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (OutOfMemoryError e) {
            AppLog.logError(TAG, e);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.logException(TAG, e);
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        }

        try {
            // Clears the log buffer after the dump; waitFor blocks until logcat exits, so the
            // clear completes before start-up continues.
            Process clearProcess = Runtime.getRuntime().exec("/system/bin/logcat -c");
            try {
                clearProcess.waitFor();
            } finally {
                clearProcess.destroy();
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        AppLog.info2(TAG, "<== writeLog end");
    }

    /**
     * Case-insensitive check for "fatal" or "androidruntime". For example,
     * "E/AndroidRuntime(1234): FATAL EXCEPTION" lowercases to a match and returns true, while a
     * line AppUtils.isEmpty2 reports empty returns false.
     */
    private static boolean isCrashLine(String line) {

        if (AppUtils.isEmpty2(line)) {
            return false;
        }

        try {
            String tempLine = line.toLowerCase();

            String[] cases = {"fatal", "androidruntime"};

            for (String option : cases) {
                if (tempLine.contains(option)) {
                    return true;
                }
            }

        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        return false;
    }

    /**
     * Builds the path logDirectory/yyyy-MM-dd/yyyyMMdd_HHmmss.txt from one timestamp, so folder
     * and file name agree. It returns null when free space cannot be brought above
     * minStorageSpace.
     */
    private static File onSetFailed() {
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            logDir.mkdirs();
            logDir.setReadable(true);
            logDir.setWritable(true);
            logDir.setExecutable(true);
        }

        long current = System.currentTimeMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dirEntry = dateFormat.format(current);
        File logCategoryDir = new File(logDir, dirEntry);
        if (!logCategoryDir.exists()) {
            logCategoryDir.mkdirs();
            logCategoryDir.setReadable(true);
            logCategoryDir.setWritable(true);
            logCategoryDir.setExecutable(true);
        }

        dirEntry = new SimpleDateFormat("yyyyMMdd_HHmmss").format(current) + ".txt";
        File log = new File(logCategoryDir, dirEntry);
        long useableSpace = logCategoryDir.getUsableSpace();
        // Cleanup deletes whole subfolders of logDir in listFiles order, checks free space after
        // each one, and stops as soon as it exceeds the floor.
        if (useableSpace <= minStorageSpace) {
            AppLog.debug2(TAG, "useableSpace = " + useableSpace);
            AppLog.debug2(TAG, "MIN_STORAGE_SPACE = " + minStorageSpace);
            AppLog.error2(TAG, "not enough sdcard space !! remove log file");
            File[] listFiles = logDir.listFiles();
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    AppLog.debug2(TAG, "delete = " + file.getAbsolutePath());
                    deleteRecursively(file);
                }
                if (logCategoryDir.getUsableSpace() > minStorageSpace) {
                    break;
                }
            }
        }
        // Checked again because deleting every folder may still leave too little space.
        if (logCategoryDir.getUsableSpace() <= minStorageSpace) {
            return null;
        }

        if (!log.exists()) {
            // A failed createNewFile is only logged; the file is still returned, and the later
            // open with MODE_CREATE can create it.
            try {
                log.createNewFile();
                log.setReadable(true);
                log.setWritable(true);
                log.setExecutable(true);
            } catch (IOException e) {
                AppLog.logException(TAG, e);
            }
        }
        AppLog.debug2(TAG, "getAbsolutePath = " + log.getAbsolutePath());

        return log;
    }

    /**
     * Depth-first: files and subfolders are removed before the folder itself, since File.delete
     * removes only empty directories; null or missing entries are skipped.
     */
    private static void deleteRecursively(File target) {
        if (target != null && target.exists() && target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null && child.exists()) {
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            target.delete();
        }
    }
}
