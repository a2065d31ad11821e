/*
 * Shows a month calendar for one device, marks the days that have recordings, and opens the
 * timeline for a chosen day and record type. On create or a new intent, the views are bound, the
 * JID and key are read from the extras, and the grid is built for the current month. Then
 * sendTimeSearch asks for that month's flags, which recordStatusListener copies onto the day
 * cells. Tapping a marked day sends four sendRecordSearch calls one after another (filters 0 to
 * 3). recordSearchListener stores each result count and sends the next query, and after the last
 * it fills the type button and its TypeDialog. The calendar field, dayInfos and the single filter
 * field are shared by these steps.
 */
package com.priveria.shc.main.playback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.DateTime;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class PlayBackCalendarActivity extends BaseActivity {
    private static final String TAG = PlayBackCalendarActivity.class.getSimpleName();
    private GridView calendarGridView = null;
    private TextView monthTextView = null;
    private Button typeButton = null;
    private ImageButton beforeTransparentButton = null;
    private ImageButton afterTransparentButton = null;
    private ImageButton beforeButton = null;
    private ImageButton afterButton = null;

    /**
     * Grid cells in display order: trailing days of the previous month, every day of the shown
     * month, then leading days of the next month up to a multiple of seven. Rebuilt by
     * buildCalendar and read by CalendarAdapter by position.
     */
    private ArrayList<DayInfo> dayInfos = new ArrayList<DayInfo>();
    private CalendarAdapter calendarAdapter = null;
    private DataHolder sessionState = null;
    /**
     * True from onCreate until the first month-flag response arrives; while it is true,
     * isAuthenticated sends the month request again.
     */
    private boolean firstEntered = false;

    private String jid = null;
    private String privateKey = null;
    /**
     * Set on each tap in the shown month as year.month.day, using the zero-based Calendar month;
     * the type dialog passes it to the timeline.
     */
    private String dateText = null;
    private String model = null;
    /**
     * Record type of the search that is waiting for a reply. recordSearchListener reads it to know
     * which type a count belongs to, so only one search may be outstanding at a time.
     */
    private int filter = 0;

    /**
     * Between calls it stays on day 1 of the shown month: onSkipped sets day 1, and
     * buildCalendar's month steps add up to the requested offset.
     */
    private GregorianCalendar calendar;
    private DayInfo selectedDay = null;
    /**
     * Result count per record type index (0 to 3). Each search chain overwrites the values, so
     * every type in availableTypes has a current count.
     */
    private HashMap<Integer, Integer> resultCounts = new HashMap<Integer, Integer>();

    /**
     * Indexed by record type: 0 continuous, 1 motion, 2 audio, 3 manual. This matches the filter
     * order used by requestRecordDetail.
     */
    private final int[] typeStringIds = {
            R.string.continuous_recording, R.string.Motion_Detection,
            R.string.Audio_Detection, R.string.manual_recording
    };

    /**
     * Type indexes whose search returned more than zero results, in query order. The same list
     * object is handed to TypeDialog and TypeAdapter, so clearing it also empties the dialog's
     * data.
     */
    private ArrayList<Integer> availableTypes = new ArrayList<Integer>();

    /* 달력의 날짜들을 클릭 할 시 Listener */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                // Ignores taps that arrive before the adapter exists or after the list has shrunk.
                if (calendarAdapter == null || calendarAdapter.getCount() <= position) return;
                DayInfo dayInfo = calendarAdapter.getDayInfo(position);
                if (dayInfo == null) return;

                // A cell from a neighbouring month moves the calendar instead of selecting the
                // cell. The date comparison picks the direction: a leading cell is after day 1 of
                // the shown month (+1), and a trailing cell is before it (-1).
                if (dayInfo.getMonth() != calendar.get(GregorianCalendar.MONTH)) {
                    Calendar c = Calendar.getInstance();
                    c.set(dayInfo.getYear(), dayInfo.getMonth(), dayInfo.getDay());
                    createProgressDialog(c.getTimeInMillis() > calendar.getTimeInMillis() ? 1 : -1);
                    return;
                }

                calendarAdapter.setSelectedPosition(position);
                calendarAdapter.notifyDataSetChanged();

                // Only days flagged as recorded start the four-step type search. The chain starts
                // at filter 0, and the earlier types are cleared so they don't pile up across
                // taps.
                if (dayInfo.getRecord()) {
                    availableTypes.clear();
                    selectedDay = dayInfo;
                    requestRecordDetail(0);
                } else {
                	// An unrecorded day clears the types and disables the type button.
                	// updateTypeButton(-1) on an empty list takes its disabling branch.
                	availableTypes.clear();
                	updateTypeButton(-1);
                    ToastHelper.makeText(PlayBackCalendarActivity.this, getString(R.string.not_save_record), Toast.LENGTH_SHORT).show();
                }

                dateText = dayInfo.getYear() + "." + dayInfo.getMonth() + "." + dayInfo.getDay();

            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    private TypeDialog typeDialog = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beforeTransparentInageButton:
                    createProgressDialog(-1);
                    break;
                case R.id.afterTransparentInageButton:
                    createProgressDialog(1);
                    break;
                case R.id.typeButton:
                    // The dialog exists only once a search chain has found at least one type.
                    // Opening it turns the user popup off, and the dialog's dismiss listener turns
                    // it back on.
                    if (typeDialog != null) {
												typeDialog.show();
												lockManager.setUserPopupEnabled(false);
									}
                    break;
                default:
                    break;
            }
        }
    };

    private XmppListenerHub.StatusListener recordStatusListener = new XmppListenerHub.StatusListener() {
        @Override
        public void onEvent(int event, BooleanList recordInfo) {
            // Only event 1 is handled; other events are ignored.
            switch (event) {
                case 1:
                    try {
                        if (recordInfo != null) {
                            ArrayList<Boolean> flag = recordInfo.getFlags();
                            if (flag != null && dayInfos != null && dayInfos.size() > 0) {
                                // Flags are indexed by day of month minus one, so day 1 reads flag
                                // 0. Cells of the months before and after the shown month (also
                                // across a year) are skipped. Indexes outside the flag list leave
                                // the cell unchanged.
                                int shownMonth = calendar.get(GregorianCalendar.MONTH);
                                for (int i = 0; i < dayInfos.size(); i++) {
                                    DayInfo dayInfo = dayInfos.get(i);
                                    if (dayInfo.month != shownMonth) continue;
                                    int day = dayInfo.day - 1;
                                    if (day >= 0 && day < flag.size()) {
                                        AppLog.debug2(TAG, dayInfo.year + ":" + dayInfo.month + ":" + dayInfo.day + "        dayInfo.isRecord = " + flag.get(day));
                                        dayInfo.setRecord(flag.get(day));
                                    }
                                }
                            }
                        }
                        getHostActivity();
                        calendarAdapter.notifyDataSetChanged();
                        // Clearing this stops isAuthenticated from sending the month request again
                        // once flags have arrived, even if the flag list was null.
                        firstEntered = false;

                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };

    private XmppListenerHub.SessionEndListener recordSearchListener = new XmppListenerHub.SessionEndListener() {
        @Override
        public void onEvent(int event, PlaybackTimelineData playbackTimelineData) {
            AppLog.debug2(TAG, "OnReceiveCmdRecordSearchDetailListener");

            AppLog.debug2(TAG, "filter = " + event + "  , IPCRecordSearchData = " + playbackTimelineData);

            // Only event 1 carries a search result; other events leave the chain where it is.
            switch (event) {
                case 1: {
                    // A null payload counts as zero results, so the type is left out but the chain
                    // still moves on.
                    int resultCount = 0;
                    if (playbackTimelineData != null) {
                        resultCount = playbackTimelineData.getRecordCount();
                    }
                    resultCounts.put(filter, resultCount);

                    AppLog.debug2(TAG, "resultCount = " + resultCount);
                    // Query the record types one after another: continuous, motion, audio, manual
                    switch (filter) {
                        case 0:
                            if (availableTypes != null && resultCount > 0) {
                                availableTypes.add(0);
                            }
                            requestRecordDetail(1);
                            break;
                        case 1:
                            if (availableTypes != null && resultCount > 0) {
                                availableTypes.add(1);
                            }
                            requestRecordDetail(2);
                            break;
                        case 2:
                            if (availableTypes != null && resultCount > 0) {
                                availableTypes.add(2);
                            }
                            requestRecordDetail(3);
                            break;
                        case 3:
                            if (availableTypes != null && resultCount > 0) {
                                availableTypes.add(3);
                            }
                            // The last type is done, so the button shows the first available type.
                            // If none had results, the list is empty and the button stays
                            // disabled.
                            updateTypeButton(0);
                            break;
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: onDismissed binds calendarGridView and monthTextView, which onSkipped
        // needs for the adapter and the title, and onSetFailed needs the calendar that onSkipped
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_back_calendar);
        firstEntered = true;
        onDismissed();
        onSkipped();
        if (xmppRequester == null) xmppRequester = CommandPacketBuilder.getInstance();
        onSetFailed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Set first so that onSkipped reads the JID and key from the new intent rather than the
        // old one. The grid is then reset to the current month.
        setIntent(intent);
        super.onNewIntent(intent);
        onDismissed();
        onSkipped();
        if (xmppRequester == null) xmppRequester = CommandPacketBuilder.getInstance();
        onSetFailed();
    }

    /**
     * Called when roster has been updated
     */
    @Override
    public boolean isConnected() {
        AppLog.debug2(TAG, "[onRosterUpdated]");
        ActivityStack activityStack = ActivityStack.getInstance();
        // Returns true when it navigates away to RootActivity, and false when the device is still
        // a roster entry with a known model.
        if (activityStack.isTopInExcludedList() == false && activityStack.hasRootActivity2() == false) {
            getHostActivity();
            AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
            Bundle b = new Bundle();
            b.putInt("wizardType", 10000);
            b.putInt("flag", 104);
            navigateTo(RootActivity.class, b);
            return true;
        }

        // The model may still be empty if the JID had no model when the extras were read, so it is
        // looked up again here.
        if (AppUtils.isEmpty2(model)) model = deviceManager.getModelName2(jid);
        if (deviceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(model)) {
            getHostActivity();
            return false;
        }
        AppLog.debug2(TAG, "[onRosterUpdated] isExistJid = " + deviceManager.isRosterEntry(jid));
        AppLog.debug2(TAG, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(model));
        // The device is gone from the roster or its model is unknown: the activity warns the user
        // and returns to RootActivity.
        getHostActivity();
        ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
        Bundle b = new Bundle();
        b.putInt("wizardType", 10000);
        b.putInt("flag", 104);
        navigateTo(RootActivity.class, b);
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        AppLog.info2(TAG, "[onLoginSuccess]");
        super.isAuthenticated();
        ActivityStack activityStack = ActivityStack.getInstance();
        if (activityStack.isTopInExcludedList() == false && activityStack.hasRootActivity2() == false) {
            getHostActivity();
            AppLog.info2(TAG, "[onLoginSuccess] hasRootActivity: false. Go to CameraList");
            Bundle b = new Bundle();
            b.putInt("wizardType", 10000);
            b.putInt("flag", 104);
            navigateTo(RootActivity.class, b);
            return false;
        }

        // The login arrived before the first month flags, so the month request is sent again. The
        // method returns false in that case, and also when it has navigated away.
        if (firstEntered == true) {
            AppLog.debug2(TAG, "isFirstEntered");
            onSetFailed();
            return false;
        }
        else return true;
    }

    private void onDismissed() {
        calendarGridView = (GridView) findViewById(R.id.calendarGridView);

        monthTextView = (TextView) findViewById(R.id.monthTextView);
        typeButton = (Button) findViewById(R.id.typeButton);
        beforeTransparentButton = (ImageButton) findViewById(R.id.beforeTransparentInageButton);
        afterTransparentButton = (ImageButton) findViewById(R.id.afterTransparentInageButton);
        beforeButton = (ImageButton) findViewById(R.id.beforeImageButton);
        afterButton = (ImageButton) findViewById(R.id.afterImageButton);

        // Stays disabled until a search chain finds at least one record type.
        typeButton.setEnabled(false);
        typeButton.setOnClickListener(clickListener);
        beforeTransparentButton.setOnClickListener(clickListener);
        afterTransparentButton.setOnClickListener(clickListener);

        // The transparent buttons take the taps, and these touch listeners copy their press state
        // onto the visible arrow images.
        beforeTransparentButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //손가락이 눌러졌을때..
                        beforeButton.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        beforeButton.setPressed(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap and changes the month.
                return false;
            }
        });

        afterTransparentButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //손가락이 눌러졌을때..
                        afterButton.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        afterButton.setPressed(false);
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        Bundle b = new Bundle();
        b.putString("JID", jid);
        b.putString("privateKey", privateKey);
        navigateTo(CameraHome.class, b);
    }

    private void onSkipped() {
        Intent intent = getIntent();
        // With no extras, jid keeps its previous value (null on first create), and no model lookup
        // is done.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            jid = extras.getString("JID");
            privateKey = extras.getString("privateKey");
        }

        if (!AppUtils.isEmpty2(jid)) model = deviceManager.getModelName2(jid);

        calendar = new GregorianCalendar();
        // The calendar is pinned to day 1 of the current month, which buildCalendar needs to place
        // the first weekday correctly.
        calendar.set(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), 1);
        buildCalendar(0, 0);

        // A new adapter replaces any earlier one, so the selection is reset whenever the intent is
        // read again.
        calendarAdapter = new CalendarAdapter(this);
        calendarGridView.setAdapter(calendarAdapter);
        calendarGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Registers the listeners for the record responses.
     */
    @Override
    protected void onSetup() {
        // DataHolder is created once, but a new listener hub is built and handed to the session
        // manager on every call.
        if (sessionState == null)
            sessionState = new DataHolder();
        XmppListenerHub xmppListenerHub = new XmppListenerHub();
        xmppListenerHub.setStatusListener(recordStatusListener);
        xmppListenerHub.setSessionEndListener(recordSearchListener);
        sessionManager.setChannelState(this, xmppListenerHub);
    }

    /**
     * The argument is a month offset (-1 or +1). The grid is rebuilt and redrawn, the record types
     * and button are cleared, and the new month's flags are requested.
     */
    private void createProgressDialog(int month) {
    	buildCalendar(0, month);
		  calendarAdapter.notifyDataSetChanged();
		  availableTypes.clear();
		  updateTypeButton(-1);
		  onSetFailed();
    }

    /**
     * Lists record type indexes and shows each as its label from typeStringIds.
     */
    private class TypeAdapter extends ArrayAdapter<Integer> {
        private final LayoutInflater inflater;
        private final int resource;
        private ArrayList<Integer> items;

        public TypeAdapter(Context context, int resource, ArrayList<Integer> objects) {
            super(context, resource, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resource = resource;
            this.items = objects;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(resource, parent, false);

            // The item is a type index from 0 to 3, and it picks the label string.
            int type = items.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.itemTextView);
            title.setText(getString(typeStringIds[type]));

            return convertView;
        }
    }

    /**
     * Popup listing the available record types. Picking one updates the button text and opens
     * PlayBackTimeLineActivity with the selected day and type.
     */
    private class TypeDialog extends Dialog {
        public TypeDialog(Context context, final ArrayList<Integer> items) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.popup_playback_type);

            ListView listView = (ListView) findViewById(R.id.voicePlayListView);
            listView.setAdapter(new TypeAdapter(PlayBackCalendarActivity.this, R.layout.playback_spinner_item, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (items != null && items.size() > 0) {
                        // The list position is the same as the index into availableTypes, since
                        // both use the same list.
                        updateTypeButton(position);
                        int type = items.get(position);

                        Bundle b = new Bundle();
                        b.putString("JID", jid);
                        b.putString("extrasDate", dateText);
                        b.putString("privateKey", privateKey);
                        b.putInt("extrasEventStatus", type);
                        // The count was stored by the same search chain that added this type, so
                        // the lookup finds a value.
                        b.putInt("extrasEventTotalDataCount", resultCounts.get(type));
                        navigateTo(PlayBackTimeLineActivity.class, b);

                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sends one record search for the selected day and the given type. It does nothing if no day
     * is selected.
     */
    private void requestRecordDetail(int filter) {
        AppLog.debug2(TAG, "getRequestRecordDetailEvent()");

        // Saved so that recordSearchListener can credit the reply to this type and choose the next
        // filter.
        this.filter = filter;

        if (selectedDay != null) {
            int year = selectedDay.getYear();
            int month = selectedDay.getMonth();
            int day = selectedDay.getDay();

            // The search covers the whole selected day, from 00:00:00 to 23:59:59, using the
            // cell's zero-based month.
            RecordSearchQueryData startEndTime = new RecordSearchQueryData();
            startEndTime.setStartTime(year, month, day, 0, 0, 0);
            startEndTime.setEndTime(year, month, day, 23, 59, 59);

            boolean isCam = AppUtils.isP6410Model(model);
            // Filter 1 keeps the default 3. The other filters choose their value based on whether
            // the model passes isP6410Model: for a model that passes, filter 0 gives 9, 2 gives 7
            // and 3 gives 8.
            int eventToken = 3;
            switch (filter) {
                case 0:
                    eventToken = AppUtils.isP6410Model(model) ? 9 : 10;
                    break;
                case 1:
                    isCam = AppUtils.isP6410Model(model);
                    break;
                case 2:
                    eventToken = AppUtils.isP6410Model(model) ? 7 : 7;
                    break;
                case 3:
                    eventToken = AppUtils.isP6410Model(model) ? 8 : 9;
                    break;
                default:
                    break;
            }

            startEndTime.setLimit(eventToken);

            AppLog.debug2(TAG, "getEventToken = " + startEndTime.getLimit());

            // The callback leaves the screen through onBackPressed and shows a not-connected toast
            // when it is invoked.
            setDialogListener(new SimpleCallback() {
                @Override
                public void onDone() {
                    onBackPressed();
                    ToastHelper.makeText(PlayBackCalendarActivity.this.getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
                }
            });

            // The reply comes back through recordSearchListener, which sends the next filter's
            // search.
            xmppRequester.sendRecordSearch(startEndTime, jid);
        }
    }

    private void onSetFailed() {
        try {

            // Any highlighted cell is cleared, because the grid may now show another month.
            if (calendarAdapter != null) calendarAdapter.setSelectedPosition(-1);

            if (calendar != null) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);

                // The year and the zero-based Calendar month of the shown month are placed in
                // DateTime, with the month going into setDay and 1 into setTime.
                DateTime st = new DateTime();
                st.setYear(year);
                st.setDay(month);
                st.setTime(1);
                AppLog.debug2(TAG, "requestGetCmdContinuous year = " + year + " ,month = " + month);

                setDialogListener(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        onBackPressed();
                        ToastHelper.makeText(PlayBackCalendarActivity.this.getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
                    }
                });

                // The reply comes back through recordStatusListener as a per-day flag list.
                xmppRequester.sendTimeSearch(st, jid);

            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Draws the cells from dayInfos. Each cell is sized to fit a 7-by-6 grid, today's date is
     * tinted, the selected cell is highlighted, and shown-month days use the record or no-record
     * background.
     */
    public class CalendarAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * -1 means no cell is selected.
         */
        private int selectedPosition = -1;

        public CalendarAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public Object getItem(int position) {
            return getDayInfo(position);
        }

        @Override
        public int getCount() {
            return dayInfos.size();
        }

        public DayInfo getDayInfo(int position) {
            return dayInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView dayText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.day, null);

                holder = new ViewHolder();
                holder.dayText = (TextView) convertView.findViewById(R.id.Day_TextView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Example: with a screen 1080 pixels wide and a grid 900 pixels high, width is 154,
            // height is 150, and each cell is 150 pixels high.
            int width = dm.widthPixels / 7;
            int height = calendarGridView.getHeight() / 6;
            int size = Math.min(width, height);
            holder.dayText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));

            DayInfo dayInfo = null;
            if (dayInfos != null) {
                dayInfo = dayInfos.get(position);
            }
            if (dayInfo == null) {
                return convertView;
            }

            holder.dayText.setText("" + dayInfo.day);

            // selectedPosition is kept across redraws until it is changed by a tap or cleared by
            // onSetFailed.
            if (selectedPosition > -1 && position == selectedPosition) {
                holder.dayText.setSelected(true);
            } else {
                holder.dayText.setSelected(false);
            }

            // Date.getYear counts from 1900 and Date.getMonth is zero-based, which matches the
            // Calendar values stored in DayInfo.
            Date nowDate = new Date();
            if (dayInfo.year == nowDate.getYear() + 1900 && dayInfo.month == nowDate.getMonth() && dayInfo.day == nowDate.getDate()) {
                holder.dayText.setTextColor(holder.dayText.isSelected() ? Color.WHITE : Color.rgb(0, 135, 207));
            } else {
                holder.dayText.setTextColor(Color.WHITE);
            }

            // Cells from neighbouring months get smaller text and always the no-record background,
            // whatever their record flag.
            if (dayInfo.currentMonth) {
                holder.dayText.setTextSize(23);

                if (dayInfo.record) {
                    holder.dayText.setBackgroundResource(R.drawable.gridview_recode_selector);
                } else {
                    holder.dayText.setBackgroundResource(R.drawable.gridview_norecode_selector);
                }
            } else {
                holder.dayText.setBackgroundResource(R.drawable.gridview_norecode_selector);
                holder.dayText.setTextSize(16);
            }
            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

    }

    /**
     * One grid cell. month is the zero-based Calendar month, currentMonth marks cells of the shown
     * month, and record is set from the month flags.
     */
    public class DayInfo {
        private int year;
        private int month;
        private int day;
        private boolean currentMonth;
        private boolean record;

        public int getYear() {
            return this.year;
        }

        public int getMonth() {
            return this.month;
        }

        public int getDay() {
            return this.day;
        }

        public boolean getRecord() {
            return this.record;
        }

        public void setRecord(boolean record) {
            this.record = record;
        }
    }

    /**
     * Moves the calendar by the given offsets and rebuilds dayInfos for the month it lands on. The
     * calendar must be on day 1 on entry and is on day 1 of the new month on exit.
     */
    private void buildCalendar(int year, int month) {
        calendar.add(Calendar.YEAR, year);
        calendar.add(Calendar.MONTH, month);

        String date = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
        if (monthTextView != null && !AppUtils.isEmpty2(date)) {
            monthTextView.setText(date);
        }

        dayInfos.clear();

        // With Sunday as 1, this gives the number of leading cells: week minus one.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int maxDay = calendar.getActualMaximum(Calendar.DATE);

        // The calendar steps back one month to read the previous month's length and its year and
        // month for the leading cells.
        calendar.add(Calendar.MONTH, -1);
        int lastMonthMaxDay = calendar.getActualMaximum(Calendar.DATE);

        for (int i = 0; i < week - 1; i++) {
            DayInfo dayInfo = new DayInfo();
            dayInfo.year = calendar.get(Calendar.YEAR);
            dayInfo.month = calendar.get(Calendar.MONTH);
            // Example: if day 1 is a Wednesday (week 4) and the previous month has 31 days, the
            // leading cells are 29, 30 and 31.
            dayInfo.day = lastMonthMaxDay - week + 2 + i;
            dayInfo.currentMonth = false;
            dayInfo.record = false;
            dayInfos.add(dayInfo);
        }

        // Back to the shown month, so every day from 1 to maxDay can be added.
        calendar.add(Calendar.MONTH, 1);
        for (int i = 0; i < maxDay; i++) {
            DayInfo dayInfo = new DayInfo();
            dayInfo.year = calendar.get(Calendar.YEAR);
            dayInfo.month = calendar.get(Calendar.MONTH);
            dayInfo.day = i + 1;
            dayInfo.currentMonth = true;
            dayInfo.record = false;
            dayInfos.add(dayInfo);
        }
        // One month ahead, for the cells that fill out the last week.
        calendar.add(Calendar.MONTH, 1);
        // Cells are added until the count is a multiple of seven. For example, 3 leading cells
        // plus 30 days make 33, so days 1 and 2 are added to reach 35.
        for (int i = 0; dayInfos.size() % 7 != 0; i++) {
            DayInfo dayInfo = new DayInfo();
            dayInfo.year = calendar.get(Calendar.YEAR);
            dayInfo.month = calendar.get(Calendar.MONTH);
            dayInfo.day = i + 1;
            dayInfo.currentMonth = false;
            dayInfo.record = false;
            dayInfos.add(dayInfo);
        }

        // The month steps add up to zero here (-1, +1, +1, -1), so the calendar is left on the
        // shown month.
        calendar.add(Calendar.MONTH, -1);
    }

    /**
     * A non-negative position shows that available type on the button and rebuilds the dialog.
     * Callers pass -1 only right after clearing the list, which takes the disabling branch.
     */
    private void updateTypeButton(int position) {
        getHostActivity();
        if (availableTypes != null && availableTypes.size() > 0 && availableTypes.size() > position) {
            int type = availableTypes.get(position);
            typeButton.setText(getString(typeStringIds[type]));
            // A new dialog is built on each call over the shared availableTypes list. Its dismiss
            // listener turns the user popup back on after the type button's click turned it off.
            typeDialog = new TypeDialog(this, availableTypes);
            typeDialog
                    .setOnDismissListener(new DialogInterface
                            .OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            lockManager.setUserPopupEnabled(true);
                        }
                    });
            // The button is enabled only here, when at least one record type is available.
            typeButton.setEnabled(true);
        } else {
            typeButton.setText("");
            typeButton.setEnabled(false);
        }
    }

}
