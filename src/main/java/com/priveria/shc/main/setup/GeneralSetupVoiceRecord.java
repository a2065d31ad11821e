/*
 * Records, previews and saves one voice clip for the slot whose index arrives in the launching
 * intent, using the shared VoiceManager for recording, playback, durations and slot storage.
 * onCreate and onNewIntent run the same three steps in order: onDismissed reads the extras,
 * onSkipped binds the views, and onSetFailed fills them and wires every listener, so the listeners
 * see the values read first. A new recording goes to a separate index (recordingIndex); Apply
 * moves it into voiceIndex and names it. Leaving through Apply, Cancel or back always stops
 * recording and playback and removes the entry at recordingIndex before returning, either to
 * MediaLive or to the previous screen.
 */
package com.priveria.shc.main.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.VoiceManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PermissionChecker;

public class GeneralSetupVoiceRecord extends BaseActivity {
    private static final String TAG = "GeneralSetupVoiceRecord";

    private VoiceManager voiceRecorder = null;

    private ImageView recordImageView = null;
    private TextView recordStatusTextView = null;
    private TextView currentTimeTextView = null;
    private TextView totalTimeTextView = null;

    private ImageButton stopAndRecordImageButton = null;
    private ImageButton playImageButton = null;
    private Button applyButton = null;
    private Button cancelButton = null;
    private EditText voiceNameEditText = null;

    /**
     * Slot being edited, read from the "voiceIndex" extra; it stays -1 only if the intent had no
     * extras.
     */
    private int voiceIndex = -1;
    /**
     * Index returned by VoiceManager.startRecording for the clip recorded here; -1 until a
     * recording starts, and reset to -1 by onSkipped on each create or new intent.
     */
    private int recordingIndex = -1;
    private String fromScreen = null;
    private String voiceName = null;

    /**
     * True when the caller says the slot has no clip yet; cleared after the first successful stop
     * or record click, and it gates the Play button, the initial Apply state and the name watcher.
     */
    private boolean voiceEmpty = false;
    /**
     * Debounce for the record/stop button: set on click and cleared by the early returns or by the
     * recording callbacks, so taps during a start are ignored.
     */
    private boolean clickBusy = false;

    private PhoneCallStateListener phoneStateListener = null;

