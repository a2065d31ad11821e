/*
 * Contract for an XMPP connection: connect, disconnect, reconnect, report connected and
 * authenticated state, and take a connection-error category.
 */
package com.priveria.shc.common.cache;

public interface XmppConnection
{
    public static enum ConnectionError
    {
        UNAUTHORIZED, TIME_OUT, OTHERS, NETWORK_NOT_CONNECTED;
    }

    public void connect();

    public boolean isConnected();
    public boolean isAuthenticated();

    public void disconnect();
    public void reconnect();

    public void setErrorHandler(ConnectionError error);

}
