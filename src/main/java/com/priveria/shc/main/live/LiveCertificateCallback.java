/*
 * Receives the outcome of a camera key check: a timeout, an error type with its packet, a
 * camera-update result, or a retry request.
 */
package com.priveria.shc.main.live;

import com.priveria.shc.data.config.Packet;

public interface LiveCertificateCallback {
    void onTimeout();

    void onNextActivity(int errorType, int nextActivity, String serialNumber, Packet packetData);

    void onCameraUpdate(int nextActivity, String secureKey, String serialNumber, byte[] capabilityData);

    void onRetry();
}
