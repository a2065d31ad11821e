/*
 * get, post and put turn their arguments into a URL and an optional body, then execute queues one
 * task on the shared executor. The task calls perform until an attempt gets an HTTP status or the
 * retries run out, and reports the last Result. perform opens one HttpURLConnection with the
 * current timeout, proxy and socket factory, and read decodes the reply.
 */
package com.priveria.shc.network;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Asynchronous HTTP client. Each request runs on a background thread; its handler gets
 * START_MESSAGE, then SUCCESS_MESSAGE (the body) or FAILURE_MESSAGE, then FINISH_MESSAGE, on the
 * main thread.
 */
public class HttpClient2 {
    /**
     * The executor is static, so every client shares it. A cached pool starts threads as needed,
     * so requests run concurrently and finish in no set order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 0 gives one attempt; 2 gives up to three.
     */
    private final int retries;
    private int timeout = 10000;
    private Proxy proxy = null;
    private SSLSocketFactory sslSocketFactory = null;

    public HttpClient2() {
        this(0);
    }

    /**
     * @param retries how many times a request that failed to connect or read is tried again
     */
    public HttpClient2(int retries) {
        this.retries = retries;
    }

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setSslSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    public void get(String url, HttpResponseHandler handler) {
        get(url, null, handler);
    }

    /** GET with the params appended to the URL as a query. */
    public void get(String url, HttpParams2 params, HttpResponseHandler handler) {
        String query = params == null ? "" : params.toEncodedString();
        if (query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        // A null body means perform opens no output stream.
        execute("GET", url, null, null, handler);
    }

    /** POST of the params as an application/x-www-form-urlencoded body. */
    public void post(String url, HttpParams2 params, HttpResponseHandler handler) {
        byte[] body;
        try {
            // Null params still send a POST, with a zero-length body.
            body = (params == null ? "" : params.toEncodedString()).getBytes("UTF-8");
        } catch (IOException e) {
            body = new byte[0];
        }
        execute("POST", url, body, "application/x-www-form-urlencoded; charset=UTF-8", handler);
    }

    /** PUT of the entity with the given content type. */
    public void put(Context context, String url, HttpEntity entity, String contentType, HttpResponseHandler handler) {
        byte[] body = new byte[0];
        if (entity != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                body = out.toByteArray();
            } catch (IOException e) {
                body = new byte[0];
            }
        }
        execute("PUT", url, body, contentType, handler);
    }

    private void execute(final String method, final String url, final byte[] body, final String contentType,
            final HttpResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(handler, HttpResponseHandler.START_MESSAGE, null);
                Result result = null;
                for (int attempt = 0; attempt <= retries; attempt++) {
                    result = perform(method, url, body, contentType);
                    // Only a missing answer (status 0) is retried; an HTTP error such as 500 ends
                    // the loop at once.
                    if (result.status > 0) {
                        break;
                    }
                }
                // The loop runs at least once, so result is set. A status of 0 lands here as a
                // failure whose body is "time out" or null.
                if (result.status >= 200 && result.status < 300) {
                    send(handler, HttpResponseHandler.SUCCESS_MESSAGE, result.body);
                } else {
                    send(handler, HttpResponseHandler.FAILURE_MESSAGE, result.body);
                }
                send(handler, HttpResponseHandler.FINISH_MESSAGE, null);
            }
        });
    }

    private static void send(HttpResponseHandler handler, int what, Object obj) {
        // A null handler is allowed: the request still runs and its result is dropped.
        if (handler != null) {
            handler.sendResult(what, obj);
        }
    }

    private static class Result {
        int status; // HTTP status, 0 when no answer came
        String body;

        Result(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Result perform(String method, String url, byte[] body, String contentType) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) (proxy != null ? u.openConnection(proxy) : u.openConnection());
            if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            // Each timeout applies separately, so one attempt can take longer than timeout in
            // total.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                // This sets Content-Length from the body and streams it without buffering.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // For 4xx and 5xx getInputStream throws, so the error stream is read instead. It may
            // be null when the reply has no body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Result(status, in == null ? null : read(in));
        } catch (SocketTimeoutException e) {
            return new Result(0, "time out");
        } catch (IOException e) {
            return new Result(0, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream. The body is decoded as UTF-8 whatever
            // charset the reply names.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
