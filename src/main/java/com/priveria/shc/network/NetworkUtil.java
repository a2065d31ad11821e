package com.priveria.shc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priveria.shc.xmpp.XmppControl;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Connection settings for HttpClient2 and the network state.
 */
public class NetworkUtil {

    /**
     * The proxy set for the system (http.proxyHost / http.proxyPort), or a direct connection when
     * none is set.
     */
    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return Proxy.NO_PROXY;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // keeps port 80
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /** The socket factory for https requests: the platform's, which checks against the trusted certificates. */
    public static SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** True when the phone has an active, connected network. */
    public static boolean isNetworkConnected() {
        Context context = XmppControl.getInstance().getCurrentContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
