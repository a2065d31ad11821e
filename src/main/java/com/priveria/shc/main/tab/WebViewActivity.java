/*
 * Shows the help or the notice board page full-screen in a WebView with JavaScript enabled,
 * picking the page from the "fromType" extra. The web client logs page starts and finishes and
 * reports load errors as a short toast.
 */
package com.priveria.shc.main.tab;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.ToastHelper;

public class WebViewActivity extends BaseActivity
{
	private static final String TAG = "WebViewActivity";
	/**
	 * 0 selects the help page and 1 the notice page; any other value loads nothing and leaves an
	 * empty WebView.
	 */
	private int fromType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView localWebView = new WebView(this);
		localWebView.getSettings().setJavaScriptEnabled(true);
		localWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				AppLog.debug2("WebView", "onReceivedSslError proceed handshake");					
				showConfirm(getString(R.string.alert_webview_ssl_certificate), new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {							
						handler.cancel();
					}
				}, new DialogInterface.OnClickListener() {
										
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();								
					}
				});
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				AppLog.debug2("WebView", "onReceivedError description = " + description);
				ToastHelper.makeText(getApplicationContext(),
						"Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AppLog.debug2("WebView", "onPageStarted Url = " + url);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				AppLog.debug2("WebView", "onPageFinished Url = " + url);
				super.onPageFinished(view, url);
			}
		});
		
		// Bundle.getInt returns 0 for a missing key, so an intent without extras or without
		// fromType opens the help page.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			fromType = b.getInt("fromType");
		}
		
		if (fromType == 0) {
			setTitle(R.string.Info_Help);
			// The language id fills the URL's format placeholder, so each language gets its own
			// board page.
			String helpBoardUrl = String.format(AppConfig.helpBoardUrl, getString(R.string.Language_Id));
			AppLog.debug2(TAG, "[webView] loadUrl = " + helpBoardUrl);
			localWebView.loadUrl(helpBoardUrl);
		} else if (fromType == 1) {
			setTitle(R.string.Info_Notification);
			String noticeBoardUrl = String.format(AppConfig.noticeBoardUrl, getString(R.string.Language_Id));
			AppLog.debug2(TAG, "[webView] loadUrl = " + noticeBoardUrl);
			localWebView.loadUrl(noticeBoardUrl);
		}
		
		// The WebView created in code is the whole layout; setting it after loadUrl still shows
		// the page once it loads.
		setContentView(localWebView);
	}
}
