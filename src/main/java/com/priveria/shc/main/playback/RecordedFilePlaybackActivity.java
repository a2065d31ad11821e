/*
 * Plays one recorded file through a LiveConnectionController and gives it pause, seek, and
 * tap-to-toggle controls. onCreate reads the file id and connection extras, builds the layout,
 * registers locale, screen and call listeners, attaches the controller to the surface view and
 * AudioRouter, and starts playback from zero off the UI thread. The seek bar uses a 0–1000 scale
 * that PlaybackHandler refreshes every 500 ms while the player is active. Pause and seek both save
 * the thumb position and disconnect. onDisconnected then either replays from the saved position or
 * shows a dialog or finishes, steered by shared flags such as restartRequested, finished and
 * backPressed.
 */
package com.priveria.shc.main.playback;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.main.live.refactoring.AudioRouter;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;

import java.lang.ref.WeakReference;

/**
 * Receives the controller's connection callbacks, which the code marshals onto the UI thread with
 * runOnUiThread before touching views.
 */
public class RecordedFilePlaybackActivity extends BaseActivity implements LiveConnectionController.LiveViewListener {

	private static final String TAG = RecordedFilePlaybackActivity.class.getSimpleName();

	/**
	 * Filled from intent extras in onDismissed; they stay null when the intent carries no extras.
	 */
	private String jid = null, privateKey = null, titleName = null;
	/**
	 * Recorded file id; its String.valueOf form is the key for both the duration lookup and the
	 * file path.
	 */
	private long playBackData = 0;

	/**
	 * Read from the "extrasChangeLanguage" extra, which localeReceiver writes into this activity's
	 * intent; when true, onCreate shows the Disconnected dialog instead of starting playback.
	 */
	private boolean languageChanged = false;

	private LinearLayout connectingLayout;
	private ProgressBar connectingProgress;

	private SHCGLSurfaceView surfaceView = null;

	private RelativeLayout topMenuLayout = null;
	private RelativeLayout centerMenuLayout = null;
	private RelativeLayout bottomMenuLayout = null;

	private CheckBox pauseAndPlayCheckBox = null;
	private TextView startTimeView = null;
	private TextView endTimeView = null;
	private SeekBar seekBar = null;

	private GestureDetectorCompat gestureDetector;

	private CallStateListener phoneListener = null;

	private RecordManager playbackManager = null;
	private AudioRouter playerController = null;
	/**
	 * Carries message code 2, the self-repeating progress tick.
	 */
	private PlaybackHandler handler;
	private PowerManager.WakeLock wakeLock = null;

	private LiveConnectionController player = null;
	/**
	 * Start offset of the current playback, in the same unit as duration, set by
	 * saveCurrentPosition before each stop so that resume and seek replay from it.
	 */
	private double currentPosition = 0;
	/**
	 * Converts between time and the seek bar's 0–1000 scale.
	 */
	private double duration = 0;

