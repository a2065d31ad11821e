/*
 * Two callback interfaces: one receives a text message, the other signals completion.
 */
package com.priveria.shc.xmpp;

public class XmppCallbacks {
    public interface MessageListener {
        void onMessage(String message);
    }

    public interface Completion {
        void onComplete();
    }
}
