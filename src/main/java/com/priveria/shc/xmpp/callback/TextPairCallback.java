/*
 * Callback that delivers two strings in a single call, in the order given.
 */
package com.priveria.shc.xmpp.callback;

public interface TextPairCallback {
    void onTextPair(String text1, String text2);
}
