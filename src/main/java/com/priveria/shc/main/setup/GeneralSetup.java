/*
 * Camera general-settings screen: it loads the camera's name, mic and speaker levels, night
 * vision, WDR, LDC, date overlay, status LED, video encryption and firmware version, shows them,
 * and sends back the groups that changed. Loading runs loadCameraInfo, then an LED query for
 * supported models, then a batch of GET commands through IpcRequestManager whose listeners fill
 * the shared DataHolder; cmdCallback then calls loadCameraSettings, which copies the cache into
 * the controls and the state* baseline fields. Apply compares the controls with that baseline in
 * hasChanges. applySettings then writes the UI into the cache and chains a name change, an LED
 * change and the queued SET commands, with saveSettings stepping through them and
 * saveLocalSettings making the new values the baseline. Password changes, factory reset and the
 * privacy-mode check for one model reuse the same sender and cache.
 */
package com.priveria.shc.main.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.SecureUserData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.ToggleSetting;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Camera 일반 환경 설정을 관리한다.
 */
public class GeneralSetup extends BaseActivity
{
	private static final String TAG = "GeneralSetup";

	private Activity activity = null;
	private EditText mEt_Name = null;
	private SeekBar mSb_Speaker = null;
	private SeekBar mSb_Mic = null;
	private CheckBox mChk_NightVision = null;
	private CheckBox mChk_DisplayDate = null;
	private CheckBox mChk_SavePassword = null;
	private LinearLayout mLl_ChangePassword = null;
	private CheckBox mChk_StatusLED = null;
	private LinearLayout mLl_ConfirmFirmware = null;
	private TextView mTxtV_FirmwareVersion = null;
	private TextView mTxtV_NewVersion = null;
	private Button mBtn_Apply = null;
	/**
	 * Camera key taken from the intent and sent with every LED request. userListener compares it
	 * with the label the camera reports, and a successful password change replaces it.
	 */
	private String privateKey = "";
	/**
	 * Newest firmware version known for this model, looked up from FirmwareVersionManager when
	 * settings load and again when the firmware row is tapped.
	 */
	private String latestVersion = "";

	private LinearLayout mLl_NightVision = null;
	private LinearLayout mLlWdr = null;
	private CheckBox mchk_WDR = null;

    // family A
    private ViewGroup mLlLdc = null;
    private CheckBox mchkLdc = null;

	private LinearLayout mLl_DisplayDate = null;
	private LinearLayout mLlVideoEncryption = null;
	private CheckBox mChk_VideoEncryption = null;
	private LinearLayout mLlStatusLed = null;
	private ViewGroup mRlVoiceRecord = null;
	private ViewGroup mRlSoftwareCameraReset = null;

	private String mJid = "";
	private String mStrModelNum = "";
	private String mNickName = "";

	/**
	 * Baseline mic and speaker seek-bar positions as last loaded or saved. hasChanges compares the
	 * bars against them, and saveLocalSettings moves them forward after a save.
	 */
	private int currentSpeaker = 0;
	private int currentMicLevel = 0;

	/**
	 * Loaded or last-saved night-vision and save-password states. statePassword starts from
	 * whether a private key is stored for this camera's bare JID.
	 */
	private boolean stateNightVision = false;
	private boolean statePassword = false;

	/**
	 * Set to true at the end of loadCameraSettings. Until then the video-encryption notice is
	 * suppressed, a name change is not sent, and userListener caches the camera's label instead of
	 * continuing a save.
	 */
	private boolean isLoadComplete = false;

	/**
	 * Baselines for WDR, date overlay, video encryption and status LED, each compared against its
	 * checkbox in hasChanges.
	 */
	private boolean stateWdrNetwork = false;
	private boolean stateDisplayDate = false;
	private boolean stateVideoEncryption = false;
	private boolean stateStatusLed = false;

	// set while a password change is in progress, so the next save keeps the stored states
	private boolean skipNextSave = false;

    // family A
    private boolean stateLdc = false;

	private Button mBtn_Cancel = null;
	
	/**
	 * commandSender and settingsCache are created together in initCommandSender once the firmware
	 * list arrives. Handlers that use them, such as reset and password change, rely on loading
	 * having reached that point.
	 */
	private IpcRequestManager commandSender = null;
	private DataHolder settingsCache = null;
	private Dialog versionDialog = null;
	/**
	 * Commands collected by hasChanges for one Apply press. Its first entry is the GET_ALL of
	 * CMD_USER that hasChanges adds before anything else, so a size above 1 means at least one SET
	 * was queued.
	 */
	private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<>();

	private XmppManager xmppControl = null;

	/**
	 * Firmware row handler that shows the current and latest versions in a dialog. When
	 * isVersionNewer(current, latest) is true, only an OK button is offered; otherwise the dialog
	 * offers Later and Direct upgrade.
	 */
	private View.OnClickListener confirmFirmwareListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				latestVersion = FirmwareVersionManager.getInstance().getFirmwareVersion(mStrModelNum);

				AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSetup.this, R.style.MyAlertDialogStyle);
				LayoutInflater inflater = LayoutInflater.from(GeneralSetup.this);
				View mView = inflater.inflate(R.layout.slice_version, null);

				TextView mTxtView_CurrentVersion = (TextView) mView.findViewById(R.id.tv_cur_version);
				TextView mTxtView_LatestVersion = (TextView) mView.findViewById(R.id.tv_latest_version);
				TextView mTxtView_Msg = (TextView) mView.findViewById(R.id.tv_message);

				final String currentVersion = settingsCache.getDeviceIdentity().getFirmwareVersion();

				mTxtView_CurrentVersion.setText(currentVersion);
				mTxtView_LatestVersion.setText(latestVersion);
				builder.setView(mView);

				if (AppUtils.isVersionNewer(currentVersion, latestVersion)) {
					mTxtView_Msg.setText(getResources().getText(R.string.New_firmware_version));
					mTxtView_Msg.setVisibility(View.GONE);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					builder.setPositiveButton(R.string.Later_firmware_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder.setNeutralButton(R.string.Direct_firmware_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Installs a completion callback before starting the upgrade.
									// When it fires, the stored firmware data for this camera is
									// removed and the app returns to MainTab with a not-connected
									// toast.
									setDialogListener(new SimpleCallback() {
										@Override
										public void onDone() {
											try {
												ToastHelper.makeText(getApplicationContext(),
												        getResources().getString(R.string.Camera_Not_Connected),
                                                        Toast.LENGTH_SHORT).show();
												AppPreferences.removeFirmwareData(getApplicationContext(), mJid);
												navigateTo(MainTab.class, null);
											} catch (Exception e) {
												AppLog.logException(TAG, e);
											}
										}
									});
									saveAndConnectCamera(mJid, currentVersion, latestVersion);
									dialog.dismiss();
								}
							});
				}

				versionDialog = builder.create();
				versionDialog.setCanceledOnTouchOutside(false);
				versionDialog.show();
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	};

	/**
	 * Set by hasChanges for changes that are not sent as IPC commands: the name goes through the
	 * presence roster and the LED through an XMPP request. Each flag is cleared as its step
	 * starts, so a re-entered saveSettings moves on to the next step.
	 */
	private boolean ledChanged = false;
	private boolean nameChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			// initActivity must run first so that mJid and mStrModelNum exist for initViews, which
			// picks visible rows by model, and for initNameAndChecks, which reads the roster
			// nickname.
			initActivity();
			initViews();
			initNameAndChecks();
			setupListeners();

			String modelNo = deviceManager.getModelName2(mJid);

			// Only a camera that is a roster entry with a known model gets loaded. Otherwise the
			// dialog listener is set to doneCallback, so its completion leads to
			// showConnectionError.
			if (deviceManager.isRosterEntry(mJid) && !AppUtils.isUnknownModel(modelNo)) {
				loadCameraInfo();
			} else {
				setDialogListener(doneCallback);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void initActivity() {
		try {
			activity = this;
			isLoadComplete = false;

			if (getIntent() != null) {
				privateKey = getIntent().getStringExtra("privateKey");
				mJid = getIntent().getStringExtra("JID");
				mStrModelNum = deviceManager.getModelName2(mJid);
			}

			if (xmppControl == null) {
				xmppControl = XmppManager.getInstance();
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void initViews() {
		try {
			setContentView(R.layout.general_setup);

			mEt_Name = (EditText) findViewById(R.id.et_name);
			mSb_Speaker = (SeekBar) findViewById(R.id.sb_speaker);
			mSb_Mic = (SeekBar) findViewById(R.id.sb_mic);
			mChk_SavePassword = (CheckBox) findViewById(R.id.chk_save_camera_password);
			mTxtV_FirmwareVersion = (TextView) findViewById(R.id.tv_firmware_current_version);
			mLl_ChangePassword = (LinearLayout) findViewById(R.id.ll_change_camera_password);
			mChk_StatusLED = (CheckBox) findViewById(R.id.chk_status_led);
			mLl_ConfirmFirmware = (LinearLayout) findViewById(R.id.ll_confirm_firmware);
			mBtn_Cancel = (Button) findViewById(R.id.btn_cancel);
			mBtn_Apply = (Button) findViewById(R.id.btn_apply);
			mTxtV_NewVersion = (TextView) findViewById(R.id.tv_new_version);

			mLl_NightVision = (LinearLayout) findViewById(R.id.ll_night_vision);
			mChk_NightVision = (CheckBox) findViewById(R.id.chk_night_vision);
			mLlWdr = (LinearLayout) findViewById(R.id.ll_wdr);
			// Model-dependent rows start hidden and are revealed below. The later switch
			// statements can hide them again, so the order of these blocks decides what is finally
			// shown.
			mLlWdr.setVisibility(View.GONE);
			mchk_WDR = (CheckBox) findViewById(R.id.chk_WDR);
			
            // family A
            mLlLdc = (ViewGroup) findViewById(R.id.ll_ldc);
            mLlLdc.setVisibility(View.GONE);
            mchkLdc = (CheckBox) findViewById(R.id.chk_LDC);
            
			mLl_DisplayDate = (LinearLayout) findViewById(R.id.ll_display_date);
			mLl_DisplayDate.setVisibility(View.GONE);
			mChk_DisplayDate = (CheckBox) findViewById(R.id.chk_display_date);

			mLlVideoEncryption = (LinearLayout) findViewById(R.id.ll_video_encryption);
			mLlVideoEncryption.setVisibility(View.GONE);
			mChk_VideoEncryption = (CheckBox) findViewById(R.id.chk_video_encryption);
			
			mChk_VideoEncryption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	if(isChecked && isLoadComplete) {
						showMessageDialog(getResources().getString(R.string.video_encription_notification), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		            }
	            }
	        });
			
			mLlStatusLed = (LinearLayout) findViewById(R.id.ll_status_led);
			mLlStatusLed.setVisibility(View.GONE);

			mRlVoiceRecord = (ViewGroup) findViewById(R.id.voiceRecordLinearLayout);
			mRlVoiceRecord.setVisibility(View.GONE);

			mRlSoftwareCameraReset = (ViewGroup) findViewById(R.id.softwareCameraResetLayout);

			// Supported models show WDR, date overlay, status LED and voice record. Among them,
			// LDC appears only for family A.
			if (AppUtils.isSupportedModel(mStrModelNum)) {
				mLlWdr.setVisibility(View.VISIBLE);
				mLl_DisplayDate.setVisibility(View.VISIBLE);
				mLlStatusLed.setVisibility(View.VISIBLE);
				mRlVoiceRecord.setVisibility(View.VISIBLE);
				
				// family A
				if(AppUtils.isCameraFamilyA(mStrModelNum)) {
					mLlLdc.setVisibility(View.VISIBLE);
				} else {
					mLlLdc.setVisibility(View.GONE);
				}
			} else {
                mLlLdc.setVisibility(View.GONE);
			}
            
			// Runs after the supported-model block, so these models lose rows it just showed:
			// V6110BN hides night vision and WDR, and E6411BN and E6440BN hide WDR.
			switch (AppUtils.getModelType(mStrModelNum)) {
			case MODEL_SNH_V6110BN:
				if (mLl_NightVision != null)
					mLl_NightVision.setVisibility(View.GONE);
				if (mLlWdr != null)
					mLlWdr.setVisibility(View.GONE);

				break;
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_E6440BN:
				if (mLlWdr != null)
					mLlWdr.setVisibility(View.GONE);

				break;
			default:
				break;
			}

			// Software camera reset is visible only for the models listed here; every other model
			// hides it.
			switch (AppUtils.getModelType(mStrModelNum)) {
			case MODEL_SNH_P6410BN:
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_V6430BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_V6410PN:
			case MODEL_SNH_V6110BN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_E6440BN:
				mRlSoftwareCameraReset.setVisibility(View.VISIBLE);
				break;
			default:
				mRlSoftwareCameraReset.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void initNameAndChecks() {
		try {
			mNickName = deviceManager.getRosterInfo(mJid).getNickName();
			mEt_Name.setText(mNickName);
			mEt_Name.setPrivateImeOptions("defaultInputmode=english;");

			// The mic bar runs 0..3 and the speaker bar 0..10. Mic levels are converted to and
			// from the camera's scale by createProgressDialog and by the ×3 in applySettings.
			mSb_Mic.setMax(3);
			mSb_Speaker.setMax(10);

	        mSb_Mic.incrementProgressBy(1);
			mSb_Speaker.incrementProgressBy(1);

			mTxtV_NewVersion.setVisibility(View.INVISIBLE);

			// Save-password starts checked when a private key is already stored for the bare JID.
			// That same value becomes the baseline statePassword.
			boolean isSavePwd = AppPreferences.hasPrivateKeyValue(this, deviceManager.getBareJid(mJid));

			mChk_SavePassword.setChecked(isSavePwd);
			statePassword = isSavePwd;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setupListeners() {
		try {
			mEt_Name.setFilters(AppUtils.LETTER_DIGIT_FILTERS);
			
			mSb_Speaker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// Forces the speaker bar to at least 1, so 0 cannot be selected. A loaded
					// speaker value of 0 is therefore shown as 1.
					if (mSb_Speaker.getProgress() == 0)
						mSb_Speaker.setProgress(1);
					
				}
			});
			
			// Builds the change-password dialog. The dialog and two of its fields are kept in
			// members so that secureUserListener can close it or refocus the current-password
			// field when the camera replies.
			mLl_ChangePassword.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
					LayoutInflater inflater = LayoutInflater.from(activity);
					View view = inflater.inflate(R.layout.slice_camera_password, null);

					mEtCurrentPwd = (EditText) view.findViewById(R.id.et_current_pwd);
					mEtNewPwd1 = (EditText) view.findViewById(R.id.et_new_pwd1);
					final EditText mEtNewPwd2 = (EditText) view.findViewById(R.id.et_new_pwd2);

					mEtCurrentPwd.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);
					mEtNewPwd1.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);
					mEtNewPwd2.setFilters(AppUtils.ALNUM_SYMBOL_8_FILTERS);

					CheckBox showPwdCheckbox = (CheckBox) view.findViewById(R.id.chk_show_pwd);

					Button okButton = (Button) view.findViewById(R.id.btn_ok);
					Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);

					showPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							AppLog.info2(TAG, "onCheckedChanged");
							AppUtils.setPasswordVisible(mEtCurrentPwd, isChecked);
							AppUtils.setPasswordVisible(mEtNewPwd1, isChecked);
							AppUtils.setPasswordVisible(mEtNewPwd2, isChecked);
						}
					});

					builder.setView(view);
					mAlertChangePassword = builder.create();
					mAlertChangePassword.setCanceledOnTouchOutside(false);
					mAlertChangePassword.show();
					WindowManager.LayoutParams params = mAlertChangePassword.getWindow().getAttributes();
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					mAlertChangePassword.getWindow().setAttributes(params);

					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// hasCameraPassword is true when userListener cached a label during
							// loading. In that case the typed current password must match that
							// label before anything is sent.
							boolean hasCameraPassword = false;
								if(settingsCache.getAlarmSetting() != null) hasCameraPassword = true;

							String currentPwd = mEtCurrentPwd.getText().toString().trim();
							String newPwd1 = mEtNewPwd1.getText().toString().trim();
							String newPwd2 = mEtNewPwd2.getText().toString().trim();

							// Checks run in order and stop at the first failure, each showing a
							// toast and focusing its field: empty current, wrong current, empty
							// new, empty confirm, new equal to current, then new and confirm
							// differing.
							if (currentPwd.equals("")) {
								ToastHelper.makeText(GeneralSetup.this,
                                        getString(R.string.Input_Camera_Present_Password),
                                        Toast.LENGTH_SHORT).show();
								mEtCurrentPwd.requestFocus();
							} else if (hasCameraPassword &&
									!currentPwd.equals(settingsCache.getAlarmSetting().getLabel())) {
								ToastHelper.makeText(GeneralSetup.this,
                                        getString(R.string.Camera_Present_Password_not_same),
                                        Toast.LENGTH_SHORT).show();
								mEtCurrentPwd.requestFocus();
							} else if (newPwd1.equals("")) {
								ToastHelper.makeText(GeneralSetup.this,
                                        getString(R.string.Input_Camera_New_Password),
                                        Toast.LENGTH_SHORT).show();
								mEtNewPwd1.requestFocus();
							} else if (newPwd2.equals("")) {
								ToastHelper.makeText(GeneralSetup.this,
                                        getString(R.string.Confirm_Camera_New_Password),
                                        Toast.LENGTH_SHORT).show();
								mEtNewPwd2.requestFocus();
							} else if (currentPwd.equals(newPwd1)) {
                                ToastHelper.makeText(GeneralSetup.this,
										getString(R.string.Password_Duplicated), Toast.LENGTH_SHORT).show();
                                mEtNewPwd1.requestFocus();
							} else {
								// Only a matching new and confirm pair reaches changePassword; a
								// mismatch clears newKey so secureUserListener cannot pick up a
								// stale value.
								if (newPwd1.equals(newPwd2)) {

									changePassword(currentPwd,newPwd1,hasCameraPassword);

								} else {
                                    ToastHelper.makeText(GeneralSetup.this,
                                            getString(R.string.Camera_New_Password_not_same),
                                            Toast.LENGTH_SHORT).show();
									newKey = "";
								}
							}
						}
					});

					cancelButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAlertChangePassword.dismiss();
						}
					});
				}
			});

			// The firmware dialog is reachable only on Lollipop and later. loadCameraSettings uses
			// the same cutoff for the new-version badge.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mLl_ConfirmFirmware.setOnClickListener(confirmFirmwareListener);
			}

			mRlVoiceRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = null;
					navigateTo(GeneralSetupVoice.class, bundle);
				}
			});

			mRlSoftwareCameraReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmCameraReset();
				}
			});

			mBtn_Apply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without network the screen is left for MainTab rather than queueing
					// commands.
					if (!NetworkUtil.isNetworkConnected()) {
						ToastHelper.makeText(getApplicationContext(),
                                getResources().getString(R.string.Network_Disconnected),
                                Toast.LENGTH_SHORT).show();
						navigateTo(MainTab.class, null);
						return;
					}

					// Flags and the command list are reset before hasChanges, so each press starts
					// from an empty change set.
					nameChanged = false;
					ledChanged = false;
					pendingCommands.clear();

					String currentCameraName = mEt_Name.getText().toString().trim();

					AppLog.info2(TAG, "changeName before");

					if (currentCameraName.trim().equals("")) {
						ToastHelper.makeText(getApplicationContext(),
                                getResources().getString(R.string.Enter_Camera_Name),
                                Toast.LENGTH_SHORT).show();
						return;
					}

					if (!hasChanges()){
						ToastHelper.makeText(activity,
                                getString(R.string.Not_changed_item), Toast.LENGTH_SHORT).show();
						return;
					}


					// The V6410PN model first checks privacy mode, which continues to
					// afterPrivacyCheck only when the camera is in NORMAL state or its schedule
					// does not currently turn it off. Other models apply directly.
					if ( AppUtils.isV6410PnModel(mStrModelNum) ) {
						checkPrivacyMode();
					} else {
						afterPrivacyCheck();
					}
				}
			});

			mBtn_Cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Sends ON or OFF for the LED using the camera key. Any error closes the progress dialog and
	 * routes to the connection-error or reconnect dialog. Success records the new LED baseline and
	 * calls saveSettings to run the next step of the save chain.
	 */
	private void sendStatusLed(boolean statusLed) {
		try {
			XmppManager.CommandMode command = statusLed?XmppManager.CommandMode.ON:XmppManager.CommandMode.OFF;
			showProgressDialog();
			xmppControl.requestLed(command, mJid, privateKey, new XmppResponseListener() {
				@Override
				public void onResponse(XmppResponse response) {
					XmppResponse.XmppControlError error = response.getError();
					if (error != XmppResponse.XmppControlError.XmppControlErrorNone) {
						closeProgressDialog();
					}

					switch (error) {
					case XmppControlErrorNone:
                        rememberStatusLed();
						saveSettings();
						break;
					case XmppControlErrorTimeout:
						showConnectionError();
						break;
					case XmppControlErrorPermissionDenied:
						showReconnectDialog();
						break;
					case XmppControlErrorCommandNotFound:
					case XmppControlErrorInvalidCommandMode:
					case XmppControlErrorMoreParameter:
					case XmppControlErrorResourceBusy:
					case XmppControlErrorResourceNotFound:
					case XmppControlErrorSyntax:
					case XmppControlErrorUnexpected:
						showConnectionError();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Steps through a save one item at a time and is re-entered from each step's completion. It
	 * runs a pending name change first (resumed by the presence callback in changeName), then a
	 * pending LED change (resumed by sendStatusLed), then the saved-key preference. Finally it
	 * either releases queued commands via next() or calls saveLocalSettings. Example: with
	 * nameChanged and ledChanged both set, the first call runs changeName, the call after the
	 * rename runs sendStatusLed, and the call after the LED reply reaches the preference step.
	 */
	private void saveSettings() {
		// The timeout is restarted for the rename wait, and stopped before handing off to
		// sendStatusLed or the command sender, which run their own waits.
		restartTimeOut();

		if (nameChanged) {
			nameChanged = false;
			String camName = mEt_Name.getText().toString().trim();
			changeName(camName);
			return;
		}

		if (ledChanged) {
			ledChanged = false;
			stopTimeOut(false);
			sendStatusLed(mChk_StatusLED.isChecked());
			return;
		}
		
		String deviceKey = deviceManager.getBareJid(mJid);
		// The stored key follows the checkbox on every pass: the current privateKey when it is
		// checked, an empty string when it is not.
		if (mChk_SavePassword.isChecked()) {
			AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, privateKey);
		} else {
			AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, "");
		}

		boolean sentRequestToSave = commandSender != null?commandSender.hasPendingCommands():false;
		if (sentRequestToSave) {
			stopTimeOut(false);
			setDialogListener(doneCallback);
			commandSender.next();
		} else {
			saveLocalSettings();
		}
	}

	/**
	 * Copies the controls into the cached settings objects, then starts whichever remote step
	 * comes first: the name change, else the LED change, else the SET commands. For the name and
	 * LED cases the commands are only loaded into the sender with initRequest2, and saveSettings
	 * later releases them with next().
	 */
	private void applySettings() {
		try {
			if (AppUtils.isSupportedModel(mStrModelNum)) {
				MediaConfigurationData mediaConf = settingsCache.getMediaConfig();
				// The mic bar level is scaled by 3 to the camera scale: level 2 becomes 6, which
				// createProgressDialog maps back to 2. Level 0 disables the mic and leaves the
				// stored mic value unchanged.
				int progressMic = (mSb_Mic.getProgress() * 3);
				mediaConf.setMicEnable((progressMic != 0));
				if (progressMic != 0) mediaConf.setMediaMic(progressMic);
				mediaConf.setMediaSpeaker(mSb_Speaker.getProgress());
				AppLog.debug2(TAG, "==========update============");
				AppLog.debug2(TAG,"(mSb_mic.getProgress() * MIC_VALUE_RATE) = " + progressMic);
				AppLog.debug2(TAG, "mSb_speaker.getProgress() = " + mSb_Speaker.getProgress());


				CameraSettingsData imageSettings = settingsCache.getCameraSettings();
				if (imageSettings != null) {
					// Night vision is written as IR mode 2 when checked and 0 when not. Loading
					// treats any nonzero IR mode as on.
					imageSettings.setNewIrMode(mChk_NightVision.isChecked() ? 2 : 0);
					imageSettings.setWdrMode(mchk_WDR.isChecked());
					imageSettings.setDateOn(mChk_DisplayDate.isChecked());
					
                    if (AppUtils.isCameraFamilyA(mStrModelNum)) {
						AppLog.debug2(TAG, "[setIpcRequestUpdate] LDC request, mLdcCheckbox.isChecked() = " + mchkLdc.isChecked());
                        imageSettings.setLdcMode(mchkLdc.isChecked());
                    }
				}
				
				NetworkConfigurationData networkSettings = settingsCache.getNetworkConfig();
				// Video encryption is written only when its row is visible, which
				// loadCameraSettings allows only when a secured port exists. Both the VLAN and NTP
				// enable flags follow the single checkbox.
				if (networkSettings != null && mLlVideoEncryption.getVisibility() == View.VISIBLE) {
					networkSettings.setVlanEnabled(mStrModelNum, mChk_VideoEncryption.isChecked());
					networkSettings.setNtpEnabled(mStrModelNum, mChk_VideoEncryption.isChecked());
				}
			} else {
				// Other models keep night vision in the login-info object, and mic and speaker as
				// the left and right volume, copied from the bars without scaling.
				settingsCache.getLoginInfo().setEnabled(mChk_NightVision.isChecked());
				VolumeData volumeSettings = settingsCache.getVolumeInfo();
				volumeSettings.setVolumeLeft(mSb_Mic.getProgress());
				volumeSettings.setVolumeRight(mSb_Speaker.getProgress());
				AppLog.debug2(TAG, "==============Update==============");
				AppLog.debug2(TAG, "mSb_mic.getProgress() = " + mSb_Mic.getProgress());
				AppLog.debug2(TAG, "mSb_speaker.getProgress() = " + mSb_Speaker.getProgress());
			}

			// A save-password toggle is stored locally at once. If it is the only change (the list
			// holds just the initial CMD_USER GET, and there is no name or LED change), the save
			// finishes here without contacting the camera.
			if (statePassword != mChk_SavePassword.isChecked()) {
				String deviceKey = deviceManager.getBareJid(mJid);
				if (mChk_SavePassword.isChecked()) {
					AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, privateKey);
				} else {
					AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, "");
				}
				
				if (pendingCommands.size() <= 1 && !nameChanged && !ledChanged) {
					saveLocalSettings();
					return;
				}
			}

			if (nameChanged) {
				// A name change is sent only after loading completed. Otherwise the branch falls
				// through and any queued commands below are started directly.
				if (isLoadComplete == true) {
					nameChanged = false;
					String camName = mEt_Name.getText().toString().trim();
					setDialogListener(doneCallback);
					commandSender.initRequest2(pendingCommands, settingsCache);
					changeName(camName);
					return;
				}
			} else if (ledChanged) {
				ledChanged = false;
				setDialogListener(doneCallback);
				commandSender.initRequest2(pendingCommands, settingsCache);
				sendStatusLed(mChk_StatusLED.isChecked());
				return;
			}

			// With neither a name nor an LED change, the queued commands start immediately;
			// cmdCallback and the registered listeners take over from there.
			if (!pendingCommands.isEmpty()) {
				setDialogListener(doneCallback);
				commandSender.requestStart2(pendingCommands, settingsCache);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Fills pendingCommands and sets nameChanged and ledChanged by comparing the controls with the
	 * baselines, and returns true when anything differs. After the initial GET_ALL, each changed
	 * group adds one SET: mic and speaker share a media command, and the image options share one
	 * image command, so each else-if chain adds at most one. Example: a new name plus toggled
	 * night vision on a supported model gives [GET_ALL USER, SET IMAGE] with nameChanged true.
	 */
	public boolean hasChanges()
	{
		try {
            ConnectionConfig request = new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_USER);
            pendingCommands.add(request);

			if (AppUtils.isSupportedModel(mStrModelNum)) {
				if (!mNickName.equals(mEt_Name.getText().toString().trim())) {
					nameChanged = true;
				}

				if (currentMicLevel != mSb_Mic.getProgress()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_MEDIA_CONFIGURATION);
					pendingCommands.add(request);
				} else if (currentSpeaker != mSb_Speaker.getProgress()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_MEDIA_CONFIGURATION);
                    pendingCommands.add(request);
                }
				
				if (stateNightVision != mChk_NightVision.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_IMAGE_CONFIGURATION);
					pendingCommands.add(request);
				} else if(stateWdrNetwork != mchk_WDR.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_IMAGE_CONFIGURATION);
                    pendingCommands.add(request);
                } else if (AppUtils.isCameraFamilyA(mStrModelNum) && stateLdc != mchkLdc.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_IMAGE_CONFIGURATION);
                    pendingCommands.add(request);
                } else if (stateDisplayDate != mChk_DisplayDate.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_IMAGE_CONFIGURATION);
                    pendingCommands.add(request);
                }
				
                
                if (stateStatusLed != mChk_StatusLED.isChecked()) {
                    ledChanged = true;
                }

				if (stateVideoEncryption != mChk_VideoEncryption.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                    pendingCommands.add(request);
				}
				
				// A save-password toggle returns true directly. All command checks above have
				// already run by this point, so pendingCommands is complete.
				if (statePassword != mChk_SavePassword.isChecked()) {
					return true;
				}
			} else {
				if (!mNickName.equals(mEt_Name.getText().toString().trim())) {
					nameChanged = true;
				}
				
				if (currentMicLevel != mSb_Mic.getProgress() || currentSpeaker != mSb_Speaker.getProgress()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_MEDIA_CONFIGURATION);
					pendingCommands.add(request);
				}
				
				// Other models carry night vision in the CMOS command instead of the image
				// command.
				if (stateNightVision != mChk_NightVision.isChecked()) {
                    request = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_CMOS_CONFIGURATION);
                    pendingCommands.add(request);
				}

				if (statePassword != mChk_SavePassword.isChecked()) {
					return true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

        // Because the list always holds the initial GET entry, only a size above 1 counts as a
        // queued change. An exception part way through still returns what was found up to that
        // point.
        return nameChanged || ledChanged || (pendingCommands != null && pendingCommands.size() > 1);
	}

	/**
	 * Loading starts only after the firmware version list arrives, because its callback creates
	 * the command sender and cache that every later request needs. The V6430BN model also fetches
	 * its housing type. Supported models then query the LED before the settings batch, while
	 * others go straight to the batch.
	 */
	private void loadCameraInfo() {
		showProgressDialog();

		FirmwareVersionManager.getInstance().requestFirmwareVersionList(this, true, false, new FirmwareVersionManager.FirmwareVersionCallback() {
            @Override
            public void onComplete() {
                initCommandSender();
                if(AppUtils.getModelType(mStrModelNum)==AppConfig.CameraModel.MODEL_SNH_V6430BN)
                    loadHousingType();
                if (AppUtils.isSupportedModel(deviceManager.getModelName2(mJid))) {
                    requestLedState();
                } else
                    requestCameraData(false);
            }
        });
	}
	
	/**
	 * Reads the LED state over XMPP. A status matching the ON or OFF label sets both the checkbox
	 * and the baseline, and any other value leaves them unchanged. Only the error-free path
	 * continues to requestCameraData(true).
	 */
	private void requestLedState() {

		try {
			xmppControl.requestLed(XmppManager.CommandMode.GET, mJid, privateKey, new XmppResponseListener() {
				@Override
				public void onResponse(XmppResponse response) {
					XmppResponse.XmppControlError error = response.getError();
					if (error != XmppResponse.XmppControlError.XmppControlErrorNone) {
						getHostActivity();
					}
					AppLog.debug2(TAG, "[requestGetLedOnOff] response = " + error);
					switch (error) {
					case XmppControlErrorNone:
                        String ledState = response.getParams().getValue("status");

						if (!AppUtils.isEmpty2(ledState)) {
							if (ledState.equals(XmppManager.CommandMode.ON.getLabel())) {
								setStatusLedChecked(true);
							} else if (ledState.equals(XmppManager.CommandMode.OFF.getLabel())) {
								setStatusLedChecked(false);
							}
						}

						requestCameraData(true);
						break;
						
					case XmppControlErrorTimeout:
						showConnectionError();
						break;
					case XmppControlErrorPermissionDenied:
						showReconnectDialog();
						break;
					case XmppControlErrorCommandNotFound:
					case XmppControlErrorInvalidCommandMode:
					case XmppControlErrorMoreParameter:
					case XmppControlErrorResourceBusy:
					case XmppControlErrorResourceNotFound:
					case XmppControlErrorSyntax:
					case XmppControlErrorUnexpected:
						showConnectionError();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Builds the GET batch that fills the cache. Supported models ask for user, image, record,
	 * media, system and 6xxx network configuration; others ask for user, CMOS, media and system.
	 * IpcRequestManager reports back through cmdCallback and the listeners registered in
	 * initCommandSender.
	 */
	private void requestCameraData(boolean requestCameraName) {
        ArrayList<ConnectionConfig> commands = new ArrayList<>();
		if (requestCameraName) {
			final ConnectionConfig request401 = new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_USER);
            final ConnectionConfig request209 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_IMAGE_CONFIGURATION);
            final ConnectionConfig request321 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_RECORD_CONFIGURATION);
            final ConnectionConfig request420 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_MEDIA_CONFIGURATION);
            final ConnectionConfig request402 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION);
            final ConnectionConfig request6xxx = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
            commands.add(request401);
            commands.add(request209);
            commands.add(request321);
            commands.add(request420);
            commands.add(request402);
            commands.add(request6xxx);
		} else {
            final ConnectionConfig request401 = new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_USER);
            final ConnectionConfig request203 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_CMOS_CONFIGURATION);
            final ConnectionConfig request420 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_MEDIA_CONFIGURATION);
            final ConnectionConfig request402 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION);
            commands.add(request401);
            commands.add(request203);
            commands.add(request420);
            commands.add(request402);
		}

		setDialogListener(doneCallback);
		commandSender.requestStart2(commands, settingsCache);
	}

    @Override
    public void disconnect() {
        super.disconnect();

        runOnUiThread(new Runnable() {
            public void run() {
                stopTimeOut(false);
            }
        });
    }

    /**
     * When the top activity is not excluded and no root activity remains, the app restarts at
     * RootActivity. Otherwise it resumes work in this order: pending IpcManager traffic, then a
     * paused command sender, then an unfinished load. It returns true only when none of these
     * applies.
     */
    @Override
    public boolean isAuthenticated() {
        super.isAuthenticated();

        ActivityStack activityStack = ActivityStack.getInstance();
        if (!activityStack.isTopInExcludedList() && !activityStack.hasRootActivity2()) {
            getHostActivity();

            AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
            Bundle data = new Bundle();
            data.putInt("wizardType", 10000);
            data.putInt("flag", 104);
            navigateTo(RootActivity.class, data);
        } else {
            IpcManager ipcManager = IpcManager.getInstance();
            if (ipcManager.hasPending()) {
                ipcManager.restart();
            } else {
                boolean requestResponse = ((commandSender != null) && commandSender.hasPendingCommands());
                if (requestResponse) {
                    setDialogListener(doneCallback);
                    commandSender.resume();
                } else if (!isLoadComplete) {
                    loadCameraInfo();
                } else
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns true after navigating away, either because no root activity remains or because the
     * camera has left the roster or has an unknown model. An empty model name is re-read first, so
     * a late roster update can still resolve it. Otherwise it returns false.
     */
    @Override
    public boolean isConnected() {
        AppLog.debug2(TAG, "[onRosterUpdated]");

        ActivityStack activityStack = ActivityStack.getInstance();
        if (!activityStack.isTopInExcludedList() && !activityStack.hasRootActivity2()) {
            getHostActivity();

            AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
            Bundle data = new Bundle();
            data.putInt("wizardType", 10000);
            data.putInt("flag", 104);
            navigateTo(RootActivity.class, data);
            return true;
        }

        if (AppUtils.isEmpty2(mStrModelNum)) {
            mStrModelNum = deviceManager.getModelName2(mJid);
        }

        if (!deviceManager.isRosterEntry(mJid) || AppUtils.isUnknownModel(mStrModelNum) ) {
            AppLog.debug2(TAG, "[onRosterUpdated] isExistJid = " + deviceManager.isRosterEntry(mJid));
            AppLog.debug2(TAG, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(mStrModelNum));
            getHostActivity();
            ToastHelper.makeText(this,getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();

            Bundle bundle = new Bundle();
            bundle.putInt("wizardType", 10000);
            bundle.putInt("flag", 104);
            navigateTo(RootActivity.class, bundle);

            return true;
        }

        if (commandSender == null || !commandSender.hasPendingCommands())
            getHostActivity();

        return false;
    }

	/**
	 * Time out 시 네트워크 에러를 처리한다.
	 */
	private SimpleCallback doneCallback = new SimpleCallback() {

		@Override
		public void onDone() {
			showConnectionError();
		}
	};

	/**
	 * Common failure exit. It clears skipNextSave so a later save is not swallowed, closes the
	 * progress dialog, shows a not-connected toast and returns to MainTab.
	 */
	private void showConnectionError() {
		try {
			skipNextSave = false;
			closeProgressDialog();
			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
			navigateTo(MainTab.class, null);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Does nothing without a JID. Otherwise it creates the cache and the sender once, wiring each
	 * typed listener into an XmppListenerHub under the setter whose interface that listener
	 * implements, so each kind of reply lands in its DataHolder slot.
	 */
	private void initCommandSender() {

		if (AppUtils.isEmpty2(mJid)) return;

		if (settingsCache == null)
			settingsCache = new DataHolder();

		if (commandSender == null) {
			XmppListenerHub commandCallback = new XmppListenerHub();
			commandCallback.setLogListener(imageListener);
			commandCallback.setPlayListener(mediaListener);
			commandCallback.setCameraListener(systemListener);
			commandCallback.setPresetListener(networkListener);
			commandCallback.setSearchListener(timeListener);
			commandCallback.setAlarmListener(recordListener);
			commandCallback.setRequestListener(userListener);
			commandCallback.setLoginListener(secureUserListener);
			commandCallback.setConnectListener(firmwareListener);
			commandCallback.setIdleListener(firmwareListener2);
			commandCallback.setChannelListener(cameraResetListener);
			commandCallback.setConfigListener(networkListener6xxx);

			commandSender = new IpcRequestManager(cmdCallback, commandCallback, this, mJid);
		}
	}

	@Override
	public void onBackPressed() {
		Bundle data = new Bundle();
		data.putString("JID", mJid);
		data.putString("privateKey", privateKey);
		navigateTo(CameraSetup.class, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A firmware dialog still showing is closed when the screen resumes, and the field is
		// cleared so the next tap builds a fresh one.
		if (versionDialog != null && versionDialog.isShowing()) {
			versionDialog.dismiss();
			versionDialog = null;
		}
		
		dismissDefaultDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * New password from the change dialog, kept for secureUserListener. That listener puts it in
	 * the outgoing payload and adopts it as privateKey when onLogin reports isResult false.
	 */
	private String newKey;
	/**
	 * Takes one of two paths. With a cached label, the label is overwritten and sent with a single
	 * SET of CMD_USER, and privateKey switches at once. Without one, an AUTH, a GET_ALL and a SET
	 * of the secure user run in sequence, authenticated with an MD5 hash built from the lowercase
	 * username and the current password. skipNextSave keeps the setting baselines untouched when
	 * the resulting save completes.
	 */
	private void changePassword(String currentPassword,String newPassword,
								boolean hasCameraPassword) {
		AppLog.debug2(TAG, "[requestCmdUser]");

		setDialogListener(doneCallback);

		skipNextSave = true;
		newKey = newPassword;

		if (hasCameraPassword) {
			try {
				mAlertChangePassword.dismiss();
				LabelData mAlarmData = settingsCache.getAlarmSetting();
				mAlarmData.setLabel(newPassword);
				skipNextSave = true;
				privateKey = newPassword;

				String deviceKey = deviceManager.getBareJid(mJid);
				ArrayList<ConnectionConfig> requestList = new ArrayList<>();
                requestList.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_USER));

				settingsCache.setAlarmSetting(mAlarmData);

				commandSender.requestStart2(requestList, settingsCache);

				// The stored key is updated only if the user had chosen to save one, so the
				// save-password choice is kept.
				if (AppPreferences.hasPrivateKeyValue(getApplicationContext(), deviceKey)) {
					AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, privateKey);
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		} else {
            ArrayList<ConnectionConfig> requestList = new ArrayList<>();
            requestList.add(new ConnectionConfig(Packet.Action.ACTION_AUTH, Packet.Command.CGI_CMD_SECURE_USER));
            requestList.add(new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CGI_CMD_SECURE_USER));
            requestList.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CGI_CMD_SECURE_USER));

            SecureUserData secureUserData = new SecureUserData(new byte[122]);
            secureUserData.setUserName("admin");
            secureUserData.setMd5Hash(deviceManager.getUsername(mJid).toLowerCase(), currentPassword);

			settingsCache.setChannelInfo(secureUserData);
			commandSender.requestStart2(requestList, settingsCache);
		}
	}

	private EditText mEtCurrentPwd;
	private EditText mEtNewPwd1;
	private AlertDialog mAlertChangePassword;

	/**
	 * Renames through the presence roster instead of an IPC command. Completion is detected by a
	 * presence status whose name equals the new name with isAvailable false, which re-enters
	 * saveSettings. Without network it returns before registering anything.
	 */
	private void changeName(final String strCamName) {
		AppLog.info2(TAG, "changeName");

		try {
			if (NetworkUtil.isNetworkConnected() == false) {
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected),
                        Toast.LENGTH_SHORT).show();
				return;
			}

			deviceManager.setPresenceListener(new PresenceManager.RosterListener() {
				@Override
				public void onPresenceFirstReceived(String id) {

				}

				@Override
				public void OnPresenceStatus(String id, String url, String name, String status,
				                             boolean isAvailable, int photoNumber, boolean isUpdate) {
					// An empty name, a different name, or an available status is ignored, so only
					// the matching update continues the save.
					if (!AppUtils.isEmpty2(name) && name.equals(strCamName) && !isAvailable) {
						saveSettings();
					}
				}

				@Override
				public void OnAddBuddyState(String id, String url) {

				}

				@Override
				public void OnRecvSubscriptionRequest(String url) {

				}

				@Override
				public void OnRemoveBuddyState(String id, String url) {

				}
			});
			
			deviceManager.changeNickName(mJid, AppUtils.toSafeString(strCamName));
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Copies the cache into the controls and records the same values as baselines, so hasChanges
	 * starts with no differences. It must run after the GET batch has filled the cache.
	 * isLoadComplete is set last, after the setChecked calls, so listeners ignore the loading
	 * itself.
	 */
	private void loadCameraSettings() {

		try {
			getHostActivity();
			
			if (AppUtils.isSupportedModel(mStrModelNum)) {
				MediaConfigurationData mediaConf = settingsCache.getMediaConfig();

				int mic = mediaConf.getMicEnable();
				int mediaMic = mediaConf.getMediaMic();
				int mediaSpeaker = mediaConf.getMediaSpeaker();

				AppLog.info2(TAG, "==============request6410============");
				AppLog.info2(TAG, "micEnable ==> " + mic);
				AppLog.info2(TAG, "micSize ==> " + mediaMic);
				AppLog.info2(TAG, "speakerSize ==> " + mediaSpeaker);


				// The mic bar shows 0 when the camera's mic is disabled. Otherwise the camera
				// level is bucketed, for example 7 becomes 2.
				int progressMediaMic = (mic != 0) ? createProgressDialog(mediaMic) : 0;
				AppLog.debug2(TAG, "micSize ==> " + progressMediaMic);

				currentMicLevel = progressMediaMic;
				currentSpeaker = mediaSpeaker;

				mSb_Mic.setProgress(currentMicLevel);
				mSb_Speaker.setProgress(currentSpeaker);

				CameraSettingsData imageSettings = settingsCache.getCameraSettings();
				boolean irMode = imageSettings.getNewIrMode2() != 0;
				stateNightVision = irMode;
				mChk_NightVision.setChecked(irMode);

				boolean wdrEnable = imageSettings.isWdrMode2();
				mchk_WDR.setChecked(wdrEnable);
				stateWdrNetwork = wdrEnable;
				
                if (AppUtils.isCameraFamilyA(mStrModelNum)) {
                	boolean ldc = imageSettings.isLdcMode();
					mchkLdc.setChecked(ldc);
                	stateLdc = ldc;
                }

				boolean displayDate = imageSettings.isDateOn2();
				mChk_DisplayDate.setChecked(displayDate);
				stateDisplayDate = displayDate;

				NetworkConfigurationData networkConfigData = settingsCache.getNetworkConfig();
				if (networkConfigData != null) {
					int rstpPort = networkConfigData.getVlanId(mStrModelNum);
					int vnpPort = networkConfigData.getNtpPort(mStrModelNum);

					// The encryption row appears only when getVlanId or getNtpPort is positive.
					// The box is checked only when both isVlanEnabled and isNtpEnabled are true.
					boolean isSecurePortExist = (rstpPort > 0) || (vnpPort > 0);
					boolean isVnpSecuredEnable = networkConfigData.isNtpEnabled(mStrModelNum);
					boolean isRtspSecuredEnable = networkConfigData.isVlanEnabled(mStrModelNum);
					AppLog.debug2(TAG, "[NETWORK_SECURE] isVnpSecuredEnable: " + isVnpSecuredEnable);
					AppLog.debug2(TAG, "[NETWORK_SECURE] vnpSecuredPort: " + vnpPort);
					AppLog.debug2(TAG, "[NETWORK_SECURE] isRtspSecuredEnable: " + isRtspSecuredEnable);
					AppLog.debug2(TAG, "[NETWORK_SECURE] rtspSecuredPort: " + rstpPort);

					if (isSecurePortExist) {
						mLlVideoEncryption.setVisibility(View.VISIBLE);
						stateVideoEncryption = (isRtspSecuredEnable && isVnpSecuredEnable);
						mChk_VideoEncryption.setChecked(stateVideoEncryption);
					}
				}
			} else {
				VolumeData volumeSettings = settingsCache.getVolumeInfo();
				int mediaMic = volumeSettings.getVolumeLeft();
				int mediaSpeaker = volumeSettings.getVolumeRight();

				AppLog.info2(TAG, "==============request============");
				AppLog.info2(TAG, "mediaMic = " + mediaMic);
				AppLog.info2(TAG, "mediaSpeaker = " + mediaSpeaker);

				currentMicLevel = mediaMic;
				currentSpeaker = mediaSpeaker;
			
				mSb_Mic.setProgress(currentMicLevel);
				mSb_Speaker.setProgress(currentSpeaker);
				
				boolean night = settingsCache.getLoginInfo().isEnabled();
				mChk_NightVision.setChecked(night);
				stateNightVision = night;
			}


			String currentVersion = settingsCache.getDeviceIdentity().getFirmwareVersion();
            mTxtV_FirmwareVersion.setText("v." + currentVersion);
			latestVersion = FirmwareVersionManager.getInstance().getFirmwareVersion(mStrModelNum);

			// The new-version badge stays hidden when isVersionNewer(current, latest) is true and
			// on versions before Lollipop; otherwise it is shown.
			if (AppUtils.isVersionNewer(currentVersion, latestVersion)) {
				mTxtV_NewVersion.setVisibility(View.INVISIBLE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mTxtV_NewVersion.setVisibility(View.VISIBLE);
			} else {
				mTxtV_NewVersion.setVisibility(View.INVISIBLE);
			}

			isLoadComplete = true;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Final step of a save. Unless a password change set skipNextSave, the current controls become
	 * the new baselines. The encryption baseline is re-read from the cached network config rather
	 * than taken from the checkbox. skipNextSave is one-shot and is cleared here.
	 */
	private void saveLocalSettings() {

		getHostActivity();

		try {
			if (skipNextSave) {
				skipNextSave = false;
			} else {
				mNickName = mEt_Name.getText().toString().trim();

				currentMicLevel = mSb_Mic.getProgress();
				currentSpeaker = mSb_Speaker.getProgress();
				stateNightVision = mChk_NightVision.isChecked();
				statePassword = mChk_SavePassword.isChecked();

				if (AppUtils.isSupportedModel(mStrModelNum)) {
					stateWdrNetwork = mchk_WDR.isChecked();
					stateDisplayDate = mChk_DisplayDate.isChecked();
                    if (AppUtils.isCameraFamilyA(mStrModelNum))
                    	stateLdc = mchkLdc.isChecked();
				}
				
				if (mLlVideoEncryption.getVisibility() == View.VISIBLE) {
					NetworkConfigurationData networkConfigData = settingsCache.getNetworkConfig();

					if (networkConfigData != null) {
						boolean isRtspSecuredEnable = networkConfigData.isVlanEnabled(mStrModelNum);
						boolean isVnpSecuredEnable = networkConfigData.isNtpEnabled(mStrModelNum);
						
						stateVideoEncryption = (isRtspSecuredEnable && isVnpSecuredEnable);
						mChk_VideoEncryption.setChecked(stateVideoEncryption);
					}
				}
			}

			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved),
                    Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Records the checkbox as the LED baseline once the camera has accepted the change in
	 * sendStatusLed.
	 */
	public void rememberStatusLed() {
		try {
			stateStatusLed = mChk_StatusLED.isChecked();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Sets the checkbox and the baseline together, so a loaded LED value does not count as a
	 * change in hasChanges.
	 */
	public void setStatusLedChecked(boolean state) {
		try {
			mChk_StatusLED.setChecked(state);
			stateStatusLed = state;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	/**
	 * On confirmation, sets the flag on the cached event info (creating it if absent) and sends a
	 * SET of CMD_FACTORY_DEFAULT. cameraResetListener then leaves for MainTab on the SET reply.
	 */
	private void confirmCameraReset() {
		showCustomConfirmDialog(null, getString(R.string.camera_reset_info_message),
        getString(R.string.no), getString(R.string.yes), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				ToggleSetting setting = settingsCache.getEventInfo();
				if (setting == null) {
					setting = new ToggleSetting();
					settingsCache.setEventInfo(setting);
				}

				setting.setFlag(true);

                ArrayList<ConnectionConfig> commands = new ArrayList<>();
                commands.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_FACTORY_DEFAULT));
				commandSender.requestStart2(commands, settingsCache);
				setDialogListener(doneCallback);
			}
		});
	}

	/**
	 * Action 1, logged as get, stores the image settings read from the camera for
	 * loadCameraSettings. Action 0, logged as set, only logs.
	 */
	private final XmppListenerHub.LogListener imageListener = new XmppListenerHub.LogListener() {
		@Override
		public void onEvent(int action, CameraSettingsData data) {

			switch (action) {
			case 0:

				try {
					AppLog.debug2(TAG, "[onReceiveCmdImage] set");

				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}

				break;
			case 1:

				try {
					AppLog.debug2(TAG, "[onReceiveCmdImage] get");
					settingsCache.setCameraSettings(data);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}

				break;
			}
		}
	};
	/**
	 * Stores the DualFlagData from an action-1 reply; other actions are ignored.
	 */
	private final XmppListenerHub.PlayListener mediaListener = new XmppListenerHub.PlayListener() {
        @Override
        public void onEvent(int action, DualFlagData data) {

            switch (action) {
				case 1:
					try {
						settingsCache.setDualFlag(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
            }

        }
    };
	/**
	 * Stores the VolumeData from an action-1 reply. Other models read it for the mic and speaker
	 * bars.
	 */
	private final XmppListenerHub.CameraListener systemListener = new XmppListenerHub.CameraListener() {
        @Override
        public void onEvent(int action, VolumeData data) {

            switch (action) {
				case 1:
					try {
						settingsCache.setVolumeInfo(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;

            }
        }
    };
	/**
	 * Stores the media configuration from an action-1 reply. Supported models read it for the mic
	 * and speaker, and applySettings writes back into it.
	 */
	private final XmppListenerHub.PresetListener networkListener = new XmppListenerHub.PresetListener() {
        @Override
        public void onEvent(int action, MediaConfigurationData data) {

            switch (action) {
				case 1:
					try {
						settingsCache.setMediaConfig(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
            }
        }
    };
	/**
	 * Stores the device identity, whose firmware version feeds the version text and the firmware
	 * dialog.
	 */
	private final XmppListenerHub.SearchListener timeListener = new XmppListenerHub.SearchListener() {
        @Override
        public void onEvent(int action, DeviceIdentityData data) {
            switch (action) {
				case 1:
					settingsCache.setDeviceIdentity(data);
					break;
            }
        }
    };
	/**
	 * Stores the ValueSettings reply as login info, which other models read for night vision.
	 */
	private final XmppListenerHub.AlarmListener recordListener = new XmppListenerHub.AlarmListener() {
        @Override
        public void onEvent(int action, ValueSettings data) {

            switch (action) {
				case 1:

					try {
						settingsCache.setLoginInfo(data);

					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}

					break;
            }
        }
    };
	/**
	 * Fills the secure-user payload before it is sent: user admin, newKey as the new key, and a
	 * password built from the lowercase username and the current privateKey.
	 */
	private final XmppListenerHub.LoginListener secureUserListener = new XmppListenerHub.LoginListener() {

		@Override
		public void onInfo(String jid, UserPasswordData result) {
			String username = PresenceManager.getInstance().getUsername(mJid).toLowerCase();
			result.setUserName("admin");
			result.setCurrentKey(newKey);
			result.setPassword(username, privateKey);
			settingsCache.setDeviceInfo(result);
		}

		@Override
        public void onLogin(String jid, int action, boolean isResult) {
			AppLog.debug2(TAG, "[onReceiveCmdSetSecureUser] jid = " + jid + "  errorCode = " + action + "  isAuth = " + isResult);

			if (isResult) {
				switch (action) {
					case 1:
						mAlertChangePassword.dismiss();
						break;
					case 101:
						getHostActivity();
						if(commandSender != null) commandSender.stop2();
                        ToastHelper.makeText(GeneralSetup.this,
                                getString(R.string.Camera_Present_Password_not_same), Toast.LENGTH_SHORT).show();
						if (mEtCurrentPwd != null) mEtCurrentPwd.requestFocus();
						break;
					default:
						if(commandSender != null) commandSender.stop2();
						break;
				}
			} else {
				privateKey = newKey;
				String deviceKey = deviceManager.getBareJid(mJid);
				if(AppPreferences.hasPrivateKeyValue(getApplicationContext(), deviceKey)) {
					AppPreferences.savePrivateKeyValue(getApplicationContext(), deviceKey, privateKey);
				}
			}
        }
    };
	/**
	 * Handles the CMD_USER reply, and ignores a not-supported error. A label that differs from
	 * privateKey means the stored key is out of date, so the sender stops and a reconnect dialog
	 * appears. During loading the label is cached for the password dialog; after loading, the
	 * reply stops the sender and continues the save through saveSettings.
	 */
	private final XmppListenerHub.RequestListener userListener = new XmppListenerHub.RequestListener() {
        @Override
        public void onEvent(int action, String cmd, LabelData data) {

            switch (action) {
				case 1:

					if(data != null) {
						try {
							if (data.getErrorCode() ==
									Packet.ErrorCode.IPC_ERROR_CODE_SERVICE_NOT_SUPPORTED) {
								return;
							}
                        final String privateKey = data.getLabel();

						// 저장된 private key 와 카메라의 key 가 다른 경우
						if (!GeneralSetup.this.privateKey.equals(privateKey)) {
							getHostActivity();
							showReconnectDialog();
							if (commandSender != null) commandSender.stop2();
							break;
						}

						// 카메라 정보 처리가 완료된 경우라면 서버에 명령을 전송할 수 있어야 한다.
						if (isLoadComplete) {
							if (commandSender != null) commandSender.stop2();
							saveSettings();
							break;
						}
						settingsCache.setAlarmSetting(data);

						} catch (Exception e) {
							AppLog.logException(TAG, e);
						}
					}

					break;
            }
        }
    };
	/**
	 * Both firmware listeners show the same upgrade toast on action 0 and ignore other actions.
	 */
	private final XmppListenerHub.ConnectListener firmwareListener = new XmppListenerHub.ConnectListener() {
		@Override
        public void onEvent(int action) {

            if (action == 0) {
					try {
						ToastHelper.makeText(getApplicationContext(),
								activity.getResources().getText(R.string.Firmware_to_be_upgrade),
                                Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
            }
        }
    };
	private final XmppListenerHub.IdleListener firmwareListener2 = new XmppListenerHub.IdleListener() {
		@Override
        public void onEvent(int action) {

            if (action == 0) {
					try {
						ToastHelper.makeText(getApplicationContext(),
								activity.getResources().getText(R.string.Firmware_to_be_upgrade),
                                Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
            }
        }
    };
	/**
	 * Only action 0, logged as SET, ends the reset flow: the sender stops and the app returns to
	 * MainTab.
	 */
	private final XmppListenerHub.ChannelListener cameraResetListener = new XmppListenerHub.ChannelListener() {
		@Override
        public void onEvent(int action, ToggleSetting data) {
			String actionName = (action == 0) ? "SET" : "GET";

            AppLog.debug2(TAG, "onReceiveCmdCameraReset ACTION: " + actionName);

			if (action == 0) {
				getHostActivity();
				commandSender.stop2();
				navigateTo(MainTab.class, null);
			}
        }
    };
	/**
	 * Stores the network config on an action-1 reply when one is present. loadCameraSettings and
	 * saveLocalSettings read it for the encryption state.
	 */
	private final XmppListenerHub.ConfigListener networkListener6xxx = new XmppListenerHub.ConfigListener() {
        @Override
        public void onEvent(int action, NetworkConfigurationData data) {

            AppLog.debug2(TAG, " ==== onReceiveCmdNetwork6xxx ==== isSet : " + (action == 0));

            switch (action) {
			case 1:
				if (data != null) {
					settingsCache.setNetworkConfig(data);
				}
				break;
            }
        }
    };

	/**
	 * Progress codes from IpcRequestManager: 0 runs saveLocalSettings and 1 runs
	 * loadCameraSettings; other codes are ignored.
	 */
	private final CodeCallback cmdCallback = new CodeCallback()
	{
		@Override
		public void onCode(int state)
		{
			switch (state) {
			case 0:
				saveLocalSettings();
				break;

			case 1:
				loadCameraSettings();
				break;
			}
		}
	};
	
	/**
	 * Fetches the privacy schedule and the camera date-time through IpcManager, adding the system
	 * config when the identifier from deviceManager.getFirmwareVersion is empty. onSuccess takes
	 * the identifier from deviceManager or from the fetched identity, and treats a still-empty
	 * value as a timeout. Errors and timeouts leave for MainTab.
	 */
	private void checkPrivacyMode() {
		AppLog.debug2(TAG, "[checkPrivacyMode]");
		showProgressDialog();
		if (settingsCache == null)
			settingsCache = new DataHolder();

        String macAddress = deviceManager.getFirmwareVersion(mJid);
        ArrayList<ConnectionConfig> commands = new ArrayList<>();

		if (AppUtils.isEmpty2(macAddress))
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));
        commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
        commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME));

		IpcManager ipcManager = IpcManager.getInstance();
        ipcManager.send(mJid, mStrModelNum, commands, settingsCache, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[checkPrivacyMode] onSuccess");
				String macAddress = deviceManager.getFirmwareVersion(mJid);

				if (AppUtils.isEmpty2(macAddress)) {
					DeviceIdentityData identityData = settingsCache.getDeviceIdentity();
					if (identityData != null)
						macAddress = identityData.getFirmwareVersion();
				}

				if (AppUtils.isEmpty2(macAddress)) {
					onTimeout();
					return;
				}

				final String macId = macAddress;
				handlePrivacyMode(settingsCache.getGroupInfo(), settingsCache.getServerInfo(), macId);
			}

			@Override
			public void onTimeout() {
				AppLog.debug2(TAG, "[checkPrivacyMode] onTimeout");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected),
                        Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}

			@Override
			public void onError(int errorCode) {
				AppLog.debug2(TAG, "[checkPrivacyMode] error");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected),
                        Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}

            // Each onResult stores its reply in the cache for onSuccess to read, and returns true.
            @Override
            public boolean onResult(DeviceIdentityData data) {
                AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdSystem");
                settingsCache.setDeviceIdentity(data);
                return true;
            }

			@Override
			public boolean onResult(CameraOffScheduleData data) {
				settingsCache.setGroupInfo(data);
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetSchedule ======================");
				AppLog.debug2(TAG, " * PrivacyMode: " + data.getCameraState());
				AppLog.debug2(TAG, " * isResume   : " + data.isManualOverride());
				AppLog.debug2(TAG, " * isEnable   : " + data.isEnabled());
				AppLog.debug2(TAG, " * Schedule   : " + Arrays.deepToString(data.getSchedule()));
				AppLog.debug2(TAG, "============================================================== ");
				return true;
			}
			@Override
			public boolean onResult(SystemInfo data) {
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdDateTime");
				settingsCache.setServerInfo(data);
				return true;
			}
        });
	}
	
	/**
	 * Decides from the schedule, the camera clock and the identifier. Camera-off states stop the
	 * save with a dialog, and NORMAL continues to applySettings. NOT_SUPPORTED_FIRMWARE_VERSION
	 * falls back to getStatusForCalendar, where only CAMERA_OFF blocks. Any other state does
	 * nothing, leaving the progress dialog open.
	 */
	private void handlePrivacyMode(CameraOffScheduleData data, SystemInfo dateTimeData, String macAddress) {
		GregorianCalendar cameraTime = AppUtils.getCalendarFromCameraTime(dateTimeData);
		
		CameraOffScheduleData.CameraOffStatus privacyState = data.getStatus(cameraTime, macAddress);
		AppLog.debug2(TAG, "[handlePrivacyMode] PrivacyState = " + privacyState);
		
		switch (privacyState) {
		case CAMERA_OFF:
			closeProgressDialog();
			showCameraOffDialog();
			break;
		case MANUAL_CAMERA_OFF:
		case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
			closeProgressDialog();
			showManualCameraOffDialog();
			break;
		case NORMAL:
			afterPrivacyCheck();
			break;
		case NOT_SUPPORTED_FIRMWARE_VERSION:
			CameraOffScheduleData.CameraOffStatus cameraStatus = data.getStatusForCalendar(cameraTime);
			
			switch (cameraStatus) {
			case CAMERA_OFF:
				closeProgressDialog();
				showCameraOffDialog();
				break;
			default:
				afterPrivacyCheck();
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private AlertDialog privacyOffDialog;
	/**
	 * The field doubles as a guard against a second dialog and is cleared in onDismiss. OK leaves
	 * the screen through onBackPressed without sending the pending changes.
	 */
	private void showCameraOffDialog() {
		if (privacyOffDialog != null) return;

		AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		
		builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
		builder.setCancelable(false);
		
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (privacyOffDialog != null) privacyOffDialog.dismiss();
				
				onBackPressed();
			}
		});
		
		privacyOffDialog = builder.create();
		privacyOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				privacyOffDialog = null;
			}
		});
		privacyOffDialog.setCanceledOnTouchOutside(false);
		privacyOffDialog.show();
	}
	
	private AlertDialog manualOffDialog;
	/**
	 * Same pattern as showCameraOffDialog, with its own guard field and the same message. OK
	 * returns to CameraSetup without applying.
	 */
	private void showManualCameraOffDialog() {
		if (manualOffDialog != null) return;

		AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		
		builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
		builder.setCancelable(false);
		
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (manualOffDialog != null) manualOffDialog.dismiss();
				
				onBackPressed();
			}
		});
		
		manualOffDialog = builder.create();
		manualOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				manualOffDialog = null;
			}
		});
		manualOffDialog.setCanceledOnTouchOutside(false);
		manualOffDialog.show();
	}
	
	private void afterPrivacyCheck()
	{
		AppLog.debug2(TAG, "[afterPrivacyMode]");
		applySettings();
	}

	/**
	 * Dims the speaker and voice-record rows when the camera reports OUT_DOOR housing, and undims
	 * them for any other housing type.
	 */
	private void loadHousingType(){
		ArrayList<ConnectionConfig> commands = new ArrayList<>();
		commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CGI_CMD_CURRENT_CAMERA_TYPE));
		IpcManager ipcManager = IpcManager.getInstance();
		ipcManager.send(mJid, mStrModelNum, commands, settingsCache, new AcceptAllListener() {
			@Override
			public boolean onResult(LocationInfo data) {
				LocationInfo.LocationType locationType = data.getLocationType();
				AppLog.debug2(TAG, "Housing Type = "+locationType);
				boolean isDimm = locationType == LocationInfo.LocationType.OUT_DOOR;
				AppUtils.setViewDimmed((View) GeneralSetup.this.findViewById(R.id.speakerLayout),isDimm);
				AppUtils.setViewDimmed((View) GeneralSetup.this.findViewById(R.id.voiceRecordLinearLayout),isDimm);
				return true;
			}
		});
	}

	// converts the camera mic level (0..10) to the seek bar level (0..3)
	private int createProgressDialog(int mAudioQuantity)
	{
		// Buckets: 1-3 gives 1, 4-7 gives 2 and 8-10 gives 3; values at or below 0 give 0, and
		// values above 10 give 3. This inverts the ×3 scaling in applySettings, for example 9 maps
		// to 3.
		int level = 0;
		switch (mAudioQuantity) {
		case 1:
		case 2:
		case 3:
			level = 1;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			level = 2;
			break;
		case 8:
		case 9:
		case 10:
            level = 3;
			break;
		default:
			if ( mAudioQuantity <= 0 )
				level = 0;
			else if ( 10 <= mAudioQuantity )
				level = 3;
			break;
		}

		return level;
	}
}