    /**
     * Only the ringing state acts; idle and off-hook are just logged.
     */
    private class PhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);

                /* Stop recording and playback when a call comes in */
                voiceRecorder.stopRecording();
                // Both calls are made so whichever of recording or preview is running ends before
                // the call.
                voiceRecorder.stopPlayback();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_setup_voice_edit);

        voiceRecorder = VoiceManager.getInstance(GeneralSetupVoiceRecord.this);

        phoneStateListener = new PhoneCallStateListener();
        // Registered for the activity's lifetime and removed in onDestroy with LISTEN_NONE.
        registerPhoneStateListener();

        onDismissed();
        onSkipped();
        onSetFailed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent first so onDismissed reads the new extras through getIntent.
        setIntent(intent);
        super.onNewIntent(intent);
        onDismissed();
        onSkipped();
        onSetFailed();
    }

    @Override
    protected void onPause() {
        try {
            voiceRecorder.stopRecording();
            // Any exception is logged and swallowed so super.onPause still runs.
            voiceRecorder.stopPlayback();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        super.onPause();
    }

    private void onDismissed() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            voiceIndex = extras.getInt("voiceIndex");
            fromScreen = extras.getString("from");
            voiceEmpty = extras.getBoolean("voiceEmpty");
            // An empty slot gets a blank name even if a "voiceName" extra is present; if extras
            // are null all four fields keep their earlier values.
            voiceName  = (voiceEmpty)?"": extras.getString("voiceName");
        }
    }

    private void onSkipped() {

        recordingIndex = -1;

        recordImageView = (ImageView) findViewById(R.id.recordImageView);
        recordStatusTextView = (TextView) findViewById(R.id.recordTextView);
        recordStatusTextView.setText(R.string.stop);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        totalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);

        stopAndRecordImageButton = (ImageButton) findViewById(R.id.stopAndRecordImageButton);
        playImageButton = (ImageButton) findViewById(R.id.playImageButton);
        voiceNameEditText = (EditText) findViewById(R.id.voiceNameEditText);
        applyButton = (Button) findViewById(R.id.btn_apply);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void onSetFailed() {

        if (!AppUtils.isEmpty2(voiceName) && null != voiceNameEditText) {
            voiceNameEditText.setText(voiceName);
        }
        if (null != totalTimeTextView) {
            // "30" matches the limit passed to startRecording below, and is restored whenever a
            // preview or recording ends.
            totalTimeTextView.setText("30");
        }
        if (null != currentTimeTextView) {
            // Shows the stored clip length truncated to whole units, e.g. a duration of 12.8 shows
            // "12"; an empty slot shows "0" without asking VoiceManager.
            String current = voiceEmpty?"0" : "" + ((int)voiceRecorder.getDuration(voiceIndex));
            currentTimeTextView.setText(current);
        }
        recordImageView.setSelected(false);

        if (null != playImageButton) {
            playImageButton.setEnabled(!voiceEmpty);
        }
        playImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Selected means a preview is playing, so a click on a selected button stops it
                // and a click on an unselected one starts it; the record button stays disabled
                // while a preview plays.
                boolean paused = playImageButton.isSelected();

                stopAndRecordImageButton.setEnabled(paused);
                playImageButton.setSelected(!paused);
                // Previews the new recording when one exists; a recordingIndex of 0 or -1 falls
                // back to the slot's stored clip.
                final int index = recordingIndex>0?recordingIndex:voiceIndex;
                if (paused) {
                    voiceRecorder.stopPlayback();
                } else {
                    // Captured so onFinished reads the duration of the clip that was played, not
                    // whatever index is current then.
                    final int previewIndex =  index;
                    final int duration = (int) voiceRecorder.getDuration(index);
                    recordStatusTextView.setText(R.string.preview);
                    currentTimeTextView.setText("0");
                    totalTimeTextView.setText(""+duration);

                    voiceRecorder.startPlayback(index, new VoiceManager.VoiceCallback() {
                        @Override
                        public void onProgress(final float progress) {
                            // VoiceManager callbacks may arrive off the UI thread, so each view
                            // update is posted with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int value = (int) Math.floor(progress);
                                    currentTimeTextView.setText("" + value);
                                }
                            });
                        }
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopAndRecordImageButton.setEnabled(true);
                                    playImageButton.setSelected(false);
                                    // After playback, the time shows the full clip length again
                                    // and the total goes back to the recording limit.
                                    final int duration = (int) voiceRecorder.getDuration(previewIndex);
                                    currentTimeTextView.setText("" + duration);
                                    totalTimeTextView.setText("" + 30);
                                    recordStatusTextView.setText(R.string.stop);
                                }
                            });
                        }
                    });
                }
            }
        });

        stopAndRecordImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                AppLog.info2(TAG, "mStopAndRecordImageButton onClick!! " + clickBusy);
                if (clickBusy) return;
                clickBusy = true;
                // Selected means a recording is in progress, so this branch stops it and
                // re-enables preview.
                if (stopAndRecordImageButton.isSelected()) {

                    AppLog.debug2(TAG, "stop Record");
                    stopAndRecordImageButton.setSelected(false);
                    playImageButton.setEnabled(true);
                    recordImageView.setSelected(false);
                    voiceRecorder.stopRecording();
                } else {

                    boolean hasMicPermission = PermissionChecker.isMicPermitted(GeneralSetupVoiceRecord.this);
                    boolean hasStoragePermission = PermissionChecker.isStoragePermitted(GeneralSetupVoiceRecord.this);

                    // Checks run in this order so one dialog names everything missing; each early
                    // exit clears clickBusy so the button works again after permissions are
                    // granted.
                    if (!hasStoragePermission && !hasMicPermission) {
                        requestStorageAndMicrophonePermission();
                        clickBusy = false;
                        return;
                    }
                    if (!hasStoragePermission) {
                        requestStoragePermission();
                        clickBusy = false;
                        return;
                    }
                    if (!hasMicPermission) {
                        onZoneLoaded();
                        clickBusy = false;
                        return;
                    }

                    // Recording needs at least 1024 * 1024 * 101 = 105,906,176 free, as reported
                    // by AppUtils.hasEnoughStorage; otherwise an info dialog is shown and nothing
                    // starts.
                    if (!AppUtils.hasEnoughStorage(1024 * 1024 * 101)) {
                        showMessageDialog(getString(R.string.lack_of_storage_record_fail), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        clickBusy = false;
                        return;
                    }

                    stopAndRecordImageButton.setSelected(true);
                    playImageButton.setEnabled(false);
                    recordImageView.setSelected(true);
                    // Stop and Apply stay disabled until the progress callback reports a full unit
                    // recorded, so a clip shorter than that cannot be stopped or saved from here.
                    stopAndRecordImageButton.setEnabled(false);
                    applyButton.setEnabled(false);
                    currentTimeTextView.setText("0");
                    recordStatusTextView.setText(R.string.recording);
                    totalTimeTextView.setText("30");

                    AppLog.debug2(TAG, "start Record");
                    // The returned index is what Play previews, Apply moves into voiceIndex, and
                    // onBackPressed removes.
                    recordingIndex = voiceRecorder.startRecording(30, new VoiceManager.VoiceCallback() {

                        @Override
                        public void onProgress(final float duration) {
                            AppLog.debug2(TAG, "onDurationUpdate duration= " + duration);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int value = (int)Math.floor(duration);
                                    // Runs once per recording: progress 0.7 floors to 0 and
                                    // changes nothing, while 1.2 floors to 1 and re-enables Stop,
                                    // clears clickBusy and enables Apply only if a name is typed;
                                    // after that the button is enabled, so the test fails.
                                    if (stopAndRecordImageButton.isSelected() && !stopAndRecordImageButton.isEnabled() && value >= 1) {
                                        String newName = voiceNameEditText.getText().toString().trim();
                                        applyButton.setEnabled(newName.length() > 0);
                                        stopAndRecordImageButton.setEnabled(true);
                                        clickBusy = false;
                                    }

                                    currentTimeTextView.setText("" + value);
                                }
                            });
                        }

                        @Override
                        public void onFinished() {
                            AppLog.debug2(TAG, "onFinished");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopAndRecordImageButton.setEnabled(true);
                                    stopAndRecordImageButton.setSelected(false);
                                    // Play is enabled only when the finished recording is at least
                                    // one unit long.
                                    float duration = voiceRecorder.getDuration(recordingIndex);
                                    playImageButton.setEnabled(duration>=1);
                                    recordImageView.setSelected(false);
                                    recordStatusTextView.setText(R.string.stop);
                                    clickBusy = false;

                                }
                            });
                        }
                    });
                    AppLog.debug2(TAG, "Record dummy index= " + recordingIndex);
                }


                // Reached after a stop or a successful start, never after the early returns above,
                // so from here on the name watcher alone decides Apply.
                voiceEmpty = false;
            }
        });

        voiceNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = voiceNameEditText.getText().toString().trim();
                int size = name.length();
                boolean hasSize = size > 0;

                // Apply needs a non-blank trimmed name and, until the first record or stop click,
                // a clip already in the slot; "  " trims to length 0 and disables it.
                applyButton.setEnabled(hasSize && !voiceEmpty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any running recording before moving it into the slot, then stores the
                // trimmed name for voiceIndex; onBackPressed then does the shared cleanup and
                // navigation.
                voiceRecorder.stopRecording();
                voiceRecorder.moveRecordingToSlot(voiceIndex);

                String name = voiceNameEditText.getText().toString().trim();
                voiceRecorder.setVoiceEntry(voiceIndex, name);

                onBackPressed();
            }
        });
        // Initial state before any typing: enabled only when the slot already has a clip.
        applyButton.setEnabled(!voiceEmpty);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Only shows the microphone-permission message; nothing here requests the permission.
     */
    private void onZoneLoaded() {
        showDefaultDialog(getString(R.string.need_microphone_permission), null);


    }

    /**
     * Shows the storage-permission message with no button handler.
     */
    private void requestStoragePermission() {
        showDefaultDialog(getString(R.string.need_storage_permission), null);
    }

    private void requestStorageAndMicrophonePermission() {
        showDefaultDialog(getString(R.string.need_storage_and_microphone_permission), null);

    }

    @Override
    public void onBackPressed() {
        // Cleanup shared by Apply, Cancel and the back key: stop both, then remove the entry at
        // recordingIndex, which Apply has already moved into the slot.
        if (null != voiceRecorder) {

            voiceRecorder.stopPlayback();
            voiceRecorder.stopRecording();
            voiceRecorder.removeVoiceEntry(recordingIndex);
        }
        // The "from" extra is compared with MediaLive's simple class name; a match reopens
        // MediaLive with its saved "bundleMediaLive" bundle, flagged with checkCmdUser when that
        // bundle exists.
        if (!AppUtils.isEmpty2(fromScreen) && MediaLive.class.getSimpleName().equals(fromScreen)) {
            AppLog.debug2(TAG, "GOTO MEDIA!!");
            Bundle extras = getIntent().getExtras();
            Bundle mediaBundle = extras.getBundle("bundleMediaLive");
            if(mediaBundle != null){
                mediaBundle.putBoolean("checkCmdUser", true);
            }
            navigateTo(MediaLive.class, mediaBundle);
        } else {
            AppLog.debug2(TAG, "GOTO BACK!!");
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks, which would otherwise keep using this activity's
        // VoiceManager after it is gone.
        unregisterPhoneStateListener();
    }

    private void registerPhoneStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
