/*
 * Shows a popup dialog for one camera event from a push, built from the JID, status, date and type
 * extras. While visible it reports itself to EventPopupManager through setPopupStatus; pausing or
 * going back reports it as gone. The dialog is built by onSetFailed (through onSkipped) from
 * onCreate, onNewIntent and onStart. onStop, onUserLeaveHint and onBackPressed dismiss it.
 * onZoneLoaded registers a screen-off receiver from onResume and onNewIntent, and onDestroy
 * unregisters it. A new intent overwrites the event fields, so the newest push replaces the dialog
 * shown.
 */
package com.priveria.shc.main.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.IndexedLabel;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class PushAlert extends BaseActivity {
	private static final String TAG = PushAlert.class.getSimpleName();

	private AlertDialog				alertDialog = null;
	private EventPopupManager		activityManager;
	private PresenceManager			rosterManager;
	/**
	 * Looked up from the JID in loadEventExtras. When it is null, the popup finishes without a
	 * dialog.
	 */
	private RosterInfo 	rosterInfo = null;
	private Context 		context = null;
	private String	jid;
	private String	eventStatus;
	private String	pendingEventDate;
	private String	eventType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_alert);

		this.context = this;
		this.activityManager = EventPopupManager.getInstance();
		this.rosterManager = PresenceManager.getInstance();
		this.activityManager.setPopupStatus(PushAlert.class, true);

		// The background is chosen before the dialog is built, and the extras must be loaded
		// before onSkipped, because the dialog reads those fields.
		onDismissed();
		loadEventExtras(getIntent());
		onSkipped();
	}

	@Override
	protected void onResume() {
		AppLog.debug2(TAG, "onResume()");
		this.activityManager.setPopupStatus(PushAlert.class, true);
		onZoneLoaded();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.activityManager.setPopupStatus(PushAlert.class, true);
		onZoneLoaded();
		AppLog.debug2(TAG, "onNewIntent");

		// A new intent can only switch the background to black, never back to transparent.
		if (intent.getBooleanExtra("eventbackground", false)) {
			LinearLayout Wrapper = (LinearLayout) findViewById(R.id.popup_background);
			Wrapper.setBackgroundColor(Color.BLACK);
		}

		loadEventExtras(intent);

		if (this.activityManager == null) {
			this.activityManager = EventPopupManager.getInstance();
		}

		this.activityManager.startListening(context);
		onSkipped();
	}

	private void onDismissed() {
		boolean intentbackground = getIntent().getBooleanExtra("eventbackground", false);
		boolean keyguard = AppUtils.isKeyguardLocked(context);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.popup_background);

		// Black when the intent asks for it or the keyguard is locked; transparent otherwise.
		if (intentbackground || keyguard) {
			linearLayout.setBackgroundColor(Color.BLACK);
		} else {
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void loadEventExtras(Intent push) {
		Bundle extras = push.getExtras();
		this.jid = extras.getString("JID");
		this.rosterInfo = this.rosterManager.getRosterInfo(this.jid);
		this.eventStatus = extras.getString("eventStatus");
		this. pendingEventDate = extras.getString("eventDate");
		this.eventType	= extras.getString("eventType");


		AppLog.debug2(TAG, "PushAlert JID  ==> " + this.jid);
		AppLog.debug2(TAG, "PushAlert mEventStatus  ==> " + this.eventStatus);
		AppLog.debug2(TAG, "PushAlert mEventDate  ==> " + this.pendingEventDate);
		AppLog.debug2(TAG, "PushAlert mEventType  ==> " + this.eventType);
	}

	private void onSkipped() {
		onSetFailed();
	}

	private void onSetFailed() {
		// Without a JID or a roster entry there is nothing to show, so the popup closes.
		if (AppUtils.isEmpty2(this.jid) || this.rosterInfo == null) {
			finish();
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

		LayoutInflater inflater = getLayoutInflater();
		View titleView = inflater.inflate(R.layout.push_dialog_title, null);
		TextView title =(TextView)titleView.findViewById(R.id.title);
		title.setText(this.eventStatus);
		dialog.setCustomTitle(titleView);
		// Example: nickname "Front door" and an eventDate value D give the message "- Front door
		// -" with D on the next line.
		dialog.setMessage(String.format("- %s -\n%s", this.rosterInfo.getNickName(), pendingEventDate));

		// Detection offers two buttons that pass 0 for Live and 4 for Event. Each first closes the
		// popup through onBackPressed. Under a locked keyguard the event is queued with
		// addPopupEvent instead of being opened at once.
		if (this.eventType.equals("Detection")) {
			dialog.setPositiveButton(R.string.Live, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppLog.debug2(TAG, "TYPE_EVENT_DETECTION Live = " + jid);
					onBackPressed();

					if (AppUtils.isKeyguardLocked(PushAlert.this)) {
						IndexedLabel indexedLabel = new IndexedLabel(0, jid);
						activityManager.addPopupEvent(indexedLabel);
					} else {
						activityManager.moveToPopupEvent(0, jid);
					}

				}
			}).setNegativeButton(R.string.Event, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppLog.debug2(TAG, "TYPE_EVENT_DETECTION Event = " + jid);
					onBackPressed();

					if (AppUtils.isKeyguardLocked(context)) {
						IndexedLabel indexedLabel = new IndexedLabel(4, jid);
						activityManager.addPopupEvent(indexedLabel);
					} else {
						activityManager.moveToPopupEvent(4, jid);
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AppLog.info2(TAG, "setOnCancelListener finish");
					onBackPressed();
				}
			});

		} else if (this.eventType.equals("Insufficient") || this.eventType.equals("SD error") ||
				   this.eventType.equals("StorageFull") || this.eventType.equals("AuthenticationFailure") ||
				   this.eventType.equals("Timeout") || this.eventType.equals("NetworkError")) {

			dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onBackPressed();
				}
			});
		}

		// An earlier dialog is dismissed first, so only one is shown at a time.
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}

		try {
			AlertDialog createdDialog = dialog.create();
			createdDialog.setCanceledOnTouchOutside(false);
			createdDialog.show();

			((TextView)createdDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			this.alertDialog = createdDialog;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AppLog.debug2(TAG, "ScreenReceiver : " + intent.getAction());

				// When the screen goes off, the popup finishes if AppUtils.isScreenOff reports the
				// screen is not off or the keyguard is locked.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (!AppUtils.isScreenOff(PushAlert.this) || AppUtils.isKeyguardLocked(PushAlert.this)) {
						finish();
					}
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Wrapped in try because the receiver may not be registered at this point.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AppLog.debug2(TAG, "onPause()");
		super.onPause();
		// onResume and onStart set the status to true again.
		this.activityManager.setPopupStatus(PushAlert.class, false);
	}

	@Override
	public void onBackPressed() {
		AppLog.debug2(TAG, "onBackPressed()");

		// Dismissing here and clearing the field let onStart know it must rebuild the dialog.
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
			this.alertDialog = null;
		}

		this.activityManager.setPopupStatus(PushAlert.class, false);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AppLog.debug2(TAG, "onUserLeaveHint()");
		super.onUserLeaveHint();

		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
			this.alertDialog = null;
		}

		finish();
	}

	@Override
	protected void onStart() {
		AppLog.debug2(TAG, "onStart()");
		this.activityManager.setPopupStatus(PushAlert.class, true);
		super.onStart();

		// onStop dismisses the dialog, so a popup that comes back builds it again for its event.
		if (this.alertDialog == null && !isFinishing()) {
			onSkipped();
		}
	}

	@Override
	protected void onStop() {
		AppLog.debug2(TAG, "onStop()");

		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
			this.alertDialog = null;
		}

		super.onStop();
	}

	/**
	 * Unregistering first, ignoring failure when nothing was registered, keeps the repeated calls
	 * from onResume and onNewIntent from registering the receiver twice.
	 */
	private void onZoneLoaded() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}

		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

	}
}
