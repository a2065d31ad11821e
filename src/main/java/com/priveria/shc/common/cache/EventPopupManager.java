/*
 * Turns incoming event messages into a system notification and, depending on preferences and
 * screen, lock and connection state, an alert dialog or a custom toast. XMPP text arrives through
 * a callback handed to StateCleaner by startListening, and GCM pushes through handleGcmMessage.
 * handleEventMessage classifies the body and stores its title, type and date in shared fields,
 * then showPushEvent posts the notification and asks decidePushAction which extra view to show.
 * Dialog buttons either navigate at once through moveToPopupEvent and routeToPopupEvent, or, while
 * the keyguard is locked, keep one pending choice and replay it when a user-present broadcast
 * arrives. startListening must run first, because nearly every path reads the Context it saves.
 */
package com.priveria.shc.common.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.IndexedLabel;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.push.NotificationHandleActivity;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppControl;
import com.priveria.shc.xmpp.callback.TextPairCallback;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shared instance is reached through getInstance. The title, type and date fields hold only
 * the most recent event, so the dialog, notification and toast built afterwards describe that
 * event.
 */
public class EventPopupManager {
	private static final String LOG_TAG = "c";
	
	private LoginManager connectionManager = null;
	private PresenceManager rosterManager = null;
	/**
	 * Fetched again in startListening if it is still null at that point.
	 */
	private StateCleaner eventDispatcher = null;
	
	/**
	 * Set only by startListening, and replaced on each call. Most methods read this field for
	 * preferences, strings and system services even when they are given a Context argument.
	 */
	private Context context;

	/**
	 * Starts true and is changed only through setUserPopupEnabled. decidePushAction reads it to
	 * decide whether a dialog or toast may appear.
	 */
	private boolean userPopupEnabled;
	/**
	 * Follows the visibility of the detailed event dialog: its show listener sets this and its
	 * dismiss listener clears it, both through setPopupStatus.
	 */
	private boolean popupShowing;

    /**
     * Holds at most one label, because addPopupEvent clears the list before adding. Each access
     * except runPendingEvent locks on the list itself.
     */
    private final ArrayList<IndexedLabel> pendingEvents;

	/**
	 * Overwritten by handleEventMessage on every classified message, even one that ends up not
	 * shown, and read later by the dialog, the notification and the toast.
	 */
	public String popupTitle = "";
	private String eventDate = "";
	private String eventType = "";

	/**
	 * volatile, so the double-checked read in getInstance sees a fully built object.
	 */
	private static volatile EventPopupManager instance = null;

