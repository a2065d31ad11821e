package com.priveria.shc.common;

/**
 * Bridge a WebView page calls through addJavascriptInterface: hands the token the page read over
 * to the app. Implementations mark getToken with @JavascriptInterface.
 */
public interface JSInterface {
	void getToken(String token);
}
