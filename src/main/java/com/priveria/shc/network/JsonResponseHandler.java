package com.priveria.shc.network;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An HttpResponseHandler that parses a successful body as JSON and hands it to onSuccess(JSONObject)
 * or onSuccess(JSONArray). A body that is not JSON is handled as a failure.
 */
public class JsonResponseHandler extends HttpResponseHandler {

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SUCCESS_MESSAGE) {
            return;
        }
        Object json;
        try {
            json = new JSONTokener(String.valueOf(msg.obj).trim()).nextValue();
        } catch (JSONException e) {
            json = null;
        }
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            handleMessage(obtainMessage(FAILURE_MESSAGE, msg.obj));
        }
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }
}