	/**
	 * Lazy creation with double-checked locking. The monitor is XmppControl.class, so this waits
	 * on any other code that holds the same class lock.
	 */
	public static EventPopupManager getInstance() {
		if (instance == null) {
			synchronized (XmppControl.class) {
				if (instance == null) {
					instance = new EventPopupManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Captures the three manager singletons once. pendingEvents is created here and never
	 * replaced, which lets it serve as its own lock.
	 */
	public EventPopupManager() {
		connectionManager = LoginManager.getInstance();
		rosterManager = PresenceManager.getInstance();
		eventDispatcher = StateCleaner.getInstance();
		
		pendingEvents = new ArrayList<IndexedLabel>();

		popupShowing = false;
		userPopupEnabled = true;
	}
	
	/**
	 * Saves the context that later paths read, then registers eventListener with StateCleaner. A
	 * later call replaces both the stored context and the registration argument.
	 */
	public void startListening(Context context) {
		this.context = context;
		if (eventDispatcher == null) {
			eventDispatcher = StateCleaner.getInstance();
		}
		eventDispatcher.setEventState(context, eventListener);
	}

	/**
	 * Filters XMPP text before handling it. Bodies from an unsupported model are logged and
	 * dropped, and bodies from a jid not in the roster are dropped silently. Serial and nickname
	 * come from the roster entry and the user id from LoginManager.
	 */
	private TextPairCallback eventListener = new TextPairCallback() {
		@Override
		public void onTextPair(final String jid, final String body) {
			if (rosterManager != null) {
				final String modelName = rosterManager.getModelName2(jid);
				if (!AppUtils.isKnownModel(modelName)) {
					AppLog.debug2(LOG_TAG, "Event Received, but modelName is not supported. modelName=" + modelName);
					return;
				}
				// isRosterEntry is checked before getRosterInfo, so info is read only for jids the
				// roster reports.
				if (rosterManager.isRosterEntry(jid)) {
					final RosterInfo info = rosterManager.getRosterInfo(jid);
					final String loginId = connectionManager.getLoginId();
					handleEventMessage(context, true, loginId, jid, info.getSerial(), info.getNickName(), body);
				}
			}
		}
	};

	/**
	 * Underscores become spaces so the push text splits into words the same way an XMPP body does.
	 * For example, push "Motion_Detection" with time "d1_t1" gives "Motion Detection d1 t1", whose
	 * words[2] and words[3] later form the date "d1 t1". The jid is passed as null.
	 */
	public void handleGcmMessage(Context context, String userId, String serial, String nickName, String mPushMsg, String eventTime) {
		AppLog.debug2(LOG_TAG, "[onGCMMessagePushed] userId:"+userId +", serial:"+serial +", nickName:"+nickName+", body:"+mPushMsg+", time:"+eventTime);
		
		final String mEventMessage = mPushMsg.replace("_", " ") + " " + eventTime.replace("_", " ");
		handleEventMessage(context, false, userId, null, serial, nickName, mEventMessage);
	}
	
	/**
	 * Handles a push that carries ready text and bypasses classification. The simple notification
	 * must be posted before a toast is considered, and the toast shows msg as its title,
	 * cameraName as its text and no date line.
	 */
	public void handleEventPush(Context context, String msg, String cameraName) {
		if(!AppPreferences.isPushAlertEnabled(this.context, true)){
			return;
		}
		
		if (!showSimpleNotification(msg, cameraName)) {
			return;
		}
		
		// when the screen is off or locked, show only if enabled for that case
		if (AppUtils.isScreenOff(this.context) || AppUtils.isKeyguardLocked(this.context)) { // onScreenOff
			final boolean usePopupAlertOnScreenOff = AppPreferences.isPopupAlertOnScreenOffEnabled(this.context, false);
			if (!usePopupAlertOnScreenOff) {
				return;
			}
		}
		showCustomToast(context, msg, cameraName, null);
	}
	
	/**
	 * TYPE_EVENT_ERROR is what parseEventType returns when no keyword matches. It reaches the
	 * default case, so no notification or popup follows.
	 */
	private enum EventType {
		TYPE_EVENT_DETECTION, TYPE_EVENT_INSUFFICIENT, TYPE_EVENT_SD_CARD_ERROR, TYPE_EVENT_GDRIVE, TYPE_EVENT_ERROR
	}
	
	/**
	 * Splits the trimmed body on single spaces and picks the date words by type. Detection needs
	 * at least 4 words and takes words[2] and words[3]. The storage-related type needs 3 words and
	 * takes words[1] and words[2]. Insufficient and SD error take the last two words. Title and
	 * type are assigned before the size check, so a message that is too short still changes them.
	 */
	private void handleEventMessage(Context context, boolean isXmppMessage, String userId, String jid, String serial, String nickName, String message) {
		if (AppUtils.isEmpty2(message)) {
			AppLog.warn2(LOG_TAG, "event message is null.");
			return;
		}
		final String[] words = message.trim().split(" ");
		final int size = words.length;

		AppLog.debug2(LOG_TAG, "[handleEventMessage] isXmppMessage = " + isXmppMessage);
		AppLog.debug2(LOG_TAG, "[handleEventMessage] word          = " + Arrays.toString(words));
		AppLog.debug2(LOG_TAG, "[handleEventMessage] jid           = " + jid);
		AppLog.debug2(LOG_TAG, "[handleEventMessage] serial        = " + serial);
		AppLog.debug2(LOG_TAG, "[handleEventMessage] nickName      = " + nickName);
		AppLog.debug2(LOG_TAG, "[handleEventMessage] body          = " + message);
		
		final EventType type = parseEventType(message);
		AppLog.debug2(LOG_TAG, "event message type = " + type);
		
		boolean validEventMessage = false;
		switch (type) {
		case TYPE_EVENT_DETECTION:
			this.eventType = "Detection";
			
			// A Detection body whose first word starts with neither "Motion" nor "Audio" keeps the
			// title left by the previous event.
			if (words[0].startsWith("Motion")) {
				this.popupTitle = this.context.getString(R.string.Motion_Detection);
			} else if (words[0].startsWith("Audio")) {
				this.popupTitle = this.context.getString(R.string.Audio_Detection);
			}
			
			if (size < 4) {
				AppLog.warn2(LOG_TAG, "event message size is under 4.");
				break;
			}
			this.eventDate = words[2] + " " + words[3];
			validEventMessage = true;
			break;
		case TYPE_EVENT_GDRIVE: {
			// only a full storage is shown to the user
			boolean storageFull = false;
			if(message.contains("StorageFull")) {
				this.eventType = "StorageFull";
				this.popupTitle = this.context.getString(R.string.gdrive_storage_full_title);
				storageFull = true;
			} else if(message.contains("AuthenticationFailure")) {
				this.eventType = "AuthenticationFailure";
				this.popupTitle = message;
			} else if(message.contains("Timeout")) {
				this.eventType = "Timeout";
				this.popupTitle = message;
			} else if(message.contains("NetworkError")) {
				this.eventType = "NetworkError";
				this.popupTitle = message;
			}
			
			if (size < 3) {
				AppLog.warn2(LOG_TAG, "event message size is under 3.");
				break;
			}
			this.eventDate = words[1] + " " + words[2];
			validEventMessage = storageFull;
			break;
		}
		case TYPE_EVENT_INSUFFICIENT:
			this.eventType = "Insufficient";
			this.popupTitle = this.context.getString(R.string.rec_sdcard_10_percent);
			if (size < 2) {
				AppLog.warn2(LOG_TAG, "event message size is under 2.");
				break;
			}
			// Counting from the end lets any number of leading words precede the date. For
			// example, "SD card Insufficient d1 t1" has size 5 and gives words[3] + " " +
			// words[4], which is "d1 t1".
			this.eventDate = words[size - 2] + " " + words[size - 1];
			validEventMessage = true;
			break;
		case TYPE_EVENT_SD_CARD_ERROR:
			this.eventType = "SD error";
	
			this.popupTitle = this.context.getString(R.string.sdcard_error_reboot_camera);
			if (size < 2) {
				AppLog.warn2(LOG_TAG, "event message size is under 2.");
				break;
			}
			this.eventDate = words[size - 2] + " " + words[size - 1];
			validEventMessage = true;
			break;
		default:
			break;
		}
		
		AppLog.debug2(LOG_TAG, "Event type=" + this.eventType + ", status=" + this.popupTitle + ", date=" + this.eventDate);
		
		if (validEventMessage) {
			// The storage-related flag makes showEventNotification swap title and text, so the
			// nickname becomes the headline.
			if (type == EventType.TYPE_EVENT_GDRIVE) {
				showPushEvent(context, userId, jid, serial, nickName, true);
			} else {
				showPushEvent(context, userId, jid, serial, nickName, false);
			}
		}
	}

	/**
	 * The class argument is used only in the log line.
	 */
	public void setPopupStatus(Class<?> resume, boolean isAlive) {
		AppLog.debug2(LOG_TAG, "[setPopupStatus] class name: " + resume.getSimpleName() + " isAlive: " + isAlive);
		this.popupShowing = isAlive;
	}

	public boolean isPopupShowing() {
		return popupShowing;
	}

	public void setUserPopupEnabled(boolean isUse) {
		// The current context is read only for logging; the flag alone changes behaviour.
		Context currentRunningContext = XmppControl.getInstance().getCurrentContext();
		String currentClass = (currentRunningContext == null) ? "currentClass is null" : currentRunningContext.getClass().getSimpleName();

		AppLog.debug2(LOG_TAG, "[setUserSetPopup] isUse = " + isUse + ", currentClass = " + currentClass);

		this.userPopupEnabled = isUse;
	}

	/**
	 * A plain event dialog (title, message, OK) in place of the one on screen.
	 */
	public void showEventDialog(Activity activity, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.OK, null);
		// Replaces whatever event dialog is on screen. This dialog sets no show or dismiss
		// listeners, so popupShowing and the receivers are left as they were.
		synchronized (dialogLock) {
			if (eventDialog != null && eventDialog.isShowing()) {
				eventDialog.dismiss();
			}
			eventDialog = alert.show();
		}
	}

	/**
	 * The third argument carries the nickname, or the serial when showPushEvent found no nickname.
	 * Nothing is shown without a jid, an activity and an event type, or when the popup-alert
	 * preference is off. The title comes from popupTitle and the body reads "- name -" above the
	 * stored date.
	 */
	private void showEventDialog(final Activity activity, final String jid, final String nickName, final String eventType) {
		if (AppUtils.isEmpty2(jid) || activity == null || eventType == null) {
			return;
		}

		final boolean bUsePopupAlert = AppPreferences.isPopupAlertEnabled(activity, false);

		// check popup alert setting
		if (bUsePopupAlert) {
			// go
		} else {
			return;
		}

		final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View title = inflater.inflate(R.layout.push_dialog_title, null);
		TextView titleText = (TextView) title.findViewById(R.id.title);
		titleText.setText(this.popupTitle);

		alert.setCustomTitle(title);

		alert.setMessage(String.format("- %s -\n%s", nickName, this.eventDate));

		// Detection gets two buttons: Live passes index 0 and Event passes index 4. When the
		// keyguard is locked, the choice is stored and the unlock receiver is registered, so
		// runPendingEvent performs it after unlock. Otherwise it navigates at once.
		if (eventType.equals("Detection")) {
			alert.setPositiveButton(
				R.string.Live,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppLog.debug2(LOG_TAG, "TYPE_EVENT_DETECTION Live = " + jid);
						if (AppUtils.isKeyguardLocked(activity)) {
							EventPopupManager.this.addPopupEvent(new IndexedLabel(0, jid));
							EventPopupManager.this.registerUnlockReceiver(activity);
						} else {
							EventPopupManager.this.moveToPopupEvent(0, jid);
						}
					}
				}
			).setNegativeButton(
				R.string.Event,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppLog.debug2(LOG_TAG, "TYPE_EVENT_DETECTION Event = " + jid);
						if (AppUtils.isKeyguardLocked(activity)) {
							EventPopupManager.this.addPopupEvent(new IndexedLabel(4, jid));
							EventPopupManager.this.registerUnlockReceiver(activity);
						} else {
							EventPopupManager.this.moveToPopupEvent(4, jid);
						}
					}
				}
			)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					AppLog.info2(LOG_TAG, "setOnCancelListener finish");
				}
			});
		} else if (eventType.equals("Insufficient") ||
				eventType.equals("SD error") ||
				eventType.equals("StorageFull") ||
				eventType.equals("AuthenticationFailure") ||
				eventType.equals("Timeout") ||
				eventType.equals("NetworkError")) {
			alert.setPositiveButton(
				R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// nothing
					}
				}
			)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// nothing
				}
			});
		}

		// Dismissing a previous dialog here also triggers that dialog's own dismiss listener.
		synchronized (dialogLock) {
			if (eventDialog != null && eventDialog.isShowing()) {
				eventDialog.dismiss();
			}
		}

		// Exceptions from building or showing the dialog are only logged, and eventDialog then
		// keeps its previous reference.
		try {
			final AlertDialog dialog = alert.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// The screen-off receiver lives only while the dialog is showing. The dismiss
					// listener unregisters it, unregisters the unlock receiver unless a choice is
					// pending, and clears popupShowing, so popupShowing follows the dialog's
					// visibility.
					registerScreenOffReceiver(dialog.getContext());
					setPopupStatus(EventPopupManager.this.context.getClass(), true);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					unregisterScreenOffReceiver(dialog.getContext());
					if (!hasPendingEvents()) {
						unregisterUnlockReceiver(activity);
					}
					setPopupStatus(EventPopupManager.this.context.getClass(), false);
				}
			});
			// Back cancels the dialog, but a touch outside does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// Centres the built-in message view holding the name and date lines.
			final TextView tv = (TextView) dialog.findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER);

			eventDialog = dialog;
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	/**
	 * The last dialog shown by either showEventDialog. dialogLock guards the check-and-dismiss
	 * steps on it.
	 */
	private AlertDialog eventDialog = null;
	private final Object dialogLock = new Object();

	/**
	 * Drops any pending post-unlock choice before dismissing the dialog. Because the list is then
	 * empty, the dialog's dismiss listener also unregisters the unlock receiver.
	 */
	public void onAppBackground() {
		AppLog.debug2(LOG_TAG, "[onBackground] mEventDialog: " + eventDialog);
		synchronized (pendingEvents) {
			pendingEvents.clear();
		}
		synchronized (dialogLock) {
			if (eventDialog != null && eventDialog.isShowing()) {
				eventDialog.dismiss();
			}
		}
	}
	
	/**
	 * Returns true only after the notification is posted. Any exception is logged and returns
	 * false, which stops showPushEvent. Tapping opens NotificationHandleActivity with the serial
	 * and user id. With title "T" and nickname "Cam1", the ticker reads "T ( Cam1 )", the title
	 * "T" and the text "Cam1".
	 */
	private boolean showEventNotification(String userId, String serial, String nickName, boolean swapCameraAndStatus) {
		try {
			AppLog.info2(LOG_TAG, "ShowNotification userId="+userId +",serial=" +serial + ",nickName=" +nickName);
			
			NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(this.context, NotificationHandleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			Bundle data = new Bundle();
			data.putString("serial", serial);
			data.putString("userId", userId);
			intent.putExtras(data);

			String offTitle = this.popupTitle + " ( " + nickName + " )";
			String offText = String.format("%s", nickName);

			String title = this.popupTitle;
			String text = offText;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes
			// its extras with the latest serial and user id.
			PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder;

			int api = Build.VERSION.SDK_INT;
			// Android 8.0 and above need a channel. The same channel id and name are passed on
			// every call, and the builder is bound to that channel.
			if (api >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(this.context.getString(R.string.Event_Notification_Channel_Id), this.context.getString(R.string.Event_Alarm_Title), NotificationManager.IMPORTANCE_HIGH);
				
				nm.createNotificationChannel(mChannel);
				
				builder = new NotificationCompat.Builder(this.context, mChannel.getId());
			} else {
				builder = new NotificationCompat.Builder(this.context);
			}

			builder.setSmallIcon(R.drawable.icon_notification);
			builder.setTicker(offTitle);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentIntent(contentIntent);
			if (swapCameraAndStatus) {
				builder.setContentTitle(text);
				builder.setContentText(title);
			} else {
				builder.setContentTitle(title);
				builder.setContentText(offText);
			}
	
			builder.setAutoCancel(true);
			// 1 is the value of NotificationCompat.PRIORITY_HIGH, which matters for devices below
			// Android 8.0 where no channel importance applies.
			builder.setPriority(1);
			
			// Ringer state 1 maps to vibrate, 2 to sound and 3 to both. Any other value leaves the
			// notification without default sound or vibration.
			if (AppPreferences.isPushAlertEnabled(this.context, true)) {
				int push = AppUtils.getRingerState(this.context);
				if (push == 1) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				} else if (push == 2) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				} else if (push == 3) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
				}
				AppLog.info2(LOG_TAG, "push mode = " + push);
			}
			
			// The fixed id 5222 means each new event replaces the previous event notification
			// instead of stacking.
			nm.cancel(5222);
			nm.notify(5222, builder.build());
			
			return true;
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
		return false;
	}
	
	/**
	 * Same builder steps as showEventNotification, but with an empty Intent as the tap target and
	 * its own id 5223. That lets this notification sit alongside an event notification without
	 * replacing it.
	 */
	private boolean showSimpleNotification(String msg, String cameraName) {
		try {
			AppLog.info2(LOG_TAG, "[showNotification]");
			NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder;

			int api = Build.VERSION.SDK_INT;
			if (api >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(this.context.getString(R.string.Event_Notification_Channel_Id), this.context.getString(R.string.Event_Alarm_Title), NotificationManager.IMPORTANCE_HIGH);
				
				nm.createNotificationChannel(mChannel);
				
				builder = new NotificationCompat.Builder(this.context, mChannel.getId());
			} else {
				builder = new NotificationCompat.Builder(this.context);
			}
			
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(R.drawable.icon_notification);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(msg);
			builder.setContentText(cameraName);
			builder.setAutoCancel(true);
			builder.setPriority(1);
			
			if (AppPreferences.isPushAlertEnabled(this.context, true)) {
				int push = AppUtils.getRingerState(this.context);
				if (push == 1) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				} else if (push == 2) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				} else if (push == 3) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
				}
				AppLog.info2(LOG_TAG, "push mode = " + push);
			}
			
			nm.cancel(5223);
			nm.notify(5223, builder.build());
			
			return true;
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
		return false;
	}
	
	/**
	 * Nothing appears unless the push preference is on and the notification posts. A dialog needs
	 * the passed context to be an Activity, while a toast takes any context. When nickName is
	 * empty, the serial is shown in its place.
	 */
	private void showPushEvent(Context context, String userId, String jid, String serial, String nickName, boolean isGDrive) {
		final boolean bUsePush = AppPreferences.isPushAlertEnabled(this.context, true);
		if( !bUsePush ) {
			return;
		}
		if (!showEventNotification(userId, serial, nickName, isGDrive)) {
			return;
		}

		final PushAction action = decidePushAction(serial);
		AppLog.debug2(LOG_TAG, "[show] PushEventAction = " + action);
		switch (action) {
			case ACTION_SHOW_DIALOG:
				if (context instanceof Activity) {
					if(AppUtils.isEmpty2(nickName)) {
						showEventDialog((Activity) context, jid, serial, this.eventType);
					} else {
						showEventDialog((Activity) context, jid, nickName, this.eventType);
					}
				}
			break;
			case ACTION_SHOW_TOAST:
				if(AppUtils.isEmpty2(nickName)) {
					showEventToast(context, serial);
				} else {
					showEventToast(context, nickName);
				}
			break;
			default:
			break;
		}
	}

	private enum PushAction {
		ACTION_NONE, ACTION_SHOW_DIALOG, ACTION_SHOW_TOAST
	}

	/**
	 * The argument is used only for logging. With the popup preference off, or with a key,
	 * progress or firmware dialog on a BaseActivity, the result is ACTION_NONE. Example:
	 * connected, screen on and unlocked, userPopupEnabled true, context a BaseActivity listed in
	 * AppConfig.mainActivities gives ACTION_SHOW_DIALOG. The same case in an unlisted activity
	 * gives ACTION_NONE.
	 */
	private PushAction decidePushAction(String show) {
		boolean useMainPopup = AppPreferences.isPopupAlertEnabled(this.context, false);
		
		if (!useMainPopup) {
			// don't use all
			return PushAction.ACTION_NONE;
		} else {
			// use Main popup
			if (this.context instanceof BaseActivity) {
				if (((BaseActivity) this.context).isPrivateKeyDialogShowing()
						|| ((BaseActivity) this.context).isProgressDialogShowing()
						|| ((BaseActivity) this.context).isFirmwarePopupShowing()) {
					// don't show popup_alert while another dialog is showing
					return PushAction.ACTION_NONE;
				}
			}
		}
		
		try {
			AppLog.debug2(LOG_TAG, "show ==> " + show);
			AppLog.debug2(LOG_TAG, "ActivityStatus ==> "+ XmppControl.getInstance().isConnected());
			AppLog.debug2(LOG_TAG, "mContext class name ==> " + this.context.getClass().getSimpleName());
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
		
		boolean usePopupAlertOnScreenOff = AppPreferences.isPopupAlertOnScreenOffEnabled(this.context, false); 
		
		AppLog.debug2(LOG_TAG, "SHCPreferences.getUsePopupAlertOnScreenOff(mContext, false) = " + usePopupAlertOnScreenOff);
		AppLog.debug2(LOG_TAG, "XmppControl.getInstance().isActiveActivityStatus() = " + XmppControl.getInstance().isConnected());
		AppLog.debug2(LOG_TAG, "ActivityUtils.isScreenLock(mContext) = " + AppUtils.isKeyguardLocked(this.context));
		AppLog.debug2(LOG_TAG, "ActivityUtils.isScreenOn(mContext) = " + AppUtils.isScreenOff(this.context));
		AppLog.debug2(LOG_TAG, "isEventExist() = " + hasPendingEvents());
		AppLog.debug2(LOG_TAG, "isisAlive() = " + isPopupShowing());
		AppLog.debug2(LOG_TAG, "isUse = " + userPopupEnabled);

		// A dialog is possible only in this branch: connected, unlocked and screen on. An activity
		// that is listed but is not a BaseActivity falls through to ACTION_NONE.
		if (XmppControl.getInstance().isConnected()
				&& !AppUtils.isKeyguardLocked(this.context)
				&& !AppUtils.isScreenOff(this.context)) {
			
			if (userPopupEnabled)
			{
				if (isPopupSupportedActivity(this.context.getClass())) {
					AppLog.error2(LOG_TAG, "mContext = " + this.context + "  , getsimplename = " + this.context.getClass().getSimpleName());
					
					if(this.context != null && this.context instanceof BaseActivity) {
						return PushAction.ACTION_SHOW_DIALOG;
					}
				} else {
					return PushAction.ACTION_NONE;
				}
			} else {
				return PushAction.ACTION_NONE;
			}
			return PushAction.ACTION_NONE;
		} else if (AppUtils.isKeyguardLocked(this.context)
				|| AppUtils.isScreenOff(this.context)
				|| userPopupEnabled) {
			// onScreenOff or onLocked or onUsePopup
			
			if (this.context instanceof MediaLive) {
				return PushAction.ACTION_NONE;
			}
			// While a dialog is up, a new event shows as a toast unless a post-unlock choice is
			// pending, so a queued choice is not buried under a toast.
			if (isPopupShowing()) {
				if (hasPendingEvents()) {
					return PushAction.ACTION_NONE;
				}
				
				if( this.context == null) {
					return PushAction.ACTION_NONE;
				} else {
					return PushAction.ACTION_SHOW_TOAST;
				}
			} else {
				// With the screen off or locked, a toast needs the screen-off preference and no
				// pending choice. showCustomToast then wakes the screen.
				if (AppUtils.isScreenOff(this.context) || AppUtils.isKeyguardLocked(this.context)) {
					if (usePopupAlertOnScreenOff) {
						if (hasPendingEvents()) {
							return PushAction.ACTION_NONE;
						} else {
							return PushAction.ACTION_SHOW_TOAST;
						}
					} else {
						return PushAction.ACTION_NONE;
					}
				} else {
					return PushAction.ACTION_SHOW_TOAST;
				}
			}
		}
		
		return PushAction.ACTION_NONE;
	}

	/**
	 * Keywords are matched as substrings in a fixed order, and the first match wins. A body
	 * containing both "Detection" and "Timeout" is classed as detection. An empty body gives
	 * TYPE_EVENT_ERROR.
	 */
	private EventType parseEventType(String eventMessage) {
		EventType type = EventType.TYPE_EVENT_ERROR;

		if (AppUtils.isEmpty2(eventMessage)) {
			return type;
		}

		final String body = eventMessage;
		if (body.contains("Detection")) {
			AppLog.debug2(LOG_TAG, "eventMessage TYPE_EVENT_DETECTION body = " + body);
			type = EventType.TYPE_EVENT_DETECTION;
		} else if (body.contains("Insufficient")) {
			AppLog.error2(LOG_TAG, "eventMessage TYPE_EVENT_INSUFFICIENT body = " + body);
			type = EventType.TYPE_EVENT_INSUFFICIENT;
		} else if (body.contains("SD error")) {
			AppLog.error2(LOG_TAG, "eventMessage TYPE_EVENT_SD_CARD_ERROR body = " + body);
			type = EventType.TYPE_EVENT_SD_CARD_ERROR;
		} else if (body.contains("StorageFull") || body.contains("AuthenticationFailure") || body.contains("Timeout") || body.contains("NetworkError")) {
			type = EventType.TYPE_EVENT_GDRIVE;
		} else {
			AppLog.error2(LOG_TAG, "eventMessage ==> " + eventMessage);
		}

		return type;
	}

	/**
	 * A blank name or a null context shows nothing. The date is trimmed and passed as non-null, so
	 * the date line is always visible in this path.
	 */
	private void showEventToast(Context context, String cameraName) {
		if (cameraName == null || cameraName.trim().equals("") || context == null) {
			return;
		}

		AppLog.debug2(LOG_TAG, "showToast class: " + context.getClass().getSimpleName() + " nickname: " + cameraName);
		final String title = this.popupTitle.trim();
		final String text = String.format("- %s -", cameraName);
		final String date = this.eventDate.trim();
		showCustomToast(context, title, text, date);
	}

	/**
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on, and acquire(3000) makes the lock release itself
	 * after 3 seconds. ON_AFTER_RELEASE keeps the screen on briefly after that. The lock is not
	 * kept in a field, so nothing else releases it.
	 */
	private void acquireWakeLock(Context context) {
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(
				(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
				context.getPackageName());
		wakeLock.acquire(3000);
	}

	/**
	 * Wakes the screen first when it is off, so the toast can be seen. A null date hides the date
	 * view, as in handleEventPush. The toast is built on the application context, and failures in
	 * showing it are only logged.
	 */
	private void showCustomToast(Context context, String title, String text, String date) {
		
		if (AppUtils.isScreenOff(context)) {
			synchronized (EventPopupManager.class) {
				acquireWakeLock(context);
			}
		}

		final ToastHelper toast = new ToastHelper(context.getApplicationContext());

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View toastLayout = inflater.inflate(R.layout.shc_common_toast, null);
		final TextView titleView = (TextView) toastLayout.findViewById(R.id.common_toast_title);
		final TextView textView = (TextView) toastLayout.findViewById(R.id.common_toast_camera_name);
		final TextView dateView = (TextView) toastLayout.findViewById(R.id.common_toast_date);
		
		titleView.setText(title);
		textView.setText(text);
		dateView.setVisibility(date == null ? View.GONE : View.VISIBLE);
		if (date != null) {
			dateView.setText(date);
		}
		
		try {
			toast.setView(toastLayout);
			toast.setDuration(3000);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	/**
	 * Asks for the single top task and returns false only when that task's base activity is
	 * RootActivity. Every other outcome, including a missing ActivityManager, a null task list or
	 * a null base, returns true.
	 */
	public boolean isRootTaskMissing() {
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = null;
		if (am != null) {
			task = am.getRunningTasks(1);
		}
		
		if (task != null) {
			ComponentName base = task.get(0).baseActivity;
			if (base != null) {
				AppLog.debug2(LOG_TAG, "isNoTask() base.getClassName().toString() = " +base.getClassName());
				
				AppLog.debug2(LOG_TAG, "task.get(0).numActivities = " + task.get(0).numActivities + 
						"       , task.get(0).numRunning = " + task.get(0).numRunning +
						"    , task.get(0).topActivity = " + task.get(0).topActivity);
				
				try {
					if(base.getClassName().equals(RootActivity.class.getName())) {
						AppLog.debug2(LOG_TAG, "Task is Exist!!!");
						return false;
					}
				} catch (Exception e) {
					AppLog.debug2(LOG_TAG, "Task is not Exist!!!");
					AppLog.logException(LOG_TAG, e);
					return true;
				}
			}
		}
		AppLog.debug2(LOG_TAG, "Task is not Exist!!!");
		return true;
	}

	/**
	 * Keeps only the newest choice: the previous one is discarded before the new label is added.
	 */
	public void addPopupEvent(IndexedLabel label) {
		AppLog.debug2(LOG_TAG, "addPopupEvent = " + label);
		synchronized (pendingEvents) {
			pendingEvents.clear(); // only one
			pendingEvents.add(label);
		}
	}

	public boolean hasPendingEvents() {
		AppLog.debug2(LOG_TAG, "isEventExist");
		boolean exist = false;
		synchronized (pendingEvents) {
			if( pendingEvents.size() > 0 ) {
				exist = true;
			}
		}
		return exist;
	}

	/**
	 * Navigation needs a live login and a stored user id and password. Otherwise RootActivity
	 * opens with flag 100 and "notAutoLogin" set, and the not-logged-in case also shows a
	 * connection-failure toast. A BaseActivity context then checks model support and may stop, ask
	 * via a dialog, or fetch the firmware version first. Any other context goes straight to
	 * routeToPopupEvent.
	 */
	public void moveToPopupEvent(final int event, final String jid) {
		AppLog.debug2(LOG_TAG, "moveToPopupEvent event = " + event + ", jid = " + jid);
		if ( this.connectionManager.isLoggedIn() ) {
			final String userId = AppPreferences.getUserId(this.context);
			final String password = AppPreferences.getPassword(this.context);
			if (AppUtils.isEmpty2(userId) || AppUtils.isEmpty2(password) ) {
				final Bundle data = new Bundle();
				data.putBoolean("notAutoLogin", true);
				moveToRootActivity(100, jid, data);
				return;
			}
		} else {
			ToastHelper.makeText(this.context, this.context.getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG).show();
			final Bundle data = new Bundle();
			data.putBoolean("notAutoLogin", true);
			moveToRootActivity(100, jid, data);
			return;
		}
		
		if (this.context instanceof BaseActivity) {
			final String modelName = rosterManager.getModelName2(jid);
			final BaseActivity.NotSupportModelState notSupportState = ((BaseActivity) this.context).getNotSupportModelState(jid, modelName, true, true);
			// Only SUPPORT falls through to routeToPopupEvent below. Each other state returns
			// here, and for the two dialog and firmware cases navigation continues later from a
			// callback.
			switch (notSupportState) {
			case SUPPORT:
				break;
			case NOT_SUPPORT:
				((BaseActivity) this.context).getHostActivity();
				((BaseActivity) this.context).showNotSupportedModelDialog(null, true);
				return;
			case NOT_SUPPORT_FIRMWARE_CHECKED:
				((BaseActivity) this.context).getHostActivity();
				((BaseActivity) this.context).showNotSupportedModelDialog(new ViewEventListener() {
					@Override
					public void onShow() {
					}
					@Override
					public void onClick() {
						routeToPopupEvent(event, jid);
					}
					@Override
					public void onHide() {
					}
					@Override
					public void onDismiss() {
					}
					@Override
					public void onRetry() {
					}
				}, true);
				return;
			case NEED_FIRMWARE_VERSION:
				requestFirmwareAndMoveToPopup(event, jid, modelName);
				return;
			default:
				return;
			}
		}
		
		this.routeToPopupEvent(event, jid);
	}
	
	/**
	 * Shows a progress dialog and asks the device for its system configuration. On success the
	 * firmware version is read from PresenceManager. A legacy version or the hidden-force
	 * preference routes on directly; otherwise a not-supported dialog appears and its click routes
	 * on. Errors share the timeout toast. Nothing happens unless the context is a BaseActivity.
	 */
	private void requestFirmwareAndMoveToPopup(final int event, final String jid, final String modelName) {
		AppLog.debug2(LOG_TAG, "[requestFirmwareVersionAndMoveToPopup]");
		if (this.context instanceof BaseActivity) {
			((BaseActivity) this.context).showProgressDialog();
			DataHolder holder = new DataHolder();
			ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
			list.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));
			IpcManager.getInstance().send(jid, modelName, list, holder, new AcceptAllListener() {
				@Override
				public void onSuccess() {
					AppLog.debug2(LOG_TAG, "[requestFirmwareVersionAndMoveToPopup] onSuccess");
					
					final String firmwareVersion = PresenceManager.getInstance().getFirmwareVersion(jid);
					final boolean isForceVersion = AppUtils.isLegacyFirmware(modelName, firmwareVersion);
					final boolean isForceVersionHidden = AppPreferences.isForceVersionHidden(EventPopupManager.this.context);
					AppLog.debug2(LOG_TAG, "[requestFirmwareVersionAndMoveToPopup] isForceVersion = " + isForceVersion);
					if (isForceVersion || isForceVersionHidden) {
						((BaseActivity) EventPopupManager.this.context).getHostActivity();
						routeToPopupEvent(event, jid);
						return;
					}
					// 펌웨어 업그레이드가 필요한 경우
					((BaseActivity) EventPopupManager.this.context).getHostActivity();
					((BaseActivity) EventPopupManager.this.context).showNotSupportedModelDialog(new ViewEventListener() {
						@Override
						public void onShow() {
						}
						@Override
						public void onClick() {
							routeToPopupEvent(event, jid);
						}
						@Override
						public void onHide() {
						}
						@Override
						public void onDismiss() {
						}
						@Override
						public void onRetry() {
						}
					}, true);
				}
				@Override
				public void onTimeout() {
					AppLog.warn2(LOG_TAG, "[requestFirmwareVersionAndMoveToPopup] onTimeout");
					((BaseActivity) EventPopupManager.this.context).getHostActivity();
					ToastHelper.makeTextFromResource(EventPopupManager.this.context, R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
				}
				@Override
				public void onError(int errorCode) {
					AppLog.warn2(LOG_TAG, "[requestFirmwareVersionAndMoveToPopup] error");
					onTimeout();
				}
			});
		}
	}
	
	/**
	 * Without a root activity on ActivityStack, RootActivity is started with the event as its
	 * flag. Otherwise a login-flow activity starts RootActivity carrying the roster entry as JSON,
	 * and the event is written to preferences for later use. Any other current context must be a
	 * BaseActivity: a failed cast is caught and logged.
	 */
	private void routeToPopupEvent(int event, String jid) {
		if (!ActivityStack.getInstance().hasRootActivity2()) {
			this.moveToRootActivity(event, jid, null);
		} else {
			try {
				final Context currentRunningContext = XmppControl.getInstance().getCurrentContext();
				
				final boolean isMoveCameraHome = isMoveToCameraHome(currentRunningContext);
				AppLog.debug2(LOG_TAG, "[moveToPopupEvent] isMoveToCameraHome = " + isMoveCameraHome);
				if (isMoveCameraHome) {
					RosterInfo rosterInfo = rosterManager.getRosterInfo(jid);
					// No roster entry for the jid means no navigation at all.
					if (rosterInfo == null) {
						AppLog.debug2(LOG_TAG, "[moveToPopupEvent] RosterInfo is null");
						return;
					} else {
						final String infoJson = new Gson().toJson(rosterInfo);

						final Intent i = new Intent(this.context, RootActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						final Bundle data = new Bundle();
						data.putString("JID", jid);
						data.putString("rosterInfo", infoJson);
						data.putInt("flag", 0x67);
						try {
							data.putBoolean("notification", true);
						} catch (Exception e) {
							AppLog.logException(LOG_TAG, e);
						}
						i.putExtras(data);

						// The event index is stored under "moveFromPopupToEventType" with the
						// current running context, while the intent itself starts from the saved
						// context.
						AppPreferences.writeDefaultInt(currentRunningContext, "moveFromPopupToEventType", event);
						this.context.startActivity(i);
					}
				} else {
					((BaseActivity) currentRunningContext).moveFromPopupTo2(event, jid);
				}
			} catch (Exception e) {
				AppLog.logException(LOG_TAG, e);
			}
		}
	}

	/**
	 * Checks whether the context's class is one of the login flow activities.
	 */
	private boolean isMoveToCameraHome(Context context) {
		// Matches exact classes only, so a subclass of a listed activity does not count.
		for (Class<?> loginFlowClass : AppConfig.loginFlowActivities) {
			if (context.getClass().equals(loginFlowClass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The extra bundle is merged after "flag" and "JID", so its keys win on a clash. Starting an
	 * activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK raises
	 * AndroidRuntimeException, so the start is retried once with that flag.
	 */
	private void moveToRootActivity(final int event, final String jid, final Bundle data) {
		AppLog.debug2(LOG_TAG, "moveTo event = " + event + ", jid = " + jid);
		
		final Intent i = new Intent();
		i.setClass(this.context, RootActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		i.putExtra("flag", event);
		i.putExtra("JID", jid);
		if(data != null) {
			i.putExtras(data);
		}
		try {
			this.context.startActivity(i);
		} catch(AndroidRuntimeException e) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(i);
		}
	}
	
	/**
	 * Compares exact classes against AppConfig.mainActivities, so subclasses are not accepted.
	 */
	public boolean isPopupSupportedActivity(Class<?> context) {
		for (Class<?> activities : AppConfig.mainActivities) {
			if (context.equals(activities)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Run pending event.
	 */
	private void runPendingEvent() {
		AppLog.debug2(LOG_TAG, "runningEvent");
		int count = pendingEvents.size();
		if (count == 0) {
			return;
		}
		try {
			// get last one
			final IndexedLabel label = pendingEvents.get(count - 1);

			moveToPopupEvent(label.getIndex(), label.getLabel());

			pendingEvents.clear(); // only one
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	/**
	 * Listens for ACTION_USER_PRESENT, which is sent after the keyguard is dismissed. It
	 * unregisters itself before replaying the pending choice, so each registration fires at most
	 * once.
	 */
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				if (action.equals(Intent.ACTION_USER_PRESENT)) {
					// Unregister
					AppLog.debug2(LOG_TAG, "[mUnlockReceiver] ACTION_USER_PRESENT");
					EventPopupManager.this.unregisterUnlockReceiver(context);
					EventPopupManager.this.runPendingEvent();
				}
			} catch (Exception e) {
				AppLog.logException(LOG_TAG, e);
			}
		}
	};

	/**
	 * Unregisters first, so a second call, for example from pressing the other button, does not
	 * register the same receiver twice.
	 */
	private void registerUnlockReceiver(Context context) {
		
		// register the intent filter for device unlock
		AppLog.debug2(LOG_TAG, "registerUnlockReceiver context = " + context);
		if (context == null) {
			return;
		}
		unregisterUnlockReceiver(context);
		try {
			final IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(unlockReceiver, filter);
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, and that is
	 * swallowed here so callers can call this unconditionally.
	 */
	private void unregisterUnlockReceiver(Context context) {
		
		// unregister the unlock receiver
		AppLog.debug2(LOG_TAG, "unregisterUnlockReceiver context = " + context);
		if (context == null) {
			return;
		}
		try {
			context.unregisterReceiver(unlockReceiver);
		} catch (Exception e) {
			// not registered, do nothing
		}
	}

	/**
	 * On screen-off, the dialog stays while the keyguard is not yet locked. It is dismissed once
	 * the keyguard is locked, or if the screen is not reported off, so the dialog does not wait
	 * behind the lock screen.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					AppLog.debug2(LOG_TAG, "[mScreenOffReceiver] ACTION_SCREEN_OFF");
					if (AppUtils.isScreenOff(context) && !AppUtils.isKeyguardLocked(context)) {
						// do nothing
					} else {
						synchronized (dialogLock) {
							if (eventDialog != null && eventDialog.isShowing()) {
								eventDialog.dismiss();
							}
						}
					}
				}
			} catch (Exception e) {
				AppLog.logException(LOG_TAG, e);
			}
		}
	};

	/**
	 * Called from the dialog's show listener with the dialog's context. Unregistering first keeps
	 * one registration even if a second dialog shows before the first one's dismiss listener has
	 * run.
	 */
	private void registerScreenOffReceiver(Context context) {
		
		// register the intent filter for screen off
		AppLog.debug2(LOG_TAG, "registerScreenOffReceiver context = " + context);
		if (context == null) {
			return;
		}
		unregisterScreenOffReceiver(context);
		try {
			final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(screenOffReceiver, screenOffFilter);
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	/**
	 * Called from the dialog's dismiss listener, so the screen-off receiver lives only while a
	 * detailed event dialog is showing.
	 */
	private void unregisterScreenOffReceiver(Context context) {
		
		// unregister the screen off receiver
		AppLog.debug2(LOG_TAG, "unregisterScreenOffReceiver context = " + context);
		if (context == null) {
			return;
		}
		try {
			context.unregisterReceiver(screenOffReceiver);
		} catch (Exception e) {
			// not registered, do nothing
		}
	}

}
