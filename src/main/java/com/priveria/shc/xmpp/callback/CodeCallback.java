/*
 * Callback interface that reports only an integer status code to its implementer.
 */
package com.priveria.shc.xmpp.callback;

public interface CodeCallback {
    void onCode(int statusCode);
}
