/*
 * Shows one day's recorded events on a scrollable timeline and lets the user pick a moment, jump
 * between events, start playback from there, or back the current event up to the SD card. onCreate
 * and onNewIntent read the camera and day from the intent extras, register a session listener, and
 * send a paged record search; the listener merges every page into sortMap and, after the last
 * page, fills the static timeLineDataList and hands it to SearchTimeLineView. The current position
 * lives in the calendar field and is updated from the time picker, the prev/next buttons and the
 * view's onTimeChanged callback. Playback and backup both read calendar, timeLineDataList and the
 * view's selected index.
 */
package com.priveria.shc.main.playback;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.main.event.SdBackupTask;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TreeMap;

public class PlayBackTimeLineActivity extends BaseActivity implements ITimeLineCallBack {

    private static final String TAG3 = "PlayBackTimeLineActivity";

    private Dialog timePickerDialog = null;

    private CommandPacketBuilder xmppManager = null;

    private SearchTimeLineView timeLineView;

    /**
     * Shared through the class rather than the instance, and read directly in findCalendarAt. Back
     * navigation, retry and reconnect set it to null. parseIntentExtras and the search listener
     * recreate it, so every reader must handle null.
     */
    public static ArrayList<TimeLineEntry> timeLineDataList = new ArrayList<>();

    private ImageButton playImageButton;
    private Button prevEventButton;
    private Button nextEventButton;
    private Button sdBackupButton;
    private TextView eventTimeTextView;
    private TextView currentDateTextView;

    private String eventDate = null;

    private NotificationManager notificationManager;
    private SdBackupTask sdBackupTask;

    /**
     * The last query sent by createProgressDialog; the search listener passes it to loadRecords
     * when each page arrives.
     */
    private RecordSearchQueryData searchCondition = null;

    private int year = 0;
    private int month = 0;
    private int day = 0;

    /**
     * The 1-based page of the record search, sent through setChannel. It goes up by one for each
     * extra page and resets to 1 after the last page or when new extras are read.
     */
    private int pageNumber = 1;
    private int eventStatus = 0;
    /**
     * Taken from the intent extras; the search listener divides it into pages of 800 to decide
     * when to stop asking for more.
     */
    private int totalDataCount = 0;

    /**
     * Collects the records of every page of one search before they are turned into the list;
     * parseIntentExtras clears it so that a new intent does not mix two days.
     */
    final TreeMap<Long, TimeLineEntry> sortMap = new TreeMap<>();

    /**
     * The currently selected moment. It stays null until a search returns at least one record, so
     * changeTime, onTimeChanged and the picker's preload skip their updates until then.
     */
    private GregorianCalendar calendar;

    private String jid = null;
    private String privateKey = null;
    private String cameraModel = null;

    /**
     * True from creation until the first onLoaded; while set, a late login in isAuthenticated
     * sends the search again.
     */
    private boolean firstEntered = false;

