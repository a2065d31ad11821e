package com.priveria.shc.main.event;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.playback.TimeLineEntry;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Backs up one SD card record to the phone: the record's range is played from the camera and
 * recorded into a new phone recording directory, so it shows in the phone recordings list. The
 * callback is always called on the main thread.
 */
public class SdBackupTask implements LiveConnectionController.LiveViewListener, LiveConnectionController.VolumeListener {

    private static final String TAG = SdBackupTask.class.getSimpleName();

    public interface SdBackupCallback {
        void onSuccess(TimeLineEntry entry);
        void onFail(TimeLineEntry entry);
        void showProgress();
        void hideProgress();
        void showMessage(String message, DialogInterface.OnClickListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LiveConnectionController player = null;
    private TimeLineEntry entry = null;
    private SdBackupCallback callback = null;
    private String recordPath = null;
    private String name = null;
    private String serial = null;
    private String user = null;
    private boolean recording = false;
    private boolean finished = false;

    public void start(Context context, String jid, String privateKey, TimeLineEntry entry, SdBackupCallback callback) {
        this.entry = entry;
        this.callback = callback;
        // The same free space that a phone recording needs, 120 MiB.
        if (!AppUtils.hasEnoughStorage(120L * 1024 * 1024)) {
            callback.showMessage(context.getString(R.string.lack_storage), null);
            return;
        }
        // The recording carries the roster serial, so the phone list of this camera shows it.
        RosterInfo info = PresenceManager.getInstance().getRosterInfo(jid);
        serial = info != null ? info.getSerial() : jid;
        name = info != null ? info.getNickName() : jid;
        user = AppPreferences.getUserId(context);
        recordPath = RecordManager.getInstance(context).createRecordDir();

        callback.showProgress();
        // Same range form as SD card playback: device local time, 'T' and 'Z' literal.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        player = new LiveConnectionController(context.getApplicationContext(), jid, privateKey, "", this);
        player.connectWithCredentials(format.format(entry.getStartTime().getTime()), format.format(entry.getEndTime().getTime()));
    }

    /**
     * Ends a running backup; what was not recorded completely is reported as a failure.
     */
    public void stop() {
        if (player != null && !finished) {
            player.disconnect();
        }
    }

    private void finish(final boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        if (!success) {
            AppUtils.deleteDirectory(recordPath, true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.hideProgress();
                if (success) {
                    callback.onSuccess(entry);
                } else {
                    callback.onFail(entry);
                }
            }
        });
    }

    @Override
    public void onConnected(String jid, LiveStreamSession.ConnectionMode connectionMode) {
        AppLog.debug2(TAG, "[onConnected] " + connectionMode);
        // The whole range is recorded: its length is the maximum duration in seconds.
        double seconds = (entry.getEndTime().getTimeInMillis() - entry.getStartTime().getTimeInMillis()) / 1000.0;
        if (!player.startRecording(recordPath, seconds, name, serial, user, this)) {
            player.disconnect();
            finish(false);
        }
    }

    @Override
    public void onDisconnected(String jid, PlaybackStopReason reason) {
        AppLog.debug2(TAG, "[onDisconnected] " + reason);
        // The camera ends the stream at the end of the range; the recording is closed then.
        if (recording && reason != PlaybackStopReason.BY_USER) {
            player.isRecording();
        }
        finish(recording && reason != PlaybackStopReason.BY_USER);
    }

    @Override
    public void onVolumeSet(String jid, double duration) {
        // The recording is finished: the maximum duration was reached or it was closed.
        AppLog.debug2(TAG, "[onRecordingFinished] duration = " + duration);
        recording = false;
        if (!finished) {
            finish(duration > 0);
            player.disconnect();
        }
    }

    @Override
    public void onAudioMuted(String jid) {
        // The recording has started; its first picture is the thumbnail of the phone list.
        recording = true;
        Bitmap bitmap = player.getSnapshot();
        if (bitmap != null) {
            AppUtils.saveBitmapAsJpeg(bitmap, recordPath, "thumbnail.png", 25);
        }
        AppUtils.recycleBitmap(bitmap);
    }

    @Override
    public void onVolumeLevel(String jid, double duration) {
        AppLog.debug2(TAG, "[onRecordingProgress] duration = " + duration);
    }

    @Override
    public void onAudioToggled(String jid, boolean enabled) {
    }

    @Override
    public void onSizeChanged(int width) {
    }

    @Override
    public void onStreamReady() {
    }

    @Override
    public void onStatusChanged(int state) {
    }
}
