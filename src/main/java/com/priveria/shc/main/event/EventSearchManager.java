/*
 * Builds one device's event lists from an HTTP event server and, for some models, from device
 * queries sent over IpcRequestManager channels whose replies reach the listener fields.
 * startSearch gathers days with events from both sources into webOrderingMap and ipcOrderingMap,
 * and the partnerReady flag lets whichever source finishes second call mergeMonthResults.
 * requestDailyEvents pages one day's web events while the device runs a count query and then paged
 * detail queries; dailyRequestDone lets the second finisher call mergeAndDeliver. A TimeoutThread
 * guards the device replies and calls onDaysCleared when it expires. Each public request replaces
 * the shared listener field, so later callbacks reach whichever listener was passed last.
 */
package com.priveria.shc.main.event;

import android.content.Context;
import android.os.Message;

import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.DateTime;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.main.playback.TimeLineEntry;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;


public class EventSearchManager
{

    // constants
    private static final String TAG = "d";

    /**
     * Login singleton; only its login id is read, once in the constructor, to fill userName.
     */
    private LoginManager settings = null;

    /**
     * Shared request state handed to every channel's requestStart2. It holds the DateTime month
     * query and the RecordSearchQueryData day query. The listeners read and change the limit,
     * channel and month fields on each reply, so the stored values record where a paged search
     * stands.
     */
    private DataHolder commandStore = null;
    /**
     * Channel for the device month time search; created once in the constructor and wired to
     * monthCommandListener.
     */
    private IpcRequestManager monthChannel = null;
    /**
     * Channel for the day count query; requestAdMdEventCount builds a new one on every call and
     * replaces this reference.
     */
    private IpcRequestManager dailyChannel = null;
    /**
     * Channel for the paged detail queries; requestRecordDetailEvent rebuilds it on every call and
     * wires it to detailListener.
     */
    private IpcRequestManager detailChannel = null;

    // data
    private RosterInfo roster = null;
    /**
     * Login id sent as the username parameter of the month count, daily and delete-all requests.
     */
    private String userName = null;
    private Context context = null;

    /**
     * Web events of the current day, appended page by page by parseDailyResponse. Its size sets
     * the start and end of the next page request and the lastTime cut-off in mergeAndDeliver, and
     * the delete handlers remove entries from it.
     */
    private ArrayList<EventItem> dailyEventList = null;

    /**
     * True only for the seven model types listed in the constructor. It decides whether
     * startSearch also runs the device month search and whether the web month reply must wait for
     * that search.
     */
    private boolean isIpcModel = false;

    /**
     * Receiver of every result. startSearch, requestDailyEvents, searchDailyEvents and the delete
     * requests overwrite it, and the timeout callback also reads it.
     */
    private EventCallback listener = null;

    /**
     * Day being searched, as yyyyMMdd text, set on an init call of requestDailyEvents. The web
     * daily request sends it, and the device searches parse year, month and day back out of it.
     */
    private String dailySearchDate = null;
    /**
     * Set when the day has no web events or a web page holds fewer than 100 entries; isDailyEnd
     * exposes it.
     */
    private boolean dailyEnd = false;

    /**
     * Calendar day the device month search pages back from. requestMonthSearch sets it to today,
     * and monthCommandListener moves it back 30 days after each page, so its month is the one the
     * next page covers.
     */
    private GregorianCalendar monthCalendar = null;
    /**
     * Number of month pages expected from the device: 1, or 2 when the day 30 days back falls in
     * the previous month.
     */
    private int ipcMonthSearchCount = 1;
    /**
     * Month pages received so far; the device month search is complete when this equals
     * ipcMonthSearchCount.
     */
    private int ipcMonthSearchPage = 0;


    /**
     * Detail pages of 800 records expected for the limit-7 queries; computed in
     * requestRecordDetailEvent and compared with each reply's page value in detailListener.
     */
    int adPageCount = 0;
    /**
     * Detail pages expected for the limit-3 queries, used the same way as adPageCount.
     */
    int mdPageCount = 0;


    // result collectors
    private Map<Long, EventDay> webOrderingMap = new HashMap<Long, EventDay>();
    /**
     * Device day results keyed by EventDay.getTimeMillis, while webOrderingMap holds the server's
     * days under the same kind of key. A day that is flagged on both sides has the same key in
     * both maps, and that is how mergeMonthResults matches them.
     */
    private Map<Long, EventDay> ipcOrderingMap = new HashMap<Long, EventDay>();


