/*
 * Callback that reports an integer status code together with a text reason string.
 */
package com.priveria.shc.xmpp.callback;

public interface CodeTextCallback {
    void onCodeText(int statusCode, String reason);
}
