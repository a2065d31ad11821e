/*
 * Shows notices one page at a time in an Android Dialog, putting each notice's title in a TextView
 * and its HTML body in a WebView. With two or more notices, setItems adds one dot per notice and
 * horizontal swipes on the WebView call showPage, which moves the highlighted dot. setItems must
 * be called with at least one item before show, because show opens page 0. The hide checkbox state
 * is kept for the owner to read, and the bottom button hands closing to the DismissHandler when
 * one is set.
 */
package com.priveria.shc.notice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;

public class NoticeDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Context context = null;
	private Dialog dialog = null;
	private ArrayList<NoticeItem> items = null;
	/**
	 * currentIndex is the page on screen; count is the number of items from setItems.
	 */
	private int currentIndex = 0, count = 0;
	private LinearLayout pagerLayout;
	private CheckBox hideCheckBox = null;
	/**
	 * Mirrors the checkbox, so the owner can read it at dismissal.
	 */
	private boolean hideChecked = false;
	private TextView titleView = null;
	private WebView webView = null;
	private DismissHandler callback = null;

	protected NoticeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.notice_popup_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titleView = (TextView) dialog.findViewById(R.id.noticeTitle);
		Button closeBtn2 = (Button) dialog.findViewById(R.id.underButton);
		closeBtn2.setOnClickListener(this);
		setupViews(context);
		bindListeners();
	}

	private void setupViews(Context context) {
		webView = (WebView) dialog.findViewById(R.id.noticeWebview);
		pagerLayout = (LinearLayout) dialog.findViewById(R.id.noticePager);
		hideCheckBox = (CheckBox) dialog.findViewById(R.id.invisibleNoticeCheckbox);
		// Size the web view relative to the screen height
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		int height = AppUtils.getScreenHeightScaled(context, 0.4f);
		// A non-positive result leaves the height from the layout.
		if (height > 0) {
			params.height = height;
			webView.setLayoutParams(params);
		}
	}

	private void bindListeners() {
		hideCheckBox.setOnCheckedChangeListener(this);
	}

	public void setItems(ArrayList<NoticeItem> items) {
		this.items = items;
		count = this.items.size();
		// A single notice gets no dots and no swipe handling, so showPage skips the dot update as
		// well.
		if (count > 1) {
			int margin = AppUtils.toPixels(context, 3);
			for (int i = 0; i < count; i++) {
				ImageView view = new ImageView(dialog.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, 0, margin, 0);
				view.setLayoutParams(params);
				// The first dot starts highlighted, matching the page 0 that show opens.
				if (i == 0) {
					view.setBackgroundResource(R.drawable.live_guide_dot_b);
				} else {
					view.setBackgroundResource(R.drawable.live_guide_dot_g);
				}
				pagerLayout.addView(view);
			}
			webView.setOnTouchListener(touchListener);
		}
	}

	public void setCallback(DismissHandler callback) {
		this.callback = callback;
	}

	/**
	 * Resets to page 0 on every show, so earlier paging never carries over.
	 */
	public Dialog show() {
		dialog.show();
		currentIndex = 0;
		showPage(currentIndex);
		return dialog;
	}

	private float touchDownX, touchDownY;
	// Horizontal swipes on the web view page through the notices
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent evt) {
			switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchDownX = evt.getX();
					touchDownY = evt.getY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					float offsetX = touchDownX - evt.getX();
					float offsetY = touchDownY - evt.getY();
					// Only a mostly horizontal gesture turns the page, so vertical drags still
					// scroll the body. For example, down at (300, 50) and up at (100, 70) gives
					// offsetX 200 and offsetY -20, so the next page opens.
					if (Math.abs(offsetX) > Math.abs(offsetY))
					{
						if ((offsetX > 0) && (currentIndex < count - 1)) {
							int nextIndex = Math.min(currentIndex + 1, count - 1);
							showPage(nextIndex);
						} else if ((offsetX < 0) && (currentIndex > 0)) {
							int prevIndex = Math.max(currentIndex - 1, 0);
							showPage(prevIndex);
						}
						// A horizontal gesture is consumed even at the first or last page, where
						// the page stays the same.
						return true;
					}
					break;
				}
			}
			// Returning false lets the WebView handle down events and vertical gestures itself.
			return false;
		}
	};

	private void showPage(int page) {
		NoticeItem item = items.get(page);
		setTitle(item.getTitle());
		loadBody(item.getBody());
		if (count > 1) {
			// The old dot is dimmed before the new one is lit. When page equals currentIndex, as
			// on the first show, the dot ends up lit.
			pagerLayout.getChildAt(currentIndex).setBackgroundResource(R.drawable.live_guide_dot_g);
			pagerLayout.getChildAt(page).setBackgroundResource(R.drawable.live_guide_dot_b);
		}
		currentIndex = page;
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		// Whatever the argument, a touch outside the dialog never closes it.
		dialog.setCanceledOnTouchOutside(false);
	}

	private void setTitle(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	private void loadBody(String body) {
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		webView.loadData(body, "text/html; charset=utf-8", "utf-8");
	}

	public boolean isHideChecked() {
		return hideChecked;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		hideChecked = isChecked;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			// A set callback takes over closing, so it must dismiss the dialog itself.
			if (callback != null) {
				callback.onDismiss(dialog);
			} else {
				dialog.dismiss();
			}
		}
	}

}
