package com.priveria.shc.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the progress of an HttpClient2 request on the main thread. Subclasses override
 * handleMessage(Message): what 0 success (obj = response body String), 1 failure (obj = the
 * error body String the server sent, "time out" when the request timed out, else null),
 * 2 start, 3 finish.
 */
public class HttpResponseHandler extends Handler {
    public static final int SUCCESS_MESSAGE = 0;
    public static final int FAILURE_MESSAGE = 1;
    public static final int START_MESSAGE = 2;
    public static final int FINISH_MESSAGE = 3;

    public HttpResponseHandler() {
        super(Looper.getMainLooper());
    }

    void sendResult(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }
}
