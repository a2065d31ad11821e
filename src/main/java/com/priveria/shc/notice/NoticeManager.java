/*
 * Fetches notices from the configured URL, turns the JSON reply into NoticeItems, and decides
 * whether to open a NoticeDialog. Callers run requestNotice first and call show after the
 * LoadListener fires. show either opens the dialog or reports onSkipped. When the dialog closes
 * with the hide box checked, the highest notice index is saved in SharedPreferences, and isAllRead
 * compares against it later. All of this shares the one notices list, which each response
 * replaces.
 */
package com.priveria.shc.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;

import com.priveria.shc.R;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.JsonResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManager implements DialogInterface.OnKeyListener, DismissHandler {

	private final String tag = NoticeManager.class.getSimpleName();
	private static NoticeManager instance;
	private Context context = null;
	private NoticeDialog dialog = null;
	private String url = null;
	private ArrayList<NoticeItem> notices = null;
	private NoticeCallbacks.LoadListener loadListener = null;
	private NoticeCallbacks.NoticeListener dismissListener = null;
	private boolean enabled = true;

	private Dialog shownDialog = null;

	protected NoticeManager(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized lazy singleton. Every call replaces the stored context, so the latest caller's
	 * context is used for dialogs and preferences.
	 */
	public static synchronized NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	public void show() {
		// Does nothing while a previously shown dialog is still open, and then no listener is
		// called.
		if (shownDialog != null && shownDialog.isShowing()) {
			return;
		}
		// notices is null before any response and after a failure, so show then skips. It also
		// skips when disabled, when the list is empty or when every notice is already read.
		if (notices != null && enabled) {
			if ((notices.size() > 0) && (isAllRead() != true)) {
				dialog = new NoticeDialog(context);
				dialog.setCallback(this);
				dialog.setCancelable(false);
				dialog.setItems(notices);
				shownDialog = dialog.show();
			} else {
				if (dismissListener != null) {
					dismissListener.onSkipped();
				}
			}
		} else {
			if (dismissListener != null) {
				dismissListener.onSkipped();
			}
		}
	}

	// Notices count as read when none has an index above the stored one
	private boolean isAllRead() {
		boolean result = false;
		SharedPreferences prefs = context.getSharedPreferences("NoticePreferencesUrl", Context.MODE_PRIVATE);
		int preferenceIndex = prefs.getInt("NoticeIndex", -1);
		// -1 is the default when nothing was saved, so before any save every non-empty list counts
		// as unread.
		if (preferenceIndex == -1) {
			AppLog.debug2(tag, "[Notice] preference index = " + preferenceIndex);
			return result;
		}
		int noticeSize = notices.size();
		// With a stored value of 5, indexes 3 and 5 give true, while any index of 6 or more gives
		// false.
		for (int i = 0; i < noticeSize; i++) {
			if (notices.get(i).getIndex() > preferenceIndex) {
				return result;
			}
		}
		return true;
	}

	public void setLoadListener(NoticeCallbacks.LoadListener listener) {
		loadListener = listener;
	}

	public void setDismissListener(NoticeCallbacks.NoticeListener listener) {
		dismissListener = listener;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void requestNotice() {
		HttpClient2 httpClient2 = new HttpClient2(0);
		httpClient2.setTimeout(3000);

		url = AppConfig.notificationUrl;
		// The notice URL is the configured base followed by a language string resource.
		url = url.concat(context.getResources().getString(R.string.app_notice_language));
		HttpParams2 httpParam = new HttpParams2();
		// Hosts other than the default notice server go through the proxy
		if (!url.startsWith("https://www.cameraservice.example")) {
			httpClient2.setProxy(NetworkUtil.getProxy());
		}
		AppLog.debug2(tag, "(requestNotice) mNoticeHttpUrl = " + url);
		try {
			httpClient2.get(url, httpParam, new JsonResponseHandler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// A message with what 1 is handled as failure. notices is cleared, but the
					// load listener still fires so the caller goes on to show, which then skips.
					case 1: {
						AppLog.debug2(tag, "FAILURE_MESSAGE");
						notices = null;
						if (loadListener != null) {
							loadListener.onLoaded();
						}
					} break;
					}
					// Runs after the failure branch, so the base handler still processes every
					// message.
					super.handleMessage(msg);
				}

				@Override
				public void onSuccess(JSONArray response) {
					super.onSuccess(response);
					AppLog.debug2(tag, "onSuccess(JSONArray response)");
					// A null array ends here without calling the load listener.
					if (response == null) {
						return;
					}
					int responseSize = response.length();
					AppLog.debug2(tag, "response size = " + responseSize);
					ArrayList<NoticeItem> results = new ArrayList<NoticeItem>(responseSize);
					for (int i = 0; i < responseSize; i++) {
						NoticeItem item = new NoticeItem();
						// A JSONException on one element is logged, and the item is still added
						// with the fields read before it. Missing keys keep their defaults, and
						// "error" is not read in this path.
						try {
							JSONObject notice = response.getJSONObject(i);
							if (notice.has("title")) {
								// The title is HTML-decoded to plain text for the TextView, while
								// the body stays as HTML for the WebView.
								item.setTitle(Html.fromHtml(notice.getString("title")).toString());
							}
							if (notice.has("body")) {
								item.setBody(notice.getString("body"));
							}
							if (notice.has("idx")) {
								item.setIndex(notice.getInt("idx"));
							}
						} catch (JSONException e) {
							AppLog.logException(tag, e);
						}
						results.add(item);
					}
					notices = results;
					AppLog.debug2(tag, "(onSuccess) " + notices.toString());
					if (loadListener != null) {
						loadListener.onLoaded();
					}
				}
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					AppLog.debug2(tag, "onSuccess(JSONObject response)");
					ArrayList<NoticeItem> tempNotices = new ArrayList<NoticeItem>(1);
					NoticeItem noticeItem = new NoticeItem();
					try {
						if (response.has("title")) {
							noticeItem.setTitle(Html.fromHtml(response.getString("title")).toString());
						}
						if (response.has("body")) {
							noticeItem.setBody(response.getString("body"));
						}
						if (response.has("idx")) {
							noticeItem.setIndex(response.getInt("idx"));
						}
						if (response.has("error")) {
							noticeItem.setError(response.getBoolean("error"));
						}
					} catch (JSONException e) {
						AppLog.logException(tag, e);
						noticeItem.setError(true);
					}
					// An error reply, whether flagged by "error" or by a parse failure, leaves the
					// list empty. For example, {"error":true} gives zero notices, and show later
					// calls onSkipped.
					if (noticeItem.getError()) {
						noticeItem.setIndex(0);
					} else {
						tempNotices.add(noticeItem);
					}
					notices = tempNotices;
					AppLog.debug2(tag, "(onSuccess) " + notices);
					if (loadListener != null) {
						loadListener.onLoaded();
					}
				}
			});
		} catch (Exception e) {
			AppLog.logException(tag, e);
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AppLog.debug2(tag, "onDismissDialog");

		// this.dialog is the NoticeDialog holding the checkbox, while the parameter is the Android
		// Dialog to close.
		if (this.dialog.isHideChecked()) {
			// Remember the highest notice index so these notices are not shown again
			SharedPreferences prefs = context.getSharedPreferences("NoticePreferencesUrl", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			int countPopup = notices.size();
			if (countPopup > 0) {
				// For indexes 3, 7 and 5 this saves 7. isAllRead then stays true until a notice
				// with an index above 7 arrives.
				int maxIndex = -1;
				for (int i = 0; i < countPopup; i++) {
					int index = notices.get(i).getIndex();
					if (maxIndex < index) {
						maxIndex = index;
					}
				}
				editor.putInt("NoticeIndex", maxIndex);
				editor.apply();
			}
		}
		// With a null dialog, nothing is closed and onDismissed is not reported.
		if (dialog != null) {
			dialog.dismiss();
			if (dismissListener != null) {
				dismissListener.onDismissed();
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		AppLog.debug2(tag, "(onKey)");
		
		// Returning true consumes the key. Every key release and every key press except Back is
		// swallowed.
		boolean result = true;
		
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
		switch (keyCode) {
		
        		case KeyEvent.KEYCODE_BACK:
        			
        			AppLog.debug2(tag, "KeyEvent.KEYCODE_BACK");
        			// Back is not consumed, so the dialog's default handling applies.
        			result = false;
        			
                        break;
		}
		}
		
		return result;
	}

}