	/**
	 * True while the user drags the thumb, so updateProgress does not move it underneath the
	 * finger.
	 */
	private boolean seeking = false;
	/**
	 * Set when a drag is released, so the next onDisconnected replays from currentPosition instead
	 * of ending the session.
	 */
	private boolean restartRequested = false;
	private boolean backPressed = false;
	/**
	 * stopped and destroyed make onDisconnected ignore callbacks arriving after onStop or
	 * onDestroy.
	 */
	private boolean stopped = false;
	private boolean destroyed = false;
	/**
	 * Passed straight to releaseSessionManager, so true coincides with the three menus being
	 * visible; while false, touches also go to the surface view.
	 */
	private boolean controlsHidden = false;
	/**
	 * Set when a drag reaches the end of the bar, which makes onDisconnected show the finish
	 * dialog.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		phoneListener = new CallStateListener();

	    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(10, "SmartCam");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Extras and helpers must exist before the layout is built, because onSkipped sets the
		// title and loads the duration from them.
		onDismissed();
		onSkipped();
		onSetup();

		registerLocaleReceiver();
		registerScreenReceiver();
		registerPhoneListener();

		// initPlayer must come first, since createPlayer registers the new controller as a channel
		// on playerController.
		initPlayer();
		createPlayer();

		if (languageChanged) {
			createProgressDialog(R.string.Disconnected);
		} else {
			// Starts with the menus hidden and FLAG_FORCE_NOT_FULLSCREEN cleared, then plays from
			// the beginning.
			controlsHidden = false;
			releaseSessionManager(false);
			playFrom(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		surfaceView.onResume();
		playerController.unmute();

		// Acquired on each resume and released in onPause, which checks isHeld before releasing.
		if (wakeLock != null)
			wakeLock.acquire();

		cancelNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			AppLog.debug2(TAG, "mWakeLock.release()");
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the activity stopped and disconnects, so the resulting onDisconnected callback is
		// ignored.
		handleStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before teardown so a late onDisconnected returns early.
		destroyed = true;

		unregisterPhoneListener();
		unregisterScreenReceiver();
		unregisterLocaleReceiver();

		dismissDefaultDialog();
		releasePlayer();
	}

	@Override
	public void onBackPressed() {
		// onDisconnected reads this flag and finishes once the player reports its stop; with no
		// active player no disconnect is started here, so the activity finishes at once.
		backPressed = true;
		showBlankProgress();

		if (player.isActive()) {
			stopPlayer();
		} else {
			finish();
		}
	}

	private void onDismissed() {
		// Builds the helpers and reads the extras; getLong returns 0 when "extrasPlayBackData" is
		// absent.
		playbackManager = RecordManager.getInstance(this);
		gestureDetector = new GestureDetectorCompat(this, new GestureListener());
		handler = new PlaybackHandler(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			jid = extras.getString("JID");
			privateKey = extras.getString("privateKey");
			languageChanged = extras.getBoolean("extrasChangeLanguage", false);
			titleName = extras.getString("titleName");
			playBackData = extras.getLong("extrasPlayBackData");
		}
	}

	private void onSkipped() {
		setContentView(R.layout.activity_playback);

		surfaceView = (SHCGLSurfaceView) findViewById(R.id.MediaView_Frame);
		// Resizes the center menu to the video rectangle the surface reports, applied on the UI
		// thread because it changes layout params.
		surfaceView.setViewportChangeListener(new SHCGLSurfaceView.ViewportChangeListener() {
			@Override
			public void onViewportChanged(final Rect rect) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)centerMenuLayout.getLayoutParams();
						params.topMargin = rect.top;
						params.width = rect.width();
						params.height = rect.height();
						centerMenuLayout.setLayoutParams(params);
					}
				});
			}
		});

		connectingLayout = (LinearLayout) findViewById(R.id.connectingLinearLayout);
		connectingProgress = (ProgressBar) findViewById(R.id.connectingProgressBar);

		topMenuLayout = (RelativeLayout) findViewById(R.id.topMenuLinearLayout);
		onZoneLoaded();

		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(titleName);

		centerMenuLayout = (RelativeLayout) findViewById(R.id.centerMenuRelativeLayout);

		pauseAndPlayCheckBox = (CheckBox) findViewById(R.id.pauseAndPlayCheckBox);
		pauseAndPlayCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		pauseAndPlayCheckBox.setVisibility(View.GONE);
		pauseAndPlayCheckBox.setEnabled(false);

		bottomMenuLayout = (RelativeLayout) findViewById(R.id.bottomMenuRelativeLayout);
		// Returning true consumes every touch on the bottom menu, so taps there do not reach
		// onTouchEvent and toggle the controls.
		bottomMenuLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return true;
			}
		});

		startTimeView = (TextView) findViewById(R.id.startTimeTextView);
		endTimeView = (TextView) findViewById(R.id.endTimeTextView);
		// Must run before initTimeLabels, which formats the loaded duration.
		loadDuration();
		initTimeLabels();

		seekBar = (SeekBar) findViewById(R.id.playBackSeekbar);
		// Stays disabled until onConnected enables it.
		seekBar.setEnabled(false);

		onSetFailed();
	}

	private void onSetFailed() {
		// Positions map as progress * duration / 1000; with duration 120, progress 250 is 30.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				AppLog.debug2(TAG, "[onStartTrackingTouch]");
				seeking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				AppLog.debug2(TAG, "[onProgressChanged] " + progress);
                int max = seekBar.getMax();
				// Only user drags count: the setProgress(max) in onDisconnected has fromUser false
				// and so does not pause again.
				if (fromUser) {
                    if (progress == max) {
                        finished = true;
						seeking = false;
						pausePlayback();
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AppLog.debug2(TAG, "[onStopTrackingTouch]");
				seeking = false;
				// Reaching the end already paused playback, and the finish dialog follows.
				if (finished) {
					return;
				}
				// Tells onDisconnected to replay from the position pausePlayback saves from the
				// released thumb.
				restartRequested = true;
				pausePlayback();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When the menus are visible (controlsHidden true) in landscape, the zoom layout is offset
		// past the bottom menu's height plus 10, converted by AppUtils.toDp; otherwise the offset
		// is 10.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			surfaceView.updateZoomLayoutPosition(0, 10);
		} else {
			int margin = AppUtils.toDp(this, bottomMenuLayout.getHeight() + 10);
			surfaceView.updateZoomLayoutPosition(0, !controlsHidden ? 10 : margin);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch feeds the gesture detector; the surface view's own touch handling runs only
		// while the menus are hidden.
		gestureDetector.onTouchEvent(event);

		if (!controlsHidden)
			surfaceView.handleTouch(event);

		return super.onTouchEvent(event);
	}

	/**
	 * A single tap flips the menus and moves the zoom layout to match, reading orientation from
	 * the system resources rather than the activity's configuration.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			AppLog.debug2(TAG, "[onSingleTapUp]");

			controlsHidden = !controlsHidden;
			releaseSessionManager(controlsHidden);

			int orientation = Resources .getSystem().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int height = bottomMenuLayout.getHeight() + 10;
				int margin = AppUtils.toDp(RecordedFilePlaybackActivity.this, height);
				surfaceView.updateZoomLayoutPosition(0, controlsHidden ? margin : 10);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.updateZoomLayoutPosition(0, 10);
			}

			return false;
		}
	}

	private void onZoneLoaded() {
		// Copies the current params and adds the status bar height as top margin, posted to the
		// decor view so it runs later on the UI thread's queue.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topMenuLayout.getLayoutParams());
		Runnable action = new Runnable() {
			@Override
			public void run() {
				int topMargin = AppPreferences.getStatusBarHeight(getApplicationContext());
				params.setMargins(0, topMargin, 0, 0);
				topMenuLayout.setLayoutParams(params);
			}
		};
		getWindow().getDecorView().post(action);
	}

	private void initTimeLabels() {
		// Rounded to whole seconds before formatting.
		int durationSeconds = (int) Math.round(duration);

		// Minutes and seconds, for example 7.4 gives "00:07" and 125 gives "02:05".
		String temp = String.format(java.util.Locale.US, "%02d:%02d", durationSeconds / 60, durationSeconds % 60);
		startTimeView.setText("00:00");
		endTimeView.setText(temp);
	}

	private void loadDuration() {
		duration = playbackManager.getRecordedFileInfo(String.valueOf(playBackData)).getDuration();
	}

	private void initPlayer() {
		// releasePlayer undoes these two steps in reverse order.
		playerController = new AudioRouter(this);
		playerController.start();
		playerController.startRendering();
	}

	private void releasePlayer() {
		playerController.stopRendering();
		playerController.stop();
	}

	private void createPlayer() {
		// Registered with the surface view and with playerController, so both can use this
		// controller's output.
		player = new LiveConnectionController(this, jid, privateKey, "", this);
		surfaceView.addChannel(player);
		playerController.addChannel(player);
	}

	private void playFrom(final double position) {
		// Playback starts on a new thread; its outcome arrives through onConnected or
		// onDisconnected.
		playerController.enableAudio(0);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String fileName = playbackManager.getFilePath(String.valueOf(playBackData));
				player.playRecording(fileName, position);
			}
		}).start();
	}

	private void pausePlayback() {
		// Stops the progress ticks and locks the controls until the player reconnects; the
		// position is saved before stopping because the seek bar holds the target.
		handler.removeMessages(2);

		showProgressDialog();
		pauseAndPlayCheckBox.setEnabled(false);
		seekBar.setEnabled(false);

		saveCurrentPosition();
		stopPlayer();
	}

	private void stopPlayer() {
		playerController.disableAudio();

		// Disconnects off the UI thread and only when the player is active.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (player.isActive()) {
					player.disconnect();
				}
			}
		}).start();
	}

	private void saveCurrentPosition() {
		// For example, progress 500 with duration 90 gives 45.0.
		currentPosition = seekBar.getProgress() * duration / 1000;
	}

	private void registerPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unregisterPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				stopPlayer();
				createProgressDialog(R.string.Disconnected);
				seekBar.setOnSeekBarChangeListener(null);
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	private void registerLocaleReceiver() {
		IntentFilter localeFilertActive = new IntentFilter();
		localeFilertActive.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeReceiver, localeFilertActive);
	}

	private void unregisterLocaleReceiver() {
		unregisterReceiver(localeReceiver);
	}

	private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		// Marks the activity's own intent; onCreate reads this extra from getIntent().
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.debug2(TAG, "[onReceive] " + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				Intent tempIntent = getIntent();
				tempIntent.putExtra("extrasChangeLanguage", true);
				setIntent(tempIntent);
			}
		}
	};

	private void handleStop() {
		// Set first so the onDisconnected caused by stopPlayer below is ignored.
		stopped = true;

		dismissDefaultDialog();
		createProgressDialog(R.string.Disconnected);
		seekBar.setOnSeekBarChangeListener(null);

		stopPlayer();

		closeProgressDialog();

		// Release surface resources
		clearSurface();
	}

	/**
	 * Failures are logged, not thrown.
	 */
	private void clearSurface() {
		AppLog.debug2(TAG, "clearSurface");
		try {
			if (surfaceView != null) {
				surfaceView.clearFocus();
				surfaceView.destroyDrawingCache();
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void releaseSessionManager(boolean isAdded) {
		// True shows all three menus and forces non-fullscreen; false hides them and clears that
		// flag.
		int visible = isAdded ? View.VISIBLE : View.GONE;

		topMenuLayout.setVisibility(visible);
		centerMenuLayout.setVisibility(visible);
		bottomMenuLayout.setVisibility(visible);

		if (isAdded) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5222);
	}

	private void registerScreenReceiver() {
		IntentFilter screenOnOff = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, screenOnOff);
	}

	private void unregisterScreenReceiver() {
		unregisterReceiver(screenOffReceiver);
	}

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		// Screen off is handled like a stop: playback ends and the Disconnected dialog replaces
		// any other; screen on is only logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.debug2(TAG, "[onReceive] " + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				stopPlayer();
				dismissDefaultDialog();
				createProgressDialog(R.string.Disconnected);
				seekBar.setOnSeekBarChangeListener(null);
			}
		}
	};

	/**
	 * Holds the activity weakly so queued delayed messages do not keep it alive; messages are
	 * dropped once it is gone.
	 */
	private static class PlaybackHandler extends Handler {
		private final WeakReference<RecordedFilePlaybackActivity> activityRef;

		public PlaybackHandler(RecordedFilePlaybackActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordedFilePlaybackActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// Reschedules itself every 500 ms while the player is active; pausePlayback and
			// onDisconnected also remove it.
			case 2:
				activity.updateProgress();
				if (activity.player.isActive()) {
					sendMessageDelayed(obtainMessage(2), 500);
				}
				break;
			}
		}
	}

	private void updateProgress() {
		if (player == null) {
			return;
		}

		double bitrate = player.getBitrate();
		// The getBitrate value is added to the start offset and scaled to 0–1000; for example 15
		// plus 30 with duration 120 gives 375.
		int progress = (int) ((bitrate + currentPosition) * 1000 / duration);

		if (!seeking) {
			seekBar.setProgress(progress);
		}
	}

	private void createProgressDialog(final int msgId) {
		AppLog.debug2(TAG, "[showDisconnectDialog] " + getString(msgId));
		// Returns if a dialog is already showing, so the first message wins and later ones are
		// dropped.
		if (isDefaultDialogShowing())
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDefaultDialog(getString(msgId), new ViewEventListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onShow() {
					}

					@Override
					public void onHide() {
					}

					@Override
					public void onRetry() {
					}

					@Override
					public void onClick() {
						// Clicking the dialog finishes the activity; the other callbacks do
						// nothing.
						finish();
					}
				});
			}
		});
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppLog.debug2(TAG, "[onCheckedChanged] isChecked = " + isChecked);
			// Checked means paused: pausePlayback runs without restartRequested, so onDisconnected
			// just re-enables the button; unchecking replays from the saved position.
			if (isChecked) {
				pausePlayback();
			} else {
				showProgressDialog();
				playFrom(currentPosition);
			}
		}
	};

	@Override
	public void onConnected(String sessionId, LiveStreamSession.ConnectionMode connectionMode) {
		AppLog.info2(TAG, "[onPlayerStart] MediaConnectionType " + connectionMode);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the connecting overlay, starts the progress ticks and enables the
				// controls.
				connectingLayout.setVisibility(View.GONE);
				closeProgressDialog();

				handler.sendEmptyMessage(2);

				pauseAndPlayCheckBox.setVisibility(View.VISIBLE);
				pauseAndPlayCheckBox.setEnabled(true);

				seekBar.setEnabled(true);
			}
		});

		surfaceView.setScaleGestureEnabled(true);
	}

	@Override
	public void onDisconnected(String sessionId, PlaybackStopReason stopReason) {
		AppLog.info2(TAG, "[onPlayerStop] disconnectedType " + stopReason);
		if (stopped || destroyed) {
			AppLog.error2(TAG, "[onPlayerStop] Already isStopped or isDestoryed");
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				seekBar.setEnabled(false);
				pauseAndPlayCheckBox.setEnabled(false);

				connectingLayout.setVisibility(View.GONE);
				handler.removeMessages(2);
			}
		});

		// Seek path: replays from the saved position without showing a dialog.
		if (restartRequested) {
			AppLog.error2(TAG, "[onPlayerStop] isRestart");
			restartRequested = false;
			playFrom(currentPosition);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
					pauseAndPlayCheckBox.setEnabled(true);
				}
			});

			// The end was reached by drag or by the player; the thumb is pinned to max and the
			// finish dialog is shown.
			if (finished || stopReason == PlaybackStopReason.PLAYBACK_FINISHED) {
				createProgressDialog(R.string.playback_finish);
				handler.removeMessages(2);
                int max = seekBar.getMax();
                seekBar.setProgress(max);
			} else if (backPressed) {
				AppLog.error2(TAG, "[onPlayerStop] isBackPressed");
				finish();
			} else if (stopReason == PlaybackStopReason.BY_USER) {
				// do nothing
			} else {
				// Any other stop reason shows the Disconnected dialog.
				createProgressDialog(R.string.Disconnected);
			}
		}
	}

	@Override
	public void onSizeChanged(final int size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The controller's reported size drives the connecting progress bar.
				connectingProgress.setProgress(size);
			}
		});
	}

	@Override
	public void onStreamReady() {
	}

	@Override
	public void onAudioToggled(String sessionId, boolean isOn) {
	}

	@Override
	public void onStatusChanged(int statusCode) {
	}

}