    // -----------------------------------------------------------------------------------------
    // Life Cycle Starts
    // -----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_back_time_line);
        // Set before any request is sent so that a login arriving during the first load re-issues
        // the search.
        firstEntered = true;
        // Must run first: initViews reads eventDate, cameraModel and eventStatus, and
        // createProgressDialog needs jid, year, month and day.
        parseIntentExtras();
        initViews();
        initTimeLineView();
        onSetup();
        // The argument is the field just loaded from the extras; this sends page 1 of the search
        // and starts the timeout dialog.
        createProgressDialog(eventStatus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent before parsing, since parseIntentExtras reads getIntent() and
        // would otherwise keep the old day and camera.
        setIntent(intent);
        super.onNewIntent(intent);
        parseIntentExtras();
        initViews();
        initTimeLineView();
        onSetup();
        createProgressDialog(eventStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a notification with the fixed id is removed whenever the screen
        // comes back.
        cancelNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops a running SD backup when the screen leaves the foreground; the task is only
        // created by the backup button, so it may still be null.
        if (sdBackupTask != null) {
            sdBackupTask.stop();
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.debug2(TAG3, "onBackPressed()");

        // Drops the loaded events so no other screen or a later instance sees this day's data
        // through the static list.
        if (timeLineDataList != null) {
            timeLineDataList.clear();
            timeLineDataList = null;
        }

        // When the task has lost its root activity, a plain back would leave the app, so the
        // calendar screen is opened with the same extras instead.
        if((lockManager != null) && lockManager.isRootTaskMissing()) {
            AppLog.debug2(TAG3, "isNoTask()");
            navigateTo(PlayBackCalendarActivity.class,getIntent().getExtras());
        } else {
            super.onBackPressed();
        }
    }

    // -----------------------------------------------------------------------------------------
    // Life Cycle Ends
    // -----------------------------------------------------------------------------------------

    @Override
    public boolean isConnected() {
        AppLog.debug2(TAG3, "[onRosterUpdated]");
        ActivityStack activityStack = ActivityStack.getInstance();
        // When this screen is not on the excluded list and no root activity is on the stack, the
        // user is sent to RootActivity with wizardType 10000 and flag 104; returning true reports
        // that navigation took place.
        if ((!activityStack.isTopInExcludedList()) && !activityStack.hasRootActivity2()) {
            getHostActivity();
            AppLog.info2(TAG3, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");

            Bundle bundle = new Bundle();
            bundle.putInt("wizardType", 10000);
            bundle.putInt("flag", 104);
            navigateTo(RootActivity.class, bundle);
            return true;
        } else {
            // The model is looked up again only when it was not known yet, for example when
            // parseIntentExtras found no jid or failed.
            if (AppUtils.isEmpty2(cameraModel)) {
                cameraModel = deviceManager.getModelName2(jid);
            }

            // A camera missing from the roster or with an unknown model is treated as
            // disconnected: a toast is shown and the same RootActivity navigation as above is
            // used.
            if (!deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(cameraModel)) {
                AppLog.debug2(TAG3, "[onRosterUpdated] isExistJid = " + deviceManager.isRosterEntry(jid));
                AppLog.debug2(TAG3, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(cameraModel));

                getHostActivity();
                ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();

                Bundle bundle = new Bundle();
                bundle.putInt("wizardType", 10000);
                bundle.putInt("flag", 104);
                navigateTo(RootActivity.class, bundle);
                return true;
            }
        }

        getHostActivity();
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        AppLog.info2(TAG3, "[onLoginSuccess]");

        // The base handling runs before the checks below, whatever this method then returns.
        super.isAuthenticated();

        ActivityStack activityStack = ActivityStack.getInstance();
        // Same root-activity check as isConnected, but here navigation returns false.
        if ((!activityStack.isTopInExcludedList()) && !activityStack.hasRootActivity2()) {
            getHostActivity();
            AppLog.info2(TAG3, "[onLoginSuccess] hasRootActivity: false. Go to CameraList");
            Bundle bundle = new Bundle();
            bundle.putInt("wizardType", 10000);
            bundle.putInt("flag", 104);
            navigateTo(RootActivity.class, bundle);

            return false;
        } else if (firstEntered) {
            AppLog.debug2(TAG3, "isFirstEntered");
            createProgressDialog(eventStatus);
            return false;
        }

        return true;
    }

    /**
     * Resets the search state and reads the camera and day from the intent. Any exception, such as
     * a missing date string or non-numeric parts, is logged, and the fields not yet read keep
     * their previous values.
     */
    private void parseIntentExtras() {
        Bundle bundle;

        try {
            pageNumber = 1;

            // The list may have been set to null by back navigation or a retry, so it is recreated
            // instead of cleared in that case.
            if (timeLineDataList == null) {
                timeLineDataList = new ArrayList<>();
            } else {
                timeLineDataList.clear();
            }
            sortMap.clear();

            Intent intent = getIntent();
            bundle = intent.getExtras();

            if (bundle != null) {
                jid = bundle.getString("JID");
                privateKey = bundle.getString("privateKey");
                eventStatus = bundle.getInt("extrasEventStatus");
                totalDataCount = bundle.getInt("extrasEventTotalDataCount");
                eventDate = bundle.getString("extrasDate");

                // Expects the date as three dot-separated numbers in year, month, day order; fewer
                // than three parts throws and is caught below.
                String yearMonthDay[] = eventDate.split("\\.");
                year = Integer.parseInt(yearMonthDay[0]);
                month = Integer.parseInt(yearMonthDay[1]);
                day = Integer.parseInt(yearMonthDay[2]);

                // eventDate is rewritten in the "yyyy.MM.dd" pattern from these three numbers and
                // is later shown in currentDateTextView.
                Date date = new Date(year - 1900, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
                eventDate = sdf.format(date);
            }

            // Skipped if an exception happened above, so isConnected then fills cameraModel on
            // demand.
            if (!AppUtils.isEmpty2(jid)) {
                cameraModel = deviceManager.getModelName2(jid);
            }
        } catch (Exception ex) {
            AppLog.logException(TAG3, ex);
        }
    }

    /**
     * Binds the views and their listeners. It is called again from onNewIntent, so listeners and
     * the backup button are re-evaluated for the new camera and event type.
     */
    private void initViews() {
        playImageButton = (ImageButton) findViewById(R.id.playImageButton);
        prevEventButton = (Button) findViewById(R.id.prevEventButton);
        nextEventButton = (Button) findViewById(R.id.nextEventButton);
        sdBackupButton = (Button) findViewById(R.id.btnSdBackup);
        eventTimeTextView = (TextView) findViewById(R.id.eventTimeTextView);
        currentDateTextView = (TextView) findViewById(R.id.currentDateTextView);

        if (!AppUtils.isEmpty2(eventDate)) {
            currentDateTextView.setText(eventDate);
        }

        eventTimeTextView.setOnClickListener(clickListener);
        playImageButton.setOnClickListener(clickListener);
        prevEventButton.setOnClickListener(clickListener);
        nextEventButton.setOnClickListener(clickListener);

        // Depends on cameraModel and eventStatus, which is why this runs after parseIntentExtras.
        updateSdBackupButton();
    }

    private void initTimeLineView() {
        timeLineView = (SearchTimeLineView) findViewById(R.id.searchTimeLineView);
        timeLineView.setArrowView((ArrowView) findViewById(R.id.arrowView));
        // Registers this activity so that the view's scrolling reports back through onTimeChanged.
        timeLineView.setITimeLineCallBack(this);
    }

    /**
     * Fetches the packet builder only once, but builds a new listener hub on each call so the
     * current session channel delivers responses to xmppResponseListener. It runs before
     * createProgressDialog, so the listener is registered before the search is sent.
     */
    @Override
    protected void onSetup() {
        if (xmppManager == null) {
            xmppManager = CommandPacketBuilder.getInstance();
        }

        XmppListenerHub hub = new XmppListenerHub();
        hub.setSessionListener(xmppResponseListener);

        sessionManager.setChannelState(this, hub);
    }

    /**
     * Builds a search for the whole selected day, 00:00:00 to 23:59:59, for the current
     * pageNumber, shows the waiting dialog with timeoutCallback, and sends the request for jid.
     * The parameter shadows the eventStatus field but receives the same value at every call site.
     */
    private void createProgressDialog(int eventStatus) {
        AppLog.debug2(TAG3, "year = " + year  + " ,month = " + month + " , day = " + day);
        RecordSearchQueryData searchCondition = new RecordSearchQueryData();
        searchCondition.setStartTime(year, month, day, 0,0,0);
        searchCondition.setEndTime(year, month, day, 23,59,59);

        // The limit depends on the event type: 0 gives 9 for a P6410 model and 10 otherwise, 2
        // gives 7, 3 gives 8 or 9 depending on the same model check, and any other value such as 1
        // keeps 3.
        int eventLimit = 3;
        switch (eventStatus) {
        case 0:
            eventLimit = AppUtils.isP6410Model(cameraModel) ? 9 : 10;
            break;
        case 2:
            eventLimit = 7;
            break;
        case 3:
            eventLimit = AppUtils.isP6410Model(cameraModel) ? 8 : 9;
            break;
        default:
            break;
        }

        searchCondition.setChannel(pageNumber);
        searchCondition.setLimit(eventLimit);

        AppLog.debug2(TAG3, "searchData.getPageNo() = " + searchCondition.getChannel());
        AppLog.debug2(TAG3, "getEventToken = " + searchCondition.getLimit());

        // Starts the waiting dialog with 30000 and timeoutCallback; if that callback fires, the
        // screen backs out and a not-connected toast is shown.
        showDialog(30000, timeoutCallback);

        // Kept so that the response listener can hand the same query to loadRecords.
        this.searchCondition = searchCondition;

        xmppManager.sendRecordSearchDetail(searchCondition, jid);
    }

    /**
     * Snaps a picked time to a moment that has a recording, on the date of the first entry. It
     * expects the list to be sorted by start time and returns null only when the list is empty.
     * Example with entries 10:00–10:05 and 11:00–11:10: 10:02 stays 10:02, 10:30 moves to 11:00,
     * and both 09:00 and 12:00 fall back to 10:00.
     */
    private GregorianCalendar findCalendarAt(int hourOfDay, int minute, int seconds) {

        int dataSize = PlayBackTimeLineActivity.timeLineDataList.size();

        if (dataSize == 0) {
            return null;
        }

        GregorianCalendar calendar = new GregorianCalendar();

        GregorianCalendar firstTime = PlayBackTimeLineActivity.timeLineDataList.get(0).getStartTime();
        GregorianCalendar lastTime = PlayBackTimeLineActivity.timeLineDataList.get(dataSize - 1).getEndTime();

        // The fallback is the first entry's own start calendar object, so callers only read its
        // fields.
        GregorianCalendar returnCalendar = firstTime;

        int year = firstTime.get(Calendar.YEAR);
        int month = firstTime.get(Calendar.MONTH);
        int day = firstTime.get(Calendar.DATE);
        calendar.set(year, month, day, hourOfDay, minute, seconds);

        // 첫 데이터의 시작점보다 작거나 마지막 데이터의 끝점보다 크면 첫 데이터 시작점을 반환한다.
        long clickTime = calendar.getTimeInMillis();
        // Times before the first recording and times after the last one both return the first
        // start, not the nearest edge.
        if (clickTime < firstTime.getTimeInMillis()) {
            return returnCalendar;
        }

        if (clickTime > lastTime.getTimeInMillis()) {
            return returnCalendar;
        }

        // The entries are walked in order; the first entry that contains the time, or that starts
        // after it, decides the result.
        for (int index = 0; index < dataSize; index++) {
            TimeLineEntry entry = PlayBackTimeLineActivity.timeLineDataList.get(index);

            GregorianCalendar s = entry.getStartTime();
            GregorianCalendar e = entry.getEndTime();

            long ss = s.getTimeInMillis();
            long ee = e.getTimeInMillis();

            // 데이터 사이에 있을 경우에만 처리한다.
            if ((ss <= clickTime) && (clickTime <= ee)) {
                // The time is inside a recording, so the built calendar is returned unchanged.
                returnCalendar = calendar;
                break;
            }

            // 해당 하는 데이터가 없을 경우
            if (clickTime < ss) {
                // The time falls in a gap before this entry, so playback starts at the entry's
                // start.
                returnCalendar = s;
                break;
            }
        }

        return returnCalendar;
    }

    /**
     * Moves the selection programmatically. The text and calendar are updated and the view is told
     * to redraw at that time; before any data has loaded only the text changes.
     */
    private void changeTime(int hourOfDay, int minute, int seconds) {
        AppLog.debug2(TAG3, "========changeTime=========");
        AppLog.debug2(TAG3, "hourOfDay = " + hourOfDay + " ,minute = " + minute + " ,second = " + seconds);

        setTimeTextView2(hourOfDay, minute, seconds);

        if(calendar != null) {
            calendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(GregorianCalendar.MINUTE, minute);
            calendar.set(GregorianCalendar.SECOND, seconds);
            timeLineView.setTimeAndDraw(calendar);
        }
    }

    /**
     * Formats each part with a leading zero below 10, so 7, 5 and 30 are shown as "07:05:30".
     */
    private void setTimeTextView2(int hourOfDay, int minute, int seconds) {
        AppLog.debug2(TAG3, "setTimeTextView()   hourOfDay = " + hourOfDay + " ,minute = " + minute);

        if (eventTimeTextView != null) {

            String hourOfDayString;
            String minuteString;
            String secondString;

            if (hourOfDay < 10) {
                hourOfDayString = "0" + hourOfDay;
            } else {
                hourOfDayString = String.valueOf(hourOfDay);
            }

            if (minute < 10) {
                minuteString = "0" + minute;
            } else {
                minuteString = String.valueOf(minute);
            }

            if (seconds < 10) {
                secondString = "0" + seconds;
            } else {
                secondString = String.valueOf(seconds);
            }

            eventTimeTextView.setText(hourOfDayString + ":" + minuteString + ":" + secondString);
        }
    }

    /**
     * Dispatches taps by view id. Play starts playback, prev and next move between events through
     * releaseSessionManager, and the time label opens a picker dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.playImageButton:
                playLive();
                break;
            case R.id.prevEventButton:
                releaseSessionManager(false);
                break;
            case R.id.nextEventButton:
                releaseSessionManager(true);
                break;
            case R.id.eventTimeTextView:

                // Only one picker exists at a time; an open one is closed before a new one is
                // built.
                if (timePickerDialog != null) {
                    timePickerDialog.dismiss();
                    timePickerDialog = null;
                }

                timePickerDialog = new Dialog(PlayBackTimeLineActivity.this);
                timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view1 = LayoutInflater.from(PlayBackTimeLineActivity.this).inflate(R.layout.popup_playback_time_picker, null);
                timePickerDialog.setContentView(view1);
                // Outside taps are ignored, so the dialog closes only through OK or Cancel and the
                // dismiss listener always runs.
                timePickerDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = timePickerDialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                timePickerDialog.getWindow().setAttributes(params);
                final NumberPicker hourPicker = (NumberPicker) view1.findViewById(R.id.npHour);
                final NumberPicker minutePicker = (NumberPicker) view1.findViewById(R.id.npMinute);
                final NumberPicker secondPicker = (NumberPicker) view1.findViewById(R.id.npSecond);

                // The pickers cover a full day, 0–23 hours and 0–59 minutes and seconds.
                hourPicker.setMinValue(0);
                minutePicker.setMinValue(0);
                secondPicker.setMinValue(0);
                hourPicker.setMaxValue(23);
                minutePicker.setMaxValue(59);
                secondPicker.setMaxValue(59);

                Button ok = (Button) view1.findViewById(R.id.btnOk);
                ok.setText(getResources().getString(R.string.OK));
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hourPicker.clearFocus();
                        minutePicker.clearFocus();
                        secondPicker.clearFocus();
                        int hourOfDay = hourPicker.getValue();
                        int minute = minutePicker.getValue();
                        int second = secondPicker.getValue();

                        // The picked value is snapped with findCalendarAt before use; with an
                        // empty list nothing changes apart from closing the dialog.
                        GregorianCalendar calendar = findCalendarAt(hourOfDay, minute, second);

                        if (calendar != null) {
                            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                            minute = calendar.get(Calendar.MINUTE);
                            second = calendar.get(Calendar.SECOND);
                            changeTime(hourOfDay, minute, second);
                        }

                        // Dismissal triggers the dismiss listener, which turns user popups back
                        // on.
                        try {
                            timePickerDialog.dismiss();
                        } catch (Exception e) {
                            AppLog.logException(TAG3, e);
                        }

                    }
                });

                Button cancel = (Button) view1.findViewById(R.id.btnCancel);
                cancel.setText(getResources().getString(R.string.Cancel));
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Cancel also dismisses the dialog, so the same dismiss listener
                            // restores user popups.
                            timePickerDialog.cancel();
                        } catch (Exception e) {
                            AppLog.logException(TAG3, e);
                        }

                    }
                });

                timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // User popups are switched off while the picker is open and switched on
                        // again in onDismiss.
                        lockManager.setUserPopupEnabled(false);

                        int hour = 0;
                        int minute = 0;
                        int second = 0;

                        // The pickers start at the current selection, or at 00:00:00 before any
                        // data has loaded.
                        if (calendar != null) {
                            hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
                            minute = calendar.get(GregorianCalendar.MINUTE);
                            second = calendar.get(GregorianCalendar.SECOND);
                        }

                        hourPicker.setValue(hour);
                        minutePicker.setValue(minute);
                        secondPicker.setValue(second);
                    }
                });

                timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        lockManager.setUserPopupEnabled(true);
                    }
                });

                timePickerDialog.show();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Plays from the current selection to the end of the selected event; both bounds are null
     * here, so they are computed in onCameraUpdate.
     */
    private void playLive() {
        playPlaybackLive((GregorianCalendar) null, (GregorianCalendar) null);
    }

    /**
     * Nothing happens without liveManager. Otherwise a callback is registered and the camera check
     * is started; only onCameraUpdate opens the playback screen, and the other outcomes leave this
     * screen or prompt a reconnect.
     */
    private void playPlaybackLive(GregorianCalendar startCalendar, GregorianCalendar endCalendar) {
        AppLog.debug2(TAG3, "[playPlaybackLive] startTime = " + startCalendar + ", endTime = " + endCalendar);
        if (liveManager != null) {
            liveManager.setCallback(new LiveCertificateCallback() {

                @Override
                public void onTimeout() {
                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected),
                            Toast.LENGTH_SHORT).show();
                    navigateTo(MainTab.class, (Bundle) null);
                }

                @Override
                public void onCameraUpdate(int index, String cameraKey, String cameraJID, byte[] psharedKey) {
                    try {
                        // The view's selected index chooses the event. An index outside the list,
                        // a null calendar or missing extras throw, and the catch below only logs,
                        // so no navigation happens.
                        int playPosition = timeLineView.getTimeLineIndex();
                        Bundle bundle = getIntent().getExtras();
                        bundle.putString("privateKey", cameraKey);
                        bundle.putString("JID", cameraJID);
                        bundle.putInt("extrasPlayBackPlayPosition", playPosition);
                        bundle.putInt("extras_play_back_type", eventStatus);

                        String start = "";
                        String end = "";
                        if(startCalendar == null && endCalendar == null) {
                            // A clone is used so that later changes to the selection cannot alter
                            // the start time already placed in the bundle.
                            GregorianCalendar startTime = (GregorianCalendar) calendar.clone();
                            int eventType = eventStatus;
                            // The end of the range is the end of the selected event, so playback
                            // stops at that event's last moment.
                            GregorianCalendar endTime = timeLineDataList.get(playPosition).getEndTime();

                            start = formatPlaybackTime(startTime);
                            end = formatPlaybackTime(endTime);
                            AppLog.debug2(TAG3, "== playback1 bundle playbackStartTime = " + start + "   ,playbackEndTime = " + end);
                            bundle.putString("playbackStartTime", start);
                            bundle.putString("playbackEndTime", end);
                        } else {
                            start = formatPlaybackTime(startCalendar);
                            end = formatPlaybackTime(endCalendar);
                            AppLog.debug2(TAG3, "== playback2 bundle playbackStartTime = " + start + "   ,playbackEndTime = " + end);
                            bundle.putString("playbackStartTime", start);
                            bundle.putString("playbackEndTime", end);
                        }

                        bundle.putInt("extras_play_back_type", eventStatus);
                        // The shared key from the camera check is passed along under "systemData"
                        // with the other playback extras.
                        bundle.putByteArray("systemData", psharedKey);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        moveTo(SDCardPlaybackActivity.class, intent);
                    } catch (Exception e) {
                        AppLog.logException(TAG3, e);
                    }

                }

                // The loaded data is dropped before the reconnect prompt, so prev, next and backup
                // are ignored until a new search fills the list.
                @Override
                public void onRetry() {

                    if (timeLineDataList != null) {
                        timeLineDataList.clear();
                        timeLineDataList = null;
                    }

                    // reconnect
                    showReconnectDialog();

                }

                // Handled like onRetry: the loaded data is cleared and the reconnect prompt is
                // shown.
                @Override
                public void onNextActivity(int type, int preference, String camera, Packet packet) {
                    if (timeLineDataList != null) {
                        timeLineDataList.clear();
                        timeLineDataList = null;
                    }
                    showReconnectDialog();

                }
            });
            // Starts the camera check for this camera's jid and key; the result arrives through
            // the callback set above.
            liveManager.checkNextActivityWithPrompt(0, jid, privateKey, false, false);
        }
    }

    /**
     * Returns null for a null calendar. The 'T' and 'Z' are quoted literals, so the time is
     * written in the formatter's default time zone with a fixed "Z" suffix, for example 09:05:30
     * ends in "T090530Z".
     */
    private String formatPlaybackTime(GregorianCalendar calendar) {
        if (calendar == null)
            return null;

        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);

        return format.format(calendar.getTime());
    }

    private void moveTo(Class<?> to, Intent intent) {
        AppLog.debug2(TAG3, "moveTo targetClass = " + to.getSimpleName());
        intent.setClass(this.getApplicationContext(), to);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is brought
        // forward and receives the intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Jumps to the next event when nextYn is true and to the previous one otherwise, using the
     * times returned by the view. Only the label and the calendar are updated here. Exceptions are
     * logged and ignored.
     */
    private void releaseSessionManager(boolean nextYn) {
        try {
            // After back navigation or a retry the list is null and the buttons do nothing.
            if (timeLineDataList != null) {
                GregorianCalendar calendar;

                if (nextYn) {
                    calendar = timeLineView.nextTime();
                } else {
                    calendar = timeLineView.previousTime();
                }

                // A null result from the view leaves the selection unchanged.
                if(calendar != null) {
                    int hourOfDay = calendar.get(GregorianCalendar.HOUR_OF_DAY);
                    int minute = calendar.get(GregorianCalendar.MINUTE);
                    int second = calendar.get(GregorianCalendar.SECOND);
                    setTimeTextView2(hourOfDay, minute, second);

                    // Only the time of day is copied, so calendar keeps the date of the loaded
                    // day.
                    if(this.calendar != null) {

                        this.calendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
                        this.calendar.set(GregorianCalendar.MINUTE, minute);
                        this.calendar.set(GregorianCalendar.SECOND, second);
                    }
                }

            }
        } catch (Exception e) {
            AppLog.logException(TAG3, e);
        }
    }

    // -----------------------------------------------------------------------------------------
    // interface implementation starts
    // -----------------------------------------------------------------------------------------

    @Override
    public void onTimeChanged(int totalSeconds) {
        // Splits seconds since midnight, for example 45296 gives 12 hours, the remainder 2096
        // gives 34 minutes, and 56 seconds, so 12:34:56.
        int hourOfDay = totalSeconds / 3600;
        int minute = (totalSeconds - hourOfDay * 3600) / 60;
        int second = (totalSeconds - hourOfDay * 3600) - (minute * 60);

        setTimeTextView2(hourOfDay, minute, second);

        // Unlike changeTime, this does not call setTimeAndDraw, because the change came from the
        // view itself.
        if(calendar != null) {
            calendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(GregorianCalendar.MINUTE, minute);
            calendar.set(GregorianCalendar.SECOND, second);
        }
    }

    // -----------------------------------------------------------------------------------------
    // interface implementation ends
    // -----------------------------------------------------------------------------------------

    private SimpleCallback timeoutCallback = new SimpleCallback() {

        @Override
        public void onDone() {
            // Reached when the search dialog times out: the screen is left as if back was pressed,
            // and a not-connected toast is shown.
            onBackPressed();
            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG)
                    .show();
        }
    };

    /**
     * Receives the search result pages. It either requests the next page or, after the last one,
     * builds the list and refreshes the timeline.
     */
    private XmppListenerHub.SessionListener xmppResponseListener = new XmppListenerHub.SessionListener() {

        @Override
        public void onEvent(int what, PlaybackTimelineData data) {

            // Only event code 1 is handled; any other code is ignored without refreshing the view.
            switch (what) {
            case 1:
                if(data != null) {
                    // Each page is merged into sortMap so that records from all pages are kept
                    // until the last one arrives.
                    data.loadRecords(sortMap, searchCondition);

                    if (timeLineDataList == null) {
                        timeLineDataList = new ArrayList<>();
                    }

                    // 하나의 페이지에서 오는 데이터 수 = 레코드 개수를 가져온다.
                    int resultCount = data.getRecordCount();

                    // Pages of 800 records, rounded up: a total of 1700 gives 2 full pages plus a
                    // remainder of 100, so 3 pages. A total of 0 gives 0 pages, and the first
                    // response is treated as the last.
                    int totalPageCount = totalDataCount / 800;
                    if (totalDataCount % 800 > 0) {
                        totalPageCount++;
                    }

                    AppLog.debug2(TAG3, "resultCount = " + resultCount + " , mTotalDataCount = " + totalDataCount + " , totalPageCount = " + totalPageCount + " , mPageNumber = " + pageNumber);

                    // 토탈 페이지 보다 작으면 페이지 번호 더해서 CALL!
                    if (totalPageCount > pageNumber) {
                        // The pending timeout is ended before the next page is requested, because
                        // createProgressDialog starts a new waiting dialog.
                        stopTimeOut(false);
                        pageNumber++;
                        createProgressDialog(eventStatus);
                        return;
                    } else {
                        // Reset so that a later search, for example from isAuthenticated, starts
                        // again at page 1.
                        pageNumber = 1;
                        AppLog.debug2(TAG3, "mSortMap.size() = " + sortMap.size());
                        // All merged pages are turned into the record list here, once, after the
                        // last page.
                        data.collectRecords(sortMap);
                        ArrayList<TimeLineEntry> list = data.getRecords();
                        int size = list.size();
                        // With no records, calendar keeps its old value or stays null, and the
                        // view is refreshed with an empty list.
                        if (size > 0) {
                            GregorianCalendar firstTime = list.get(0).getStartTime();

                            if (calendar != null) {
                                calendar = null;
                            }

                            // A fresh calendar is set to the first record's start time with
                            // milliseconds cleared, so it does not share state with the record's
                            // own calendar.
                            calendar = new GregorianCalendar();
                            calendar.set(firstTime.get(GregorianCalendar.YEAR),
                                    firstTime.get(GregorianCalendar.MONTH),
                                    firstTime.get(GregorianCalendar.DATE),
                                    firstTime.get(GregorianCalendar.HOUR_OF_DAY),
                                    firstTime.get(GregorianCalendar.MINUTE),
                                    firstTime.get(GregorianCalendar.SECOND));

                            calendar.set(GregorianCalendar.MILLISECOND, 0);

                            // The list is appended to rather than replaced, because it was emptied
                            // in parseIntentExtras before the search; null entries are skipped.
                            for (int index = 0; index < size; index++) {
                                TimeLineEntry timeLineEntry = list.get(index);
                                if (timeLineEntry != null) {
                                    timeLineDataList.add(timeLineEntry);
                                }
                            }
                        }
                    }
                }

                // Runs even when data is null, so the view is refreshed and the first-entry flag
                // is cleared either way.
                onLoaded();
                getHostActivity();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Gives the list to the view, forces its drawing setup, and moves the selection to 00:00:00;
     * calendar keeps the date of the first record but its time becomes midnight.
     */
    public void onLoaded() {
        timeLineView.setTimeLineDataList(timeLineDataList);
        // Called with a null holder so that the view draws with the new data without waiting for a
        // real surface callback.
        timeLineView.surfaceCreated((SurfaceHolder) null);
        changeTime(0, 0, 0);
        firstEntered = false;
    }

    /**
     * The backup button appears only for a V6430 model with a non-zero event status, and the play
     * button uses a different background in each case.
     */
    private void updateSdBackupButton() {
        if(AppUtils.isModelV6430(cameraModel) && (eventStatus != 0)) {
            sdBackupButton.setVisibility(View.VISIBLE);

            playImageButton.setBackgroundResource(R.drawable.selector_playback_play_two_button);
            sdBackupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLog.debug2(TAG3, "[sdBackup] onClick");

                    // A new task is created on every tap and replaces the previous reference, so
                    // onPause stops only the latest one.
                    sdBackupTask = new SdBackupTask();

                    // Backup starts only for statuses 1 to 3 and only when the view's index points
                    // inside the loaded list; otherwise the tap does nothing.
                    switch (eventStatus) {
                    case 1:
                    case 2:
                    case 3:
                        int index = timeLineView.getTimeLineIndex();
                        if (timeLineDataList == null || index < 0 || index >= timeLineDataList.size()) {
                            break;
                        }
                        sdBackupTask.start(PlayBackTimeLineActivity.this,
                                jid,
                                privateKey,
                                timeLineDataList.get(index),
                                sdBackupListener);
                        break;
                    default:
                        break;
                    }
                }
            });
        } else {
            sdBackupButton.setVisibility(View.GONE);

            playImageButton.setBackgroundResource(R.drawable.selector_playback_play_button);
        }
    }

    /**
     * Reports backup results. Success raises a notification and shows a message dialog, while
     * failure only raises the notification; progress and message requests go to the base class
     * dialogs.
     */
    private SdBackupTask.SdBackupCallback sdBackupListener = new SdBackupTask.SdBackupCallback() {
        @Override
        public void onSuccess(TimeLineEntry entry) {
            AppLog.debug2(TAG3, "[SDBackupCallback] onSuccess");

            // The message dialog's button does nothing beyond closing the dialog.
            notifySdBackup(entry, getString(R.string.sd_backup_download_success));

            showMessage(getString(R.string.sd_backup_download_success), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // no-op
                }
            });
        }

