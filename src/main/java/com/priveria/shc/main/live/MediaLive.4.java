package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.FlaggedText;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.TransmissionCallback;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Live view screen. It handles the pan/tilt preset dialog, the voice playback popup and phone-call
 * interruptions, and receives motion zone and live connection callbacks.
 */
public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {

    static final String TAG = MediaLive.class.getSimpleName();

    private LiveConnectionController mediaController;

    private LinearLayout flipLayout = null;
    private PopupWindow voicePopup = null;
    private ViewGroup controlContainer = null;
    private ListView deviceList = null;
    private NumberedListAdapter listAdapter = null;
    private TextView firstPresetText = null;
    private TextView modeText = null;
    private TextView statusText = null;
    private Dialog addPresetDialog = null;
    private View contentView = null;
    /**
     * Resource ids for the pan/tilt controls and dialog fields. A value of 0 means not assigned,
     * and the save dialog is not shown while btnPTSaveId is 0.
     */
    private int btnPTSaveId = 0;
    private int btnPTHomeId = 0;
    private int popupPTContentFirstId = 0;
    private int popupPTContentThirdId = 0;
    private int popupPTContentFourthId = 0;
    private int popupPTContentFifthId = 0;

    private VoiceManager liveManager2 = null;
    /**
     * Index of the voice slot currently marked as playing, 0 to 9, or -1 when none is.
     */
    private int currentStatus = -1;

    /**
     * May be null; lookups check for that first.
     */
    private HashMap<ButtonId, ImageView> mapEnabledButtons;

    public enum PtAction {
        ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
    }

    /**
     * Playback stops only when the phone starts ringing. Idle and off-hook states are only logged.
     * Exceptions are caught and logged so that a failure in the stop sequence does not escape the
     * telephony callback.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int iState, String incomingNumber) {
            switch (iState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
                    try {
                        // The ringing handler runs first, then the presenter is stopped (if one
                        // exists), then playback.
                        onPhoneRinging();

                        if (mediaPresenter != null) {
                            mediaPresenter.stop();
                        }

                        stopPlayback();

                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);

                    break;
            }
        }
    }

    /**
     * A single tap toggles the control bar, the pan/tilt panel and the controls layout together.
     * All three use the visibility read before the toggle, so they stay in step.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            AppLog.debug2(TAG, "[onSingleTapUp]");

            boolean viewState = isControlBarVisible();

            setControlBarVisible(!viewState);
            setPtPanelVisible(!viewState);

            controlsLayout.setVisibility(viewState ? View.GONE : View.VISIBLE);

            // The orientation comes from the system resources, not from this activity's
            // configuration.
            Configuration cfg = Resources.getSystem().getConfiguration();
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the vertical offset is 60 while the controls are shown and 10 once
                // they are hidden. In portrait it is always 10.
                surfaceView.setOffset(0, viewState ? 10 : 60);
            } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                surfaceView.setOffset(0, 10);
            }

            // Returning false leaves the tap unconsumed.
            return false;
        }

    }

    /**
     * Shows the dialog for saving pan/tilt presets, replacing any dialog already open. Calling it
     * with isSet false only cancels the existing dialog. Nothing happens when btnPTSaveId is still
     * 0 or the camera is not a V6410 PN model.
     */
    private void showPtSaveDialog(boolean isSet) {

        if (btnPTSaveId == 0) {
            return;
        }

        if (!AppUtils.isV6410PnModel(cameraId)) {
            return;
        }

        // The old dialog is cancelled before the isSet and connection checks, so a stale dialog is
        // closed even when no new one is built.
        if (addPresetDialog != null) {
            try {
                addPresetDialog.cancel();
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }

        if (!isSet) {
            return;
        }

        if (mediaController.isDisconnected()) {
            return;
        }

        addPresetDialog = new Dialog(this);
        addPresetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addPresetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.popup_live_pt_save, null);
        addPresetDialog.setContentView(contentView);
        addPresetDialog.setCancelable(true);
        addPresetDialog.setCanceledOnTouchOutside(false);

        final RadioGroup radioGroup = (RadioGroup) contentView
                .findViewById(R.id.popupPTRadioGroup);
        final TextView contentFirst = (TextView) contentView.findViewById(popupPTContentFirstId);
        final EditText contentThird = (EditText) contentView.findViewById(popupPTContentThirdId);
        final EditText contentFourth = (EditText) contentView.findViewById(popupPTContentFourthId);
        final EditText contentFifth = (EditText) contentView.findViewById(popupPTContentFifthId);

        boolean isManualCameraOffAvailable = AppUtils.isVersionAboveOne(deviceManager
                .getVersion(deviceId));
        AppLog.debug2(TAG, "isManualCameraOffAvailableCamera = " + isManualCameraOffAvailable);

        // Cameras whose version is not above one get shortIdFilters. Newer ones get nickFilters.
        // The same filters apply to all three name fields.
        InputFilter[] fillterList = !isManualCameraOffAvailable ? AppUtils.shortIdFilters
                : AppUtils.nickFilters;

        contentThird.setFilters(fillterList);
        contentFourth.setFilters(fillterList);
        contentFifth.setFilters(fillterList);

        contentThird.setPrivateImeOptions("defaultInputmode=english;");
        contentFourth.setPrivateImeOptions("defaultInputmode=english;");
        contentFifth.setPrivateImeOptions("defaultInputmode=english;");

        contentThird.setOnEditorActionListener(editorActionListener);
        contentFourth.setOnEditorActionListener(editorActionListener);
        contentFifth.setOnEditorActionListener(editorActionListener);

        // The name fields start out non-focusable. Tapping one goes through ptClickListener, and a
        // field becomes editable only in setPtRadioButtonFocus after its radio button is selected.
        contentThird.setFocusable(false);
        contentFourth.setFocusable(false);
        contentFifth.setFocusable(false);

        contentFirst.setOnClickListener(ptClickListener);
        contentThird.setOnClickListener(ptClickListener);
        contentFourth.setOnClickListener(ptClickListener);
        contentFifth.setOnClickListener(ptClickListener);

        // One watcher is shared by all three fields. It checks the field that belongs to the
        // checked radio button, not the one that fired. OK is enabled only while that field is
        // non-empty. When the first radio button is checked, the OK state is left as it is.
        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                EditText et = null;
                switch (selectedId) {
                    case R.id.popupPTRadioThird:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentThird);
                        break;

                    case R.id.popupPTRadioFourth:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentFourth);
                        break;

                    case R.id.popupPTRadioFifth:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentFifth);
                        break;

                    default:
                        break;
                }

                if (et != null) {
                    String etString = et.getText().toString();
                    Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
                    if ("".equals(etString)) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        contentThird.addTextChangedListener(tw);
        contentFourth.addTextChangedListener(tw);
        contentFifth.addTextChangedListener(tw);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = (RadioButton) group.findViewById(checkedId);
                // After the group is cleared, the checked id is -1 and r would be null. The method
                // returns before r is used.
                boolean isChecked = group.getCheckedRadioButtonId() >= 0;

                if (!isChecked) {
                    return;
                }

                AppLog.debug2(TAG, "[PT-onCheckedChanged] isChecked: " + r.isChecked());

                if (r.isChecked()) {
                    switch (checkedId) {

                        case R.id.popupPTRadioFirst:
                            setPtRadioButtonFocus(R.id.popupPTContentFirst);
                            break;

                        case R.id.popupPTRadioThird:
                            setPtRadioButtonFocus(R.id.popupPTContentThird);
                            break;

                        case R.id.popupPTRadioFourth:
                            setPtRadioButtonFocus(R.id.popupPTContentFourth);
                            break;

                        case R.id.popupPTRadioFifth:
                            setPtRadioButtonFocus(R.id.popupPTContentFifth);
                            break;

                        default:
                            break;
                    }

                }
            }

        });

        // OK stays disabled until a selection or a non-empty name enables it.
        Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mediaController.isDisconnected()) {
                    addPresetDialog.dismiss();
                    return;
                }

                try {
                    int selectedOption = radioGroup.getCheckedRadioButtonId();
                    // Zero or below means no radio button is checked. The dialog is simply
                    // dismissed.
                    if (selectedOption <= 0) {
                        addPresetDialog.dismiss();
                        return;
                    }

                    String presetName = "";
                    int presetNum = 0;
                    switch (selectedOption) {
                        // Preset 1 is the home position. It asks for confirmation first and saves
                        // under the key "preset1" with the name already stored in the PTZ table.
                        // The return skips the generic request below and leaves this dialog open.
                        case R.id.popupPTRadioFirst: {
                            showConfirm(
                                    getString(R.string.pt_set_home_popup_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mediaController.isDisconnected())
                                                return;

                                            PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                                            requestAddPreset(1, ptzInfo.getFirstName(),
                                                    "preset1", true);

                                        }
                                    });
                        }
                        return;

                        case R.id.popupPTRadioThird:
                            presetNum = 3;
                            presetName = contentThird.getText().toString();
                            break;

                        case R.id.popupPTRadioFourth:
                            presetNum = 4;
                            presetName = contentFourth.getText().toString();
                            break;

                        case R.id.popupPTRadioFifth:
                            presetNum = 5;
                            presetName = contentFifth.getText().toString();
                            break;

                        default:
                            break;
                    }

                    // The key is built from the preset number, e.g. presetNum 4 gives "preset4".
                    String presetKey = "preset" + Integer.toString(presetNum);
                    requestAddPreset(presetNum, presetName, presetKey, true);

                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }

            }
        });

        Button cancelButton = (Button) contentView.findViewById(R.id.popupPTCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    addPresetDialog.cancel();
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        });

        // The scroll area is sized once the dialog is shown. In landscape it is half the scaled
        // screen height; otherwise it is 250 converted to pixels. The fields are then filled with
        // the stored preset names. This fires the text watcher, which updates OK only for the
        // checked slot.
        addPresetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                ScrollView ptScroll = (ScrollView) contentView.findViewById(R.id.ptScroll);
                RelativeLayout.LayoutParams relparam = (RelativeLayout.LayoutParams) ptScroll.getLayoutParams();
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    relparam.height = AppUtils.getScreenHeightScaled(MediaLive.this, 0.5F);
                } else {
                    relparam.height = AppUtils.toPixels(MediaLive.this, 250);
                }

                ptScroll.setLayoutParams(relparam);

                PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                if (ptzInfo != null) {
                    contentThird.setText(ptzInfo.getThirdName());
                    contentFourth.setText(ptzInfo.getFourthName());
                    contentFifth.setText(ptzInfo.getFifthName());
                }
            }
        });

        // Hides the soft keyboard when the dialog goes away. It uses the focused view's window
        // token, or a new unattached view if nothing inside the dialog has focus.
        addPresetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLog.debug2(TAG, "[PT-onDismiss]");

                InputMethodManager imm = (InputMethodManager) getSystemService(MediaLive.this.INPUT_METHOD_SERVICE);
                View v = null;
                if (contentView == null) {
                    v = null;
                } else {
                    v = contentView.findFocus();
                }
                if (v == null) {
                    AppLog.debug2(TAG, "[PT-onDismiss] focus not found");
                    v = new View(MediaLive.this);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        });

        addPresetDialog.show();
    }

    /**
     * Camera session and identifiers used by the preset dialogs and version checks.
     */
    DataHolder cameraSession = null;
    String cameraId = null;
    String deviceId = null;

    /**
     * Asks whether to remove preset 3, 4 or 5. The name shown is taken from firstPresetText,
     * modeText or statusText respectively. Any other number leaves the message null.
     */
    public void createProgressDialog(final int presetNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        String resultMessage = null;
        if (presetNum == 3) {
            String name = firstPresetText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        } else if (presetNum == 4) {
            String name = modeText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        } else if (presetNum == 5) {
            String name = statusText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        }

        // The positive button is labelled Cancel and only dismisses. The negative button is
        // labelled Delete and removes the preset.
        builder.setMessage(resultMessage).setPositiveButton(
                getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.Delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePreset(presetNum);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Centering is done after show(), when the dialog's message view exists.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

    /**
     * Switches edit mode to the field of the checked radio button. selectedId only decides whether
     * anything happens: a field that is already focusable is left untouched. For the first radio
     * button, no field becomes editable and OK is enabled at once.
     */
    private void setPtRadioButtonFocus(int selectedId) {
        View v = contentView.findViewById(selectedId);
        View currentFocus = contentView.findFocus();

        if (!v.isFocusable()) {
            AppLog.debug2(TAG, "[PT-setPTRadioButtonFocus] requestFocus()");

            EditText et = null;
            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.popupPTRadioGroup);
            int radioId = radioGroup.getCheckedRadioButtonId();

            switch (radioId) {
                case R.id.popupPTRadioThird:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentThird);
                    break;

                case R.id.popupPTRadioFourth:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentFourth);
                    break;

                case R.id.popupPTRadioFifth:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentFifth);
                    break;

                default:
                    break;
            }

            Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
            if (et != null) {
                // Both focusable flags are needed: the fields were made non-focusable, and
                // requestFocus would not take otherwise.
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                final String content = et.getText().toString();
                if ("".equals(content)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            } else {
                okButton.setEnabled(true);
            }

            if (currentFocus != null && v != currentFocus && currentFocus instanceof EditText) {
                // Only hide the keyboard when no other text field takes the focus
                if (et == null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // The previous field goes back to non-focusable. Its text is reset to the stored
                // name, which discards any unsaved edit in it.
                EditText focusedText = (EditText) currentFocus;
                focusedText.setFocusable(false);
                focusedText.setFocusableInTouchMode(false);
                PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                if (ptzInfo != null) {
                    int focusedId = focusedText.getId();
                    if (focusedId == popupPTContentThirdId) {
                        focusedText.setText(ptzInfo.getThirdName());
                    } else if (focusedId == popupPTContentFourthId) {
                        focusedText.setText(ptzInfo.getFourthName());
                    } else if (focusedId == popupPTContentFifthId) {
                        focusedText.setText(ptzInfo.getFifthName());
                    }
                }
            }
        }
    }

    /**
     * Builds the voice playback popup with one row per voice slot. Any exception while building it
     * is logged and the popup is not set up further.
     */
    private void showVoicePlayPopup2() {
        try {
            controlContainer = (ViewGroup) View.inflate(this, R.layout.popup_voiceplay, null);
            // The popup is focusable. The background drawable lets a touch outside it dismiss it.
            voicePopup = new PopupWindow(controlContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            voicePopup.setBackgroundDrawable(new BitmapDrawable());
            voicePopup.setOutsideTouchable(true);
            voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dismissing stops voice play, restores the pan/tilt panel and deselects the
                    // voice play button if that button is registered.
                    stopVoicePlay(true, true, true);
                    setPtPanelVisible(true);

                    if (mapEnabledButtons != null) {
                        ImageView view = mapEnabledButtons.get(ButtonId.VOICE_PLAY);
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            });

            deviceList = (ListView) controlContainer.findViewById(R.id.popupListView);

            Hashtable<Integer, String> voiceFileMap = liveManager2.getVoiceFileMap();

            final ArrayList<FlaggedText> arrayItems = new ArrayList<FlaggedText>();
            // There are always ten slots, keys 0 to 9. A slot with no stored file shows the
            // no-voice text and is flagged enabled. A slot with a file shows its name and is
            // flagged disabled. The item click handler reads the enabled flag as "nothing
            // recorded".
            for (int i = 0; i < 10; i++) {
                FlaggedText item = new FlaggedText();
                String str = voiceFileMap.get(i);

                if (AppUtils.isEmpty2(str)) {
                    item.setText(getString(R.string.no_voice));
                    item.setEnabled(true);
                } else {
                    item.setText(str);
                    item.setEnabled(false);
                }

                arrayItems.add(item);
            }
            listAdapter = new NumberedListAdapter(this, R.layout.popup_voice_play_item, arrayItems);
            deviceList.setAdapter(listAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                        final int position, long arg3) {
                    // Tapping the slot that is marked current sends a stream command. On either
                    // the event or the error callback, the mark is cleared on the UI thread.
                    if (currentStatus == position) {
                        if (mediaController.isSupportTurn()) {
                            mediaController.sendStreamCommand(new TransmissionCallback() {
                                @Override
                                public void onEvent(TransmissionCallback.TransmissionEvent event) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentStatus = -1;
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError(TransmissionCallback.TransmissionError error) {
                                    AppLog.debug2(TAG, "stopVoicePlay error= " + error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentStatus = -1;
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastHelper.makeTextFromResource(
                                    getApplicationContext(), R.string.Camera_Not_Connected,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Another slot becomes current right away, so the list highlights it
                        // before any command completes.
                        currentStatus = position;
                        listAdapter.notifyDataSetChanged();
                        if (mediaController.isSupportTurn()) {
                            mediaController.sendStreamCommand(null);
                        }
                        final FlaggedText item = arrayItems.get(position);
                        // An empty slot asks whether to record. Declining clears the current mark.
                        // Accepting stops voice play and opens recording setup for that slot.
                        if (item.isEnabled()) {
                            showConfirm(getString(R.string.no_recorded_voice_rec),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            currentStatus = -1;
                                            if (listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            stopVoicePlay(true, false, false);
                                            openVoiceRecordSetup(position, item);
                                        }
                                    });
                        } else {
                            if (mediaController.isSupportTurn()) {
                                // A recorded slot sends its file only if the file exists. Either
                                // callback clears the current mark on the UI thread.
                                File voiceFile = liveManager2.getVoiceFile(position);

                                if (voiceFile.exists()) {
                                    mediaController.sendFileCommand(voiceFile,
                                            new TransmissionCallback() {
                                                @Override
                                                public void onEvent(
                                                        TransmissionCallback.TransmissionEvent event) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            currentStatus = -1;
                                                            listAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(
                                                        TransmissionCallback.TransmissionError error) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            currentStatus = -1;
                                                            listAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            } else {
                                // Without turn support the slot cannot play. The user is told the
                                // camera is not connected and the mark is cleared.
                                ToastHelper.makeTextFromResource(
                                        getApplicationContext(), R.string.Camera_Not_Connected,
                                        Toast.LENGTH_LONG).show();
                                currentStatus = -1;
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Polling timer that wakes every 15 seconds. It returns 202 when finished, interrupted or
     * failed, and 203 when timed out. Because the checks run only after each sleep, either state
     * can take up to 15 seconds to be noticed. No result value is delivered.
     */
    private class IrLedTimer extends TimeoutWorker {

        public IrLedTimer(ResultCallback<String> callback) {
            super(callback);
        }

        @Override
        protected void onPrepare() {
        }

        @Override
        protected int computeResultCode() {
            try {
                while (true) {
                    AppLog.debug2(TAG, "IrLedTimer run ");

                    Thread.sleep(15000);

                    if (isFinished()) {
                        return 202;
                    }

                    if (isTimedOut()) {
                        return 203;
                    }
                }

            } catch (InterruptedException ie) {
                return 202;

            } catch (Exception e) {
                AppLog.logException(TAG, e);
                return 202;
            }
        }

        @Override
        protected String deliverResult(int resultCode) {
            return null;
        }

        @Override
        protected void onCancel2() {
        }

        @Override
        protected void onTimeout() {
        }
    }

    /**
     * Flip modes, each tied to the image view id for its option.
     */
    private enum FlipMode {
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
        private int resId;

        private FlipMode(int resId) {
            this.resId = resId;
        }
    }

}
