/*
 * Shown after a camera is registered, this screen asks whether to go straight to live view or
 * continue camera setup. The choice starts liveManager's connection check in mode 0 or 13 with the
 * registered JID and private key. The check reports back through liveCertificateCallback, where
 * status 0 opens MediaLive and status 13 opens the setup activity chosen by sourceActivity. A
 * timeout shows a toast and returns to MainTab.
 */
package com.priveria.shc.main.addcamera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraSetupFragmentActivity;
import com.priveria.shc.main.wizard.WiredCameraSetupFragmentActivity;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

public class AddCameraSuccessActivity extends BaseActivity {
	private static final String TAG = "AddCameraSuccessActivity";
	
    /**
     * 1000 leads to Wi-Fi Direct setup and 1001 to wired setup; any other value opens no setup
     * screen.
     */
    private int sourceActivity = 0;
    /**
     * Keeps the value read from the extras (0 when missing) and is passed on in every bundle this
     * screen sends.
     */
    private int wizardType;
    
    private String jid = null;
    private String privateKey = null;
    
    private String modelName = null;
    
    /**
     * When true, the confirmation dialog for that model family is skipped.
     */
    private boolean initializeCamera = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_camera_registration_success);
		
		readIntentData();
	}

	/**
	 * Without extras, the strings stay null and the numbers stay 0.
	 */
	private void readIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			jid = bundle.getString("JID");
			privateKey = bundle.getString("privateKey");
			modelName = bundle.getString("modelName");
			wizardType = bundle.getInt("wizardType");
            sourceActivity = bundle.getInt("whereActivity");
			initializeCamera = bundle.getBoolean("initializeCamera", false);
		}
		
		AppLog.debug2(TAG, TAG + "    getIntentData() mWizardType = " + wizardType);
	}
	
	@Override
	public void onBackPressed() {
		// Back opens MainTab instead of returning to the previous wizard step.
		navigateTo(MainTab.class, null);
	}
	
	/**
	 * rlNo always starts mode 0, which reports back as live. rlYes starts mode 13, which reports
	 * back as setup, except for a V6410Pn model that was not initialized. For that model a dialog
	 * offers mode 0 through its first listener and mode 13 through its second.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlNo:
			// The callback is set before the check starts, so its result reaches this activity.
			liveManager.setCallback(liveCertificateCallback);
			liveManager.startNextActivityCheck(0, jid, privateKey, false, false, false);
			break;

		case R.id.rlYes:
			if (!initializeCamera && AppUtils.isV6410PnModel(modelName)) {
				showConfirm(getString(R.string.pt_model_already_settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						liveManager.setCallback(liveCertificateCallback);
						liveManager.startNextActivityCheck(0, jid, privateKey, false, false, false);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						liveManager.setCallback(liveCertificateCallback);
						liveManager.startNextActivityCheck(13, jid, privateKey, false, false, false);
					}
				});
			} else {
				liveManager.setCallback(liveCertificateCallback);
				liveManager.startNextActivityCheck(13, jid, privateKey, false, false, false);
			}
			break;
		}
	}

    /**
     * Of all status values, only 0 and 13 navigate; 1 to 7 are only logged and leave the screen as
     * it is.
     */
    private LiveCertificateCallback liveCertificateCallback = new LiveCertificateCallback() {

		@Override
		public void onCameraUpdate(int status, String privateKey, String jid, byte[] systemData) {

            try {
	            switch (status) {
	            case 0:
                    Bundle bundle = new Bundle();
                    bundle.putString("privateKey", privateKey);
                    bundle.putString("JID", jid);
                    bundle.putByteArray("systemData", systemData);
                    bundle.putInt("wizardType", wizardType);

                    navigateTo(MediaLive.class, bundle);
                    // The screen finishes so Back from live view does not return here.
                    finish();
	                break;

	            case 1:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.HISTORY");
		            break;

	            case 2:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.SETTING");
		            break;

	            case 3:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.EVENT");
		            break;

	            case 4:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.EVENT_POPUP");
		            break;

	            case 5:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.HQ");
		            break;

	            case 6:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.CONNECT");
		            break;

	            case 7:
	            	AppLog.debug2(TAG, "MediaLiveCertificateCallBack.UNAUTHORIZED");
		            break;

	            case 13:
                    // The value sent as extrasFirmwareVersion is the serial number read from
                    // systemData.
                    DeviceIdentityData systemSpec = new DeviceIdentityData(systemData);
                    String extrasFirmwareVersion = systemSpec.getSerialNumber();

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("privateKey", privateKey);
                    bundle2.putString("JID", jid);
                    bundle2.putString("modelName", modelName);
                    bundle2.putString("extrasFirmwareVersion", extrasFirmwareVersion);
                    bundle2.putInt("wizardType", wizardType);

                    // The bundle carries modelName in addition to the key and JID so the setup
                    // screen can identify the camera.
                    switch (sourceActivity) {
                        case 1000:
                            navigateTo(WifiDirectCameraSetupFragmentActivity.class, bundle2);
                            break;
                        case 1001:
                            navigateTo(WiredCameraSetupFragmentActivity.class, bundle2);
                            break;
                        default:
                            break;
                    }

                    // Finishes even when sourceActivity matched neither case.
                    finish();
	                break;
	            }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
		}

		@Override
        public void onRetry() {
		}

		@Override
        public void onNextActivity(int where, int whatHappened, String errorText, Packet packet) {
		}

		@Override
        public void onTimeout() {
            // Returns to MainTab without finishing this screen.
            ToastHelper.makeTextFromResource(AddCameraSuccessActivity.this, R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
            navigateTo(MainTab.class, null);
		}
	};
}
