package com.priveria.shc.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put. toString() gives them as name=value pairs
 * joined by '&' as they are (the XMPP command strings and port maps are built from it); the HTTP
 * client sends them URL-encoded.
 */
public class HttpParams2 {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> listParams = new LinkedHashMap<String, List<String>>();

    public HttpParams2() {
    }

    /** A later put of the same name replaces the earlier value. */
    public void put(String name, String value) {
        if (name != null && value != null) {
            params.put(name, value);
        }
    }

    /** Every value of the list is sent under the same name. */
    public void putList(String name, List<String> values) {
        if (name != null && values != null) {
            listParams.put(name, new ArrayList<String>(values));
        }
    }

    public String getValue(String name) {
        return params.get(name);
    }

    /** The application/x-www-form-urlencoded form (UTF-8). */
    String toEncodedString() {
        return join(true);
    }

    private String join(boolean encoded) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(sb, e.getKey(), e.getValue(), encoded);
        }
        for (Map.Entry<String, List<String>> e : listParams.entrySet()) {
            for (String value : e.getValue()) {
                append(sb, e.getKey(), value, encoded);
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value, boolean encoded) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(encoded ? encode(name) : name).append('=').append(encoded ? encode(value) : value);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return join(false);
    }
}
