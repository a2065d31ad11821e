/*
 * Runs the first step of adding a camera. It finds cameras on the local Wi-Fi through a bound UPnP
 * service and lists those not already in the roster, and it lets the user pick one or type a
 * 15-character serial. UPnP callbacks hand DeviceItems to deviceHandler, which keeps
 * discoveredDevices keyed by serial and refreshes the list adapter, while searchHandler polls once
 * a second to update the status text and give up after about 30 ticks. Pressing Check posts a
 * CHECK_USER request to the registration URL, and on "OK" sends an XMPP request whose reply,
 * through userListener or secureUserListener, fills cameraDataHolder and opens
 * AddCameraRegistration. timeoutCallback sets serialCheckTimedOut so that a late HTTP reply is
 * ignored.
 */
package com.priveria.shc.main.addcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.adapter.DeviceItem;
import com.priveria.shc.adapter.DeviceListAdapter;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.upnp.CustomUpnpService;
import com.priveria.shc.upnp.UpnpBinding;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class AddCameraIntro extends BaseActivity implements View.OnClickListener 
{
    private final static String logTag = AddCameraIntro.class.getSimpleName();
    
    /**
     * Compared as a prefix against the trimmed, lower-cased manufacturer string, so it must stay
     * lower-case or no device will match.
     */
    private final String manufacturerName = "examplevendor";

    private EditText serialNumberEdit = null;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    /**
     * Keyed by device serial, so a camera reported twice replaces its earlier entry instead of
     * being listed twice. It is recreated in initViewsFromIntent and emptied by stopUpnpSearch,
     * and deviceHandler writes to it only on its own thread.
     */
    private Map<String, DeviceItem> discoveredDevices = null;
    private UpnpBinding upnpController;

    /**
     * Created by onZoneLoaded. Message 100 is one polling tick, and ticks are rescheduled 1000 ms
     * apart until a device is listed or searchCount passes 30.
     */
    private Handler searchHandler = null;
    /**
     * Reset to 0 in onResume and raised once per tick. The not-found dialog's dismiss listener
     * reads it to decide whether polling resumes.
     */
    private int searchCount = 0;

    private TextView   statusText = null;
    private TextView   statusActionText = null;
    private ProgressBar progressBar;

    private RelativeLayout mainLayout = null;

    private PopupWindow helpPopup = null;
    private LinearLayout helpView = null;

    private Button prevButton = null;
    private int    wizardType;
    /**
     * Set by the global layout listener (soft keyboard) and by onConfigurationChanged (hardware
     * keyboard). While true, the 30-tick timeout still stops polling but leaves UPnP running and
     * skips the not-found dialog.
     */
    private boolean keyboardShown = false;

    /**
     * Created lazily by onSetup and replaced by each requestAddCamera, so reply data from an
     * earlier attempt is not carried into the next registration.
     */
    private DataHolder cameraDataHolder = null;
    /**
     * Holds the part of the replying JID after the first slash, and navigateToRegistration passes
     * it on as "modelName". It is "" when the JID has no slash.
     */
    private String jidResource;

    private UpnpListener upnpListener = new UpnpListener();

    /**
     * Built during field initialisation with the no-argument Handler constructor, so it runs on
     * the thread that creates the activity. UPnP callbacks reach the map and adapter only through
     * messages posted here.
     */
    private Handler deviceHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive before initViewsFromIntent has created the map are dropped, and
            // so are any messages other than 101.
            if (msg.what == 101 && discoveredDevices != null)
            {
                try
                {
                    DeviceItem camera = (DeviceItem)msg.obj;
                    String serial = camera.getSerial();
                    discoveredDevices.put(serial, camera);

                    if (deviceAdapter != null)
                    {
                        // Rebuilds the whole list from the map on every arrival, so the on-screen
                        // order follows HashMap iteration, not discovery order.
                        ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
                        Set<?> keys = discoveredDevices.keySet();
                        for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();)
                        {
                            String key = (String)iterator.next();
                            DeviceItem device = discoveredDevices.get(key);
                            deviceList.add(device);
                        }
                        deviceAdapter.setDevices(deviceList);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                catch(Exception e)
                {
                    AppLog.logException(logTag, e);
                }
            }
        }
    };

    /**
     * Cleared at the start of requestAddCamera and set by timeoutCallback. The HTTP reply handler
     * returns early while it is true, so a reply after the timeout neither shows a message nor
     * sends the XMPP request.
     */
    private boolean serialCheckTimedOut = false;

    /* Serial Number Check Timeout Callback  */
    private SimpleCallback timeoutCallback = new SimpleCallback()
    {
        @Override
        public void onDone()
        {
            // The flag is set before the dialog appears so that an HTTP reply racing the timeout
            // is already suppressed.
            serialCheckTimedOut = true;
            AppLog.debug2(logTag, "AddCameraIntro timeout");
            clearUserCallback();
            showMessageDialog(AddCameraIntro.this.getString(R.string.fail_account_camera));
        }
    };

    /**
     * Registered as the login listener by bindXmppListeners. onInfo receives UserPasswordData,
     * which answers the secure-user request that requestPrivateKey sends when useCmdUser is false.
     */
    private XmppListenerHub.LoginListener secureUserListener = new XmppListenerHub.LoginListener()
    {
        @Override
        public void onInfo(String jid, UserPasswordData userData)
        {
            AppLog.debug2(logTag, "============onReceiveCmdSecureUser.GET=========");

            cameraDataHolder.setDeviceInfo(userData);

            try {
                // A JID such as "cam@host/model1" splits into ["cam@host", "model1"], giving
                // "model1". A JID with no slash makes tokens[1] throw, which the catch turns into
                // an empty resource.
                String[] tokens = jid.split("\\/");
                jidResource = tokens[1];
            } catch (Exception e) {
                jidResource = "";
                AppLog.logException(logTag, e);
            }

            Bundle data = new Bundle();
            data.putString("JID", jid);

            // A camera reporting no password (0) goes to registration with initializeCamera true,
            // and any other value sends false. newCamera is false in both branches.
            if(userData.hasPassword() == 0)
            {
                data.putBoolean("newCamera", false);
                data.putBoolean("initializeCamera", true);
                navigateToRegistration(data);
            }
            else
            {
                data.putBoolean("newCamera", false);
                data.putBoolean("initializeCamera", false);
                navigateToRegistration(data);
            }

            clearUserCallback();
        }

        @Override
        public void onLogin(String jid, int errorCode, boolean newCamera) {
            AppLog.debug2(logTag, "============onReceiveCmdSecureUser.SET=========");
        }
    };

    /**
     * Registered as the request listener by bindXmppListeners. Action 0 is only logged, and action
     * 1 carries the LabelData reply to the CMD_USER request.
     */
    private XmppListenerHub.RequestListener userListener = new XmppListenerHub.RequestListener()
    {
        @Override
        public void onEvent(int action, String jid, LabelData labelData) {

            AppLog.debug2(logTag, "========userListener======");

            switch (action) {
                case 0:
                    AppLog.debug2(logTag, "============onReceiveCmdUser.SET=========");
                    break;

                case 1:{
                    AppLog.debug2(logTag, "============onReceiveCmdUser.GET=========");

                    // When the camera reports that the service is not supported, the same serial
                    // is requested again with useCmdUser false, which switches to the secure-user
                    // command. The callback is not cleared on this path, so that second reply can
                    // still be delivered.
                    if (labelData.getErrorCode() == Packet.ErrorCode.IPC_ERROR_CODE_SERVICE_NOT_SUPPORTED) {
                        String serialNumber = serialNumberEdit.getText().toString().toLowerCase();
                        requestPrivateKey(serialNumber, false);
                    } else {
                        cameraDataHolder.setAlarmSetting(labelData);

                        try {
                            String[] tokens = jid.split("\\/");
                            jidResource = tokens[1];
                        } catch (Exception e) {
                            jidResource = "";
                            AppLog.logException(logTag, e);
                        }

                        Bundle data = new Bundle();
                        data.putString("JID", jid);

                        // An empty label sends initializeCamera true, and a camera that already
                        // has a label goes with false.
                        if ( AppUtils.isEmpty2(labelData.getLabel())) {
                            data.putBoolean("newCamera", false);
                            data.putBoolean("initializeCamera", true);
                            navigateToRegistration(data);
                        } else {
                            data.putBoolean("newCamera", false);
                            data.putBoolean("initializeCamera", false);
                            navigateToRegistration(data);
                        }

                        clearUserCallback();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Cling registry listener handed to UpnpBinding by startUpnpSearch. Only
     * remoteDeviceDiscoveryStarted feeds the filter. The added, removed and local-removed
     * callbacks only log, and failed discoveries are ignored.
     */
    public class UpnpListener extends DefaultRegistryListener
    {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
        {
            handleDeviceAdded(device);
        }

        /**
         * Filters a discovered device by manufacturer prefix, then by serial against the roster,
         * then by known model type. It maps each supported model to a list icon and posts the item
         * to deviceHandler as message 101. A missing manufacturer, model number or serial throws a
         * NullPointerException that the catch logs, and the device is silently left out.
         */
        public void handleDeviceAdded(Device<?, ?, ?> device)
        {
            AppLog.info2("UPNP", "UPNP deviceAdded () " + device.getDisplayString() + ", " + device.getDetails().getSerialNumber());

            try
            {
                // only cameras from the expected manufacturer
                    AppLog.info2("UPNP", "UPNP manufacturer = " + device.getDetails().getManufacturerDetails().getManufacturer().trim());
                    // For example, a manufacturer of "  ExampleVendor Inc " trims and lower-cases
                    // to "examplevendor inc", which starts with the prefix and passes. Any other
                    // vendor returns before the model is read.
                    if (!device.getDetails().getManufacturerDetails().getManufacturer().trim().toLowerCase().startsWith(manufacturerName))
                    {
                        return;
                    }

                String deviceSerial = device.getDetails().getSerialNumber();
                if (!AppUtils.isEmpty2(deviceSerial))
                {
                    AppLog.debug2("UPNP", "UPNP deviceDiscovered serial = " + deviceSerial);
                }
                String modelNumber = device.getDetails().getModelDetails().getModelNumber().trim();
                AppLog.info2("UPNP", "UPNP deviceDiscovered modelNumber = " + modelNumber);

                boolean filtered = false;
                // deviceManager is set in initViewsFromIntent. Each roster serial is trimmed and
                // compared case-insensitively with the device serial, so a registered camera is
                // never offered again.
                ArrayList<RosterInfo> roster = deviceManager.getRoster();
                for (RosterInfo rosterInfo : roster)
                {
                    String serial = rosterInfo.getSerial();

                    // skip cameras that are already registered
                    if(serial.trim().compareToIgnoreCase(device.getDetails().getSerialNumber()) == 0){
                        filtered = true;

                        AppLog.debug2("UPNP", "UPNP deviceDiscovered Filtered : Registered Camera(" + rosterInfo.getModelName() + ", " + rosterInfo.getSerial() + ")");
                        break;
                    }
                }                    

                if (!filtered)
                {
                    // Only models that AppUtils.isKnownModel accepts reach the switch. A known
                    // model with no case here falls to default and is not listed. The two 1011
                    // variants share one icon.
                    if (AppUtils.isKnownModel(modelNumber))
                    {
                        AppConfig.CameraModel model =  AppUtils.getModelType(modelNumber);                            
                        switch(model)
                        {
                            case MODEL_SNH_P6410BN:
                            {
                                DeviceItem p6410 = new DeviceItem(device, R.drawable.icon_6410);
                                postDevice(p6410, 101);
                                break;
                            }
                            
                            case MODEL_SNH_V6110BN:
                            {
                                DeviceItem v6110 = new DeviceItem(device, R.drawable.icon_6110);
                                postDevice(v6110, 101);
                                break;
                            }

                            case MODEL_SNH_E6411BN:
                            {
                                DeviceItem e6411 = new DeviceItem(device, R.drawable.icon_6411);
                                postDevice(e6411, 101);
                               break;
                            }

                            case MODEL_SNH_V6414BN:
                            {
                                DeviceItem v6414 = new DeviceItem(device, R.drawable.icon_6414);
                                postDevice(v6414, 101);
                                break;
                            }

                            case MODEL_SNH_C6417BN:
                            {
                                DeviceItem c6417bn = new DeviceItem(device, R.drawable.icon_6417bn);
                                postDevice(c6417bn, 101);
                                break;
                            }

                            case MODEL_SNH_E6440BN:
                            {
                                DeviceItem e6440 = new DeviceItem(device, R.drawable.icon_6440);
                                postDevice(e6440, 101);
                                break;
                            }

                            case MODEL_SNH_V6430BN:
                            {
                                DeviceItem v6430 = new DeviceItem(device, R.drawable.icon_6430);
                                postDevice(v6430, 101);
                                break;
                            }

                            case MODEL_SNH_V6410PN:
                            {
                                DeviceItem v6410pt = new DeviceItem(device, R.drawable.icon_6410pt);
                                postDevice(v6410pt, 101);
                                break;
                            }

                            case MODEL_SNH_1010N:
                            {                                
                                DeviceItem n1010 = new DeviceItem(device, R.drawable.icon_1010);
                                postDevice(n1010, 101);
                                break;
                            }

                            case MODEL_SNH_1011N:
                            case MODEL_SNH_1011NV:
                            {                                
                                DeviceItem n1011 = new DeviceItem(device, R.drawable.icon_1011);
                                postDevice(n1011, 101);
                                break;
                            }

                            default:
                                break;
                        }
                    }                    
                    else {
                        AppLog.debug2(logTag, "Cmaera is not supported. modelNumber=" + modelNumber);
                    }
                }// end of filtered
            }
            catch (NullPointerException  e)
            {
                AppLog.logException(logTag, e);
            }
            catch (Exception e)
            {
                AppLog.logException(logTag, e);
            }            
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device)
        {
            AppLog.debug2(logTag, "remoteDeviceAdded device = " + device.getDisplayString() + ", " + device.getDetails().getSerialNumber());
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception e)
        {
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
        {
            AppLog.debug2(logTag, "remoteDeviceRemoved device = " + device.getDisplayString() + ", " + device.getDetails().getSerialNumber());
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device)
        {
            AppLog.debug2(logTag, "localDeviceRemoved device = " + device.getDisplayString() + ", " + device.getDetails().getSerialNumber());
        }
    };

    /**
     * Wraps the item in a Message so that deviceHandler applies it on its own thread. Only type
     * 101 is acted on there.
     */
    private void postDevice(DeviceItem camera, int type)
    {
        Message m = new Message();
        m.what = type;
        m.obj = camera;
        deviceHandler.sendMessage(m);
    }
    
    /**
     * The call order matters. initViewsFromIntent finds the list, progress bar and serial field.
     * onDismissed caches the status texts, prevButton and mainLayout, which onSetFailed then uses.
     * onZoneLoaded creates searchHandler, and showNoNetworkState needs both the texts and the
     * handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_camera_intro);
        // Keeps the screen on while the search and the serial check run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViewsFromIntent();
        onDismissed();
        onSkipped();
        onSetFailed();
        onZoneLoaded();

        showNoNetworkState();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come first so that initViewsFromIntent reads the new extras. The rerun
        // chain replaces discoveredDevices and searchHandler and adds another layout listener to
        // mainLayout.
        setIntent(intent);

        initViewsFromIntent();
        onDismissed();
        onSkipped();
        onSetFailed();
        onZoneLoaded();

        showNoNetworkState();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();        
        // onSetup ensures cameraDataHolder exists before any reply can use it.
        onSetup();
        
        try
        {
            // The search runs only on Wi-Fi. Otherwise the not-found state set up by
            // showNoNetworkState is left in place.
            if (AppUtils.isWifiConnected(this))
            {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.camera_setup_intro_search_camera));
                statusActionText.setText(getString(R.string.camera_setup_intro_select_input));
                
                startUpnpSearch();
                
                searchCount = 0;
                // The first tick comes after 1000 ms and each later one 1000 ms after the last, so
                // with nothing found the 31st tick, about 31 seconds in, gives up.
                searchHandler.sendEmptyMessageDelayed(100, 1000);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(logTag, e);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Removes pending ticks and unbinds the UPnP service on every pause, and onResume starts a
     * fresh search and count. The guard skips all of this if onZoneLoaded never ran.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            if (searchHandler != null)
            {
                searchHandler.removeMessages(100);

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                stopUpnpSearch();
            }
        }
        catch (Exception e)
        {
            AppLog.logException(logTag, e);
        }
    }

    /**
     * Caches the views that onSetFailed, showNoNetworkState and the polling handler use, so it
     * must run before them.
     */
    private void onDismissed()
    {
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);

        statusText = (TextView) findViewById(R.id.tv_status);
        statusActionText = (TextView) findViewById(R.id.tv_status_act);

        prevButton = (Button) findViewById(R.id.btn_prev);
    }

    /**
     * Builds the help popup with focus enabled and a background drawable so that outside taps are
     * accepted. A tap on its main layout dismisses it. Any failure in inflating is logged and
     * leaves helpPopup null.
     */
    private void onSkipped()
    {
        try
        {
            helpView = (LinearLayout)View.inflate(this, R.layout.slice_addcamera_help, null);
            helpPopup = new PopupWindow(helpView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            helpPopup.setBackgroundDrawable(new BitmapDrawable());
            helpPopup.setOutsideTouchable(true);
            ((LinearLayout)helpView.findViewById(R.id.ll_popup_main)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpPopup.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            AppLog.logException(logTag, e);
        }
    }

    private void onSetFailed()
    {
        // The previous button only finishes this activity. No request is cancelled here, and UPnP
        // is stopped by onPause.
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                
                //r will be populated with the coordinates of your view that area still visible.
                mainLayout.getWindowVisibleDisplayFrame(r);
                
                // The heuristic counts density-independent pixels. The root view height minus the
                // visible frame height is taken as the soft keyboard height. For example, at density
                // 1 a root of 1920 with a visible frame of 1200 gives 720, which is over 100, so the
                // keyboard counts as shown. Anything of 100 dp or less, such as a status bar, counts
                // as hidden.
                int heightDiff = mainLayout.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100 * mainLayout.getResources().getDisplayMetrics().density)
                {
                    keyboardShown = true;
                }
                else
                {
                    keyboardShown = false;
                }
            }
        });
    }

    /**
     * Creates the polling handler. Each tick stops polling as soon as the list adapter has items.
     * After more than 30 empty ticks it shows the not-found texts, stops polling and, when no
     * keyboard is up, also stops UPnP and shows the not-found dialog.
     */
    private void onZoneLoaded()
    {
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 100) {
                    try {
                        AppLog.debug2(logTag, "HANDLER_SEARCH_ITEM mSearchCount = " + searchCount);
                        searchCount++;

                        // Before startUpnpSearch has set an adapter, getAdapter() returns null.
                        // The tick then throws into the catch and is not rescheduled, for example
                        // the immediate tick sent by showNoNetworkState when not on Wi-Fi.
                        if (!deviceListView.getAdapter().isEmpty()) {
                            // device found
                            searchHandler.removeMessages(100);
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            // The adapter can still hold items after stopUpnpSearch has cleared
                            // the map, so the status text is chosen from the map size, not from
                            // the adapter.
                            if (discoveredDevices.size() > 0) {
                                statusText.setText(getString(R.string.camera_setup_intro_findout_camera));
                            } else {
                                statusText.setText(getString(R.string.camera_setup_intro_not_findout_camera));
                            }
                        } else {
                            // give up after about 30 seconds
                            if (searchCount > 30) {
                                statusText.setText(getString(R.string.camera_setup_intro_not_findout_camera));
                                statusActionText.setText(getString(R.string.camera_setup_intro_not_found_act));

                                searchHandler.removeMessages(100);
                                progressBar.setVisibility(View.GONE);
                                // While a keyboard is shown, UPnP stays bound and no dialog
                                // interrupts typing. Polling still stops, because the ticks were
                                // removed above.
                                if (!keyboardShown) {
                                    stopUpnpSearch();
                                    showNotFoundDialog();
                                }
                            } else {
                                searchHandler.sendEmptyMessageDelayed(100, 1000);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logException(logTag, e);
                    }
                }
            }
        };
    }
    
    /**
     * Creates the holder only when none exists, so one already replaced by requestAddCamera is
     * kept across resumes.
     */
    @Override
    protected void onSetup()
    {
        if (cameraDataHolder == null)
            cameraDataHolder = new DataHolder();
    }

    /**
     * Builds a new hub holding both listeners on every call and hands it to sessionManager. Each
     * requestPrivateKey therefore re-registers the listeners, including the fallback request.
     * Failures are only logged.
     */
    private void bindXmppListeners() {
        try {
            XmppListenerHub listenerHub = new XmppListenerHub();
            listenerHub.setRequestListener(userListener);
            listenerHub.setLoginListener(secureUserListener);
            sessionManager.setChannelState(this, listenerHub);
        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
    }
    
    /**
     * Called after a reply leads to navigation and on timeout. It asks sessionManager to clear
     * type 1004 and logs any failure.
     */
    private void clearUserCallback() {
        AppLog.debug2(logTag, "clearCmdUserCallback");

        try {
            sessionManager.clearType(1004);
        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
    }

    /**
     * Without Wi-Fi it switches the screen to the not-found state, opens the not-found dialog and
     * sends one immediate tick. With Wi-Fi it does nothing, and onResume starts the search.
     */
    private void showNoNetworkState()
    {
        try
        {
            // no network connection
            if (!AppUtils.isWifiConnected(this))
            {
                progressBar.setVisibility(View.GONE);
                statusText.setText(getString(R.string.camera_setup_intro_not_findout_camera));
                statusActionText.setText(getString(R.string.camera_setup_intro_not_found_act));

                showNotFoundDialog();
                searchHandler.sendEmptyMessage(100);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(logTag, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads wizardType from the extras, defaulting to 10002 when the key or the whole bundle is
     * missing. It resets the discovered map, looks up the views and wires the click handlers.
     * Tapping a list item only copies its trimmed serial into the field, and the user still has to
     * press Check.
     */
    private void initViewsFromIntent()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                wizardType = bundle.getInt("wizardType", 10002);
            }
            else
                wizardType = 10002;
            
            // deviceManager is used by the UPnP roster filter, by onClick's buddy check and by
            // requestPrivateKey's JID lookup, so it must be set before any of them run.
            deviceManager = PresenceManager.getInstance();            
            discoveredDevices = new HashMap<String, DeviceItem>();
         
            TextView serialNumText = (TextView) findViewById(R.id.AddCam_Serial_num_text);
            ImageView questionMarkImg = (ImageView) findViewById(R.id.AddCam_Question_Mark_Image);
            serialNumberEdit = (EditText) findViewById(R.id.AddCam_SerialNumber_EditText);
            Button btnCheck = (Button) findViewById(R.id.AddCam_Serial_num_Button);
            deviceListView = (ListView) findViewById(R.id.xmlUPnPListView);
            progressBar = (ProgressBar) findViewById(R.id.xmlUPnPProgressBar);
    
                        
            questionMarkImg.setOnClickListener(this);            
            btnCheck.setOnClickListener(this);            

            // onClick switches on these tags and unboxes them as Integer, so every view given this
            // activity as listener must carry an Integer tag.
            questionMarkImg.setTag(R.id.AddCam_Question_Mark_Image);
            btnCheck.setTag(R.id.AddCam_Serial_num_Button);
            
            serialNumText.setText(getString(R.string.Serial_Number));
            serialNumberEdit.setText("");
            serialNumberEdit.setHint(getString(R.string.Enter_Serial));
            serialNumberEdit.setPrivateImeOptions("defaultInputmode=english;");
            // Limits what can be typed into the serial field. onClick separately rejects anything
            // shorter than 15 characters.
            serialNumberEdit.setFilters(AppUtils.ALNUM_15_FILTERS);
            
            btnCheck.setText(getString(R.string.Check));

            progressBar.setVisibility(View.VISIBLE);   
            
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    ListAdapter adapter = (ListAdapter) parent.getAdapter();
                    DeviceItem item = (DeviceItem)adapter.getItem(position);
                    String serial = item.getSerial().trim();
                    serialNumberEdit.setText(serial);
                }            
            });
        }
        catch (Exception e)
        {
            AppLog.logException(logTag, e);
        }
    }

    public boolean requestPrivateKey(String serial, boolean useCmdUser){
        restartTimeOut();

        // register the user listeners
        bindXmppListeners();

        boolean result = false;

        try{
            String sentRequest;
            String jid = deviceManager.getFullJid(serial);

            if(useCmdUser) {
                String cmd = xmppRequester.buildGetPacket(Packet.Command.CMD_USER, Packet.Action.ACTION_GET_ALL, 0, jid);
                sentRequest = "ipc://" + cmd;
            }else {
                String cmd = xmppRequester.buildGetPacket(Packet.Command.CGI_CMD_SECURE_USER, Packet.Action.ACTION_GET_ALL, 0, jid);
                sentRequest = "ipc://" + cmd;
            }
            connectionManager.sendChat(jid, sentRequest);
            AppLog.debug2(logTag, "=====requestPrivateKey=====   serial = " + serial);
            result = true;
        } catch (Exception e){
            AppLog.logException(logTag, e);
        }

        return result;
    }

    @Override
    public void onClick(View view)
    {
        // The tag set in initViewsFromIntent, not the view id, picks the branch.
        int viewId = (Integer)view.getTag();
        
        switch(viewId)
        {
            case R.id.AddCam_Serial_num_Button:
            {
                AppLog.debug2(logTag, "onClick() AddCam_Serial_num_Button");
                try
                {
                    // Serials shorter than 15 characters are rejected before any network check.
                    // The field's input filters come from AppUtils.ALNUM_15_FILTERS.
                    if (serialNumberEdit.getText().length() < 15)
                    {
                        showMessageDialog(getString(R.string.Enter_Serial));
                        return;
                    }

                    // no network connection
                    if(!connectionManager.isLoggedIn()) {
                        showMessageDialog(getString(R.string.Network_Disconnected));
                        return;
                    }

                    String serial = serialNumberEdit.getText().toString().toLowerCase();
                    // isExist is true when isBuddyExist reports the serial absent, and the log
                    // prints its negation. The add request goes ahead only for a serial that is
                    // not yet a buddy, and a known serial gets the Registered_Camera message.
                    boolean isExist = !deviceManager.isBuddyExist(serial);
                    AppLog.debug2(logTag, "Add Camera Serial isExist ==> " + !isExist);

                    if (isExist) {
                        requestAddCamera(serial);
                    } else {
                        showMessageDialog(getString(R.string.Registered_Camera));
                    }
                }
                catch (Exception e)
                {
                    AppLog.logException(logTag, e);
                }
                break;
            }
            
            // Stops polling while the help dialog is up. The dialog's dismiss listener resumes
            // ticking if the count has not passed 30.
            case R.id.AddCam_Question_Mark_Image:
            {
                AppLog.debug2(logTag, "onClick() AddCam_Question_Mark_Image");
                if (searchHandler != null)
                    searchHandler.removeMessages(100);

                showNotFoundDialog();

                break;
            }
        }
    }

    /**
     * Registers timeoutCallback, clears the timed-out flag and starts with an empty DataHolder. It
     * then posts the form field data=CHECK_USER;<serial> to AppConfig.registerUrl, with the serial
     * trimmed and lower-cased, for example "CHECK_USER;abc123def456ghi". A proxy from NetworkUtil
     * is applied unless the URL begins with the fixed registry prefix.
     */
    private void requestAddCamera(final String serial)
    {
        AppLog.debug2(logTag, "==========requestAddCameara===========");
        
        setDialogListener(timeoutCallback);

        serialCheckTimedOut = false;
        cameraDataHolder = new DataHolder();

        final HttpClient2 httpClient2 = new HttpClient2();
        String url = AppConfig.registerUrl;
        if( url.startsWith("https://www.registry.example") == false ){
            httpClient2.setProxy(NetworkUtil.getProxy());
        }
        HttpParams2 httpReqParam = new HttpParams2();
        String devId = serialNumberEdit.getText().toString().trim().toLowerCase();
        httpReqParam.put("data", "CHECK_USER;" + devId);
        AppLog.debug2(logTag, "url = " + url);
        httpClient2.post(url, httpReqParam, new HttpResponseHandler(){
            @Override
            public void handleMessage(Message msg) {

                AppLog.debug2(logTag, "requestAddCameara msg.what = " + msg.what + "  , isRequestSerialCheckTimeout = " + serialCheckTimedOut);
                try {
                    // what 0 treats obj as the body text: "OK" (any case) continues with the
                    // CMD_USER XMPP request, "NOK" shows the account failure message, and any
                    // other body shows nothing. what 1 shows the failure message. Both return
                    // early once the timeout has fired.
                    switch (msg.what) {
                        case 0: {
                            String xml = String.valueOf(msg.obj);
                            xml = xml.trim();
                            AppLog.info2(logTag, "requestAddCameara result = " + xml);

                            if(serialCheckTimedOut) {
                                return;
                            }

                            if ("OK".equalsIgnoreCase(xml)) {
                                requestPrivateKey(serial, true);
                            } else {
                                if ("NOK".equalsIgnoreCase(xml)) {
                                    getHostActivity();
                                    showMessageDialog(getString(R.string.fail_account_camera));
                                } else {
                                    getHostActivity();
                                }
                            }
                            break;
                        }
                        case 1: {
                            if(serialCheckTimedOut) {
                                return;
                            }
                            showMessageDialog(getString(R.string.fail_account_camera));
                            getHostActivity();
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(logTag, e);
                    getHostActivity();
                }
            }
        });
    }

    /**
     * Shows a modal message whose OK and cancel handlers add nothing beyond the default dismiss.
     * Touches outside it are ignored.
     */
    private void showMessageDialog(String messageAlertDialog)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) 
            {
            }
        });
        
        builder.setMessage(messageAlertDialog).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        // The message TextView exists only after show(), so centring it must follow that call.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }
    
    /**
     * Fills a new adapter from whatever is already in the map, which is usually empty because
     * stopUpnpSearch clears it. It creates a fresh UpnpBinding around upnpListener and binds
     * CustomUpnpService. The binding uses the application context because stopUpnpSearch unbinds
     * through that same context.
     */
    private void startUpnpSearch() 
    {
        AppLog.debug2(logTag, "startUPnP()");

        ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
        Set<?> keys = discoveredDevices.keySet();
        for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            DeviceItem device = discoveredDevices.get(key);
            deviceList.add(device);
        }        

        // list adapter for the discovered cameras
        deviceAdapter = new DeviceListAdapter(this, R.layout.upnp_list_item, deviceList);
        
        // UPnP binding
        upnpController = new UpnpBinding(upnpListener);
        getApplicationContext().bindService(new Intent(this, CustomUpnpService.class), upnpController.serviceConnection, Context.BIND_AUTO_CREATE);

        deviceListView.setAdapter(deviceAdapter);
    }
    
    /**
     * The null guard makes a second call a no-op, for example when the timeout has already stopped
     * the search and onPause calls again. The adapter keeps its last list until the next
     * startUpnpSearch replaces it.
     */
    private void stopUpnpSearch() 
    {
        AppLog.debug2(logTag, "stopUPNP()");
        
        if (upnpController != null) 
        {
            upnpController.unbind();
            getApplicationContext().unbindService(upnpController.serviceConnection);
            discoveredDevices.clear();
            upnpController = null;
        }
    }

    /**
     * Shows the not-found help dialog. Outside touches are ignored, and dismissing it resumes
     * polling while the count is still within the limit.
     */
    private void showNotFoundDialog()
    {
        AlertDialog.Builder builderUpnp = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        View dialogView = View.inflate(this, R.layout.slice_no_addcamera, null);
        builderUpnp.setView(dialogView);

        // setting the positive button.
        builderUpnp.setPositiveButton(
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        builderUpnp.create();

        // constructing the dialog based on the options chosen above.
        AlertDialog dialog = builderUpnp.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface) 
            {
                // After a timeout searchCount is 31, so dismissing leaves polling stopped. After a
                // help tap at, say, count 12, dismissing sends an immediate tick.
                if (searchCount <= 30)
                {
                    if (searchHandler != null)
                        searchHandler.sendEmptyMessage(100);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        
        // track hardware keyboard visibility
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            keyboardShown = true;
        }
        else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            keyboardShown = false;
        }
    }
    
    /**
     * Merges the reply extras and attaches one raw payload: the label data if the user reply was
     * stored, otherwise the secure-user data. It adds the lower-cased serial, jidResource as
     * "modelName", whereActivity 1001 and wizardType, then opens AddCameraRegistration. The serial
     * field is cleared afterwards.
     */
    private void navigateToRegistration(Bundle args)
    {
        AppLog.debug2(logTag, logTag + "    WIZARD_TYPE = " + wizardType);

        getHostActivity();
        Bundle extra = new Bundle();

        if(args != null)
        {
            extra.putAll(args);
        }

        LabelData alarmSetting = cameraDataHolder.getAlarmSetting();
        UserPasswordData userData = cameraDataHolder.getDeviceInfo();

        // Only one of the two byte arrays is sent, and label data takes precedence when both are
        // present.
        if(alarmSetting != null)
        {
            extra.putByteArray("userDataIntentKey", cameraDataHolder.getAlarmSetting().getData());
        }
        else if(userData != null)
        {
            extra.putByteArray("secureUserDataIntentKey", cameraDataHolder.getDeviceInfo().getData());
        }

        extra.putString("serial", serialNumberEdit.getText().toString().toLowerCase());
        extra.putString("modelName", jidResource);
        extra.putInt("whereActivity", 1001);
        extra.putInt("wizardType", wizardType);

        navigateTo(AddCameraRegistration.class, extra);
        
        serialNumberEdit.setText("");
    }
}
