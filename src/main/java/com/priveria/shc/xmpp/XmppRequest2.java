/*
 * Holds a request name, an optional value and extra parameters; XmppUtils.buildRequestString turns
 * these into request text.
 */
package com.priveria.shc.xmpp;

import com.priveria.shc.network.HttpParams2;

public class XmppRequest2 {
    private String name = null;
    private String value = null;
    private HttpParams2 params = null;

    protected XmppRequest2(String name, String value) {
        this.name = name;
        this.value = value;
        params = new HttpParams2();
    }

    public String getName() { return this.name; }

    public String getValue() { return this.value; }

    public HttpParams2 getParams() { return this.params; }

    /**
     * Skips empty names and null values; a null name throws.
     */
    public void addParam(String name, String value) {
        if (name.length() > 0 && value != null)
            params.put(name, value);
    }
}
