package com.priveria.shc.main.live;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CounterData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.ImageSettingsData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import java.util.ArrayList;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {
	static final String TAG;

	public enum PtAction {
		ACTION_PT_UP, 
		ACTION_PT_LEFT, 
		ACTION_PT_RIGHT, 
		ACTION_PT_DOWN 
	};

	private static final String LABELS[];

	private float touchScale;

	private boolean motionZoneActive = false;

	private LiveConnectionController mediaController;
	
	private boolean isMotionZoneMode = false;

	private boolean isPtPanelVisible = false;
	
	private Button privacyButton = null;

	private DeviceIdentityData cameraInfo = null;

	DataHolder cameraSession = null;
	String cameraId = null;
	String deviceId = null;

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			AppLog.debug2(TAG, "[onSingleTapUp]");
			// The state is read once before toggling so the bar, the PT panel and the controls
			// layout all switch to the same new visibility.
			boolean isControlBarVisible = isControlBarVisible();
			setControlBarVisible(!isControlBarVisible); // top bar
			setPtPanelVisible(!isControlBarVisible);
			controlsLayout.setVisibility(isControlBarVisible ? ViewGroup.GONE : ViewGroup.VISIBLE); // ptzPanel
			
			int panOffsetY = 10;
			// The orientation comes from system resources, not the activity. In landscape the
			// vertical pan offset is 60 when the bars become visible and 10 when they hide, and
			// portrait always uses 10.
			int orientation = Resources.getSystem().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				surfaceView.setPanOffset(0, !isControlBarVisible ? 60:panOffsetY);
			}else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.setPanOffset(0, panOffsetY);
			}
			// Returning false leaves the event unconsumed.
			return false;
		}
    }
	
	private PopupWindow brightnessPopup = null;
	private LinearLayout brightnessLayout = null;
	private LinearLayout flipLayout = null;

	/**
	 * Each flip mode is bound to the view id of its selector image.
	 */
	private enum FlipMode {
		FLIP_NORMAL(R.id.iv_flip1), 
		FLIP_WIDTH(R.id.iv_flip2), 
		FLIP_HEIGHT(R.id.iv_flip3), 
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
		
		private int resId;
		
		FlipMode(int resId) {
			this.resId = resId;
		}
	}
	
	private PopupWindow presetPopup = null;
	private PopupWindow overlayPopup = null;
	private View contentView = null;

	private ImageView trackingButton = null;
	private ViewGroup bottomContainer = null;
	private ViewGroup presetGroup2 = null;
	private ViewGroup overlayContainer = null;
	private TextView firstPresetText = null;
	private TextView modeText = null;
	private TextView statusText = null;
	private Button firstPresetDelete = null;
	private Button presetButton2 = null;
	private Button presetButton3 = null;

	private int firstPresetViewId = 0;
	private int lastPresetViewId = 0;
	
	private void startPreset(final int index) {
		
		// -1 means no preset, and no request is sent for it.
		if( index == -1 ) return;
		
		AppLog.debug2(TAG, "[requestStartPreset] index= "+index);
		
		final AcceptAllListener adapterCallback = new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "requestStartPreset ACTION_START error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();				
			}
			
			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.debug2(TAG, "requestStartPreset ACTION_START success");
				closeProgressDialog();
				// Presets 3, 4 and 5 each select their own container, and 1 and 2 clear all three.
				// Other indexes leave the selection unchanged.
				switch(index) {
					case 1:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 2:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 3:
						bottomContainer.setSelected(true);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 4:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(true);
						overlayContainer.setSelected(false);
						break;
					case 5:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(true);
						break;
				}
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "requestStartPreset ACTION_START timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
				                                  , R.string.Camera_Not_Connected 
				                                  , Toast.LENGTH_LONG ).show();	
			}
		};
		
		// Preset 2 cannot run while auto tracking holds the camera, so the tracking lock is
		// stopped first and the preset is sent only from that stop's onSuccess, reusing
		// adapterCallback. setTrackingLock opens the progress dialog, and adapterCallback is what
		// closes it.
		boolean isAutoTrackingEnable = cameraSession.getAccessInfo().isFlagSet();
		if(index == 2 && isAutoTrackingEnable) {
			this.setTrackingLock(false /* isStart */, new AcceptAllListener() { 
				// Stopping tracking failed, so the preset is not sent.
				@Override
				public void onError(int errorCode) {
					AppLog.error2(TAG, "requestPtzTracking error");
					closeProgressDialog();
					ToastHelper.makeTextFromResource(   getApplicationContext()
	                                                  , R.string.Camera_Not_Connected 
	                                                  , Toast.LENGTH_LONG ).show();
				}

				@Override
				public void onSuccess() {
					super.onSuccess();
					AppLog.debug2(TAG, "requestPtzTracking success");
					ToastHelper.makeTextFromResource(   getApplicationContext()
								                      , R.string.release_pt_auto_tracking
								                      , Toast.LENGTH_LONG ).show();
					MediaLive.this.sendPreset(index, adapterCallback);
				}
					
				@Override
				public void onTimeout() {
					super.onTimeout();
					AppLog.error2(TAG, "requestPtzTracking timeout");
					closeProgressDialog();
					ToastHelper.makeTextFromResource(   getApplicationContext()
	                                                  , R.string.Camera_Not_Connected 
	                                                  , Toast.LENGTH_LONG ).show();
				}
			});
		} else {
			sendPreset(index, adapterCallback);
		}
	}


	/**
	 * To send preset command using IPC and start the preset.
	 * @param index
	 * @param callback
	 */
	private void sendPreset(int index, AcceptAllListener callback) {
		sendPresetCommand(index, callback, true);
	}
	
	/**
	 * To send preset command using IPC and start the preset.
	 * @param index
	 * @param callback
	 * @param isShowProgress
	 */
	private void sendPresetCommand(int index, AcceptAllListener callback, boolean isShowProgress) {
		AppLog.debug2(TAG, "[requestStartPreset]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_START, Packet.Command.CMD_PTZ_PRESET);
		messageList.add(connectionConfig);//preset start
		ImageSettingsData imageSetting = new ImageSettingsData();
		// The preset number travels in the sensitivity field of a new ImageSettingsData placed on
		// the shared cameraSession, so this replaces whatever image settings the session held
		// before the send.
		imageSetting.setSensitivity(index);//preset number
		cameraSession.setImageSettingsData(imageSetting);
		// Callers passing false must manage the progress dialog themselves. All callbacks passed
		// in through sendPreset close it.
		if (isShowProgress) {
			showProgressDialog();
		}
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, callback);	
	}

	private void removePreset(final int index) {
		AppLog.debug2(TAG, "[requestRemovePreset]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_REMOVE, Packet.Command.CMD_PTZ_PRESET);
		messageList.add(connectionConfig);//preset remove
		CounterData counter = new CounterData();
		// For removal the preset number travels in CounterData.counter on the shared session, not
		// in the image settings used by sendPresetCommand.
		counter.setCounter(index);//preset number
		cameraSession.setCounterData(counter);
		
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() { 
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "requestRemovePreset ACTION_START error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.debug2(TAG, "requestRemovePreset ACTION_START success");
				closeProgressDialog();
				PtzPresetTable ptzPreset = cameraSession.getPtzInfo();
				// Only presets 3 to 5 are user-removable slots here. Their view and stored name
				// are cleared to an empty string, and other indexes change nothing in the UI.
				if (index == 3) {
					bottomContainer.setEnabled(false);
					firstPresetDelete.setEnabled(false);
					firstPresetText.setText("");
					ptzPreset.setThirdName("");
				} else if (index == 4) {
					presetGroup2.setEnabled(false);
					presetButton2.setEnabled(false);
					modeText.setText("");
					ptzPreset.setFourthName("");
				} else if (index == 5) {
					overlayContainer.setEnabled(false);
					presetButton3.setEnabled(false);
					statusText.setText("");
					ptzPreset.setFifthName("");
				}
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "requestRemovePreset ACTION_START timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
		});
	}
	
	private void requestMotionConfig(final boolean isStart) {
		AppLog.debug2(TAG, "[requestPtzTracking] isStart: " + isStart);
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		// Both configurations are read before tracking changes. onReceiveGetCmdVa and
		// onReceiveGetCmdAd store the replies on the session, and onSuccess then reads those
		// stored copies.
		ConnectionConfig connectionConfigVa = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION);
		ConnectionConfig connectionConfigAd = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_AD_EVENT);
		messageList.add(connectionConfigVa);
		messageList.add(connectionConfigAd);
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "[requestPtzTracking] error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public void onSuccess() {
				AppLog.error2(TAG, "[requestPtzTracking] onSuccess");
				boolean isEnabledVA = cameraSession.getIpcVaConfig().isDataTypeEnabled();
				boolean isEnabledAD = cameraSession.getAudioData().isAudioEnabled();
				// isStart true reports that motion detection was released, and false reports that
				// it was re-enabled along with the tracking change.
				final AcceptAllListener trackingCallback = new AcceptAllListener() {
					@Override
					public void onError(int errorCode) {
						AppLog.error2(TAG, "requestPtzTracking error");
						closeProgressDialog();
						ToastHelper.makeTextFromResource(   getApplicationContext()
		                                                  , R.string.Camera_Not_Connected 
		                                                  , Toast.LENGTH_LONG ).show();
					}

					@Override
					public void onSuccess() {
						super.onSuccess();
						AppLog.debug2(TAG, "requestPtzTracking success");
						closeProgressDialog();
						String message;
						if (isStart) {
							message = getString(R.string.pt_motion_detection_release);
						} else {
							message = getString(R.string.pt_auto_tracking_motion_detection_enable);
						}
						if (message != null) {
							ToastHelper.makeText(   MediaLive.this
							                      , message
							                      , Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onTimeout() {
						super.onTimeout();
						AppLog.error2(TAG, "requestPtzTracking timeout");
						closeProgressDialog();
						ToastHelper.makeTextFromResource(   getApplicationContext()
		                                                  , R.string.Camera_Not_Connected 
		                                                  , Toast.LENGTH_LONG ).show();
					}
				};
				// Tracking changes directly only when neither video analytics nor audio detection
				// is on. Otherwise those events are switched off first, and the tracking request
				// follows from that send's onSuccess.
				if (!isEnabledVA && !isEnabledAD) {
					setTrackingLock(isStart, trackingCallback);
				} else {
					// enabled motion events are switched off before the tracking state changes
					ArrayList<ConnectionConfig> disableList = new ArrayList<ConnectionConfig>();
					if (isEnabledVA) {
						disableList.add(new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION));
						cameraSession.getIpcVaConfig().setDataTypeEnabled(false);
					}
					if (isEnabledAD) {
						disableList.add(new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_AD_EVENT));
						cameraSession.getAudioData().setAudioEnabled(false);
					}
					IpcManager.getInstance().send(deviceId, cameraId, disableList, cameraSession, new AcceptAllListener() {
						@Override
						public void onError(int errorCode) {
							AppLog.error2(TAG, "[requestMotionDisalbe] error");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(   getApplicationContext()
			                                                  , R.string.Camera_Not_Connected 
			                                                  , Toast.LENGTH_LONG ).show();
						}

						@Override
						public void onSuccess() {
							AppLog.error2(TAG, "[requestMotionDisalbe] onSuccess");
							setTrackingLock(isStart, trackingCallback);
						}

						@Override
						public void onTimeout() {
							AppLog.error2(TAG, "[requestMotionDisalbe] onTimeout");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(   getApplicationContext()
			                                                  , R.string.Camera_Not_Connected 
			                                                  , Toast.LENGTH_LONG ).show();
						}
					});
				}
			}

			@Override
			public void onTimeout() {
				AppLog.error2(TAG, "[requestPtzTracking] onTimeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public boolean onReceiveGetCmdVa(IpcVaConfigData vaConfig) {
				AppLog.debug2(TAG, "[requestPtzTracking] onReceiveGetCmdVa6xxx");
				cameraSession.setIpcVaConfig(vaConfig);
				return true;
			}

			@Override
			public boolean onReceiveGetCmdAd(AudioData audioData) {
				AppLog.debug2(TAG, "[requestPtzTracking] onReceiveGetCmdAd");
				cameraSession.setAudioData(audioData);
				return true;
			}
		});
	}

	private void queryTrackingStatus() {
		AppLog.debug2(TAG, "[requestGetTracking]");
	
		queryTrackingLock(new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.debug2(TAG, "[requestGetTracking] error");
				trackingButton.setSelected(false);
				updateRoi(true);
				closeProgressDialog();
			}
			
			@Override
			public void onSuccess() {
				super.onSuccess();
				boolean isAutoTrackingEnable = cameraSession.getAccessInfo().isFlagSet();
				AppLog.debug2(TAG, "[requestGetTracking] onSuccess isAutoTrackingEnable:"+isAutoTrackingEnable);
				trackingButton.setSelected(isAutoTrackingEnable);
				updateRoi(!isAutoTrackingEnable);
				closeProgressDialog();
			}
			
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.debug2(TAG, "[requestGetTracking] onTimeout");
				trackingButton.setSelected(false);
				updateRoi(true);
				closeProgressDialog();
			}
			
			@Override
			public boolean onReceiveGetTrackingLock(FlagBlockData flagBlock) {
				// The reply is stored on the session before onSuccess reads isFlagSet from it.
				cameraSession.setAccessInfo(flagBlock);
				return true;
			}
		});
	}

	/**
	 * No progress dialog is opened here, and closing any open one is left to the callback.
	 */
	private void queryTrackingLock(AcceptAllListener callback) {
		AppLog.debug2(TAG, "[requestGetTracking]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_TRACKING_TARGETLOCK);
		messageList.add(connectionConfig);

		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, callback);	
	}
	
	private void setTrackingLock(final boolean isStart, final AcceptAllListener listener) {
		AppLog.debug2(TAG, "[requestPtzTracking] isStart: " + isStart);
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		Action startOrStop = (isStart) ? Action.ACTION_START : Action.ACTION_STOP;

		ConnectionConfig connectionConfig = new ConnectionConfig(startOrStop, Packet.Command.CMD_TRACKING_TARGETLOCK);
		messageList.add(connectionConfig);
		
		FlagBlockData flagBlockData = cameraSession.getAccessInfo();
		if(flagBlockData == null) {
			return;
		}
		// The flag is written into the session before the send because the START/STOP message is
		// built from cameraSession. If the session has no access info, nothing is sent and the
		// listener is never called.
		flagBlockData.setFlag(isStart);//putting value for PT tracking
		cameraSession.setAccessInfo(flagBlockData);
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() { 
			@Override
			public void onTimeout() {
				super.onTimeout();
				listener.onTimeout();
			}
			@Override
			public void onError(int errorCode) {
				listener.onError(errorCode);
			}
			
			@Override
			public void onSuccess() {
				// The caller's listener runs before the tracking button and ROI are updated. The
				// ROI is shown only while tracking is off.
				super.onSuccess();
				listener.onSuccess();
				trackingButton.setSelected(isStart);
				updateRoi(!isStart);
			}
		});
	}
	
	/**
	 * Pan-Tilt reset to the home preset.
	 */
	private void goHome() {
		// Preset 1 serves as the home position. On success only the ROI is shown again.
		sendPreset(1, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.error2(TAG, "goHomeForMotionZone success");
				ToastHelper.makeText(   MediaLive.this
						              , MediaLive.this.getString(R.string.motionzone_pt_go_home)
						              , Toast.LENGTH_SHORT).show();
				showRoi();
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "goHomeForMotionZone timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
				
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "goHomeForMotionZone error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
		});
	}
	
	private void handlePtzButton(int resId) {
		
		PtAction action = null;
		switch (resId) {
		case R.id.ptUp:
			action = PtAction.ACTION_PT_UP;
			break;
		case R.id.ptLeft:
			action = PtAction.ACTION_PT_LEFT;
			break;
		case R.id.ptRight:
			action = PtAction.ACTION_PT_RIGHT;
			break;
		case R.id.ptDown:
			action = PtAction.ACTION_PT_DOWN;
			break;
		default:
			break;
		}
		// Ids other than the four PT buttons are ignored.
		if (action != null) {
			dragPanTilt(action);
		}
	}
	
	// region - privacy mode ----------------------------
	
	private void setPrivacyMode(final boolean isPrivacyOn) {
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig config = new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
		messageList.add(config); // privacy setting
		CameraOffScheduleData cameraScheduleData = cameraSession.getCameraOffSchedule();
		if(cameraScheduleData == null) {
			return;
		}
		// The override flag is the inverse of the privacy state held before the toggle. Leaving
		// privacy (isPrivacyOn true) sends overrideOn = true. With no schedule on the session,
		// nothing is sent.
		cameraScheduleData.setOverrideOn(!isPrivacyOn);
		
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[goThroughSchedule] onSuccess");
				clearState(true);
				stopRecordingIfSelected();
				trackingButton.setSelected(false);
				setPtPanelVisible(isPrivacyOn);
				refreshOptionMenu(isPrivacyOn);
				// loading state for ptauto button after exiting privacy mode.
				if(isPrivacyOn){
					queryTrackingStatus();
				} else {
					closeProgressDialog();
				}
			}
			
			@Override
			public void onTimeout() {
				AppLog.debug2(TAG, "[goThroughSchedule] onTimeout");
				restoreState();
			}
			
			@Override
			public void onError(int errorCode) {
				AppLog.debug2(TAG, "[goThroughSchedule] error");
				restoreState();
			}
			
			private void restoreState() {
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
				// On failure the session flag and the button return to the state held before the
				// toggle, undoing the early flip in togglePrivacyMode.
				cameraSession.getCameraOffSchedule().setOverrideOn(isPrivacyOn);
				privacyButton.setSelected(isPrivacyOn);
			}
		});
	}
	
	private void togglePrivacyMode() {
		// Privacy cannot be toggled while the record panel is open.
		if(isRecordPanelVisible()) return;
		
		// The button is flipped before the request so the UI responds at once. setPrivacyMode
		// restores it if the request fails.
		final boolean isPrivacyOn = privacyButton.isSelected();
		privacyButton.setSelected(!isPrivacyOn);
		
		showProgressDialog();
		// setPrivacyMode is reached only through the onSuccess of the listener handed to
		// setErrorHandler.
		setErrorHandler(new AcceptAllListener() {
			@Override
			public void onSuccess() {
				setPrivacyMode(isPrivacyOn);
			}
		});
	}

	private void updatePrivacyButton(final boolean enable) {
		if (privacyButton == null) {
			return;
		}
		// Posted to the UI thread so this can be called from connection callbacks on other
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a connected controller the button is disabled whatever enable says.
				if(mediaController == null || !mediaController.isConnected()){
					privacyButton.setEnabled(false);
					return;
	        	}
			    	
				privacyButton.setEnabled(enable);
			}
		});
	}
	
	//endregion ------------------------------------------
	
}
