package com.priveria.shc.main.live;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.FlaggedText;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.guide.GuidePagerAdapter;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import java.util.ArrayList;

public class MediaLive extends BaseActivity
		implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {

	static final String TAG;

	/**
	 * Each constant holds the view id of its button.
	 */
	public enum ButtonId {

		PHONE_RECORD(R.id.btnPhoneRec),
		RECORD(R.id.btnRecord),
		CAPTURE(R.id.btnCapture),
		IR_LED(R.id.btnLed),
		TWO_WAY(R.id.btnTwoway),
		VQ(R.id.btnHq),
		MUSIC(R.id.btnMusic),
		BRIGHTNESS(R.id.btnBrightness),
		FLIP(R.id.btnFlip),
		ROI(R.id.btnRoi),
		VOICE_PLAY(R.id.btnVoicePlay),
		INFO(R.id.btnInfo),
		NEXT(R.id.btnOptionNext),
		PREV(R.id.btnOptionPrev);

		private int iconResId;

		ButtonId(int resId) { iconResId = resId; }
	}

	/**
	 * Each flip mode holds the view id of its icon.
	 */
	private enum FlipMode {

		FLIP_NORMAL(R.id.iv_flip1),
		FLIP_WIDTH(R.id.iv_flip2),
		FLIP_HEIGHT(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int resId;

		FlipMode(int resId) { this.resId = resId; }
	}

	public enum PtAction {

		ACTION_PT_UP,
		ACTION_PT_LEFT,
		ACTION_PT_RIGHT,
		ACTION_PT_DOWN
	}

	private class ManualRecordTimer extends TimeoutWorker {

		private IManualRecordTimerCallback callback = null;
		private String label = "";
		private boolean callbackSuccess = false;

		public ManualRecordTimer(IManualRecordTimerCallback cb) {
			super(null);

			callback = cb;
			callbackSuccess = false;
		}

		@Override
		protected int computeResultCode() {

			int oldSecond = -1;

			// Polls every 100 ms. Cancel, interrupt or any exception returns 202, and timeout
			// returns 203.
			while (true) {
				try {
					Thread.sleep(100);

					if (isFinished()) {
						AppLog.debug2(TAG, "[ManualRecordTimer] Cancel!");
						return 202;
					}
					if (isTimedOut()) {
						AppLog.debug2(TAG, "[ManualRecordTimer] Timeout!");
						return 203;
					}

					int second = getElapsedSeconds();
					// An elapsed value of -1 logs the callback state instead of progress.
					if (second == -1) {
						AppLog.debug2(TAG, "[ManualRecordTimer] isCallBackSuccess = "
								+ callbackSuccess + "  mIManualRecordTimerCallback = " + callback);
					} else if (oldSecond != second) {
						AppLog.debug2(TAG, "[ManualRecordTimer] progressTime = "
								+ second + " isCallBackSuccess = " + callbackSuccess
								+ "  mIManualRecordTimerCallback = " + callback);
					}
					oldSecond = second;

					// Integer division makes this true for any elapsed second from 15 through 29
					// (15/15 = 1, 29/15 = 1, 30/15 = 2). Clearing the flag first means onSuccess
					// fires once per setCallbackSuccess(true).
					if (callbackSuccess && callback != null && second / 15 == 1) {
						AppLog.debug2(TAG, "[ManualRecordTimer] It's loop time, "
								+ second + " Seconds.");
						callbackSuccess = false;
						callback.onSuccess();
						// Restarts the timer with 20000 after each success. The -1 reset makes the
						// next elapsed second log again.
						startTimer(20000);
						oldSecond = -1;
					}

				} catch (InterruptedException e) {
					return 202;
				} catch (Exception e) {
					AppLog.logException(TAG, e);
					return 202;
				}
			}
		}

		@Override
		protected void onPrepare() {
			// no-op
		}

		@Override
		protected void onTimeout() {
			// no-op
		}

		/**
		 * Cancellation is reported to the callback as onTimeout.
		 */
		@Override
		protected void onCancel2() {
			if (callback != null) {
				callback.onTimeout();
			}
		}

		public void setCallbackSuccess(boolean isSuccess) {
			callbackSuccess = isSuccess;
		}

		public void setLabel(String l) {
			label = l;
		}

		public String getLabel() {
			return label;
		}

		@Override
		protected Object computeResult(int resultCode) {
			return deliverResult(resultCode);
		}

		protected String deliverResult(int resultCode) {
			return null;
		}
	}

	private class IrLedTimer extends TimeoutWorker {

		public IrLedTimer(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		protected int computeResultCode() {

			// Same result codes as ManualRecordTimer: 202 for cancel, interrupt or exception, and
			// 203 for timeout.
			while (true) {
				try {
					AppLog.debug2(TAG, "IrLedTimer run ");

					// Cancel and timeout are only checked after each 15000 ms sleep, so either can
					// be noticed up to 15 seconds late.
					Thread.sleep(15000);

					if (isFinished()) {
						return 202;
					}
					if (isTimedOut()) {
						return 203;
					}
				} catch(InterruptedException e) {
					return 202;
				} catch (Exception e) {
					AppLog.logException(TAG, e);
					return 202;
				}
			}
		}

		@Override
		protected void onPrepare() {
			// no-op
		}

		@Override
		protected void onTimeout() {
			// no-op
		}

		@Override
		protected void onCancel2() {
			// no-op
		}

		@Override
		protected Object computeResult(int resultCode) {
			return deliverResult(resultCode);
		}

		protected String deliverResult(int resultCode) {
			return null;
		}
	}

	private class NumberedListAdapter extends ArrayAdapter<FlaggedText> {

		private final int defaultColor;
		private final int selectedColor;
		private final int disabledColor;

		private final LayoutInflater inflater;

		private final int itemLayoutId;
		private ArrayList<FlaggedText> items;

		public NumberedListAdapter(Context context, int resource, ArrayList<FlaggedText> itemList) {
			super(context, resource, itemList);

			// Colours are ARGB with full alpha.
			defaultColor = 0xFFFFFFFF;
			selectedColor = 0xFF009EFF;
			disabledColor = 0xFF999999;

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemLayoutId = resource;
			items = itemList;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, parent, false);
			}

			FlaggedText item = items.get(position);
			TextView tv1 = (TextView)convertView.findViewById(R.id.indexTextView);
			TextView tv2 = (TextView)convertView.findViewById(R.id.contentTextView);

			int color = item.isEnabled() ? disabledColor : defaultColor;
			// The row whose position equals currentStatus takes the selected colour over any
			// other. The initial -1 matches no row.
			if (currentStatus == position) {
				color = selectedColor;
			}

			// Positions are shown 1-based and padded to two digits: position 0 shows "01." and
			// position 9 shows "10.".
			String index = String.valueOf(position + 1);
			if (!AppUtils.isEmpty2(index)) {
				if (index.length() == 1) {
					index = "0" + index;
				}
				tv1.setText(index + ".");
				tv1.setTextColor(color);
			}

			String content = item.getText();
			if (!AppUtils.isEmpty2(content)) {
				tv2.setText(content);
				tv2.setTextColor(color);
			}

			return convertView;
		}
	}

	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try {
					// On an incoming ring, zones are cleared and playback stops. Exceptions are
					// logged so they do not leave the listener.
					onPhoneRinging();
					if (mediaPresenter != null) {
						mediaPresenter.clearZone();
					}
					stopPlayback();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			AppLog.debug2(TAG, "[onSingleTapUp]");

			// Both bars and the controls layout take the opposite of the current control-bar
			// state, so one tap shows or hides them together.
			boolean enabled = isControlBarVisible();
			setControlBarVisible(!enabled);
			setPtPanelVisible(!enabled);

			controlsLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);

			int orientation = Resources.getSystem().getConfiguration().orientation;
			// In landscape the zoom layout moves to 60 when the bars appear and back to 10 when
			// they hide. Portrait always uses 10.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				surfaceView.updateZoomLayoutPosition(0, enabled ? 10 : 60);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.updateZoomLayoutPosition(0, 10);
			}

			// Returning false leaves the tap unconsumed.
			return false;
		}
	}

	private PopupWindow brightnessPopup = null;
	private PopupWindow secondaryPopup = null;

	private TextView statusText = null;
	private ImageView ptDownButton = null;

	private SHCGLSurfaceView surfaceView = null;
	private ViewGroup controlsLayout = null;

	private GuidePagerAdapter buttonAdapter = null;

	private LiveConnectionController mediaController;
	private MotionZoneFragment mediaPresenter;

	/*package*/ DataHolder cameraSession = null;
	String cameraId = null;

	private String privateKey = null;

	/*package*/ String deviceId = null;
	/**
	 * Index of the highlighted list row, where -1 means none.
	 */
	private int currentStatus = -1;

	private ArrayList<MediaLive.ButtonId> disabledOptions = null;

	/**
	 * Asks the camera for its current type. The reply stores the location info and updates the
	 * disabled options.
	 */
	private void fetchCameraType() {

		ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
		configList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CGI_CMD_CURRENT_CAMERA_TYPE));

		DataHolder playSession = new DataHolder();
		AcceptAllListener listener = new AcceptAllListener() {

			@Override
			public boolean accept(LocationInfo info) {
				LocationInfo.LocationType type = info.getLocationType();
				AppLog.debug2(TAG, "Housing Type = " + type);

				if (cameraSession != null) {
					cameraSession.setLocationInfo(info);
				}

				if (buttonAdapter != null) {
					buttonAdapter.setOutdoor(true);
				}

				// Outdoor housings have no music, two-way audio or voice playback
				if (type == LocationInfo.LocationType.OUT_DOOR) {
					// disabledOptions must be non-null by the time a reply arrives.
					disabledOptions.add(ButtonId.MUSIC);
					disabledOptions.add(ButtonId.TWO_WAY);
					disabledOptions.add(ButtonId.VOICE_PLAY);
				} else {
					disabledOptions.remove(ButtonId.MUSIC);
					disabledOptions.remove(ButtonId.TWO_WAY);
					disabledOptions.remove(ButtonId.VOICE_PLAY);
				}
				return true;
			}
		};
		// The reply is delivered to the listener, which always accepts it.
		IpcManager.getInstance().send(deviceId, cameraId, configList, playSession, listener);
	}
}
