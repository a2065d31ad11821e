/*
 * Holds one XMPP control response: a command name, an error from the XmppControlError code table,
 * parameters and an optional sequence number. XmppUtils.parseResponse fills a response through
 * setResult and putParam. The three-argument constructor creates a response for a request that
 * timed out or was cancelled, without parsing. putParam keeps the sequence number in step with the
 * sequence-number parameter.
 */
package com.priveria.shc.xmpp;

import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.xmpp.XmppManager.XmppParam;

public class XmppResponse {
    public enum XmppControlError {
        XmppControlErrorNone(0),
        XmppControlErrorSyntax(100),
        XmppControlErrorUnexpected(101),
        XmppControlErrorPermissionDenied(200),
        XmppControlErrorCommandNotFound(300),
        XmppControlErrorInvalidCommandMode(301),
        XmppControlErrorMoreParameter(302),
        XmppControlErrorResourceNotFound(400),
        XmppControlErrorResourceBusy(401),
        XmppControlErrorTimeout(500),
        XmppControlErrorCancel(600);

        private int code = 0;

        XmppControlError(int code) { this.code = code; }

        public int getCode() {
            return code;
        }

        /**
         * Searches the constants in order and returns null for a code not in the table, such as 7.
         */
        public static XmppControlError fromCode(int code) {
            XmppControlError[] values = XmppControlError.values();
            for (XmppControlError xmppControlError : values) {
                if (xmppControlError.getCode() == code)
                    return xmppControlError;
            }
            return null;
        }
    }

    private String command = null;
    private XmppControlError error = null;
    private HttpParams2 params = null;
    private Integer sequenceNumber = null;

    protected XmppResponse() {
        params = new HttpParams2();
        sequenceNumber = null;
    }

    /**
     * onTimeout true gives the timeout error (500) and false the cancel error (600); params start
     * empty.
     */
    protected XmppResponse(String command, Integer sequenceNumber, boolean onTimeout) {
        this.command = command;

        if (onTimeout)
            error = XmppControlError.XmppControlErrorTimeout;
        else
            error = XmppControlError.XmppControlErrorCancel;

        this.sequenceNumber = sequenceNumber;
        params = new HttpParams2();
    }

    public void setResult(String command, XmppControlError error) {
        this.command = command;
        this.error = error;
    }

    public XmppControlError getError() {
        return this.error;
    }

    public Integer getSequenceNumber() { return this.sequenceNumber; }

    public HttpParams2 getParams() { return this.params; }

    /**
     * Ignores empty keys and null values. A key whose lowercase form equals the sequence-number
     * key also sets sequenceNumber: "5" gives 5, and a non-numeric value resets it to null even
     * after an earlier valid one. Params keep the key in its original case.
     */
    public void putParam(String key, String value) {
        if (key.length() > 0 && value != null) {
            params.put(key, value);
            if (key.toLowerCase().equals(XmppParam.SEQUENCE_NUMBER.getKey())) {
                try {
                    sequenceNumber = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    sequenceNumber = null;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Calls error.getCode(), so error must be set before this is used.
        return String.format("response = {cmd:%s, err:%d, seq:%d, params:%s}", command, error.getCode(), sequenceNumber, params.toString());
    }
}
