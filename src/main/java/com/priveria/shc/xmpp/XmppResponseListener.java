/*
 * Callback that receives one XmppResponse.
 */
package com.priveria.shc.xmpp;

public interface XmppResponseListener {
    void onResponse(XmppResponse response);
}
