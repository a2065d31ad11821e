/*
 * Callback that delivers exactly one string value to whatever implements it.
 */
package com.priveria.shc.xmpp.callback;

public interface TextCallback {
    void onText(String text);
}
