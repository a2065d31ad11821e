/*
 * Fetches an XML firmware list over HTTPS, keeps it in memory and formats the version for a camera
 * model, rescheduling itself with a daily alarm. A request runs in a ProgressTimerTask. The task
 * fetches on start and again on each one-minute step, and every fetch runs on a new thread. A
 * successful parse records the time, cancels the task, completes the caller's callback and re-arms
 * a repeating alarm aimed at FirmwareReceiver. The list is shared between worker threads and
 * callers and is guarded by locking on the list object itself.
 */
package com.priveria.shc.firmware;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.priveria.shc.common.EmptyProgressCallback;
import com.priveria.shc.common.ProgressTimerTask;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.data.TextHolder;
import com.priveria.shc.receiver.FirmwareReceiver;
import com.priveria.shc.util.AppLog;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirmwareVersionManager {
	private static final String TAG = "a";

    /**
     * Set only after a successful parse and read by isFirmwareRequestPossible. It starts at 0, so
     * the first throttle check always passes.
     */
    private long mLastFirmwareRequestTime;
    /**
     * Read by getFirmwareVersion and rewritten by parseFirmwareVersionList on a worker thread;
     * every access locks on this list.
     */
    private ArrayList<TextHolder> mArrFirmwareList = new ArrayList<TextHolder>();
    /**
     * Holds only the task started on the boot path; one-off tasks from the non-boot path are never
     * stored here.
     */
    private ProgressTimerTask mTimerFirmwareCheck = null;
    /**
     * Assigned by startFirmwareAlarm and cancelled before a new boot-path task starts.
     */
    private PendingIntent alarmIntent = null;

    public static interface FirmwareVersionCallback {
    	void onComplete();
    }
    
	private static volatile FirmwareVersionManager INSTANCE;

	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	public static FirmwareVersionManager getInstance() {
		if (INSTANCE == null) {
			synchronized (FirmwareVersionManager.class) {
				if(INSTANCE == null) {
					INSTANCE = new FirmwareVersionManager();
				}
			}
		}
		
		return INSTANCE;
	}

    public void requestFirmwareVersionList(final Context context, final boolean first, final boolean boot, final FirmwareVersionCallback callback) {
    	requestFirmwareVersionListInternal(context, first, boot, callback); 
    }

    public void requestFirmwareVersionList(final Context context, final boolean first, final boolean boot) {
    	requestFirmwareVersionListInternal(context, first, boot, null);
    }

    /**
     * Three paths. When boot is false, a one-off task starts with no throttling. When boot and
     * first are both true, any stored task is cancelled and replaced. When boot is true and first
     * is false, the request is dropped if the throttle or a live stored task blocks it.
     */
    private void requestFirmwareVersionListInternal(final Context context, final boolean first, final boolean boot, final FirmwareVersionCallback callback) {
        AppLog.debug2(TAG, "[requestFirmwareVersionListInternal] immediate : " + first + ", retry : " + boot + ", callback : " + callback);

		if (!boot) {
			// This task gets a 15-second limit and is not kept in mTimerFirmwareCheck, so later
			// calls neither cancel it nor see it as running.
			ProgressTimerTask task = createRequestTask(context, callback);
			task.setTimeoutMillis(TimeUnit.SECONDS.toMillis(15));
			task.startTask();
			return;
		}

    	if (first) {
    		AppLog.info2(TAG, "[requestFirmwareVersionListInternal] task cancel");
    		if (mTimerFirmwareCheck != null) {
    			mTimerFirmwareCheck.cancel(true);
    			mTimerFirmwareCheck = null;
    		}
    	} else {
    		// Example: the last success was at T and this call comes at T+10 s, so duration is
    		// 10000, which is under 15000. The request is ignored and the callback completes at
    		// once, without a fetch.
    		if (!isFirmwareRequestPossible() || (mTimerFirmwareCheck != null && !mTimerFirmwareCheck.isCancelled())) {
    			AppLog.info2(TAG, "[requestFirmwareVersionListInternal] ignore request");
    			if (callback != null) {
    				callback.onComplete();
    			}
        		return;
        	}
    	}

    	// Task 생성 및 시작
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	// The pending daily alarm is cleared; fetchFirmwareVersionsAsync re-arms it only after a
    	// successful parse.
    	if (alarmIntent != null) {
    		am.cancel(alarmIntent);
    	}
 
    	mTimerFirmwareCheck = createRequestTask(context, callback);
    	mTimerFirmwareCheck.startTask();
    }

    /**
     * If a fetch fails, nothing cancels the task, so the next one-minute step fetches again.
     * onSuccess, which its log labels as the timeout, also completes the callback.
     */
    private ProgressTimerTask createRequestTask(final Context context, final FirmwareVersionCallback callback) {
    	final ProgressTimerTask task = new ProgressTimerTask("FirmwareVersion");
    	task.setStepMillis(TimeUnit.MINUTES.toMillis(1));
    	task.setListener(new EmptyProgressCallback() {
    		@Override
    		public void onStart() {
    			AppLog.debug2(TAG, "[requestFirmwareVersionListInternal] OnStart");
    			fetchFirmwareVersionsAsync(task, context, callback);
    		}
    		@Override
    		public void onProgress(long progress) {
    			AppLog.debug2(TAG, "[requestFirmwareVersionListInternal] onLoop : " + progress);
    			fetchFirmwareVersionsAsync(task, context, callback);
    		}
    		@Override
    		public void onSuccess() {
    			AppLog.debug2(TAG, "[requestFirmwareVersionListInternal] onTimeout");
    			if (callback != null) {
    				callback.onComplete();
    			}
    		}
    		@Override
    		public void onCancel() {
    			AppLog.debug2(TAG, "[requestFirmwareVersionListInternal] onCancel");
    		}
    	});
    	
    	return task;
    }

    /**
     * A failed parse does nothing here, and the retry is left to the task's next step. The
     * callback runs on this worker thread, not the UI thread.
     */
    private void fetchFirmwareVersionsAsync(final ProgressTimerTask task, final Context context, final FirmwareVersionCallback callback) {
    	new Thread(new Runnable() {
    		public void run() {
    			boolean success = parseFirmwareVersionList();
    			AppLog.debug2(TAG, "[requestFirmware] success : " + success);

    			if (success) {    	
    				// This timestamp feeds the 15-second throttle in isFirmwareRequestPossible.
    				mLastFirmwareRequestTime = System.currentTimeMillis();
    				if (task != null) {
    					task.cancel(true);
    				}
    				if (callback != null) {
						callback.onComplete();
					}

    				// 다음 Task를 위한 AlarmManager 시작
    				startFirmwareAlarm(context);
    			}
    		}
    	}).start();
	}

	/**
	 * The same receiver intent and request code 0 give the same PendingIntent each time.
	 * setRepeating therefore replaces the earlier alarm instead of adding a second one.
	 */
	private void startFirmwareAlarm(final Context context) {
		AppLog.debug2(TAG, "[startFirmwareAlarmManager]");

    	// 1일 후 동작
    	long firstTime = SystemClock.elapsedRealtime() + 86400000L;

    	// 24시간 마다 알람 등록
    	Intent i = new Intent(context, FirmwareReceiver.class);
    	alarmIntent = PendingIntent.getBroadcast(context, 0, i, 0);
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    	// The elapsed-realtime clock counts from boot and wakes the device. The first alarm comes
    	// one day after success and then repeats every day.
    	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	/**
	 * Returns "-" when the list is empty or no entry matches, which includes the time during a
	 * fetch and after a failed one. The first match wins.
	 */
	public String getFirmwareVersion(String modelName) {
		boolean findModel = true;
		
		String firmwareVersion = "-";
		synchronized (mArrFirmwareList) {
			for (TextHolder textHolder : mArrFirmwareList) {
				// This flag is recomputed for each entry. It matches when both the entry name and
				// modelName contain that one model's name, even if the two strings differ
				// otherwise.
				findModel = textHolder.name.contains(CameraModel.MODEL_SNH_P6410BN.getModelName()) && modelName.contains(CameraModel.MODEL_SNH_P6410BN.getModelName()) ? true : false;
				
				if (findModel || textHolder.name.equals(modelName)) {
					// Example: major "1", minor "05", date "D" gives "1.05_D".
					firmwareVersion = textHolder.major + "." + textHolder.minor + "_" + textHolder.date;
					break;
				}
			}
		}

		return firmwareVersion;
	}
	
	/**
	 * Returns null on any failure, and the caller must check for it. The caller owns the returned
	 * stream and must close it.
	 */
	private InputStream openUrlStream(String url) {
		AppLog.info2(TAG, "[getInputStream] url : " + url);

		SSLContext sslContext = null;
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String url, SSLSession session) {
				String[] urls = AppConfig.baseUrl.split("//");
				if (urls.length > 0) {
					String host = urls[urls.length-1];
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
				}

				return true;
			}
		};

		try {
		    // If TLS setup fails, sslContext stays null and the connection keeps its default
		    // socket factory.
		    sslContext = SSLContext.getInstance("TLS");
		    // null trust managers: the platform's default certificate checks apply
		    sslContext.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			AppLog.logException(TAG, e);
		} catch (KeyManagementException e) {
			AppLog.logException(TAG, e);
		}

		try {
			// The cast requires an https URL. Any other scheme throws, is caught below, and the
			// method returns null.
			HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();

			// One fixed URL prefix keeps the default socket factory; every other URL uses the
			// context built above.
			if (sslContext != null && !url.startsWith("https://www.vendor.example")) {
				urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			}
			urlConnection.setHostnameVerifier(hostnameVerifier);
			// Connecting and reading each get 15 seconds before the call throws into the catch
			// below.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);

			return urlConnection.getInputStream();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return null;
	}

    /**
     * Example: the last success was at 1000 ms and the clock now reads 17000, so duration is
     * 16000, which is at least 15000. The method returns true.
     */
    private boolean isFirmwareRequestPossible() {
    	long duration = System.currentTimeMillis() - mLastFirmwareRequestTime;

    	AppLog.debug2(TAG, "[isFirmwareRequestPossible] duration = " + duration + " / " + "15000");

    	if (duration < TimeUnit.SECONDS.toMillis(15)) {
    		AppLog.info2(TAG, "[isFirmwareRequestPossible] Need Not Update");
    		return false;
    	}

    	AppLog.info2(TAG, "[isFirmwareRequestPossible] Need Update");
        return true;
    }

    /**
     * NAME starts a new entry, and MAJOR, MINOR and DATE fill the newest one. Fields that appear
     * before any NAME are dropped. Returns true only when the whole document parses.
     */
    private boolean parseFirmwareVersionList() {
    	synchronized (mArrFirmwareList) {
    		// The list is emptied first, so a failed fetch leaves it empty rather than stale.
    		mArrFirmwareList.clear();
    	}
    	InputStream inputStream = null;

    	try {
    		String url = AppConfig.firmwareUrl;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local tag name that the comparisons below
			// expect.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			inputStream = openUrlStream(url);
			if (inputStream == null) {
				return false;
			}

			xpp.setInput(inputStream, "UTF-8");

			int xmlEvent = xpp.getEventType();

			// Entries collect in a local list, so readers never see a half-parsed list.
			ArrayList<TextHolder> arrFirmwareList = new ArrayList<TextHolder>();
			TextHolder mTextHolder = null;
			while (xmlEvent != XmlPullParser.END_DOCUMENT) {
				switch (xmlEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("NAME")) {
						// Moves to the element's text. For an empty element the next event is the
						// end tag, and getText then gives null.
						xpp.next();
						mTextHolder = new TextHolder();
						// The entry is added before its fields are filled, so a NAME with no later
						// MAJOR, MINOR or DATE stays in the list with those fields unset.
						arrFirmwareList.add(mTextHolder);
						mTextHolder.name = xpp.getText();
						AppLog.debug2(TAG, "NAME ==> " + mTextHolder.name);
					} else if (xpp.getName().equals("MAJOR")) {
						xpp.next();
						// Guards against a version field that appears before the first NAME.
						if (mTextHolder != null) {
							mTextHolder.major = xpp.getText();
							AppLog.debug2(TAG, "MAJOR ==> " + mTextHolder.major);
						}
					} else if (xpp.getName().equals("MINOR")) {
						xpp.next();
						if (mTextHolder != null) {
							mTextHolder.minor = xpp.getText();
							AppLog.debug2(TAG, "MINOR ==> " + mTextHolder.minor);
						}
					} else if (xpp.getName().equals("DATE")) {
						xpp.next();
						if (mTextHolder != null) {
							mTextHolder.date = xpp.getText();
							AppLog.debug2(TAG, "DATE ==> " + mTextHolder.date);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.TEXT:
					break;
				}
				xmlEvent = xpp.next();
			}

			// The parsed list replaces the old contents in one locked step.
			synchronized (mArrFirmwareList) {
				mArrFirmwareList.clear();
				mArrFirmwareList.addAll(arrFirmwareList);
			}

			return true;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		} finally {
			// The stream is closed on every path, including a parse exception.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		}

    	return false;
    }
}