        @Override
        public void onFail(TimeLineEntry entry) {
            AppLog.debug2(TAG3, "[SDBackupCallback] onFail");
            notifySdBackup(entry, getString(R.string.sd_backup_download_fail_basic));
        }

        @Override
        public void showProgress() {
            showProgressDialog();
        }

        @Override
        public void hideProgress() {
            closeProgressDialog();
        }

        @Override
        public void showMessage(String message, DialogInterface.OnClickListener yesClickListener) {
            showMessageDialog(message, yesClickListener);
        }
    };

    /**
     * Shows an event popup with the event's time range only when the application reports it is not
     * in the foreground; in the foreground, or when the application is not SHCApplication, it only
     * logs.
     */
    private void notifySdBackup(TimeLineEntry timeLineEntry, String message) {
        if(getApplication() instanceof SHCApplication) {
            SHCApplication application = (SHCApplication) getApplication();
            if(application.isInForeground()) {
                AppLog.debug2(TAG3, "SD Backup Notification, foreground");
                return;
            }

            GregorianCalendar start = timeLineEntry.getStartTime();
            GregorianCalendar end = timeLineEntry.getEndTime();
            String startHour = AppUtils.padLeadingZero(start.get(Calendar.HOUR_OF_DAY));
            String startMin = AppUtils.padLeadingZero(start.get(Calendar.MINUTE));
            String startSec = AppUtils.padLeadingZero(start.get(Calendar.SECOND));
            String endHour = AppUtils.padLeadingZero(end.get(Calendar.HOUR_OF_DAY));
            String endMin = AppUtils.padLeadingZero(end.get(Calendar.MINUTE));
            String endSec = AppUtils.padLeadingZero(end.get(Calendar.SECOND));
            // The range is built as start "~" end, each as hours, minutes and seconds joined by
            // colons; %2s pads any part shorter than two characters with a leading space.
            String timeline = String.format(Locale.getDefault(), "%2s:%2s:%2s", startHour, startMin, startSec) +
                    "~" +
                    String.format(Locale.getDefault(), "%2s:%2s:%2s", endHour, endMin, endSec);
            EventPopupManager.getInstance().showEventDialog(PlayBackTimeLineActivity.this, timeline, message);
        } else {
            AppLog.debug2(TAG3, "SD Backup Notification, not SHCApplication");
        }
    }

    /**
     * Cancels the notification with the fixed id 5223; the field is cleared afterwards, so the
     * service is looked up again on each call.
     */
    private void cancelNotification() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(5223);
        notificationManager = null;
    }
}
