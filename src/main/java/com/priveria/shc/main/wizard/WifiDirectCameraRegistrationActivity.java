/*
 * Runs the setup-wizard step that finds camera access points over Wi-Fi, lets the user pick one,
 * joins it and asks the camera over HTTP for its serial and model before moving on to
 * WifiDirectNetworkListActivity. onResume checks location access, starts a delayed scan and
 * registers wifiReceiver, whose scan results fill wifiItems and rebuild CameraListAdapter. The
 * Next button either requests the camera details at once, when the phone is already on the
 * selected network, or calls connectSelectedCamera to join it. While connecting is true, each
 * connectivity broadcast that lands on a camera network starts a monitor thread that polls the
 * SSID and then schedules requestHttpSerial2, which parses the XML reply and routes by support
 * state. The flags connecting, connectingSsid, networkId, monitorDone, cameraConnecting and
 * retryPending are shared by the UI thread, the receiver and the background threads, and they
 * carry one connection attempt from start to end.
 */
package com.priveria.shc.main.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.XmppConnection;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PermissionChecker;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppBCReceiver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Overrides several supertype connection methods near the end and relies on inherited dialog,
 * timeout and navigation helpers such as setDialogListener, stopTimeOut, closeProgressDialog and
 * navigateTo.
 */
public class WifiDirectCameraRegistrationActivity extends BaseActivity {
	
	private static final String TAG8 = WifiDirectCameraRegistrationActivity.class.getSimpleName();

	/**
	 * Holds the camera entries from the latest scan. The adapter is built over this same list
	 * object, so clearing one empties the other. startWifiScan swaps in a new list on its
	 * background thread before each scan.
	 */
	private ArrayList<ScanItem> wifiItems = null;
	private ListView cameraListView = null;
	private Button nextButton = null;
	private Button refreshButton = null;
	private Button helpButton = null;
	/**
	 * Fetched lazily on the scan thread, in onBackPressed or in wifiReceiver. The Next handler and
	 * the connect helpers call it directly, so they expect one of those paths to have set it
	 * already.
	 */
	private WifiManager wifiManager = null;
    private CameraListAdapter adapter = null;
	
