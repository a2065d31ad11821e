/*
 * Converts between XMPP control text and request and response objects. buildRequestString
 * serializes an XmppRequest2 with sequence, camera ID and password parameters. parseResponse
 * splits incoming text into an XmppResponse and uses parseErrorCode for the result value.
 */
package com.priveria.shc.xmpp;

import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.xmpp.XmppManager.XmppParam;
import com.priveria.shc.xmpp.XmppResponse.XmppControlError;

public class XmppUtils {
    /**
     * Returns null when the request is null, the sequence is not positive, or the password is
     * empty. Otherwise it writes "name=value&", or "name&" when there is no value, followed by the
     * parameter text. The sequence, the fixed camera ID "admin" and the password are added to the
     * request's own params, so this call changes the request object.
     */
    public static String buildRequestString(XmppRequest2 request, Integer sequence, String cameraPassword) {
        if (request == null || sequence <= 0 || cameraPassword.length() <= 0)
            return null;

        StringBuilder requestString = new StringBuilder();
        if (request.getValue() != null)
            requestString.append(String.format("%s=%s&", request.getName(), request.getValue()));
        else
            requestString.append(String.format("%s&", request.getName()));

        HttpParams2 params = request.getParams();
        params.put(XmppParam.SEQUENCE_NUMBER.getKey(), String.valueOf(sequence));
        params.put(XmppParam.CAMERA_ID.getKey(), "admin");
        params.put(XmppParam.CAMERA_PASSWORD.getKey(), cameraPassword);
        requestString.append(params.toString());

        return requestString.toString();
    }

    public static XmppResponse parseResponse(String response) {
        XmppResponse xmppResponse = new XmppResponse();
        // Everything from the first slash on is dropped, so "set=true&a=1/x" is parsed as
        // "set=true&a=1".
        String parsedResponse = response.split("/")[0];
        String[] nameValuePairs = parsedResponse.split("&");

        for (int i = 0; i < nameValuePairs.length; i++) {
            // Only segments that split into exactly two parts count, so "a=" and "a=b=c" are
            // skipped.
            String[] pair = nameValuePairs[i].split("=");
            if (pair.length != 2)
                continue;

            String name = pair[0];
            String value = pair[1];

            // Only the first segment can set the command and error. If it is skipped, the error
            // stays null and later pairs only become params; for example, "set=true&a=1" gives
            // command set, no error and param a=1.
            if (i == 0)
                xmppResponse.setResult(name, parseErrorCode(value));
            else
                xmppResponse.putParam(name, value);
        }

        return xmppResponse;
    }

    /**
     * Case-insensitive: "true" maps to no error, "false" or empty text to unexpected, a number to
     * its table entry (null if the number is not listed), and any other text to unexpected. For
     * example, "400" gives resource-not-found.
     */
    public static XmppControlError parseErrorCode(String errorCodeString) {
        XmppControlError xmppControlError;
        String lowerCase = errorCodeString.toLowerCase();

        if (lowerCase.equals("true"))
            xmppControlError = XmppControlError.XmppControlErrorNone;
        else if (lowerCase.equals("false"))
            xmppControlError = XmppControlError.XmppControlErrorUnexpected;
        else if (lowerCase.length() == 0)
            xmppControlError = XmppControlError.XmppControlErrorUnexpected;
        else {
            try {
                xmppControlError = XmppControlError.fromCode(Integer.parseInt(errorCodeString));
            } catch (NumberFormatException e) {
                xmppControlError = XmppControlError.XmppControlErrorUnexpected;
            }
        }

        return xmppControlError;
    }

}
