/*
 * Runnable posted by PrivateKeyShowListener that asks the input method manager to show the soft
 * keyboard for the private key field.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

    final PrivateKeyShowListener listener;
    InputMethodManager inputMethodManager;

    ShowKeyboardTask(PrivateKeyShowListener privatekeyshowlistener) {
        listener = privatekeyshowlistener;
        // The input method manager is fetched once, from the owning activity, when the task is
        // built.
        inputMethodManager = (InputMethodManager) listener.baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void run() {
        inputMethodManager.showSoftInput(listener.keyEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
