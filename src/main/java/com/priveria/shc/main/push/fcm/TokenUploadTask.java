/*
 * Posts an FCM token and username as a UTF-8 form to the push server and retries on failure.
 * uploadToken builds the POST, checks the cancellation flag, sends it and treats a body of "1" as
 * success. Empty or other bodies and protocol, I/O and number-format errors recurse through retry
 * while retryCount is below 3. startUpload resets the flag and counter and runs the upload on the
 * calling thread, abortRequest sets the flag and aborts the current request, and the AsyncTask
 * path passes the result of executeInBackground to handleResult, which subclasses can override.
 */
package com.priveria.shc.main.push.fcm;

import android.os.AsyncTask;

import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TokenUploadTask extends AsyncTask<Boolean, Integer, String> {
    private static final String LOG_TAG = "b";

    /**
     * Counts retries for the current upload and is reset by startUpload, so one upload makes at
     * most four attempts: the first plus three retries.
     */
    private int retryCount = 0;
    private boolean cancelled = false;
    /**
     * Holds the latest request so abortRequest can abort it; each retry replaces it with a new
     * one.
     */
    private HttpPost request = null;

    @Override
    protected String doInBackground(Boolean... params) {
        return executeInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
    }

    protected String executeInBackground(Boolean... params) {
        return uploadToken(null, null, null);
    }

    private String uploadToken(Boolean isReg, String token, String username) {
        // A missing flag, token or username returns null without any network call.
        if (isReg == null || AppUtils.isEmpty2(token) || AppUtils.isEmpty2(username)) return null;
        String responseCharset = null;
        String url = "https://www.pushserver.example/web/token.stw";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("type", "la"));

        AppLog.debug2(LOG_TAG, "[executeClient] params: username=" + username + ", type=la");

        HttpClient client = new DefaultHttpClient();
        HttpParams _params = client.getParams();
        // Both the connection timeout and the socket read timeout are 15000 ms.
        HttpConnectionParams.setConnectionTimeout(_params, 15000);
        HttpConnectionParams.setSoTimeout(_params, 15000);
        request = new HttpPost(url);
        AppLog.debug2(LOG_TAG, "[executeClient] url: " + request.getURI());
        // An abort that arrives before this check ends the attempt here. One that arrives during
        // execute makes it throw an IOException, whose branch retries, but the next attempt sees
        // the flag and returns null.
        if (cancelled) {
            client.getConnectionManager().shutdown();
            return null;
        }
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);

            HttpResponse response = client.execute(request);
            HttpEntity entityResponse = response.getEntity();
            String responseBody = EntityUtils.toString(entityResponse);
            AppLog.debug2(LOG_TAG, "[executeClient] responseCode: " + response.getStatusLine());
            AppLog.debug2(LOG_TAG, "[executeClient] responseBody: " + responseBody);

            // "1"이면 성공.
            if (AppUtils.isEmpty2(responseBody)) {
                if (retryCount < 3)
                    return retry(isReg, token, username);
            } else if (responseBody.equals("1")) {
                responseCharset = EntityUtils.getContentCharSet(entity);
            } else {
                if (retryCount < 3)
                    return retry(isReg, token, username);
            }
        } catch (ClientProtocolException e) {
            AppLog.logException(LOG_TAG, e);
            if (retryCount < 3)
                return retry(isReg, token, username);
        } catch (IOException e) {
            AppLog.logException(LOG_TAG, e);
            if (retryCount < 3)
                return retry(isReg, token, username);
        } catch (NumberFormatException e) {
            AppLog.logException(LOG_TAG, e);
            if (retryCount < 3)
                return retry(isReg, token, username);
        } catch (Exception e) {
            // Any other exception is logged without a retry, and the method returns null.
            AppLog.logException(LOG_TAG, e);
        } finally {
            // The retry calls return from inside the try, so this shutdown runs only after the
            // nested attempts finish, and each attempt keeps its own client until then.
            client.getConnectionManager().shutdown();
        }

        return responseCharset;
    }

    public void abortRequest() {
        cancelled = true;
        if (request != null) {
            if (!request.isAborted()) {
                request.abort();
            }
        }
    }

    public void startUpload(boolean isReg, String token, String username) {
        cancelled = false;
        retryCount = 0;
        uploadToken(isReg, token, username);
    }

    /**
     * The counter is incremented before recursing, so successive failures reach the retryCount < 3
     * checks with the values 1, 2 and 3, and the third retry is the last.
     */
    private String retry(boolean flag, String token, String username) {
        AppLog.debug2(LOG_TAG, "[retry] mRetryCount: " + retryCount);
        retryCount++;
        return uploadToken(Boolean.valueOf(flag), token, username);
    }
}
