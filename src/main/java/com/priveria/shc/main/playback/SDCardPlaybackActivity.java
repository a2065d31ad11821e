/*
 * Plays back a recorded time range from a device's SD card in a full-screen activity, with a
 * tappable overlay that holds a title, a pause/play check box and a seek bar. Time ranges travel
 * as strings in the yyyyMMdd'T'HHmmss'Z' format, taken from intent extras or from the shared
 * PlayBackTimeLineActivity.timeLineDataList, and startPlayer hands them to a
 * LiveConnectionController whose video goes to the SHCGLSurfaceView and whose audio goes through
 * an AudioRouter. Once onConnected fires, a handler loop refreshes the seek bar every 500 ms;
 * pausing or seeking saves an offset in seconds and disconnects the player. onDisconnected then
 * reads the flags isRestartPlayback, isPlaybackFinished and isBackKeyPressed to reconnect from
 * that offset, offer the next clip, finish, or show a dialog. The audio router must exist before
 * initPlayer registers the controller with it, and the receivers and call listener registered in
 * onCreate are removed in onDestroy.
 */
package com.priveria.shc.main.playback;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.DateTime;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.refactoring.AudioRouter;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SDCardPlaybackActivity extends BaseActivity implements LiveConnectionController.LiveViewListener {
    private static final String TAG = SDCardPlaybackActivity.class.getSimpleName();

    /**
     * Device id read from the "JID" extra; it is used for the roster lookup, the player connection
     * and the time-search request. It stays null when the intent has no extras.
     */
    private String jid = null;
    private String privateKey = null;
    /**
     * Both range strings use the yyyyMMdd'T'HHmmss'Z' pattern that parseTimeMillis,
     * formatCalendar, formatTimeLabel and parseCalendar all assume; setTimeRange overwrites them
     * when the next clip is played.
     */
    private String playbackStartTime = null;
    private String playbackEndTime = null;

    /**
     * When this is true at onCreate, playback is not started and the disconnect dialog is shown
     * instead; localeReceiver sets the matching extra on the activity's intent.
     */
    private boolean isExtrasChangeLanguage = false;

    private int playbackType = 0;

    private LinearLayout connectingLayout;
    private ProgressBar connectingProgressBar;

    private AudioRouter playerManager;
    private LiveConnectionController playbackPlayer;
    private SHCGLSurfaceView surfaceView = null;

    private GestureDetectorCompat gestureDetector;
    private RelativeLayout topMenuLayout = null;
    private RelativeLayout centerMenuLayout = null;
    private RelativeLayout bottomMenuLayout = null;
    private TextView titleView = null;
    private CheckBox pauseAndPlayCheckBox = null;
    private TextView startTimeView = null;
    private TextView endTimeView = null;
    private SeekBar seekBar = null;

    /**
     * When the static list exists, this field refers to that same list object rather than holding
     * a copy of it.
     */
    private ArrayList<TimeLineEntry> timeList = new ArrayList<>();
    private CallStateListener phoneStateListener = null;

    private PowerManager.WakeLock mWakeLock = null;

    private PlaybackHandler playbackHandler;

    private double durationTime = 0; // playback length in seconds

    /**
     * saveSeekOffset derives it as durationTime * progress / 1000, so a 600 s clip paused at
     * progress 250 gives 150 s; currentPlayTime turns it back into a start string.
     */
    private double mPlaybackOffsetTime = 0; // seek offset in seconds from the start time
    /**
     * Position in timeList of the clip being played; findNextIndex can rewrite it and playNext
     * increments it.
     */
    private int currentIndex = 0;
    private String nickName = null;

    private boolean isSeeking = false; // progress change flag
    private boolean isRestartPlayback = false; // reconnection flag
    private boolean isBackKeyPressed = false; // back key pressed flag
    private boolean isPlayerStopped = false; // set once the activity stops; later player stop callbacks are ignored
    private boolean isDestroyed = false;

    /**
     * True while the three overlay layouts are visible; while it is true, onTouchEvent stops
     * forwarding touches to the surface view's zoom handling.
     */
    private boolean isMenuPresentationMode = false;
    /**
     * Set when the seek bar reaches its max and cleared by the next onDisconnected, which then
     * takes the end-of-clip branch.
     */
    private boolean isPlaybackFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before registerPhoneListener passes it to TelephonyManager.
        phoneStateListener = new CallStateListener();

        // wake lock
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Screen-bright lock that keeps the display on during playback; it is acquired in onResume
        // and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmartCam");

        // Makes the hardware volume keys adjust the music stream, which the playback audio uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // init
        initData();
        // initData must come first, because initViews reads nickName and the start and end strings
        // to fill the title, the time labels and durationTime.
        initViews();

        // set up
        onSetup();

        registerLocaleReceiver();
        registerScreenReceiver();
        // Telephony Service return the status of telephony.
        // CallStateListener shows that connectionDialog when the connection is disconnected at call-receving-state.
        registerPhoneListener();

        // The AudioRouter is created first, because initPlayer adds the controller to it as a
        // channel.
        initPlayerManager();
        initPlayer();

        // After a locale change, the activity only offers the disconnect dialog, whose button
        // closes it, instead of reconnecting.
        if (isExtrasChangeLanguage) {
            showDisconnectDialog(getString(R.string.Disconnected));
        } else {
            // Playback starts with the overlay hidden, so the first single tap shows it.
            isMenuPresentationMode = false;
            setMenuVisible(isMenuPresentationMode);

            startPlayer(playbackStartTime, playbackEndTime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface view follows the activity's pause and resume calls; the wake lock is
        // taken again on each resume.
        surfaceView.onResume();
        playerManager.unmute();
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        // Removes the notification with id 5222 whenever the screen comes back to the foreground.
        cancelNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
        // Released only while held, because onPause can run without a matching acquire.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            AppLog.debug2(TAG, "mWakeLock.release()");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen tears the stream down and leaves the disconnect dialog in place, so a
        // returning user can only close the activity.
        stopPlaybackView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before cleanup so that onDisconnected callbacks arriving late return early instead
        // of touching released views.
        isDestroyed = true;
        unregisterPhoneListener();
        unregisterScreenReceiver();
        unregisterLocaleReceiver();
        dismissDefaultDialog();
        // Stops rendering, then stops the router, which reverses the order used in
        // initPlayerManager.
        releasePlayerManager();
    }

    /**
     * Holds the activity through a WeakReference so that queued delayed messages don't keep it
     * alive; a message that arrives after the activity is collected is dropped.
     */
    private static class PlaybackHandler extends Handler {
        private final WeakReference<SDCardPlaybackActivity> activityRef;
        public PlaybackHandler(SDCardPlaybackActivity activity) { activityRef = new WeakReference<>(activity); }

        @Override
        public void handleMessage(final Message msg) {
            SDCardPlaybackActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2: // refresh the seek bar every 500 ms while playing
                    activity.updateSeekProgress();
                    // The loop re-posts itself only while the player is active; pausePlayback and
                    // onDisconnected also remove pending messages, and onConnected starts the loop
                    // again.
                    if (activity.playbackPlayer.isActive()) {
                        sendMessageDelayed(obtainMessage(2), 500L);
                    }
                    break;
                default:
                    // nothing
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.debug2(TAG,"[onBackPressed]");
        // The flag lets onDisconnected call finish once the disconnect it triggers comes back; an
        // inactive player finishes immediately.
        isBackKeyPressed = true;
        showBlankProgress();
        if (this.playbackPlayer.isActive()) {
            stopPlayer();
        } else {
            finish();
        }
    }

    private void initData() {
        gestureDetector = new GestureDetectorCompat(this, new TapGestureListener());
        playbackHandler = new PlaybackHandler(this);

        // The timeline list is a static field shared with PlayBackTimeLineActivity; when it is
        // null, timeList stays as the empty list created at the field.
        if (PlayBackTimeLineActivity.timeLineDataList != null) {
            timeList =  PlayBackTimeLineActivity.timeLineDataList;
            AppLog.debug2(TAG, "[initData] mTimeList.size() = " + PlayBackTimeLineActivity.timeLineDataList.size());
        } else {
            AppLog.error2(TAG, "[initData] mTimeList is null");
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            jid = bundle.getString("JID");
            privateKey = bundle.getString("privateKey");
            isExtrasChangeLanguage = bundle.getBoolean("extrasChangeLanguage", false);
            // Index of the chosen entry in timeList; it defaults to 0 when the extra is absent.
            currentIndex = bundle.getInt("extrasPlayBackPlayPosition");
            playbackStartTime = bundle.getString("playbackStartTime");
            playbackEndTime = bundle.getString("playbackEndTime");
            playbackType = bundle.getInt("extras_play_back_type");
        }

        // The title falls back to deviceManager.getUsername(jid) when the roster has no entry for
        // the device.
        RosterInfo info = deviceManager.getRosterInfo(jid);
        if (info != null) {
            nickName = info.getNickName();
        } else {
            nickName = deviceManager.getUsername(jid);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_playback);

        surfaceView = (SHCGLSurfaceView) findViewById(R.id.MediaView_Frame);
        // Keeps the center overlay aligned with the area where the video is actually drawn; the
        // layout change is posted with runOnUiThread because views can only be changed on the UI
        // thread.
        surfaceView.setViewportChangeListener(new SHCGLSurfaceView.ViewportChangeListener() {
            @Override
            public void onViewportChanged(final Rect rect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerMenuLayout.getLayoutParams();
                        params.topMargin = rect.top;
                        params.width = rect.width();
                        params.height = rect.height();
                        centerMenuLayout.setLayoutParams(params);
                    }
                });
            }
        });

        connectingLayout = (LinearLayout) findViewById(R.id.connectingLinearLayout);
        connectingProgressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);

        topMenuLayout = (RelativeLayout) findViewById(R.id.topMenuLinearLayout);
        setupTopMenuMargin();

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(nickName);

        centerMenuLayout = (RelativeLayout) findViewById(R.id.centerMenuRelativeLayout);

        pauseAndPlayCheckBox = (CheckBox) findViewById(R.id.pauseAndPlayCheckBox);
        // The check box stays hidden and disabled until onConnected, so it can't pause a stream
        // that isn't running.
        pauseAndPlayCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        pauseAndPlayCheckBox.setVisibility(View.GONE);
        pauseAndPlayCheckBox.setEnabled(false);

        bottomMenuLayout = (RelativeLayout) findViewById(R.id.bottomMenuRelativeLayout);
        // Consumes every touch on the bottom bar, so taps there don't reach the activity's
        // onTouchEvent and toggle the overlay; ACTION_UP still reports a click.
        bottomMenuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return true;
            }
        });

        startTimeView = (TextView) findViewById(R.id.startTimeTextView);
        endTimeView = (TextView) findViewById(R.id.endTimeTextView);
        updateTimeLabels();
        // durationTime must be known before the seek bar is used, because both saveSeekOffset and
        // updateSeekProgress divide or multiply by it.
        computeDuration();

        seekBar = (SeekBar) findViewById(R.id.playBackSeekbar);
        // Seeking stays disabled until onConnected turns it on.
        seekBar.setEnabled(false);
        setupSeekBar();
    }

    private void setupSeekBar() {
        // Progress is in thousandths of the clip duration, so a progress of 500 is the midpoint
        // whatever the clip length.
        seekBar.setMax(1000); // fixed range 0 ~ 1000

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                AppLog.debug2(TAG, "[onStartTrackingTouch]");
                isSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppLog.debug2(TAG, "[onProgressChanged] " + progress);
                // Reaching max, whether by a drag or by updateSeekProgress, marks the clip
                // finished and disconnects; onDisconnected then offers the next clip or shows the
                // end dialog.
                if (progress == seekBar.getMax()) {
                    isPlaybackFinished = true;
                    isSeeking = false;
                    pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLog.debug2(TAG, "[onStopTrackingTouch]");
                // isRestartPlayback is set before pausePlayback so that the disconnect that
                // follows makes onDisconnected reconnect at the new offset.
                isSeeking = false;
                isRestartPlayback = true;
                pausePlayback();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In portrait the zoom layout keeps a fixed bottom offset of 10; in landscape with the
        // overlay shown, the offset clears the bottom bar, for example a 120 px bar passes 130 to
        // AppUtils.toDp.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            surfaceView.updateZoomLayoutPosition(0,10);
        } else {
            int bottomMenuHeight = bottomMenuLayout.getHeight() + 10;

            final int bottomMargin = isMenuPresentationMode == false ? 10 : AppUtils.toDp(SDCardPlaybackActivity.this, bottomMenuHeight);
            surfaceView.updateZoomLayoutPosition(0, bottomMargin);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch so that single taps can toggle the overlay; pinch
        // and pan reach the surface only while the overlay is hidden.
        gestureDetector.onTouchEvent(event);
        if (isMenuPresentationMode == false) {
            surfaceView.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A single tap flips the overlay and repositions the zoom layout the same way
     * onConfigurationChanged does; returning false leaves the tap unconsumed.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLog.debug2(TAG, "[onSingleTapUp]");

            isMenuPresentationMode = !isMenuPresentationMode;

            setMenuVisible(isMenuPresentationMode);

            // Orientation is read from Resources.getSystem(), not from the activity's own
            // resources.
            int currentOrientation = Resources.getSystem().getConfiguration().orientation;

            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                int bottomMenuHeight = bottomMenuLayout.getHeight() + 10;
                final int bottomMargin = isMenuPresentationMode == false ? 10 : AppUtils.toDp(SDCardPlaybackActivity.this, bottomMenuHeight);
                surfaceView.updateZoomLayoutPosition(0, bottomMargin);

            } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                surfaceView.updateZoomLayoutPosition(0,10);
            }
            return false;
        }
    }

    /**
     * Copies the current layout params and applies a top margin equal to the status bar height;
     * posting to the decor view delays this until after the pending layout pass.
     */
    private void setupTopMenuMargin() {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topMenuLayout.getLayoutParams());
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int statusBarHeight = AppPreferences.getStatusBarHeight(getApplicationContext());
                params.setMargins(0, statusBarHeight, 0, 0);
                topMenuLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Shows only the time of day, so a string ending in T093005Z is shown as 09:30:05.
     */
    private void updateTimeLabels() {
        String start = formatTimeLabel(playbackStartTime);
        startTimeView.setText(start);
        String end = formatTimeLabel(playbackEndTime);
        endTimeView.setText(end);
    }

    /**
     * The difference is in whole seconds: a range from T100000Z to T101000Z on the same day gives
     * 600. A string that fails to parse counts as 0 ms.
     */
    private void computeDuration() {
        long start = parseTimeMillis(playbackStartTime);
        long end = parseTimeMillis(playbackEndTime);

        durationTime = (end - start) / 1000;
    }

    private void initPlayerManager() {
        playerManager = new AudioRouter(this);
        // The router is started before rendering; releasePlayerManager undoes the two calls in
        // reverse order.
        playerManager.start();
        playerManager.startRendering();
    }

    private void releasePlayerManager() {
        playerManager.stopRendering();
        playerManager.stop();
    }

    private void initPlayer() {
        // The activity passes itself as the LiveViewListener, so onConnected, onDisconnected and
        // onSizeChanged report back here; the controller then feeds both the surface view and the
        // audio router.
        playbackPlayer = new LiveConnectionController(this, jid, privateKey, "", this);
        surfaceView.addChannel(playbackPlayer);
        playerManager.addChannel(playbackPlayer);
    }

    private void startPlayer(String start, String end) {
        AppLog.debug2(TAG, "[startPlayer] startTime = " + start + " , endTime = " + end);
        // Audio is enabled before connecting; stopPlayer disables it again on every stop path.
        playerManager.enableAudio(0);
        playbackPlayer.connectWithCredentials(start, end);
    }

    private void pausePlayback() {
        // Stops the refresh loop first, so that updateSeekProgress cannot move the bar between
        // saving the offset and the disconnect.
        playbackHandler.removeMessages(2);
        showProgressDialog();
        // The controls stay disabled until onDisconnected re-enables the check box or onConnected
        // re-enables both.
        pauseAndPlayCheckBox.setEnabled(false);
        seekBar.setEnabled(false);

        // The offset must be saved before the player stops, because the restart and resume paths
        // rebuild the start time from it.
        saveSeekOffset();
        stopPlayer();
    }

    private void stopPlayer() {
        playerManager.disableAudio();
        // disconnect is called only on an active player; audio is disabled in either case.
        if (playbackPlayer.isActive() == true) {
            playbackPlayer.disconnect();
        }
    }

    private void saveSeekOffset() {
        // For example, durationTime 600 at progress 250 gives (600 * 250) / 1000 = 150 s.
        mPlaybackOffsetTime = (durationTime * seekBar.getProgress()) / 1000d;
    }

    private void updateSeekProgress() {
        if (playbackPlayer == null) {
            return;
        }

        // The sum of getBitrate() and the offset is scaled to the 0 to 1000 range: getBitrate() 30
        // plus offset 120 over a 600 s clip gives 150 * 1000 / 600 = 250. With durationTime 0, a
        // positive sum becomes Infinity, and the int cast turns it into Integer.MAX_VALUE.
        int nCurrentTime = (int) ((playbackPlayer.getBitrate() + mPlaybackOffsetTime) * 1000 / durationTime);
        // A value at or past max is always applied, so the end of the clip is detected even
        // mid-drag; other values are skipped while the user drags, so the thumb does not jump.
        if (nCurrentTime >= seekBar.getMax()) {
            seekBar.setProgress(nCurrentTime);
        } else if (isSeeking == false) {
            seekBar.setProgress(nCurrentTime);
        }
    }

    /**
     * Adds time seconds to the time-of-day part of playbackStartTime and keeps its date prefix
     * unchanged, for example T101500Z plus 150 s gives T101730Z. Any exception is logged and an
     * empty string is returned.
     */
    private String currentPlayTime(double time) {
        String resultTime = "";
        try {
            String mPlayStartTimeReSplit = playbackStartTime.split("T")[0];
            String onlyPlayTime = playbackStartTime.split("T")[1].split("Z")[0];
            int hour = Integer.parseInt(onlyPlayTime.substring(0, 2));
            int minute = Integer.parseInt(onlyPlayTime.substring(2, 4));
            int second = Integer.parseInt(onlyPlayTime.substring(4, onlyPlayTime.length()));
            double seconds = 1000d * time;
            Calendar calendar = Calendar.getInstance();
            // Only the hour, minute and second set here are read back through the HHmmss format;
            // the date fields set in this call don't reach the result.
            calendar.set(1,1,1,hour,minute,second);
            calendar.setTimeInMillis((long)(calendar.getTimeInMillis() + seconds));
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss", Locale.US);
            resultTime = mPlayStartTimeReSplit + "T" + dateFormat.format(calendar.getTime()) + "Z";
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        AppLog.debug2(TAG, "getCurrentPlayTime()  lastTime = " + time + "  ,resultTime = " + resultTime);

        return resultTime;
    }

    private void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Subscribes CallStateListener to call-state changes; unregisterPhoneListener undoes this
        // with LISTEN_NONE.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    private void stopPlaybackView() {
        // The flag is set before stopPlayer so that the resulting onDisconnected returns early
        // instead of restarting or replacing the dialog.
        isPlayerStopped = true;
        dismissDefaultDialog();
        showDisconnectDialog(getString(R.string.Disconnected));
        // The seek listener is detached so that later progress changes cannot call pausePlayback
        // on a stream that is being torn down.
        seekBar.setOnSeekBarChangeListener(null);
        stopPlayer();
        closeProgressDialog();
        clearSurface();
    }

    private void clearSurface() {
        AppLog.debug2(TAG, "clearSurface");
        // Failures while clearing the surface are logged and swallowed so that onStop can finish.
        try {
            if(surfaceView != null) {
                surfaceView.clearFocus();
                surfaceView.destroyDrawingCache();
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void registerLocaleReceiver() {
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(localeReceiver, localeFilter);
    }

    private void unregisterLocaleReceiver() {
        unregisterReceiver(localeReceiver);
    }

    private void setMenuVisible(boolean isVisible) {
        // Shows or hides all three overlay layouts together; FLAG_FORCE_NOT_FULLSCREEN is added
        // while they are visible and cleared when they hide.
        int visibility = isVisible == true ? View.VISIBLE : View.GONE;
        topMenuLayout.setVisibility(visibility);
        centerMenuLayout.setVisibility(visibility);
        bottomMenuLayout.setVisibility(visibility);

        if (isVisible == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(5222);
    }

    private void registerScreenReceiver() {
        // Listens for both screen on and screen off, but only screen off triggers any action.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AppLog.debug2(TAG, "[onReceive] " + intent.getAction());
            // Turning the screen off ends playback, and the disconnect dialog is the only way out
            // afterwards.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopPlayer();
                dismissDefaultDialog();
                showDisconnectDialog(getString(R.string.Disconnected));

                // you must remove SeekBar listener
                seekBar.setOnSeekBarChangeListener(null);
            }
        }
    };

    private void showDisconnectDialog(final String message) {
        AppLog.debug2(TAG,"[showDisconnectDialog] " + message);
        // When a default dialog is already up, the new message is dropped, so the first message
        // shown wins.
        if (isDefaultDialogShowing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDefaultDialog(message, new ViewEventListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onClick() {
                        // The dialog's single action closes the activity; the other callbacks do
                        // nothing.
                        finish();
                    }

                    @Override
                    public void onHide() {
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });
    }

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug2(TAG, "[onReceive] " + intent.getAction());
            if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                // Only marks the activity's intent; isExtrasChangeLanguage reads this extra the
                // next time onCreate runs with this intent.
                Intent launchIntent = getIntent();
                launchIntent.putExtra("extrasChangeLanguage", true);
                setIntent(launchIntent);
            }
        }
    };

    // Check pausing button is enabled
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug2(TAG, "[onCheckedChanged] isChecked = " + isChecked);
            // Checked means paused: pausePlayback saves the offset and disconnects, and because
            // isRestartPlayback stays false, onDisconnected only closes the progress dialog and
            // re-enables the box.
            if (isChecked) {
                pausePlayback();
            } else {
                showProgressDialog();

                // Resuming reconnects from the saved offset up to the original end of the range.
                String startPlayTime = currentPlayTime(mPlaybackOffsetTime);
                startPlayer(startPlayTime, playbackEndTime);
            }
        }
    };

    /**
     * Called when the player stops. Restarts from the seek point, offers the next clip
     * or shows a failure dialog depending on why playback stopped.
     */
    @Override public void onDisconnected(final String jid, final PlaybackStopReason stopReason) {
        AppLog.info2(TAG, "[onPlayerStop] disconnectedType " + stopReason);
        // Disconnects caused by stopPlaybackView or arriving after onDestroy are ignored.
        if (isPlayerStopped == true || isDestroyed == true) {
            AppLog.error2(TAG, "[onPlayerStop] Already isStopped or isDestoryed");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectingLayout.setVisibility(View.GONE);
                // Stops the seek-bar refresh loop, since the player is no longer active.
                playbackHandler.removeMessages(2);
            }
        });

        // when pause or go to certain point player stop once.
        // therefore you have to start the player from the last pause point.
        // except back key pressed
        if (isRestartPlayback == true) {
            AppLog.error2(TAG, "[onPlayerStop] isRestart");
            isRestartPlayback = false;
            // The restart is consumed once; the new connection begins at the seek offset, and
            // onConnected re-enables the controls.
            startPlayer(currentPlayTime(mPlaybackOffsetTime), playbackEndTime);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                pauseAndPlayCheckBox.setEnabled(true);
            }
        });

        // The clip ended by reaching the seek bar's max. BY_USER means the disconnect came from
        // this activity, so any other reason is reported as a failure.
        if (isPlaybackFinished == true) {
            AppLog.error2(TAG, "[onPlayerStop] isPlaybackFinished");
            isPlaybackFinished = false;
            if (stopReason != PlaybackStopReason.BY_USER) {
                showDisconnectDialog(getString(R.string.sd_playback_fail) + " " + getString(R.string.sd_check_network_status));
            } else if (hasNextPlayback(playbackType, timeList, currentIndex, playbackEndTime)) {
                showNextPlayDialog();
            } else {
                // An empty timeList selects the playback_finish message; a non-empty list selects
                // playback_last_play.
                int resId = timeList.size() > 0 ? R.string.playback_last_play : R.string.playback_finish;
                showDisconnectDialog(getString(resId));
            }
            return;
        }

        // A back press only finishes here, after any restart or end-of-clip handling above.
        if (isBackKeyPressed == true) {
            AppLog.error2(TAG, "[onPlayerStop] isBackPressed");
            finish();
            return;
        }

        // A decoding timeout also sends a time-search request before the failure dialog; a BY_USER
        // stop that reaches this point shows nothing.
        if (stopReason == PlaybackStopReason.DECODING_TIME_OUT) {
            requestTimeSearch();
            showDisconnectDialog(getString(R.string.sd_playback_fail) + " " + getString(R.string.sd_check_network_status));
        } else if (stopReason != PlaybackStopReason.BY_USER) {
            showDisconnectDialog(getString(R.string.Disconnected));
        }
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the ringing state acts: it stops playback, shows the disconnect dialog and
            // detaches the seek listener, the same as the screen-off receiver.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number "
                        + incomingNumber);
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number "
                        + incomingNumber);
                stopPlayer();
                showDisconnectDialog(getString(R.string.Disconnected));
                // you must remove SeekBar listener
                seekBar.setOnSeekBarChangeListener(null);
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number "
                        + incomingNumber);
            }
        }
    }

    @Override public void onConnected(String jid, LiveStreamSession.ConnectionMode mode) {
        AppLog.info2(TAG, "[onPlayerStart] MediaConnectionType " + mode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectingLayout.setVisibility(View.GONE);
                closeProgressDialog();
                // Starts the 500 ms seek-bar refresh loop, which keeps running while
                // playbackPlayer.isActive() is true.
                playbackHandler.sendEmptyMessage(2);
                pauseAndPlayCheckBox.setVisibility(View.VISIBLE);
                pauseAndPlayCheckBox.setEnabled(true);
                seekBar.setEnabled(true);
            }
        });
        // Pinch zoom is enabled only once a stream is connected.
        surfaceView.setScaleGestureEnabled(true);
    }

    private void setTimeRange(int index) {
        // Does nothing when timeList is empty; otherwise index must lie inside the list, and the
        // entry's start and end replace the current range strings.
        if (timeList == null || timeList.isEmpty()) {
            return;
        }

        TimeLineEntry entry = timeList.get(index);
        GregorianCalendar startCal = entry.getStartTime();
        GregorianCalendar endCal = entry.getEndTime();

        playbackStartTime = formatCalendar(startCal);
        playbackEndTime = formatCalendar(endCal);
    }

    /**
     * Compares endTime with the start of the entry right after currentIndex, because both branches
     * break on the first step. If endTime is at or before that start, it returns currentIndex;
     * otherwise it returns that next index. Either way it also writes this.currentIndex. For
     * example, at index 2 with endTime 10:10:00, a next start of 10:20:00 keeps 2 and a next start
     * of 10:05:00 gives 3.
     */
    private int findNextIndex(GregorianCalendar endTime, ArrayList<TimeLineEntry> timeList, int currentIndex) {
        if (timeList == null || timeList.isEmpty()) {
            return currentIndex;
        }
        // At the last entry, or with an empty list, the index is returned unchanged and the field
        // is not touched.
        if (currentIndex == timeList.size() - 1) {
            return currentIndex;
        }
        int nextIndex = currentIndex;
        for(int i = currentIndex + 1; i < timeList.size(); i++) {
            TimeLineEntry nextEntry = timeList.get(i);
            GregorianCalendar nextStartCal = nextEntry.getStartTime();

            int compare = endTime.compareTo(nextStartCal);
            if (compare <= 0) {
                nextIndex = i - 1;
                this.currentIndex = nextIndex;
                break;
            } else if (compare > 0) {
                nextIndex = i;
                this.currentIndex = nextIndex;
                break;
            }
        }
        return nextIndex;
    }

    private long parseTimeMillis(String dateString) {
        // A string that doesn't match the pattern yields 0 rather than an exception.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        long time = 0;
        try {
            time = sdf.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private String formatCalendar(GregorianCalendar cal) {
        if (cal == null) {
            return null;
        }
        // Produces the same pattern that parseTimeMillis reads, so the new range strings can go
        // straight to computeDuration and startPlayer.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        return sdf.format(cal.getTime());
    }

    private String formatTimeLabel(String time) {
        // Returns null when the string has no 'T'; otherwise the six characters after 'T' must all
        // be present.
        String[] refineTime = time.split("T");
        if (refineTime != null && refineTime.length > 1) {
            String[] onlyTime = refineTime[1].split("Z");

            String hour = onlyTime[0].substring(0, 2);
            String minute = onlyTime[0].substring(2, 4);
            String seconds = onlyTime[0].substring(4, 6);

            return hour + ":" + minute + ":" + seconds;
        }
        return null;
    }

    private GregorianCalendar parseCalendar(String dateString) {
        if (dateString == null) {
            return null;
        }
        String[] refineTime = dateString.split("T");
        if (refineTime.length <= 1) {
            return null;
        }
        GregorianCalendar cal = new GregorianCalendar();
        // year
        String year = refineTime[0].substring(0, 4);
        // month
        String month = refineTime[0].substring(4, 6);
        // day
        String day = refineTime[0].substring(6, 8);
        int nYear = Integer.parseInt(year);
        int nMonth = Integer.parseInt(month);
        int nDay = Integer.parseInt(day);
        String[] onlyTime = refineTime[1].split("Z");
        String hour = onlyTime[0].substring(0, 2);
        String minute = onlyTime[0].substring(2, 4);
        String seconds = onlyTime[0].substring(4, 6);

        // The month is reduced by one because GregorianCalendar months start at 0. Milliseconds
        // are zeroed so that compareTo in findNextIndex compares whole seconds only.
        cal.set(nYear, nMonth - 1, nDay, Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(seconds));
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal;
    }

    private boolean hasNextPlayback(int playbackType, ArrayList<TimeLineEntry> timeList, int currentIndex, String endTime) {
        if (timeList == null) {
            return true;
        }
        // Reads the playbackEndTime field; findNextIndex can move this.currentIndex as a side
        // effect before playNext increments it.
        GregorianCalendar calPlayEndTime = parseCalendar(playbackEndTime);
        int nextIndex = findNextIndex(calPlayEndTime, timeList, currentIndex);
        // The result is true unless the list is empty or the index found is the last entry.
        if (nextIndex != timeList.size() -1 && timeList.size() != 0) {
            return true;
        }
        return false;
    }

    private void playNext() {
        // reset
        mPlaybackOffsetTime = 0;
        // The offset, the progress and the zoom are reset so that the next clip starts from its
        // own beginning.
        seekBar.setProgress(0);
        surfaceView.resetTransform();

        // show connecting
        showProgressDialog();

        // start next playback
        setTimeRange(++currentIndex);
        updateTimeLabels();
        computeDuration();
        startPlayer(playbackStartTime, playbackEndTime);
    }

    private void showNextPlayDialog() {
        // No prompt is shown while another default dialog is up.
        if (isDefaultDialogShowing()) {
            return;
        }
        // The first listener closes the activity and the second plays the next clip.
        showConfirm(getString(R.string.playback_next_play),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playNext();
                    }
                });
    }

    /**
     * Updates the connecting progress bar.
     *
     * @param size the new progress value
     */
    @Override public void onSizeChanged(final int size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectingProgressBar.setProgress(size);
            }
        });
    }

    /**
     * These callbacks are required by LiveViewListener but need no handling during SD card
     * playback.
     */
    @Override public void onStreamReady() {
    }

    @Override public void onAudioToggled(String jid, boolean isEnabled) {
    }

    @Override public void onStatusChanged(int status) {
    }

    /**
     * Sends a time-search request for the current month to the device.
     */
    private void requestTimeSearch() {
        AppLog.error2(TAG, "[getRequestTimeSearch]");
        try {
            // The year and month come from the current date, not from the clip being played.
            Calendar mCalendar = Calendar.getInstance();
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);

            DateTime dateTime = new DateTime();
            dateTime.setYear(year);
            dateTime.setDay(month); // Calendar.MONTH is started zero
            dateTime.setTime(1);

            // The DateTime travels in a DataHolder, together with one config that starts
            // CMD_TIME_SEARCH.
            DataHolder holder = new DataHolder();
            holder.setMapInfo(dateTime);

            ArrayList<ConnectionConfig> configList = new ArrayList<>();
            ConnectionConfig connectionConfig = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_TIME_SEARCH);
            configList.add(connectionConfig);

            // The password argument for the IPC send comes from deviceManager.getModelName2(jid).
            String password = deviceManager.getModelName2(jid);
            IpcManager.getInstance().send(jid, password, configList, holder, new AcceptAllListener() {
                // The callback only logs and then defers to AcceptAllListener for its return
                // value.
                @Override public boolean onResult(BooleanList booleanList) {
                    AppLog.debug2(TAG, "[getRequestTimeSearch] onReceiveStartCmdTimeSearch callback");
                    return super.onResult(booleanList);
                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }
}