	/**
	 * Set to true once connectSelectedCamera starts joining a network, and back to false on an
	 * HTTP reply, a final failure or a timeout callback. While it is true, scan results are
	 * ignored and connectivity broadcasts are acted on.
	 */
	private boolean connecting = false;
	/**
	 * Set by the disconnect helpers on a back press so that onStop can turn Wi-Fi back on one
	 * time.
	 */
	private boolean wifiTurnedOff = false;
	/**
	 * Loop condition of the monitor thread. Setting it to true ends the polling once the camera is
	 * reached, rejected or given up on.
	 */
	private boolean monitorDone = false;
	/**
	 * Holds the id that addNetwork returned for the camera profile, or the id of a saved profile
	 * adopted in its place. A value of -1 means there is no profile, and removeCameraNetwork then
	 * does nothing.
	 */
	private int networkId = -1;
	private String connectingSsid = "";
	/**
	 * Guard, checked and set under a lock on the activity, so that only one monitor thread
	 * schedules the HTTP request. It is cleared in onResume and on a case 3 reply.
	 */
	private boolean cameraConnecting = false;
	
	
	/**
	 * Registered by onSetFailed and removed by onZoneLoaded. The field is null whenever no
	 * listener is registered.
	 */
	private LocationListener gpsListener = null;
	
	
	/**
	 * Exists only on API 24 and later. It is registered in onResume after the permission checks
	 * and unregistered in onPause.
	 */
	private XmppBCReceiver connectivityReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.wifi_direct_camera_registration);
	    
	    // When the extra is missing it reads as 10000. Only the value 10006 replaces the title
	    // from the layout.
	    int wizardType = getIntent().getIntExtra("wizardType", 10000);
        if(wizardType == 10006) {
            this.setTitle(getString(R.string.Network_Setup_Complete));
	    }
	    // onDismissed looks up the views by id, so it must run after setContentView.
	    onDismissed();
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	    
	    // Clears the guard so that a monitor thread left over from an earlier visit does not block
	    // a new attempt.
	    cameraConnecting = false;
	    
	    AppLog.debug2(TAG8, "[onResume] isGPSEnabled");
	    // On API 23 and later the GPS listener is registered before the checks. That way a
	    // provider being turned on or off is still noticed when the method returns early to show
	    // the permission dialog.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onSetFailed();
            
            boolean isLocaionPermited = PermissionChecker.isLocationPermitted(WifiDirectCameraRegistrationActivity.this);
            boolean isGPSEnabled = onSkipped();
            if(!isLocaionPermited || !isGPSEnabled) {
                showLocationPermissionDialog();
                
                // Nothing is scanned and no receiver is registered here. onProviderEnabled
                // registers wifiReceiver later, once a provider is on.
                return;
            }
        }
        
        // The scan itself starts five seconds later on a background thread, so the receiver
        // registered next is in place before results can arrive.
        startWifiScan();
        registerWifiReceiver();
        
        // From API 24 (Android N), CONNECTIVITY_ACTION reaches only receivers registered at run
        // time, so XmppBCReceiver is registered here for the time the screen is in the foreground.
        if(Build.VERSION.SDK_INT >= 24) {
            connectivityReceiver = new XmppBCReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver , filter);
        }
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	    
        // Stops scan and connectivity handling and removes the GPS listener, so a paused screen
        // receives neither broadcasts nor provider events.
        unregisterWifiReceiver();
        onZoneLoaded();
        
        if(Build.VERSION.SDK_INT >= 24) {
            // The receiver may be null or never registered if onResume returned early. Any
            // exception that unregisterReceiver throws in that case is swallowed.
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {}
        }
	}
	
	@Override  
    protected void onStart() {
        super.onStart();
    }  
  
    @Override  
    protected void onStop() {
        super.onStop(); 

        // Turns Wi-Fi back on only when a back press switched it off, then clears the flag so this
        // happens once.
        if(wifiTurnedOff) {
            AppUtils.setWifiEnabled2(getApplicationContext(), true);
            wifiTurnedOff = false;
        }
    }  
  
    @Override  
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // After the normal back handling, any camera network still joined is torn down. A
        // "smartcam" SSID is treated as an open network and a "DIRECT-" SSID as a WPA network.
        super.onBackPressed();

        if(wifiManager == null) {
            wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } 
        
        if(wifiManager != null) {
            // getSSID returns the name wrapped in double quotes, which is why the checks below use
            // contains rather than equals.
            String connectSsid = wifiManager.getConnectionInfo().getSSID();
            if(AppUtils.isEmpty2(connectSsid)) {
                return;
            }
            
            if(connectSsid.contains("smartcam")) {
                disconnectCameraWifi(connectSsid);              
            } else if(connectSsid.contains("DIRECT-")) {
                disconnectDirectWifi(connectSsid, "smartcam");
            }
        }
    }
	
	
	/* Event Handling */
	private void onDismissed() {
	    // Wires the three buttons and the list. Next starts disabled and is enabled only through
	    // CameraListAdapter.selectItem.
	    nextButton = (Button)findViewById(R.id.btnNext);
	    refreshButton = (Button)findViewById(R.id.btnRefresh);
	    helpButton = (Button)findViewById(R.id.helpGuideButton);
	    
	    cameraListView = (ListView)findViewById(R.id.addWifiCameraListView);
	    
	    // Refresh repeats the location checks from onResume, then restarts the scan, which also
	    // clears the list and the current selection.
	    refreshButton.setOnClickListener(new View.OnClickListener() {
           	
    		public void onClick(View view) {
    		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                boolean isLocaionPermited = PermissionChecker.isLocationPermitted(WifiDirectCameraRegistrationActivity.this);
	                boolean isGPSEnabled = onSkipped();
	                if(!isLocaionPermited || !isGPSEnabled) {
	                    showLocationPermissionDialog();
	                    
	                    return;
	                }
    		    }
    		    
                startWifiScan();
    		}
	    });
	    
	    nextButton.setEnabled(false);
	    nextButton.setOnClickListener(new View.OnClickListener() {
           	
    		public void onClick(View view) {
    			AppLog.debug2(TAG8, "mNextButton.setOnClickListener");
    			
    			// When getSimState() returns anything other than 1, the wifi watchdog setting is
    			// checked first. If AppUtils reports it as on, the user is pointed to Wi-Fi
    			// settings and no connection is attempted.
    			TelephonyManager tm = (TelephonyManager)WifiDirectCameraRegistrationActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                int SimStatus = tm.getSimState();
                if(SimStatus  != 1) {
                    String connectivityCheck = "Unknown";
                    boolean isUseDeprecationKey = false;
                    // Reads the label of the matching setting from the com.android.settings
                    // package under three resource names in turn, and the first that resolves is
                    // used. Only a hit on the third name sets isUseDeprecationKey, which is passed
                    // on to isWifiWatchdogEnabled.
                    String networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_watchdog_connectivity_check", "Unknown");
                    if("Unknown".equals(networkSetupName)) {
                        networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_poor_network_detection", "Unknown");
                        if("Unknown".equals(networkSetupName)) {
                            networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_enable_watchdog_service", "Unknown");
                            if(!"Unknown".equals(networkSetupName)) {
                                connectivityCheck = networkSetupName;
                                isUseDeprecationKey = true;
                            }
                        } else {
                            connectivityCheck = networkSetupName;
                        }
                    } else {
                        connectivityCheck = networkSetupName;
                    }
                    
                    boolean settingsSaved = false;
                    // If reading the setting fails, it counts as off, and the flow goes on to
                    // connect.
                    try {
                        settingsSaved = AppUtils.isWifiWatchdogEnabled(WifiDirectCameraRegistrationActivity.this.getApplicationContext(), isUseDeprecationKey);    
                    } catch (Exception e) {
                        AppLog.logException(TAG8, e);
                    }
                    
                    if(settingsSaved) {
                        // When none of the three resource names resolved, the app's own label is
                        // used in the message instead.
                        if(connectivityCheck.endsWith("Unknown")) {
                            connectivityCheck = getString(R.string.Auto_Network_Switch);
                        }
                        showMessageDialog(getString(R.string.move_system_network_setup_popup, connectivityCheck), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openWifiSettings(WifiDirectCameraRegistrationActivity.this.getApplicationContext());
                            }
                        });
                        
                        // Stops here; the user has to change the setting and tap Next again.
                        return;
                    }
                }
                
    		    // If the phone is already on the selected network, joining is skipped. For
    		    // example, a selection of smartcam_01 gives a connection SSID of
    		    // "\"smartcam_01\"", which contains it, so the HTTP request is sent at once.
    		    ScanItem scanItem = null;
    		    if(adapter != null) {
    		        scanItem = adapter.getSelectedItem();
    		    }
    			
    			if(null != scanItem) {
    			    String connectSsid = wifiManager.getConnectionInfo().getSSID();
    			    String ssid = scanItem.getSsid();
    			    AppLog.debug2(TAG8, "[requestHttpSerial] CONNECT_SSID: " + connectSsid + " ssid: " + ssid);
    			    if(!AppUtils.isEmpty2(connectSsid) && connectSsid.contains(ssid)) {
    			        setDialogListener(new SimpleCallback() {
                            @Override
                            public void onDone() {
                                try {
                                    ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    AppLog.logException(TAG8, e);
                                }
                            }
                        });
    			        // Allows a single retry two seconds after a case 1 reply from
    			        // requestHttpSerial2.
    			        retryPending = true;
    			        requestHttpSerial2(connectSsid);
    			        
    		            return;
    		        }
    			}
    			
    			// Otherwise starts joining. A false result means that nothing is selected or that
    			// the selected SSID is empty.
    			if(!connectSelectedCamera()) {
    	            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
    			}
    			// Lets wifiReceiver re-join one time if a connectivity change lands on a network
    			// other than connectingSsid.
    			connectCamera = true;
    		}
	    });
	    
	    // Help builds the same settings label as Next, though without the deprecation flag, and
	    // offers a button that opens the system Wi-Fi settings.
	    helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String connectivityCheck = "Unknown";
                String networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_watchdog_connectivity_check", "Unknown");
                if("Unknown".equals(networkSetupName)) {
                    networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_poor_network_detection", "Unknown");
                    if("Unknown".equals(networkSetupName)) {
                        networkSetupName = AppUtils.getStringResource(WifiDirectCameraRegistrationActivity.this, "com.android.settings", "wifi_enable_watchdog_service", "Unknown");
                        if(!"Unknown".equals(networkSetupName)) {
                            connectivityCheck = networkSetupName;
                        }
                    } else {
                        connectivityCheck = networkSetupName;
                    }
                } else {
                    connectivityCheck = networkSetupName;
                }
                
                String content = String.format("%s\n\n%s", getString(R.string.normal_connection_guide), getString(R.string.help_check_list, connectivityCheck));
                showCustomConfirmDialog(getString(R.string.wireless_connection_guide), 
                        content, getString(R.string.close), getString(R.string.wifi_settings), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                // Launches only if some activity resolves the intent, because
                                // startActivity would otherwise throw ActivityNotFoundException.
                                if(AppUtils.isIntentResolvable(getApplicationContext(), intent)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            }                                   
                        });
            }
        }); 
	}
	
	/**
	 * Returns true if either the GPS or the network location provider is enabled. On API 23 and
	 * later, Wi-Fi scan results need location to be on.
	 */
	private boolean onSkipped() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
        
        AppLog.debug2(TAG8, "[isGPSEnabled] " + result);
        return result;
    }
	
	/**
	 * Replaces any earlier listener. Turning a provider on re-registers wifiReceiver. Turning the
	 * last one off empties the list, stops scan handling and shows the permission dialog.
	 */
	private void onSetFailed() {
        onZoneLoaded();
        
        AppLog.debug2(TAG8, "[registerGPSListener]");
        gpsListener = new LocationListener() {
            public void onStatusChanged(String s, int statusCode, Bundle bundle) {
                AppLog.debug2(TAG8, "[registerGPSListener] onStatusChanged s=" + s + ", i=" + statusCode + ", bundle=" + bundle);
            }

            public void onProviderEnabled(String s) {
                AppLog.debug2(TAG8, "[registerGPSListener] onProviderEnabled = " + s);
                // Re-checks both providers, because this callback fires for whichever single
                // provider changed.
                if(onSkipped()) {
                    registerWifiReceiver();
                }
            }

            public void onProviderDisabled(String s) {
                AppLog.debug2(TAG8, "[registerGPSListener] onProviderDisabled = " + s);
                if(!onSkipped()) {
                    getHostActivity();
                    
                    if(wifiItems != null) {
                        wifiItems.clear();
                    }
                    if(adapter != null) {
                        adapter.reset();
                    }
                    unregisterWifiReceiver();
                    
                    showLocationPermissionDialog();
                }
            }

            public void onLocationChanged(Location location) {

            }
        };
        
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(null != locationManager) {
            try {
                // Requests updates with a minimum time and distance of 0. A SecurityException,
                // thrown when permission is missing, is ignored, and the caller's check then shows
                // the permission dialog.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);    
            } catch(SecurityException e) {}
        }
    }
	
	/**
	 * Removes the listener and nulls the field, so a second call does nothing.
	 */
	private void onZoneLoaded() {
        AppLog.debug2(TAG8, "[unregisterGPSListener");

        if(gpsListener != null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(null != locationManager) {
                locationManager.removeUpdates(gpsListener);
            }
            
            gpsListener = null;
        }
    }
	
    private void showLocationPermissionDialog() {
        showDefaultDialog(getString(R.string.need_location_permission), null);
    }
    
	/**
	 * Clears the list, selection and connectingSsid at once, and disables Next. Results come back
	 * later through SCAN_RESULTS_AVAILABLE_ACTION in wifiReceiver.
	 */
	private void startWifiScan() {
	    if(wifiItems != null) {
	        wifiItems.clear();
	    }
	    
	    if(adapter != null) {
	        adapter.reset();
	    }
	    connectingSsid = "";
	    
	    if(nextButton != null) {
	        nextButton.setEnabled(false);
	    }
	    
	    // Replaces any callback left by an earlier connection attempt with one that does nothing.
	    setDialogListener(new SimpleCallback() {
		    @Override
		    public void onDone() {
		    }
		});
	    
	    new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits five seconds before scanning. Any exception here, an interrupt
                    // included, is only logged, and no scan follows.
                    Thread.sleep(5000);
                    wifiItems = new ArrayList<ScanItem>();
                    wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.startScan();
                } catch (Exception e) {
                    AppLog.logException(TAG8, e);
                }
            }
        }).start();
	}
	
	/**
	 * Builds a new adapter on every call, so the previous selection is lost. wifiReceiver restores
	 * it by SSID right after this call.
	 */
	private void updateCameraList() {
	    adapter = new CameraListAdapter(WifiDirectCameraRegistrationActivity.this, R.layout.wifi_direct_camera_registration_item, wifiItems);
        cameraListView.setAdapter(adapter);
	}
	
	/**
	 * Joins "smartcam" SSIDs as open networks and "DIRECT-" SSIDs with WPA and the fixed
	 * passphrase. An SSID that matches neither still returns true, but no join is started.
	 */
	private boolean connectSelectedCamera() {
	    ScanItem scanItem = null;
	    if(adapter != null) {
	        scanItem = adapter.getSelectedItem();
	    }
	    
	    if(null == scanItem) {
	        return false;
	    }
	    
	    String ssid = scanItem.getSsid();
	    
	    if(!AppUtils.isEmpty2(ssid)) {
	        if(ssid.contains("smartcam")) {
	            connectWifiAp(ssid);
	            connecting = true;
	        } else if(ssid.contains("DIRECT-")) {
	            connecting = true;
	            connectWifiApWithPassword(ssid, "smartcam");
	        }
	    } else {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Runs three steps, each with its own catch so that one failure does not stop the others:
	 * disconnect, remove every saved profile whose SSID contains "smartcam", then switch Wi-Fi
	 * off. wifiTurnedOff is set first so that onStop restores Wi-Fi.
	 */
	private void disconnectCameraWifi(String connectSsid) {
        wifiTurnedOff = true;
        
        // Wi-Fi 끊기
        try {
            WifiConfiguration config = AppUtils.createOpenWifiConfig(connectSsid, 0);
            wifiManager.updateNetwork(config);
            wifiManager.disconnect();
        } catch (Exception e) {
            AppLog.logException(TAG8, e);
        }
        
        // 프로파일 삭제
        try {
            // Saved SSIDs are quoted, and contains matches them anyway.
            List<WifiConfiguration> confList = wifiManager.getConfiguredNetworks();
            for(WifiConfiguration config : confList) {
                String name = config.SSID;
                if(name.contains("smartcam")) {
                    wifiManager.removeNetwork(config.networkId);
                    AppLog.info2(TAG8, "disconnectCameraWifi remove name = " + name); 
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG8, e);
        }
        
     // Wi-Fi 비활성
        try {
            if(wifiManager != null) {
                wifiManager.setWifiEnabled(false);
            }
         } catch (Exception e) {
             AppLog.logException(TAG8, e);
         }
     }
    
    /**
     * Follows the same three steps as disconnectCameraWifi, but builds a WPA configuration with
     * connectPw and removes the profiles that contain "DIRECT-".
     */
    private void disconnectDirectWifi(String connectSsid, String connectPw) {
        wifiTurnedOff = true;
        
        // Wi-Fi 끊기
        try {
            WifiConfiguration config = AppUtils.createWpaWifiConfig(connectSsid, 0, connectPw);
            wifiManager.updateNetwork(config);
            wifiManager.disconnect();
        } catch (Exception e) {
            AppLog.logException(TAG8, e);
        }
        
        // 프로파일 삭제
        try {
            List<WifiConfiguration> confList = wifiManager.getConfiguredNetworks();
            for(WifiConfiguration config : confList) {
                String name = config.SSID;
                if(name.contains("DIRECT-")) {
                    wifiManager.removeNetwork(config.networkId);
                    AppLog.info2(TAG8, "disconnectCameraWifi remove name = " + name); 
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG8, e);
        }
        
     // Wi-Fi 비활성
        try {
            if(wifiManager != null) {
                wifiManager.setWifiEnabled(false);
            }
         } catch (Exception e) {
             AppLog.logException(TAG8, e);
         }
     }
    
    private void registerWifiReceiver() {
        AppLog.debug2(TAG8, "[connectBroadCast]");
        
        // Unregisters first, so that a second call (from onProviderEnabled after onResume, for
        // example) leaves exactly one registration.
        unregisterWifiReceiver();
        
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            
            registerReceiver(wifiReceiver, filter);
            AppLog.debug2(TAG8, "[connectBroadCast] registerReceiver mReceivers = " + wifiReceiver);
        } catch (Exception e) {
            AppLog.logException(TAG8, e);
        }
    }
    
    private void unregisterWifiReceiver() {
        try {
            // unregisterReceiver throws when the receiver is not registered. That case is ignored,
            // so this method can be called at any time.
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {}
    }
	
	/**
	 * One-shot retry flag for requestHttpSerial2. It is set to true before each new request and
	 * cleared when the single retry is scheduled.
	 */
	boolean retryPending = true;
	
	/**
	 * Sends GET /information to the camera and handles the reply on the UI thread. Case 0 parses
	 * the XML and routes by support state; case 1 retries once after two seconds and then gives
	 * up; case 3 clears cameraConnecting. connectSsid is passed on to the next screen as
	 * intent_connect_id.
	 */
	private void requestHttpSerial2(final String connectSsid) {
      AppLog.debug2(TAG8, "requestHttpSerial()  connectSsid = " + connectSsid);

      HttpClient2 httpClient = new HttpClient2();
      AppLog.debug2(TAG8, "[requestHttpSerial] Tools.getGateWayIpAddress(getApplicationContext()): " + AppUtils.getGatewayIpAddress(getApplicationContext()));
      // The gateway address above is only logged. The request always goes to the camera's fixed address
      // (the system property "shc.camera.ap" can point it elsewhere).
      String addrString = String.format("http://%s", System.getProperty("shc.camera.ap", "192.168.123.1"));

      String addr = String.format("%s/information", addrString);
      httpClient.setProxy(NetworkUtil.getProxy());
      httpClient.get(addr, new HttpResponseHandler() {
          @Override
          public void handleMessage(final Message msg) {
              AppLog.debug2(TAG8, "requestHttpSerial msg.what = " + msg.what);

              try {
                  // The reply handling touches dialogs, toasts and navigation, so it is moved onto
                  // the UI thread.
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          switch (msg.what) {
                              case 0:
                                  AppLog.debug2(TAG8, String.valueOf(msg.obj));

                                  String returnValue = String.valueOf(msg.obj);
                                  CameraInfo dummyCamerainfo = new CameraInfo();
                                  // Returns the same object with its fields filled in, or null if
                                  // the parser threw.
                                  CameraInfo camInfo = parseDeviceInfo(dummyCamerainfo, returnValue);
                                  if(camInfo == null) {
                                      closeProgressDialog();
                                      connecting = false;
                                      ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                                      break;
                                  }

                                  String serial = camInfo.getSerialNo();
                                  String modelName = camInfo.getModelName();
                                  AppLog.debug2(TAG8, "[requestHttpSerial] serial = " + serial + "  modelName = " + modelName);

                                  connecting = false;
                                  // The support state is worked out from the camera's full JID,
                                  // which PresenceManager builds from the serial, and from the
                                  // model name.
                                  String xmppId = PresenceManager.getInstance().getFullJid(serial);
                                  
                                  NotSupportModelState state = getNotSupportModelState(xmppId, modelName, false, false);
                                  switch(state) {
                                      // Adds the SSID, serial and model to the incoming extras and
                                      // moves on. wifiReceiver is unregistered first so that later
                                      // broadcasts no longer drive this screen.
                                      case SUPPORT:
                                          getHostActivity();
                                          
                                          Bundle bundle = getIntent().getExtras();
                                          if(bundle == null) {
                                              bundle = new Bundle();
                                          }
                                          bundle.putString("intent_connect_id", connectSsid);
                                          bundle.putString("intent_serial", serial);
                                          bundle.putString("intent_model_name", modelName);
                                          
                                          unregisterWifiReceiver();
                                          navigateTo(WifiDirectNetworkListActivity.class, bundle);
                                          break;
                                      // Ends the monitor and drops the camera network if the phone
                                      // is still on it. The dialog's onClick still continues to
                                      // the network list with the same extras.
                                      case NOT_SUPPORT_FIRMWARE_CHECKED:
                                          try {
                                        	  monitorDone = true;
                                              String connectSsid = wifiManager.getConnectionInfo().getSSID();           
                                              if(connectSsid.contains("smartcam") 
                                                      || connectSsid.contains("DIRECT-")) {
                                                  removeCameraNetwork();
                                              }
                                          } catch (Exception e) {
                                              AppLog.logException(TAG8, e);
                                          }
                                          
                                          getHostActivity();
                                          showNotSupportedModelDialog(new ViewEventListener() {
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
                                                  Bundle bundle = getIntent().getExtras();
                                                  if(bundle == null) {
                                                      bundle = new Bundle();
                                                  }
                                                  bundle.putString("intent_connect_id", connectSsid);
                                                  bundle.putString("intent_serial", serial);
                                                  bundle.putString("intent_model_name", modelName);
                                                  
                                                  unregisterWifiReceiver();
                                                  navigateTo(WifiDirectNetworkListActivity.class, bundle);
                                              }
                      
                                              @Override
                                              public void onDismiss() {
                                              }
                                          }, false);
                                          break;
                                      // Performs the same cleanup as above, but shows the dialog
                                      // without a listener, so there is no way forward from here.
                                      case NOT_SUPPORT:
                                      case NOT_SUPPORT_LOLLIPOP_UNDER_VERSION:
                                          try {
                                        	  monitorDone = true;
                                              String connectSsid = wifiManager.getConnectionInfo().getSSID();           
                                              if(connectSsid.contains("smartcam") 
                                                      || connectSsid.contains("DIRECT-")) {
                                                  removeCameraNetwork();
                                              }
                                          } catch (Exception e) {
                                              AppLog.logException(TAG8, e);
                                          }
                                          getHostActivity();
                                          showNotSupportedModelDialog(null, false);
                                          break;
                                      // Only shows a toast; connecting was already cleared above.
                                      case NEED_FIRMWARE_VERSION:
                                          getHostActivity();
                                          ToastHelper.makeTextFromResource(WifiDirectCameraRegistrationActivity.this, R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                                          break;
                                      default:
                                          break;
                                  }
                                  break;
                              case 1:
                                  // On the first failure, one retry is scheduled after two
                                  // seconds, and returning early keeps the progress dialog open.
                                  // If that second request also fails, retryPending is false, so
                                  // the dialog closes and the toast appears.
                                  if(retryPending) {
                                      retryPending = false;
                                      
                                      new Handler().postDelayed(new Runnable() {
                                          public void run() {
                                              requestHttpSerial2(connectSsid);
                                          }
                                      }, 2000);
                                      return;
                                  }
                                  
                                  closeProgressDialog();
                                  connecting = false;
                                  try {
                                      ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                                  } catch (Exception e) {AppLog.logException(TAG8, e);}
                                  break;
                              case 3:  
                            	  // Releases the guard so that a later monitor thread can schedule
                            	  // another request.
                            	  cameraConnecting = false;
                                  break;
                          }
                      }
                  });
              } catch (Exception e) {
                  AppLog.logException(TAG8, e);
                  getHostActivity();
              }
          }
      });
  }

    /**
     * Walks the reply with a pull parser and copies trimmed text into info from four elements,
     * matched case-insensitively: manufacturer to camera name, modelID to model name, swVersion to
     * address, and SerialNumber to serial. For example, <modelID> X1 </modelID> gives
     * setModelName("X1").
     */
    private CameraInfo parseDeviceInfo(CameraInfo info, String postData) {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();

            pullParser.setInput(new StringReader(postData));

            // Returns the type of current event: START_TAG, END_TAG, START_DOCUMENT, END_DOCUMENT
            // and so on.
            int eventType = pullParser.getEventType();

            // Only the tag just opened is flagged, and any END_TAG clears all four flags. So only
            // text up to the next closing tag is taken, and whitespace between elements is
            // skipped.
            boolean isManufacturer = false;
            boolean isModelId = false;
            boolean isHardwareVersion = false;
            boolean isSerialNumber = false;

            while(eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_DOCUMENT) {
                    AppLog.debug2(TAG8, "Start document");
                } else if(eventType == XmlPullParser.START_TAG) {
                    if("manufacturer".equalsIgnoreCase(pullParser.getName())) {
                        isManufacturer = true;
                    } else if("modelID".equalsIgnoreCase(pullParser.getName())) {
                        isModelId = true;
                    } else if("swVersion".equalsIgnoreCase(pullParser.getName())) {
                        isHardwareVersion = true;
                    } else if("SerialNumber".equalsIgnoreCase(pullParser.getName())) {
                        isSerialNumber = true;
                    }

                    AppLog.debug2(TAG8, "          Start tag = " + pullParser.getName());
                } else if(eventType == XmlPullParser.END_TAG) {
                    AppLog.debug2(TAG8, "End tag " + pullParser.getName());
                    isManufacturer = false;
                    isModelId = false;
                    isHardwareVersion = false;
                    isSerialNumber = false;
                } else if(eventType == XmlPullParser.TEXT) {

                    AppLog.debug2(TAG8, "======XmlPullParser.TEXT=========");
                    AppLog.debug2(TAG8, "xpp.getName() = " + pullParser.getName());
                    AppLog.debug2(TAG8, "xpp.getText() = " + pullParser.getText());

                    if(pullParser.getText() != null) {
                        // If tracked elements are nested, the outer one takes the text, because
                        // these checks run in a fixed order.
                        if(isManufacturer) {
                            info.setCameraName(pullParser.getText().trim());
                        } else if(isModelId) {
                            info.setModelName(pullParser.getText().trim());
                        } else if(isHardwareVersion) {
                            info.setAddress(pullParser.getText().trim());
                        } else if(isSerialNumber) {
                            info.setSerialNo(pullParser.getText().trim());
                        }
                    }
                }

                eventType = pullParser.next();
            }

            AppLog.debug2(TAG8, "End document");
            return info;
        } catch(Exception e) {
            AppLog.logException(TAG8, e);
        }

        return null;
    }
	
	/**
	 * Set to true by Next after a join is started, and cleared when wifiReceiver re-joins, so at
	 * most one re-join happens per tap.
	 */
	private boolean connectCamera = false;
	
    /**
     * Handles the two actions registered in registerWifiReceiver. Scan results rebuild the camera
     * list unless a join is in progress. Connectivity changes matter only during a join, where
     * they may trigger one re-join and, on reaching a camera network, start the monitor thread.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            AppLog.debug2(TAG8, "=========mReceivers===========");
            AppLog.debug2(TAG8, "intent.getAction() = " + intent.getAction());
            
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                if (connecting) {
                    return;
                }
                
                // The selection is kept by SSID because the adapter is rebuilt. For example, if
                // the selected entry was at index 2 and the new scan lists it first, selectedIndex
                // becomes 0 and Next is enabled again.
                ScanItem selectedItem = null;
                int selectedIndex = -1;
                
                try {
                    nextButton.setEnabled(false);
                    
                    String eqtSsid = "";
                    if(adapter != null) {
                        selectedItem = adapter.getSelectedItem();
                        if(selectedItem != null) {
                            eqtSsid = selectedItem.getSsid();
                        }
                    }
                    
                    // Created if it is missing and emptied otherwise, so each scan replaces the
                    // list instead of adding to it.
                    if(wifiItems == null) {
                        wifiItems = new ArrayList<ScanItem>();
                    } else if(wifiItems.size() > 0) {
                        wifiItems.clear();
                    }
                    List<ScanResult> scanResults = null;
                    if(null == wifiManager) {
                        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    if(null != wifiManager) {
                        scanResults = wifiManager.getScanResults();
                    }
                    
                    if (scanResults != null) {
                        for (ScanResult oneScan : scanResults) {
                            String scanedSsid = oneScan.SSID;
                            int level = oneScan.level;
                            String capabilities = oneScan.capabilities;
                            if (isWifiDirectCamera2(scanedSsid)) {
                                ScanItem item = new ScanItem();
                                item.setSsid(scanedSsid);
                                item.setLevel(level);
                                item.setCapabilities(capabilities);
                                wifiItems.add(item);
                                
                                // ScanResult.SSID is unquoted, the same form as stored in
                                // ScanItem, so equals is enough here.
                                if(scanedSsid.equals(eqtSsid)) {
                                    selectedIndex = wifiItems.size() - 1;
                                }
                            }
                        }
                    }
                    
                    AppLog.debug2(TAG8, "SCAN_RESULTS_AVAILABLE_ACTION stopTimeOut");
                } catch (Exception e) {
                    AppLog.logException(TAG8, e);
                }
                
                // The adapter is rebuilt only when at least one camera was found.
                if(wifiItems != null && wifiItems.size() > 0) {
                    getHostActivity();
                    
                    updateCameraList();
                }
                
                // The adapter exists whenever selectedIndex is set, since a match means the list
                // was non-empty and updateCameraList ran.
                if(selectedIndex > -1) {
                    adapter.selectItem(selectedIndex);
                }
            } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(connecting == false) {
                    return;
                }
                
                try {
                    WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();

                    String connectSsid = "";
                    if (currentWifiInfo.getSSID() == null) {
                        connectSsid = "";
                    } else {
                        connectSsid = currentWifiInfo.getSSID();
                    }
                    
                    AppLog.info2(TAG8, "mNetworkId  = " + networkId + "  , wifiInfo.getNetworkId() = " + currentWifiInfo.getNetworkId());
                    AppLog.info2(TAG8, "mConnectSsid  = " + connectingSsid + "  , CONNECTED_SSID = " + connectSsid + "  ,isConnectCamera = " + connectCamera);

                    // If the phone settled on another network while connectCamera is set, the
                    // flags are cleared and the selected camera is joined again.
                    if (!connectSsid.contains(connectingSsid) && connectCamera == true) {
                        AppLog.info2(TAG8, "==== ReConnect Camera =======");
                        
                        connectCamera = false;
                        connectingSsid = "";
                        connectSelectedCamera();
                    }
                    
                    if(connectSsid != null && (connectSsid.contains("smartcam") 
                            || connectSsid.contains("DIRECT-"))) {
                        
                        stopTimeOut(false);
                        
                        // Polls once per second until Wi-Fi is on and the SSID is a camera
                        // network, then hands off to the UI thread. Each matching broadcast starts
                        // another thread, but only the first to set cameraConnecting schedules the
                        // request; the others return.
                        Thread monitor = new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                
                                monitorDone = false;
                                
                                while (!monitorDone) {
                                    try {
                                        final String connectSsid = wifiManager.getConnectionInfo().getSSID();

                                        AppLog.debug2(TAG8, "connectSsid  =  " + connectSsid);
                                        boolean isWifi = AppUtils.isWifiEnabled(getApplicationContext());
                                        AppLog.debug2(TAG8, "[CONNECTIVITY_ACTION] isWifi = " + isWifi);
                                        if (isWifi && (connectSsid.contains("smartcam") 
                                                || connectSsid.contains("DIRECT-"))) {
                                            
                                            // Checks and sets the flag under one lock, so that two
                                            // monitor threads cannot both pass.
                                            synchronized(WifiDirectCameraRegistrationActivity.this) {
                                                if(cameraConnecting) { //already proceeding
                                                    return;
                                                }
                                                
                                                cameraConnecting = true;
                                            }
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                     monitorDone = true;
                                                     
                                                     stopTimeOut(false);
                                                     
                                                     // Waits seven seconds, then sends a new request with
                                                     // its retry allowed.
                                                     new Handler().postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             retryPending = true;
                                                             requestHttpSerial2(connectSsid);
                                                         }
                                                     }, 7000);
                                                }
                                            });
                                            break;
                                        }
                                        // An interrupt from the failure callback below ends the
                                        // loop at this sleep.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        break;
                                    } catch (Exception e) {
                                        AppLog.logException(TAG8, e);
                                        break;
                                    }
                                    
                                }
                            }
                        });
                        
                        monitor.start();
                        
                        // Failure callback for this attempt. It ends the monitor, removes the
                        // camera profile if the phone is still on it, shows the toast and
                        // interrupts the monitor thread.
                        setDialogListener(new SimpleCallback() {
                            @Override
                            public void onDone() {
                                try {
                                    // 접속 오류. 접속을 끊어버리자.
                                    
                                    monitorDone = true;
                                    final String connectSsid = wifiManager.getConnectionInfo().getSSID();
                                    if(connectSsid.contains("smartcam") 
                                            || connectSsid.contains("DIRECT-")) {
                                        removeCameraNetwork();
                                    }
                                } catch (Exception e) {
                                    AppLog.logException(TAG8, e);
                                }
                                
                                try {
                                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
                                    monitor.interrupt();
                                } catch (Exception e) {
                                    AppLog.logException(TAG8, e);
                                }
                            }
                        });
                    } else {
                        // A non-camera SSID is only logged, and the join stays in progress.
                        AppLog.error2(TAG8, "BroadcastReceiver connect Fail cunnectSsid = " + connectSsid);
                    }
                } catch (Exception e) {
                    AppLog.logException(TAG8, e);
                }
            }
        }
    };
	
	/**
	 * First registers a failure callback that clears connecting, removes the added profile and
	 * shows a toast. Then it disconnects, adds an open profile, sets priority 1 on the other
	 * returned configurations and enables the camera profile.
	 */
	private void connectWifiAp(final String connectSsid) {
		setDialogListener(new SimpleCallback() {
		    @Override
		    public void onDone() {
		        AppLog.debug2(TAG8, "mNextButton onTimeOut");
		        
                connecting = false;
                if(wifiManager != null) {
                    removeCameraNetwork();
                }
                
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
		    }
		});
		
	    AppLog.debug2(TAG8, "connectWifiAp ssid = " + connectSsid);
		
		try {
			connectingSsid = connectSsid;
			
			wifiManager.disconnect();
			
			WifiConfiguration wifiConfig = AppUtils.createOpenWifiConfig(connectSsid, 999999);
			// addNetwork returns -1 on failure, and the loop below then adopts a saved profile
			// instead.
			networkId = wifiManager.addNetwork(wifiConfig);
			AppLog.debug2(TAG8, "connectWifiAp mNetworkId = " + networkId);
			
			final List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			for (final WifiConfiguration config : wifiList) {
				int exPriority = config.priority;
				if(config.networkId != networkId) {
					config.priority = 1;
				}
				
				// If adding failed, the first saved profile whose SSID contains the name is used,
				// with its priority put back. For example, when addNetwork returns -1 and the
				// saved "\"smartcam_01\"" has id 5, networkId becomes 5.
				if(networkId == -1) {
					if (config.SSID.contains(connectSsid)) {
						config.priority = exPriority;
						networkId = config.networkId;
					}
				}
				
				AppLog.debug2(TAG8, "connectWifiAp config.SSID=" + config.SSID + ", config.status="
                        + config.status + ", config.priority=" + config.priority + ", config.networkId=" + config.networkId );
			}
			
			if(networkId != -1) {
				// Passing true disables the other saved networks and attempts to connect to this
				// one.
				wifiManager.enableNetwork(networkId, true);
			}
		} catch (Exception e) {
			AppLog.logException(TAG8, e);
		}
	}
	
	/**
	 * Works like connectWifiAp but adds a WPA profile that uses connectPw.
	 */
	private void connectWifiApWithPassword(final String connectSsid, String connectPw) {
	    AppLog.debug2(TAG8, "connectWifiAp ssid = " + connectSsid);
		
		setDialogListener(new SimpleCallback() {
		    @Override
		    public void onDone() {
		        AppLog.debug2(TAG8, "mNextButton onTimeOut");
		        
                connecting = false;
                if(wifiManager != null) {
                    removeCameraNetwork();
                }
                
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
		    }
		});
		
		try {
			connectingSsid = connectSsid;
			
			wifiManager.disconnect();
			
			WifiConfiguration wifiConfig = AppUtils.createWpaWifiConfig(connectSsid, 999999, connectPw);
			networkId = wifiManager.addNetwork(wifiConfig);
			AppLog.debug2(TAG8, "connectWifiAp mNetworkId = " + networkId + "  , ssid = " + connectSsid);
			
			final List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			for (final WifiConfiguration config : wifiList) {
				int exPriority = config.priority;
				if(config.networkId != networkId) {
					config.priority = 1;
				}
				
				if(networkId == -1) {
					if (config.SSID.contains(connectSsid)) {
						config.priority = exPriority;
						networkId = config.networkId;
					}
				}
				
				AppLog.debug2(TAG8, "connectWifiAp config.SSID=" + config.SSID + ", config.status="
                        + config.status + ", config.priority=" + config.priority + ", config.networkId=" + config.networkId );
			}
			
			if(networkId != -1) {
				wifiManager.enableNetwork(networkId, true);
			}
		} catch (Exception e) {
			AppLog.logException(TAG8, e);
		}
	}
	
	/**
	 * Acts only when a profile id is known. It disconnects, removes that profile and re-enables
	 * the rest.
	 */
	private void removeCameraNetwork() {
        if (networkId != -1) {
            wifiManager.disconnect();
            wifiManager.removeNetwork(networkId);
            reenableOtherNetworks();
        }
    }
	
	/**
	 * Re-enables every other saved network without connecting to it, which undoes the
	 * disable-others effect of enableNetwork(id, true). reconnect then lets the system choose one.
	 */
	private void reenableOtherNetworks() {
        List<WifiConfiguration> lw = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration i : lw) {
            if (networkId != i.networkId) {
                wifiManager.enableNetwork(i.networkId, false);
            }
        }
        
        if(wifiManager != null) {
            wifiManager.reconnect();
        }
    }
	
	/**
	 * Accepts any SSID containing "smartcam", and "DIRECT-" SSIDs whose second dash-separated part
	 * contains "CAM" or is four characters long. For example, "DIRECT-AB12-x" splits into DIRECT,
	 * AB12 and x and is accepted, "DIRECT-printer" is rejected, and "DIRECT-" splits into one part
	 * and is rejected.
	 */
	private boolean isWifiDirectCamera2(String wifiSsid) {
        AppLog.debug2(TAG8, "isWifiDirectCamera() wifiSsid = " + wifiSsid);

        if(AppUtils.isEmpty2(wifiSsid)) {
            return false;
        }
        
        if(wifiSsid.contains("smartcam")) {
            return true;
        } else if(wifiSsid.contains("DIRECT-")) {
            String parts[] = wifiSsid.split("-");
            
            if(parts.length < 2) {
                return false;
            } else {
                if(parts[1].contains("CAM")) { //DIRECT-CAM-xxxxxx
                    return true;
                } else {
                    if(parts[1].length() == 4) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
	
	/**
	 * These supertype connection methods do nothing on this screen, and isAuthenticated always
	 * reports false.
	 */
	@Override
    public void connect() {
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public void reconnect() {
        
    }

    @Override
    public void setErrorHandler(final XmppConnection.ConnectionError p1) {
       
    }
	
	/**
     * Lists the cameras found in the Wi-Fi scan.
     */
    class CameraListAdapter extends ArrayAdapter<ScanItem> {
        
        /**
         * The same list object passed to the constructor, which is wifiItems at the time, so
         * reset() empties both.
         */
        private ArrayList<ScanItem> items;
        /**
         * Index of the highlighted row, or -1 when nothing is selected.
         */
        private int selectedPosition = -1;
        private final LayoutInflater inflater;
        private final int itemLayout;

        /**
         * Constructor.
         *
         * @param context    The activity context.
         * @param layout     The layout Id.
         * @param ruleList   The scanned camera list.
         */
        public CameraListAdapter(final Context context, final int layout,
                final ArrayList<ScanItem> ruleList) {
            super(context, layout, ruleList);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itemLayout = layout;
            items = ruleList;
        }
        
        @Override
        public int getCount() {
            // Reports zero rows when the list is null.
            if(items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            
            // Recycled rows are reused. Their colors and click listener are set again on each call
            // so that a reused row does not keep a stale position.
            View target = convertView;
            if (target == null) {
                target = inflater.inflate(itemLayout, parent, false);
            }
            
            final ScanItem item = items.get(position);
            
            final RelativeLayout rl = (RelativeLayout) target.findViewById(R.id.rlTotal);
            
            final TextView tvCameraName = (TextView)target.findViewById(R.id.tvCameraName);
            tvCameraName.setText(item.getSsid());
            // The selected row uses the list's selection colors, and every other row is drawn
            // white on black.
            if(selectedPosition == position) {
                tvCameraName.setTextColor(getResources().getColor(R.color.list_selected_text_color));
                rl.setBackgroundColor(getResources().getColor(R.color.list_check_color));
            } else {
                tvCameraName.setTextColor(Color.WHITE);
                rl.setBackgroundColor(Color.BLACK);
            }
            
            // Selects the tapped row.
            target.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            
            return target;
        }
        
        /**
         * Records the row, enables Next and redraws so the highlight moves. The position is not
         * bounds-checked here.
         */
        public void selectItem(int position) {
            try {
                this.selectedPosition = position;
                
                nextButton.setEnabled(true);
                
                notifyDataSetChanged();
            } catch (Exception e) {
                AppLog.logException(TAG8, e);
            }
        }
        
        /**
         * Empties the shared list, clears the selection and disables Next.
         */
        public void reset() {
            items.clear();
            
            selectedPosition = -1;
            
            if(nextButton != null) {
                nextButton.setEnabled(false);
            }
            
            notifyDataSetChanged();
        }
        
        /**
         * Returns null when nothing is selected, or when the list has shrunk below the stored
         * index. For example, with index 3 selected and two items left, the exception is logged
         * and null is returned.
         */
        public ScanItem getSelectedItem() {
            try {
                if(selectedPosition < 0) {
                    return null;
                } else {
                    ScanItem data = this.items.get(selectedPosition);
                    return data;
                }
            } catch (Exception e) {
                AppLog.logException(TAG8, e);
                return null;
            }
        }
        
    }
    
    /**
     * One scan entry. Only its SSID is read back, for display, selection and joining.
     */
    class ScanItem {
        private String ssid;
        private String capabilities;
        private int level;
        
        public ScanItem() {}
        
        public String getSsid() {
            return ssid;
        }
        
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
        
        public void setCapabilities(String capabilities) {
            this.capabilities = capabilities;
        }
        
        public void setLevel(int level) {
            this.level = level;
        }
    }
}
