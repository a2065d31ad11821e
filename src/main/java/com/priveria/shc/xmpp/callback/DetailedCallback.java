/*
 * Result callback with two onResult overloads that share code and message and differ only in the
 * attached data type.
 */
package com.priveria.shc.xmpp.callback;

import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.LabelData;

public interface DetailedCallback {
    void onResult(int resultCode, String errorMessage, LabelData errorInfo);
    void onResult(int resultCode, String errorMessage, DeviceIdentityData errorInfo);
}