    /**
     * Handles each device month-search reply; only event type 1 is processed. A reply carries a
     * Boolean for each day of the month whose index is stored in the shared DateTime, and every
     * day whose flag is true becomes a selected EventDay. Afterwards the stored month index and
     * monthCalendar move back for the next page, and the last page stops the timer and either
     * merges or hands off to the web side.
     */
    private XmppListenerHub.StatusListener monthCommandListener = new XmppListenerHub.StatusListener() {

        @Override
        public void onEvent(int eventType, BooleanList detailData) {
            switch (eventType) {
                case 1:
                {
                    try {
                        // Counted before the checks below, so the page is 1 during the first reply
                        // and 2 during the second.
                        ipcMonthSearchPage++;
                        AppLog.debug2(TAG, "monthsearch :  OnReceiveCmdTimeSearchListener mIpcMonthSearchCount = " + ipcMonthSearchCount + " , mIpcMonthSearchPage = " + ipcMonthSearchPage);
                        DateTime timeInfo = commandStore.getTimeInfo();
                        // The DateTime value written with setDay holds the 0-based month index
                        // here, because requestMonthSearch stores the calendar month in it; it is
                        // stepped down one month for the next page.
                        int day = timeInfo.getDay() - 1;
                        if (day < 0) { // before January: December of the year before
                            day = 11;
                            timeInfo.setYear(monthCalendar.get(Calendar.YEAR) - 1);
                        }
                        timeInfo.setDay(day);
                        int startDay = 0;
                        int endDay = 0;
                        boolean isEnd = false;
                        // With one page, isEnd stays false, so that single page reads from day 1
                        // to today. With two pages, the first reply (page 1, still below the
                        // count) reads the current month and keeps the timer alive, and the second
                        // reply sets isEnd.
                        if (ipcMonthSearchCount == 1) {
                            extendTimeout();
                        } else if (ipcMonthSearchCount == 2 && ipcMonthSearchCount > ipcMonthSearchPage) {
                            extendTimeout();
                        } else {
                            isEnd = true;
                        }
                        if (detailData != null) {
                            ArrayList <Boolean> list = detailData.getFlags();
                            int calYear = monthCalendar.get(Calendar.YEAR);
                            int calMonth = monthCalendar.get(Calendar.MONTH);
                            int calDay = monthCalendar.get(Calendar.DAY_OF_MONTH);
                            // the last page covers the days from the calendar day to the end of that month
                            startDay = isEnd ? calDay : 0;
                            // Example: today is day 10 and the previous month has 28 days. Page 1
                            // reads flag indices 0 to 9, which are days 1 to 10 of this month.
                            // monthCalendar then moves back 30 days to day 8 of the previous
                            // month, so page 2 reads indices 8 to 27, which are days 9 to 28 of
                            // that month. Together these cover the 30-day window.
                            endDay = isEnd ? monthCalendar.getActualMaximum(Calendar.DATE) : calDay;
                            AppLog.debug2(TAG, "startDate = " + startDay + "  , endDate = " + endDay);
                            if (ipcOrderingMap == null) {
                                ipcOrderingMap = new HashMap<Long, EventDay>();
                            }
                            for (int i = startDay; i < endDay; i++) {
                                // A flag list shorter than endDay throws here; the catch below
                                // logs it, and the completion check is skipped for this reply.
                                boolean isRecord = list.get(i);
                                AppLog.debug2(TAG, i +  "count booleanValue() = " + isRecord);
                                if (isRecord) {
                                    EventDay item = new EventDay();
                                    item.setYear(calYear);
                                    item.setMonth(calMonth);
                                    item.setDay(i+1);
                                    item.setSelected(true);
                                    // Keyed by the day's time in milliseconds, so a repeated day
                                    // overwrites its earlier entry and mergeMonthResults can match
                                    // it with the web day that has the same key.
                                    ipcOrderingMap.put(item.getTimeMillis(), item);
                                }
                            }
                        }
                        // Steps back one 30-day window for the next page. After the last page the
                        // shifted value stays unused until requestMonthSearch builds a new
                        // calendar.
                        monthCalendar.add(Calendar.DAY_OF_MONTH, -30);
                        AppLog.debug2(TAG,"mIpcMonthSearchCount = " + ipcMonthSearchCount + "  , mIpcMonthSearchPage = " + ipcMonthSearchPage
                                + "  , isSuccessPartnerCommunication = " +partnerReady);

                        // The last page ends the device side. If the web reply already set
                        // partnerReady, this reply merges; otherwise it sets the flag so the web
                        // handler merges when it arrives.
                        if (ipcMonthSearchCount == ipcMonthSearchPage) {
                            stopTimeoutThread();
                            if (partnerReady) {
                                mergeMonthResults();
                            } else {
                                partnerReady = true;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Record counts from the two count replies of the daily device search. A zero count means no
     * detail pages are requested for that kind, and both being zero ends the device side at once.
     */
    private int adEventCount = 0;
    private int mdEventCount = 0;

    /**
     * Handles the two count replies requested by requestAdMdEventCount. The query limit in
     * commandStore decides which reply is being read. While the limit is 7, the reply's record
     * count becomes adEventCount and the limit switches to 3. With limit 3, the count goes to
     * mdEventCount, and the day either finishes when both counts are zero or moves on to the
     * detail search.
     */
    private XmppListenerHub.SessionEndListener dailySearchListener = new XmppListenerHub.SessionEndListener() {

        @Override
        public void onEvent(int eventType, PlaybackTimelineData recordSearchData) {
            switch (eventType) {
                case 1:
                {
                    AppLog.debug2(getTag(), "dailySearch : onReceiveCmdRecordSearchListener");
                    RecordSearchQueryData userSetting = commandStore.getUserSetting();
                    switch (userSetting.getLimit()) {
                        case 7:
                            // The first count reply keeps the timer running because the second
                            // count reply is still to come.
                            extendTimeout();
                            if (recordSearchData != null) {
                                // next limit
                                userSetting.setLimit(3);
                                // event count
                                adEventCount = recordSearchData.getRecordCount();
                                AppLog.debug2(getTag(), "dailySearch : mAdIpcEventCount = " + adEventCount);
                            }
                            break;

                        case 3:
                            if (recordSearchData != null) {
                                mdEventCount = recordSearchData.getRecordCount();
                                AppLog.debug2(getTag(), "dailySearch : mMdIpcEventCount = " + mdEventCount + "  , mAdIpcEventCount = " + adEventCount);
                                if (adEventCount == 0 && mdEventCount == 0) {
                                    // 이벤트가 없는 경우 아무것도 하지 않는다.
                                    // 최초 조회를 요청한지가 아니면 콜백을 호출한다.
                                    if (dailyRequestDone) {
                                        mergeAndDeliver();
                                    } else {
                                        dailyRequestDone = true;
                                    }
                                } else {
                                    // Any nonzero count starts the paged detail search, which
                                    // later finishes through detailListener.
                                    extendTimeout();
                                    searchRecordDetail();
                                }
                            }
                            break;

                        default :
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Records loaded from detail replies, one map for each kind. loadRecords adds each page to the
     * map chosen by the current limit, and collectSortedRecords turns both maps into the timeline
     * lists.
     */
    final TreeMap<Long, TimeLineEntry> adSortMap = new TreeMap<Long, TimeLineEntry>();
    final TreeMap<Long, TimeLineEntry> mdSortMap = new TreeMap<Long, TimeLineEntry>();

    /**
     * Timeline entries taken from the sort maps after the last detail page. mergeAndDeliver reads
     * them, and clearLists empties them when a new day starts.
     */
    private ArrayList<TimeLineEntry> mdTimeList = new ArrayList<TimeLineEntry>();
    private ArrayList<TimeLineEntry> adTimeList = new ArrayList<TimeLineEntry>();


    /**
     * Daily handshake flag. The web reply and the device search both check it, and whichever
     * finishes second calls mergeAndDeliver. It is also set when the day has no web events, so the
     * device side delivers alone, and it stays set so later web pages deliver at once.
     */
    private boolean dailyRequestDone = false;
    /**
     * Month handshake flag with the same role for the web count reply and the device month search;
     * startSearch resets it.
     */
    private boolean partnerReady = false;
    /**
     * Handles each detail page. The limit says which kind is being read, and the reply's page
     * value plus one gives the next page; while pages remain, that value is stored with setChannel
     * and the listener waits. After the last limit-7 page it switches to limit 3 and channel 0 if
     * md records were counted. Only after the final page does it build the timeline lists and take
     * its side of the dailyRequestDone handshake.
     */
    private XmppListenerHub.SessionListener detailListener = new XmppListenerHub.SessionListener() {

        @Override
        public void onEvent(int eventType, PlaybackTimelineData recordSearchDetailData) {
            AppLog.debug2(getTag(), "onReceiveCmdRecordSearchDetail");

            switch (eventType) {
                case 1:
                {
                    RecordSearchQueryData userSetting = commandStore.getUserSetting();
                    // isMDEvent is only logged; the test for limit 7 alone chooses the map and the
                    // page count.
                    boolean isADEvent = userSetting.getLimit() == 7 ? true : false;
                    boolean isMDEvent = userSetting.getLimit() == 3 ? true : false;
                    AppLog.debug2(getTag(), "dailySearch : onReceiveCmdRecordSearchDetail isMDEvent = " + isMDEvent + "  , isADEvent = " + isADEvent);
                    if (recordSearchDetailData != null) {
                        AppLog.debug2(getTag(), "dailySearch : recordSearchData.getResultCount() = " + recordSearchDetailData.getRecordCount());
                        // The current page's records go into the map for the kind in progress,
                        // using the query settings read again from commandStore.
                        recordSearchDetailData.loadRecords(isADEvent ? adSortMap : mdSortMap, commandStore.getUserSetting());
                        int totalPageNum = isADEvent ? adPageCount : mdPageCount;
                        int pageNum = recordSearchDetailData.getTotalCount();
                        AppLog.debug2(getTag(), "dailySearch : totalPageNum = " + totalPageNum + "  , pageNum = " + pageNum);
                        // Example with 3 pages: a reply value of 0 gives pageNum 1, and since 3 >
                        // 1 the next channel value becomes 1. A reply value of 2 gives 3, which is
                        // not below 3, so that kind is finished.
                        pageNum += 1;
                        if (totalPageNum > pageNum) {
                            extendTimeout();
                            userSetting.setChannel(pageNum);
                            return;
                        }

                        // After the last ad page, md pages follow on the same channel if any md
                        // records were counted. Resetting the channel to 0 restarts the page
                        // numbering for them.
                        if (isADEvent && mdEventCount != 0) {
                            extendTimeout();
                            AppLog.debug2(getTag(), "IPCRecordSearchQueryData.EVENT_MD_6410");
                            userSetting.setLimit(3);
                            userSetting.setChannel(0);
                            return;
                        }
                    }
                    AppLog.debug2(getTag(), "dailySearch : mADSortMap = " + adSortMap.size()  + "  , mMDSortMap = " + mdSortMap.size());
                    if (recordSearchDetailData != null) {
                        // Both maps are converted at the end, so records from the limit-7 pass
                        // reach adTimeList even when the final reply was an md page.
                        collectSortedRecords(true, recordSearchDetailData, adSortMap);
                        collectSortedRecords(false, recordSearchDetailData, mdSortMap);
                    }
                    // If the web side has already finished, the list is delivered now; otherwise
                    // the timer stops and delivery is left to the web reply handler.
                    if (dailyRequestDone) {
                        mergeAndDeliver();
                    } else {
                        stopTimeoutThread();
                        dailyRequestDone = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Shared by all three channels; the status codes they report are ignored.
     */
    private CodeCallback statusListener = new CodeCallback() {

        @Override
        public void onCode(int errorCode) {

        }
    };

    /**
     * Current timer, or null when none is running. At most one is referenced, because
     * startTimeoutThread stops the old one first.
     */
    private TimeoutThread timeoutThread = null;


    /**
     * Static accessor for TAG, used by the anonymous handlers and the inner timer class.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Stores the device and context, prepares the empty daily list and request store, and reads
     * the login id. With a null device it returns before the model check and channel setup, which
     * leaves isIpcModel false and monthChannel null. Otherwise the model type decides isIpcModel,
     * and the month channel is created once for the lifetime of this object.
     */
    public EventSearchManager(RosterInfo data, Context context) {
        this.context = context;
        settings = LoginManager.getInstance();
        roster = data;
        dailyEventList = new ArrayList<EventItem>();
        commandStore = new DataHolder();
        userName = settings.getLoginId();

        if (data == null) {
            return;
        }
        String model = data.getModelName();
        switch(AppUtils.getModelType(model)) {
            case MODEL_SNH_E6411BN:
            case MODEL_SNH_V6414BN:
            case MODEL_SNH_V6430BN:
            case MODEL_SNH_C6417BN:
            case MODEL_SNH_E6440BN:
            case MODEL_SNH_P6410BN:
            case MODEL_SNH_V6410PN: {
                isIpcModel = true;
                break;
            }
            default: {
                isIpcModel = false;
                break;
            }
        }
        // Only the month channel is made here; the daily and detail channels are created fresh for
        // each search.
        initMonthChannel(context);

    }

    /**
     * Each init method builds a fresh XmppListenerHub with exactly one listener set and a new
     * channel addressed to the device JID, and all of them share statusListener.
     */
    private void initMonthChannel(Context context) {
        XmppListenerHub eventListener = new XmppListenerHub();
        eventListener.setStatusListener(monthCommandListener);
        monthChannel = new IpcRequestManager(statusListener, eventListener, context, roster.getJid());
    }

    private void initDailyChannel(Context context) {
        XmppListenerHub eventListener = new XmppListenerHub();
        eventListener.setSessionEndListener(dailySearchListener);
        dailyChannel = new IpcRequestManager(statusListener, eventListener, context, roster.getJid());
    }


    private void initDetailChannel(Context context) {
        XmppListenerHub eventListener = new XmppListenerHub();
        eventListener.setSessionListener(detailListener);
        detailChannel = new IpcRequestManager(statusListener, eventListener, context, roster.getJid());
    }

    // monthly search
    public void startSearch(EventCallback listener) {
        // Both collectors are cleared and partnerReady is reset, so results from an earlier search
        // cannot leak into this merge. The web count request is always sent for today, and only
        // device models also start the device month search from today's calendar day.
        if (webOrderingMap != null) {
            webOrderingMap.clear();
        }
        if (ipcOrderingMap != null) {
            ipcOrderingMap.clear();
        }

        partnerReady = false;
        this.listener = listener;
        Date now = new Date(System.currentTimeMillis());
        // Formatted in the default time zone, while requestDailyEvents formats in the EventDay's
        // own zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String searchDate = sdf.format(now);
        requestMonthEventCount(searchDate);
        AppLog.debug2(TAG, "isIpcSearch  = " + isIpcModel);
        if (isIpcModel) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(now);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            requestMonthSearch(year, month, day);
        }
    }

    /**
     * Sends the MOBILE_EVENT_COUNT request with a 15000 ms timeout. The handler switches on
     * msg.what, whose values 2, 0, 1 and 3 the log texts label as start, success, failure and
     * finish. On success the body is parsed into webOrderingMap, and the partnerReady handshake
     * decides whether to merge now.
     */
    private void requestMonthEventCount(final String searchDate) {
        AppLog.debug2(TAG, "monthsearch : [getRequestMonthSearchEventCount]  searchDate = " + searchDate);
        HttpParams2 params = new HttpParams2();
        params.put("username", userName);
        params.put("serial", roster.getSerial());
        params.put("action", "MOBILE_EVENT_COUNT");
        params.put("date", searchDate);
        sendHttpRequest(params, 15000, new HttpResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                    {
                        AppLog.debug2(getTag(), "monthsearch : AsyncHttpResponseHandler.START_MESSAGE");
                        break;
                    }
                    case 0:
                    {
                        AppLog.debug2(getTag(), "monthsearch : AsyncHttpResponseHandler.SUCCESS_MESSAGE");
                        try {
                            String response = null;
                            // A null body becomes an empty string. The JSONArray constructor
                            // rejects that, parseMonthResponse logs the error, and the web map
                            // stays empty, so only device days can be merged.
                            if (msg.obj == null) {
                                response = "";
                            } else {
                                response = (String)msg.obj;
                            }
                            AppLog.debug2(getTag(), "monthSearch : responseData  = " + response);
                            if (response != null) {
                                parseMonthResponse(response);
                            }
                            // For models without device search the first branch never runs, so the
                            // web reply merges at once.
                            if (!partnerReady && isIpcModel) {
                                partnerReady = true;
                            } else {
                                mergeMonthResults();
                            }
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }

                        AppLog.debug2(getTag(), "monthsearch : AsyncHttpResponseHandler.SUCCESS_MESSAGE");
                        break;
                    }
                    case 1:
                    {
                        try {
                            // A failure stops the timer and every channel, then tells the listener
                            // to clear its items; the other request handlers follow the same
                            // failure path.
                            stopTimeoutThread();
                            stopAllChannels();
                            listener.onSdItemsCleared();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        AppLog.debug2(getTag(), "monthsearch : AsyncHttpResponseHandler.FAILURE_MESSAGE");
                        break;
                    }
                    case 3:
                    {
                        AppLog.debug2(getTag(), "monthsearch : AsyncHttpResponseHandler.FINISH_MESSAGE");
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    public boolean isDailyEnd() {
        return dailyEnd;
    }

    // daily search
    public void requestDailyEvents(final EventDay item, boolean isInit, EventCallback listener) {
        // An init call fixes the day, resets dailyEnd and the handshake, clears every list, and
        // starts the device search only if the device flagged that day. Later calls fetch the next
        // web page of the same day. A day without web events sets dailyRequestDone and returns
        // before any web request, so the device search delivers alone.
        AppLog.debug2(TAG, "dailySearch : [getRequestEventDaily] isIpc = " + item.getSelected() + " ,  isWeb = " + item.hasEvents());
        if (isInit) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(item.getTimeZone());
            // Formatted in the EventDay's own time zone rather than the default one.
            dailySearchDate = sdf.format(new Date(item.getTimeMillis()));
            dailyEnd = false;
            dailyRequestDone = false;
            clearLists();
            if (item.getSelected()) {
                searchDailyEvents(listener);
            }
        }
        dailyEnd = !item.hasEvents();
        if (dailyEnd) {
            dailyRequestDone = true;
            return;
        }
        this.listener = listener;
        // With 100 events already held, start is 101 and end is 200; on an init call the list was
        // just cleared, so they are 1 and 100.
        String start = String.valueOf(dailyEventList.size() + 1);
        String end = String.valueOf(dailyEventList.size() + 100);
        HttpParams2 params = new HttpParams2();
        params.put("username", userName);
        params.put("serial", roster.getSerial());
        params.put("action", "MOBILE_EVENT_DAILY");
        params.put("date", dailySearchDate);
        params.put("start", start);
        params.put("end", end);
        AppLog.debug2(TAG, "dailySearch : http request mDailySearchDate = " + dailySearchDate +" , start = "+ start + "  , end = " + end);
        sendHttpRequest(params, 15000, new HttpResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                    {
                        AppLog.debug2(getTag(), "dailySearch : AsyncHttpResponseHandler.START_MESSAGE");
                        break;
                    }
                    case 0:
                    {
                        AppLog.debug2(getTag(), "dailySearch : AsyncHttpResponseHandler.SUCCESS_MESSAGE");
                        try {
                            String response = null;
                            if (msg.obj == null) {
                                response = "";
                            } else {
                                response = (String)msg.obj;
                            }
                            AppLog.debug2(getTag(), "dailySearch : responseData  = " + response);
                            if (response != null) {
                                parseDailyResponse(response);
                            }
                            // For a device-flagged day, the first finisher only sets the flag. In
                            // any other case, including later pages, the list is merged and
                            // delivered at once.
                            if (!dailyRequestDone && item.getSelected()) {
                                dailyRequestDone = true;
                            } else {
                                mergeAndDeliver();
                            }
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 1:
                    {
                        AppLog.debug2(getTag(), "dailySearch : AsyncHttpResponseHandler.FAILURE_MESSAGE");
                        try {
                            stopTimeoutThread();
                            stopAllChannels();
                            listener.onSdItemsCleared();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 3:
                    {
                        AppLog.debug2(getTag(), "dailySearch : AsyncHttpResponseHandler.FINISH_MESSAGE");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Calls stop2 on every channel that has been created; each failure path calls this together
     * with stopTimeoutThread.
     */
    private void stopAllChannels() {
        if (monthChannel != null) {
            monthChannel.stop2();
        }

        if (dailyChannel != null) {
            dailyChannel.stop2();
        }

        if (detailChannel != null) {
            detailChannel.stop2();
        }
    }

    /**
     * Sends one event id with action d. On success it removes the first daily event whose
     * getExtraUrl equals the id and delivers the merged list again.
     */
    public void requestDeleteEvent(final String id, EventCallback listener) {

        this.listener = listener;
        AppLog.debug2(TAG, "[getRequestDeleteItem] selectedEventId = " + id);
        HttpParams2 params = new HttpParams2();
        params.put("ev_id", id);
        params.put("action", "d");
        sendHttpRequest(params, 15000, new HttpResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteItem] START_MESSAGE");
                        break;
                    }
                    case 0:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteItem] SUCCESS_MESSAGE");
                        try {
                            int index = -1;
                            for (int i = 0; i < dailyEventList.size(); i++) {
                                EventItem obj = dailyEventList.get(i);
                                EventItem2 item = obj.getInfo();
                                if (id.equals(item.getExtraUrl())) {
                                    index = i;
                                    break;
                                }
                            }
                            dailyEventList.remove(index);
                            mergeAndDeliver();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 1:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteItem] FAILURE_MESSAGE");
                        try {
                            stopTimeoutThread();
                            stopAllChannels();
                            listener.onSdItemsCleared();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 3:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteItem] FINISH_MESSAGE");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Collects getExtraUrl from every given item into one list parameter and posts
     * MOBILE_EVENT_SEL_DEL to AppConfig.eventUrlBackup instead of the usual event URL. Unlike the
     * other handlers, the whole switch sits inside one try, so any exception, including a body
     * that is not an integer, takes the failure path.
     */
    public void requestDeleteEvents(final ArrayList<EventItem> items, EventCallback listener) {
        this.listener = listener;
        final ArrayList<String> list = new ArrayList<String>();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            EventItem2 info = items.get(i).getInfo();
            list.add(info.getExtraUrl());
        }
        AppLog.debug2(TAG, "[getRequestDeleteItems]");
        HttpParams2 params = new HttpParams2();
        params.putList("ev_id", list);
        params.put("action", "MOBILE_EVENT_SEL_DEL");
        HttpResponseHandler textResponseHandler = new HttpResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                AppLog.debug2(getTag(), "[getRequestDeleteItems] msg=" + msg);
                try {
                    switch (msg.what) {
                        case 2:
                        {
                            AppLog.debug2(getTag(), "[getRequestDeleteItems] START_MESSAGE");
                            break;
                        }
                        case 0:
                        {
                            int code = Integer.valueOf(String.valueOf(msg.obj));
                            // Only a body of 1 counts as success: the items are removed by
                            // equality from dailyEventList and the merged list is delivered again.
                            // Any other number is handled like a transport failure.
                            if (code == 1) {
                                AppLog.debug2(getTag(), "[getRequestDeleteItems] SUCCESS");
                                int count = items.size();
                                for (int i = 0; i < count; i++) {
                                    dailyEventList.remove(items.get(i));
                                }
                                mergeAndDeliver();
                            } else {
                                AppLog.debug2(getTag(), "[getRequestDeleteItems] ERROR CODE: " + code);
                                stopTimeoutThread();
                                stopAllChannels();
                                listener.onSdItemsCleared();
                            }
                            break;
                        }
                        case 1:
                        {
                            AppLog.debug2(getTag(), "[getRequestDeleteItems] FAILURE_MESSAGE");
                            stopTimeoutThread();
                            stopAllChannels();
                            listener.onSdItemsCleared();
                            break;
                        }
                        case 3:
                        {
                            AppLog.debug2(getTag(), "[getRequestDeleteItems] FINISH_MESSAGE");
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(getTag(), e);
                    stopTimeoutThread();
                    stopAllChannels();
                    listener.onSdItemsCleared();
                }
            }
        };
        sendHttpRequestToUrl(AppConfig.eventUrlBackup, params, 15000, textResponseHandler);
    }


    /**
     * Posts action a for this user and device with a 60000 ms timeout, four times the 15000 ms of
     * the other requests. Success empties both month collectors and the daily list before
     * delivery, so the listener receives only what mergeAndDeliver still builds from the device
     * timeline lists.
     */
    public void requestDeleteAll(EventCallback listener) {
        this.listener = listener;
        HttpParams2 params = new HttpParams2();
        params.put("username", userName);
        params.put("serial", roster.getSerial());
        params.put("action", "a");

        sendHttpRequest(params, 60000, new HttpResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteAll] START_MESSAGE");
                        break;
                    }
                    case 0:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteAll] SUCCESS_MESSAGE");
                        try {
                            if (webOrderingMap != null) {
                                webOrderingMap.clear();
                            }
                            if (ipcOrderingMap != null) {
                                ipcOrderingMap.clear();
                            }
                            dailyEventList.clear();
                            mergeAndDeliver();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 1:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteAll] FAILURE_MESSAGE");
                        try {
                            stopTimeoutThread();
                            stopAllChannels();
                            listener.onSdItemsCleared();
                        } catch (Exception e) {
                            AppLog.logException(getTag(), e);
                        }
                        break;
                    }
                    case 3:
                    {
                        AppLog.debug2(getTag(), "[getRequestDeleteAll] FINISH_MESSAGE");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts to AppConfig.eventUrl with a new HttpClient2 for each call and the given timeout in
     * milliseconds. A custom SSL socket factory from NetworkUtil is installed unless the
     * configured URL begins with one fixed host prefix.
     */
    public void sendHttpRequest(HttpParams2 params, final int timeout, final HttpResponseHandler handler) {
        HttpClient2 httpclient = new HttpClient2();
        String serverIP = AppConfig.eventUrl;
        if (!serverIP.startsWith("https://www.event-server.example")) {
            AppLog.debug2(TAG, "EvnetListAddSd https : ssl socketFactory change");
            httpclient.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
        }
        httpclient.setTimeout(timeout);
        AppLog.debug2(TAG, "AsyncHttpResponseHandler  ====http go=====   ServerIP = " + AppConfig.eventUrl + " , params = "+ params.toString() );
        httpclient.post(AppConfig.eventUrl, params, handler);
    }


    /**
     * Works like sendHttpRequest, except that the target and the socket-factory check use the url
     * argument.
     */
    public void sendHttpRequestToUrl(String url, HttpParams2 params, final int timeout, final HttpResponseHandler handler) {
        HttpClient2 httpclient = new HttpClient2();
        if (!url.startsWith("https://www.event-server.example")) {
            AppLog.debug2(TAG, "EvnetListAddSd https : ssl socketFactory change");
            httpclient.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
        }
        httpclient.setTimeout(timeout);
        AppLog.debug2(TAG, "AsyncHttpResponseHandler  ====http go=====   ServerIP = " + AppConfig.eventUrl + " , params = "+ params.toString() );
        httpclient.post(url, params, handler);
    }

    /**
     * Expects a JSON array of objects with date as yyyyMMdd text and count as a number in text.
     * The month becomes 0-based for EventDay, so MM of 03 gives month 2. A date shorter than 8
     * characters or a blank count leaves that field unset on the item. Any parse error ends the
     * loop, and items added before it are kept.
     */
    private void parseMonthResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                EventDay item = new EventDay();

                JSONObject datelist = jsonArray.getJSONObject(i);
                String date = datelist.has("date") ? datelist.getString("date").trim() : "";
                String eventCount = datelist.has("count") ? datelist.getString("count").trim() : "";
                if (!AppUtils.isEmpty2(date) && date.length() > 7) {
                    int year = Integer.parseInt(date.substring(0, 4));
                    int month = Integer.parseInt(date.substring(4, 6));
                    int day = Integer.parseInt(date.substring(6, 8));
                    item.setYear(year);
                    item.setMonth(month-1);
                    item.setDay(day);
                }
                if (!AppUtils.isEmpty2(eventCount) && eventCount.length() > 0) {
                    item.setEventCount( Integer.parseInt(eventCount));
                }
                // Keyed by the day's milliseconds, so two entries for the same day leave only the
                // later one.
                webOrderingMap.put(item.getTimeMillis(), item);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Combines the two day maps by their millisecond key. Web days go in first. A device day with
     * the same key only copies its selected flag onto the web day, and device-only days are added
     * unchanged. The keys are then sorted in reverse, so the listener gets the newest day first.
     */
    private void mergeMonthResults() {
        AppLog.debug2(TAG, "monthsearch :  [reponseMergeMonthCount]");
        ArrayList<EventDay> parsingDataList = new ArrayList<EventDay>();
        Map<Long, EventDay> eventMap = new HashMap<Long, EventDay>();
        Iterator<EventDay> webOrdering = webOrderingMap.values().iterator();
        Iterator<EventDay> ipcOrdering =  ipcOrderingMap.values().iterator();

        AppLog.debug2(TAG, "monthsearch :  mWebOrderingMap.size = " + webOrderingMap.size());
        AppLog.debug2(TAG, "monthsearch :  mIpcOrderingMap.size = " + ipcOrderingMap.size());
        while (webOrdering.hasNext()) {
            EventDay item = webOrdering.next();
            eventMap.put(item.getTimeMillis(), item);
        }

        while (ipcOrdering.hasNext()) {
            EventDay item = ipcOrdering.next();
            EventDay dup = eventMap.get(item.getTimeMillis());
            if (dup != null) {
                dup.setSelected(item.getSelected());
                AppLog.debug2(TAG, "monthsearch : same = " +  item.formatMonthDay());
                continue;
            }
            eventMap.put(item.getTimeMillis(), item);
        }
        final Vector<Long> keys = new Vector<Long>( eventMap.keySet());
        Collections.sort(keys, Collections.reverseOrder());
        Iterator<Long> it = keys.iterator();
        while (it.hasNext()) {
            EventDay item = eventMap.get(it.next());
            parsingDataList.add(item);
        }

        AppLog.debug2(TAG, "monthsearch :  parsingDataList.size = " + parsingDataList.size());
        if (listener != null) {
            listener.onDaysLoaded(parsingDataList);
        }
    }

    /**
     * Turns one web page into EventItems and appends them to dailyEventList, newest first. Fewer
     * than 100 entries means no further page, so dailyEnd is set, and an empty page returns before
     * touching the list. An ev_type of m maps to 0, a maps to 1, and anything else maps to -1;
     * time is split into its date and time parts.
     */
    private void parseDailyResponse(String response) {
        ArrayList<EventItem> parsingDataList = new ArrayList<EventItem>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            int count = jsonArray.length();
            AppLog.debug2(TAG, "dailySearch : webDailyResponseParser len = " + count);
            if (count < 100) {
                dailyEnd = true;
                if (count == 0) {
                    return;
                }
            }
            for (int i = 0; i < count; i++) {
                JSONObject evlist = jsonArray.getJSONObject(i);
                String evType = evlist.has("ev_type") ? evlist.getString("ev_type") : "";
                String time = evlist.has("time") ? evlist.getString("time"):"";
                String evId = evlist.has("ev_id") ? evlist.getString("ev_id") : "";
                // time must hold a date and a time separated by a space. An event without one is
                // skipped.
                String[] times = time.split(" ");
                if (times.length < 2) {
                    continue;
                }
                String videoUrl = evlist.has("you_url") ? evlist.getString("you_url") : "";
                String imageUrl = evlist.has("pic_url") ? evlist.getString("pic_url") : "";
                String extraUrl = evlist.has("gdrive_url") ? evlist.getString("gdrive_url") : "";
                int type = evType.equals("m") ? 0 : evType.equals("a") ? 1 : -1;
                EventItem item = new EventItem();
                item.setInfo(new EventItem2(type, times[0], times[1], videoUrl, imageUrl, extraUrl, evId));
                parsingDataList.add(item);
            }

            // Orders the items by descending getTimeMillis. Collections.sort is stable, so items
            // with equal times keep their server order.
            Collections.sort(parsingDataList, new Comparator<EventItem>() {

                @Override
                public int compare(EventItem lhs, EventItem rhs) {
                    long lvalue = lhs.getInfo().getTimeMillis();
                    long rvalue = rhs.getInfo().getTimeMillis();

                    if (lvalue > rvalue) {
                        return -1;
                    } else if(lvalue == rvalue) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            if (dailyEventList != null) {
                // Appending keeps earlier pages in front; mergeAndDeliver later re-sorts the whole
                // list in place.
                dailyEventList.addAll(dailyEventList.size(), parsingDataList);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Starts the timer, resets the page counters and builds monthCalendar from the given day. The
     * shared DateTime gets the year and, through setDay, the 0-based month. One time-search header
     * is sent on the month channel for each expected page.
     */
    private void requestMonthSearch(int year, int month, int day) {
        startTimeoutThread();
        ipcMonthSearchCount = 1;
        ipcMonthSearchPage = 0;
        try {
            monthCalendar = new GregorianCalendar(year, month, day);
            int calYear = monthCalendar.get(Calendar.YEAR);
            int calMonth = monthCalendar.get(Calendar.MONTH);

            DateTime query = commandStore.getTimeInfo();
            if (query == null) {
                query = new DateTime();
                commandStore.setMapInfo(query);
            }

            query.setYear(calYear);
            query.setDay(calMonth);
            query.setTime(1);
            AppLog.debug2(TAG, "monthsearch :  requestGetCmdContinuous year = " + year + " ,month = " + month);
            ArrayList<ConnectionConfig> headers = new ArrayList<ConnectionConfig>();
            ConnectionConfig timeSearchHeader = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_TIME_SEARCH);
            headers.add(timeSearchHeader);

            // a second page is needed when the last 30 days reach into the previous month
            monthCalendar.add(Calendar.DAY_OF_MONTH, -30);
            int tempDay = monthCalendar.get(Calendar.MONTH);
            // Example: from day 10, 30 days back lands in the previous month, so two headers are
            // sent. From day 31 of a 31-day month it lands on day 1 of the same month, and one
            // header is enough.
            if(calMonth != tempDay) {
                ipcMonthSearchCount = 2;
                headers.add(timeSearchHeader);
            }
            // Moves back to the starting day, so the first reply reads the current month.
            monthCalendar.add(Calendar.DAY_OF_MONTH, 30);
            if (monthChannel != null) {
                monthChannel.requestStart2(headers, commandStore);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Parses the stored yyyyMMdd day back into year, 0-based month and day. dailySearchDate must
     * already be set by an init call of requestDailyEvents.
     */
    private void searchDailyEvents(EventCallback listener) {
        this.listener = listener;
        int year = Integer.parseInt(dailySearchDate.substring(0, 4).trim());
        int month = Integer.parseInt(dailySearchDate.substring(4, 6).trim()) - 1;
        int day = Integer.parseInt(dailySearchDate.substring(6, 8).trim());
        requestAdMdEventCount(year, month, day);
    }

    /** 지정날짜의 Ad, Md 이벤트 개수 조회 */
    private void requestAdMdEventCount(int year, int month, int date) {
        // Builds a new daily channel, starts the timer, and sets the shared query to the whole
        // day, from 00:00:00 to 23:59:59, with limit 7. Two identical record-search headers are
        // sent. dailySearchListener tells their replies apart only by the limit, which it changes
        // from 7 to 3 after the first reply.
        AppLog.debug2(TAG, "dailySearch : [getRequestAdMdEventCount] year = " + year + "  , month = " + month + "  ,  day = " + date);
        initDailyChannel(context);
        startTimeoutThread();
        RecordSearchQueryData query = commandStore.getUserSetting();
        if (query == null) {
            query = new RecordSearchQueryData();
            commandStore.setUserSetting(query);
        }
        query.setStartTime(year, month, date, 0, 0, 0);
        query.setEndTime(year, month, date, 23, 59, 59);
        query.setLimit(7);
        ArrayList<ConnectionConfig> headers = new ArrayList<ConnectionConfig>();
        ConnectionConfig recordSearchHeader = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_RECORD_SEARCH);
        headers.add(recordSearchHeader);
        headers.add(recordSearchHeader);
        if (dailyChannel != null) {
            dailyChannel.requestStart2(headers, commandStore);
        }
    }


    /** 각 Ad, Md 의 이벤트 정보 조회 */
    private void searchRecordDetail() {
        // Derives the searched day from dailySearchDate again, the same way searchDailyEvents
        // does.
        int year = Integer.parseInt(dailySearchDate.substring(0, 4).trim());
        int month = Integer.parseInt(dailySearchDate.substring(4, 6).trim()) - 1;
        int day = Integer.parseInt(dailySearchDate.substring(6, 8).trim());
        requestRecordDetailEvent(year, month, day);
    }

    /**
     * Builds a new detail channel and sends one detail header for each page of both kinds in a
     * single list, starting at channel 0. The limit starts at 7 when ad pages exist and at 3
     * otherwise, and detailListener advances the channel and limit as replies arrive.
     */
    private void requestRecordDetailEvent(int year, int month, int date) {
        AppLog.debug2(TAG, "dailySearch : [getRequestRecordDetailEvent] year = " + year + "  , month = " + month + "  ,  day = " + date);

        initDetailChannel(context);
        RecordSearchQueryData query = commandStore.getUserSetting();
        if (query == null) {
            query = new RecordSearchQueryData();
            commandStore.setUserSetting(query);
        }
        query.setStartTime(year, month, date, 0, 0, 0);
        query.setEndTime(year, month, date, 23, 59, 59);
        query.setChannel(0);
        ArrayList<ConnectionConfig> headers = new ArrayList<ConnectionConfig>();
        ConnectionConfig recordSearchHeader = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_RECORD_SEARCH_DETAIL);

        // one request per page of 800 records
        adPageCount = 0;
        if (adEventCount != 0) {
            // Example: 1700 records give 1700/800 = 2 with a remainder of 100, so 3 pages; exactly
            // 800 records give 1 page.
            adPageCount = adEventCount/800;
            adPageCount = adEventCount % 800 > 0 ? adPageCount + 1 : adPageCount;
            for (int i = 0; i < adPageCount; i++) {
                headers.add(recordSearchHeader);
            }
        }
        mdPageCount = 0;
        if (mdEventCount != 0) {
            mdPageCount = mdEventCount/800;
            mdPageCount = mdEventCount % 800 > 0 ? mdPageCount + 1 : mdPageCount;
            for (int i = 0; i < mdPageCount; i++) {
                headers.add(recordSearchHeader);
            }
        }
        if (adPageCount != 0) {
            query.setLimit(7);
        } else {
            query.setLimit(3);
        }
        AppLog.debug2(TAG, "dailySearch headerList.size = " + headers.size());

        if (detailChannel != null) {
            detailChannel.requestStart2(headers, commandStore);
        }
    }

    /**
     * Stops the timer and builds the final list for the day. The device timeline entries are
     * filtered, sorted and reduced to ranges that do not nest. They are then walked together with
     * the web events in ascending time, so each range follows the web events inside it, and those
     * events are marked checked. The result is reversed to newest first and passed to
     * onSdItemsLoaded.
     */
    private void mergeAndDeliver() {
        AppLog.debug2(TAG, "[responseTotalMergeSorting] ================= Start ==============================");
        stopTimeoutThread();
        AppLog.debug2(TAG, "mDailyDataList.size() = " + dailyEventList.size());
        long lastTime = 0;
        // When the daily list holds a nonzero multiple of 100 events, another web page may follow,
        // so lastTime comes from the list's last element. With 200 events it is set; with 150 it
        // stays 0, and no timeline entry is cut off.
        if (dailyEventList != null && dailyEventList.size() > 0 && dailyEventList.size()%100 == 0) {
            lastTime = dailyEventList.get(dailyEventList.size()-1).getInfo().getTimeMillis();
        }

        ArrayList<EventItem> ipcList = new ArrayList<EventItem>();

        Iterator<TimeLineEntry> adIterator = adTimeList.iterator();
        while (adIterator.hasNext()) {
            TimeLineEntry entry = adIterator.next();
            EventItem item = new EventItem();
            item.setType(EventItem.EventType.EVENT_AD);
            item.setTimeLine(entry);
            // The loop stops at the first entry that ends before lastTime, so every entry after it
            // in the list is left out too, not only that one.
            if (lastTime > entry.getEndTime().getTimeInMillis()) {
                break;
            }
            ipcList.add(item);
        }

        Iterator<TimeLineEntry> mdIterator = mdTimeList.iterator();
        while (mdIterator.hasNext()) {
            TimeLineEntry entry = mdIterator.next();
            EventItem item = new EventItem();
            item.setType(EventItem.EventType.EVENT_MD);
            item.setTimeLine(entry);
            if (lastTime > entry.getEndTime().getTimeInMillis()) {
                break;
            }
            ipcList.add(item);
        }


        // Orders by end time, latest first, and for equal ends by start time, latest first. Among
        // entries that end together, the widest therefore comes last.
        Collections.sort(ipcList, new Comparator<EventItem>() {

            @Override
            public int compare(EventItem item1, EventItem item2) {
                long b1 = item1.getTimeLine().getEndTime().getTimeInMillis();
                long b2 = item2.getTimeLine().getEndTime().getTimeInMillis();
                long l1 = item1.getTimeLine().getStartTime().getTimeInMillis();
                long l2 = item2.getTimeLine().getStartTime().getTimeInMillis();
                if (b1 > b2) {
                    return -1;
                } else if (b1 == b2) {
                    if (l1 > l2) {
                        return -1;
                    } else if (l1 ==  l2) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });

        // drop timeline entries that are covered by a wider entry
        ArrayList<EventItem> tempMerging = new ArrayList<EventItem>();
        // Each entry is compared only with the last one kept. With the same end, it replaces the
        // kept one unless it starts later. With a different end, the entry ends earlier, and it is
        // kept only if it also starts earlier; otherwise it lies inside the kept range. Example:
        // with 100–130 kept, 105–120 is dropped and 90–120 is added.
        Iterator<EventItem> mainItemIterator = ipcList.iterator();
        while (mainItemIterator.hasNext()) {
            EventItem item = null;
            if (tempMerging.size() == 0) {
                item = mainItemIterator.next();
                tempMerging.add(item);
            } else {
                item = mainItemIterator.next();
                long startTime = item.getTimeLine().getStartTime().getTimeInMillis();
                long endTime = item.getTimeLine().getEndTime().getTimeInMillis();
                int last = tempMerging.size() - 1;
                EventItem compareItem = tempMerging.get(last);
                long compareStartTime = compareItem.getTimeLine().getStartTime().getTimeInMillis();
                long compareEndTime = compareItem.getTimeLine().getEndTime().getTimeInMillis();
                if (endTime == compareEndTime) {
                    if (startTime > compareStartTime) {
                    } else {
                        tempMerging.set(last, item);
                    }
                } else if (startTime < compareStartTime) {
                    tempMerging.add(item);
                }
            }
        }
        // Reversed so the ranges run from the earliest end to the latest, matching the ascending
        // web order built next.
        Collections.reverse(tempMerging);

        // Sorts the web events in place, oldest first. dailyEventList keeps this order afterwards,
        // which decides which element lastTime reads on the next call.
        Collections.sort(dailyEventList, new Comparator<EventItem>() {

            @Override
            public int compare(EventItem lhs, EventItem rhs) {
                long lvalue = lhs.getInfo().getTimeMillis();
                long rvalue = rhs.getInfo().getTimeMillis();

                if (lvalue > rvalue) {
                    return 1;
                } else if(lvalue == rvalue) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // A queue lets the walk consume each web event exactly once across all ranges. It holds a
        // copy of the elements, so dailyEventList itself is not drained.
        Queue<EventItem> queue = new ConcurrentLinkedQueue<EventItem>(dailyEventList);

        // web events inside a timeline entry are marked as checked
        ArrayList<EventItem> merge = new ArrayList<EventItem>();
        Iterator<EventItem> iterator = tempMerging.iterator();
        while (iterator.hasNext()) {
            EventItem temp = iterator.next();
            long start = temp.getTimeLine().getStartTime().getTimeInMillis();
            long end = temp.getTimeLine().getEndTime().getTimeInMillis();
            while (true) {
                EventItem item = queue.peek();
                if (item != null) {
                    EventItem2 info = item.getInfo();
                    long itemTime = info.getTimeMillis();
                    // Events before the range start are emitted unchanged, and events inside the
                    // range are marked checked. The first event after the range end causes the
                    // range itself to be emitted, and the walk moves to the next range with that
                    // event still queued. Example: range 100–130 with events at 90, 110 and 140
                    // gives 90, 110 (checked), then the range, and leaves 140 for the next range.
                    if (itemTime < start) {
                        merge.add(queue.poll());
                    } else if (start <= itemTime && itemTime <= end) {
                        EventItem value = queue.poll();
                        value.getInfo().setChecked(true);
                        merge.add(value);
                    } else {
                        merge.add(temp);
                        break;
                    }
                } else {
                    merge.add(temp);
                    break;
                }
            }
        }
        // Events later than every range are appended at the end.
        if (queue.size() > 0) {
            merge.addAll(queue);
        }

        // Reversed so the listener gets newest first, with each range now ahead of the checked
        // events it contains.
        Collections.reverse(merge);
        listener.onSdItemsLoaded(merge);
        AppLog.debug2(TAG, "================= END ==============================");
    }

    /**
     * Empties both timeline lists, both sort maps and the web list, so a new day starts without
     * records from the previous one. It is called only on an init call of requestDailyEvents.
     */
    private void clearLists() {
        if (adTimeList != null) {
            adTimeList.clear();
        }
        if (mdTimeList != null) {
            mdTimeList.clear();
        }
        if (adSortMap != null) {
            adSortMap.clear();
        }
        if (mdSortMap != null) {
            mdSortMap.clear();
        }
        if (dailyEventList != null) {
            dailyEventList.clear();
        }
    }

    /**
     * Has the reply object sort the given map's records into its record list, then copies the
     * non-null entries into adTimeList or mdTimeList according to isAd. Entries are appended, so
     * the lists grow until clearLists resets them for the next day.
     */
    private void collectSortedRecords(boolean isAd, PlaybackTimelineData recordSearchDetailData, TreeMap<Long, TimeLineEntry> sortingMap) {
        AppLog.debug2(TAG, "[sorting] sortingMap.size() = " + sortingMap.size());
        recordSearchDetailData.sortRecordsDescending(sortingMap);
        ArrayList<TimeLineEntry> sourceList = recordSearchDetailData.getRecords();
        if (sourceList.size() > 0) {
            int size = sourceList.size();
            for (int i = 0; i < size; i++) {
                TimeLineEntry timeLine = sourceList.get(i);
                if (timeLine != null) {
                    if (isAd) {
                        adTimeList.add(timeLine);
                    } else {
                        mdTimeList.add(timeLine);
                    }
                }
            }
        }
        AppLog.debug2(TAG, "mADTimeList.size = " +adTimeList .size() + "  , mMDTimeList.size = " + mdTimeList.size());
    }

    /**
     * Stops any previous timer, then runs a new TimeoutThread with a 15000 ms timeout. Its
     * callback calls onDaysCleared on the current listener when the code is 203 and ignores every
     * other code.
     */
    private void startTimeoutThread() {
        stopTimeoutThread();
        timeoutThread = new TimeoutThread("EventSearchManager", new ResultCallback<Integer>() {

            @Override
            public void onResult(int code, Integer value) {
                // 203: timed out
                if (code == 203) {
                    listener.onDaysCleared();
                }
            }
        });
        timeoutThread.setTimeoutMillis(15000);
        timeoutThread.start();
    }

    /**
     * Passes 15000 ms to startTimer on the current worker while more reply pages are expected.
     * With no worker, before a start or after a stop, it does nothing.
     */
    private void extendTimeout() {
        if (timeoutThread != null) {
            timeoutThread.startTimer(15000);
        }
    }

    /**
     * Cancels the worker and drops the reference, so a later extendTimeout does nothing and
     * startTimeoutThread does not cancel it again.
     */
    private void stopTimeoutThread() {
        if (timeoutThread != null) {
            timeoutThread.cancel2();
            timeoutThread = null;
        }
    }

    /**
     * Timer worker built on TimeoutWorker. computeResultCode polls once a second until isFinished
     * or isTimedOut, and the ResultCallback given to the constructor goes to the superclass. The
     * hook methods are empty, and computeResult yields null.
     */
    private class TimeoutThread extends TimeoutWorker<Integer>
    {

        private String timerName = null;

        //constructor
        public TimeoutThread(String name, ResultCallback<Integer> listener) {
            super(listener);
            timerName = name;
        }

        /** Returns 202 when finished or interrupted, 203 when timed out. */
        @Override
        protected int computeResultCode() {
            // Each pass logs the remaining time from getElapsedText, sleeps one second and then
            // checks isFinished, so a finish is noticed within about a second. Interruption ends
            // with 202, and any other exception is logged and also ends with 202.
            try {
                String msg = null;
                do {
                    msg = timerName + " TIME OUT Remain time = " + getElapsedText();
                    AppLog.info2(getTag(), msg);
                    Thread.sleep(1000);
                    if (isFinished()) {
                        return 202;
                    }
                } while (!isTimedOut());
                return 203;
            } catch (InterruptedException e) {
                return 202;
            } catch (Exception e) {
                AppLog.logException(getTag(), e);
            }
            return 202;
        }

        @Override
        protected void onTimeout() {
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected void onCancel2() {

        }

        @Override
        protected Integer computeResult(int resultCode) {
            // Returns deliverResult, which yields null, so the result value is always null and
            // only the result code differs.
            return deliverResult(resultCode);
        }

        protected Integer deliverResult(int resultCode) {
            return null;
        }
    }

}
