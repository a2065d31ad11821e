/*
 * Declares the two outcomes a request reports: success or timeout.
 */
package com.priveria.shc.main.live;

public interface ResultCallback {

    void onSuccess();

    void onTimeout();
}
