/*
 * onCreate reads the SSID, camera JID and token from the extras, registers dot11Listener through
 * an XmppListenerHub with the session manager, and posts pollTask on a main-thread handler.
 * pollTask reposts itself every POLL_INTERVAL while counting down pollsLeft. dot11Listener stops
 * it by setting joined and removing it. Both write messageText, and onDestroy removes any pending
 * poll so nothing runs after the screen closes.
 */
package com.priveria.shc.main.setup;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

/**
 * Shown after a wireless network was sent to the camera (camera setup or the wired setup wizard).
 * It asks the camera every 5 s, with the wireless setting token, which access point it is on
 * (CMD_NETWORK_DOT11_STATUS) until that is the chosen SSID or 60 s have passed, and says which.
 * OK returns to the screen that opened it.
 */
public class NetworkSetupComplete extends BaseActivity {
    private static final String TAG = NetworkSetupComplete.class.getSimpleName();

    /**
     * Twelve runs 5 s apart cover 60 s. The first run is immediate, and the thirteenth, at 60 s,
     * finds pollsLeft at 0 and gives up.
     */
    private static final int POLL_INTERVAL = 5000;
    private static final int POLL_COUNT = 12;

    private TextView messageText;
    private String ssid;
    private String jid;
    private String wirelessToken;
    private int pollsLeft = POLL_COUNT;
    /**
     * Set by dot11Listener and checked first by pollTask, so a later run cannot replace the joined
     * message with the not-joined one.
     */
    private boolean joined = false;

    /**
     * The handler is built while the activity is constructed on the main thread, so pollTask runs
     * there and may update messageText directly.
     */
    private final Handler pollHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_setup_complete);
        setTitle(getString(R.string.Network_Setup_Complete));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ssid = bundle.getString("extras_ssid");
            jid = bundle.getString("JID");
            wirelessToken = bundle.getString("prevWirelessSettingTokenKey");
        }

        messageText = (TextView) findViewById(R.id.tvNetworkComplete);
        messageText.setText(getString(R.string.wizard_network_joining, ssid));
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        XmppListenerHub listenerHub = new XmppListenerHub();
        listenerHub.setEventListener(dot11Listener);
        sessionManager.setChannelState(this, listenerHub);
        // The first poll runs at once rather than after POLL_INTERVAL.
        pollHandler.post(pollTask);
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (joined) {
                return;
            }
            // This is a post-decrement, so the value before decreasing is tested. Twelve requests
            // are built before this branch is taken, and no run is posted after it.
            if (pollsLeft-- <= 0) {
                messageText.setText(getString(R.string.wizard_network_not_joined, ssid));
                return;
            }
            try {
                xmppRequester.buildGetPacketWithToken(Packet.Command.CMD_NETWORK_DOT11_STATUS, Packet.Action.ACTION_GET, 0, jid, wirelessToken);
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
            pollHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final XmppListenerHub.EventListener dot11Listener = new XmppListenerHub.EventListener() {
        @Override
        public void onEvent(int statusCode, NetworkDot11StatusData entity) {
            AppLog.debug2(TAG, "dot11 status = " + statusCode + ", " + entity);
            // Only status code 1 with the current access point equal to the chosen SSID counts.
            // Any other event leaves the polling going.
            if (statusCode == 1 && entity != null && ssid != null && ssid.equals(entity.getCurrentAp2())) {
                joined = true;
                pollHandler.removeCallbacks(pollTask);
                messageText.setText(getString(R.string.wizard_network_joined, ssid));
            }
        }
    };

    @Override
    protected void onDestroy() {
        pollHandler.removeCallbacks(pollTask);
        sessionManager.clearType(1004);
        super.onDestroy();
    }
}
