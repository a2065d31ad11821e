/*
 * Shows a camera's recorded events in two linked lists: the days that have events, and the
 * selected day's events. Creation and each new intent run one sequence: read the camera identity
 * from the extras and build the search manager, bind views and adapters, attach the paging scroll
 * listener and the click handlers, then fetch the day list if the camera is reachable. The day
 * list selects its first day and loads its events, and scrolling to the end loads more. The
 * loading flag blocks paging while a request runs, and deleteMode switches taps between checking
 * rows and opening delete dialogs. Event rows also start playback or an SD backup download.
 */
package com.priveria.shc.main.event;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.playback.SDCardPlaybackActivity;
import com.priveria.shc.main.playback.TimeLineEntry;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventListAddSd extends BaseActivity implements EventTimeAdapter.EventActionListener {

    private static final String TAG = EventListAddSd.class.getSimpleName();

    //리스트뷰
    private ListView dateListView = null;
    private ListView timeListView = null;

    //어댑터
    private EventDateAdapter dateAdapter;
    private EventTimeAdapter listAdapter;

    //데이터
    private String jid = null;
    private String privateKey = null;
    private String modelName = null;
    private RosterInfo rosterInfo = null;

    private TextView emptyView;
    private ImageButton deleteButton;
    /**
     * While true, taps check rows for bulk deletion, long presses open no dialog, and back leaves
     * delete mode instead of leaving the screen.
     */
    private boolean deleteMode = false;
    /**
     * Written only through setupLiveCertificate. It is raised in onDismissed and before each day
     * request, and lowered by result or failure callbacks, so the scroll listener never starts a
     * page request while one is pending.
     */
    private boolean loading;

    /**
     * Rebuilt in onDismissed for every intent; day, page and delete requests all go through it.
     */
    private EventSearchManager eventSearcher = null;

    /**
     * Holds only the most recently started backup task; onPause stops it.
     */
    private SdBackupTask sdBackupTask = null;

    private Notification notification = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);

        // Order matters here: onDismissed fills modelName, which onSkipped needs to build the time
        // adapter, and onSkipped finds the list views that the next two methods attach listeners
        // to.
        onDismissed();
        onSkipped();
        onSetFailed();
        onZoneLoaded();

        checkRosterAndLoad();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onDismissed reads the new extras; the whole setup then
        // reruns, creating fresh adapters, listeners and a fresh search manager.
        setIntent(intent);

        onDismissed();
        onSkipped();
        onSetFailed();
        onZoneLoaded();

        checkRosterAndLoad();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any backup still in progress when the screen leaves the foreground.
        if(sdBackupTask != null) {
            sdBackupTask.stop();
        }
    }

    private void onDismissed() {
        // Raising the loading flag first keeps the scroll listener from paging before any data
        // exists.
        setupLiveCertificate(true);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            jid = bundle.getString("JID");
            AppLog.debug2(TAG, "[initData] mJid = "+ jid);
            privateKey = bundle.getString("privateKey");
            modelName = bundle.getString("modelName");
        }

        RosterInfo info = deviceManager.getRosterInfo(jid);
        if(info != null) {
            // The roster's model name is used only when the extras gave none, as judged by
            // isEmpty2; a missing roster entry leaves modelName unchanged.
            if(AppUtils.isEmpty2(modelName)) {
                modelName = info.getModelName();
            }
        }

        // Looks the roster up again rather than reusing info, so the manager receives whatever
        // getRosterInfo returns for this JID, possibly null.
        eventSearcher = new EventSearchManager(deviceManager.getRosterInfo(jid), this);
    }

    /**
     * Binds the two lists, the empty-state text and the delete button; the button starts disabled
     * and is enabled only when a non-empty day list arrives.
     */
    private void onSkipped() {
        dateListView = (ListView) findViewById(R.id.event_date_listview);
        timeListView = (ListView) findViewById(R.id.event_time_listview);
        emptyView = (TextView) findViewById(R.id.empty);

        deleteButton = (ImageButton) findViewById(R.id.eventDeleteImageButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the button asks to confirm removing the checked rows and does
                // nothing when none are checked; outside it, the button offers the choice of
                // delete mode.
                if (deleteMode) {
                    int count = timeListView.getCheckedItemCount();
                    if (count > 0) {
                        showDeleteSelectedDialog();
                    }
                } else {
                    showDeleteModeDialog();
                }
            }
        });
        deleteButton.setEnabled(false);

        dateAdapter = new EventDateAdapter(this);
        dateListView.setAdapter(dateAdapter);

        // This activity is passed as the adapter's EventActionListener; its callbacks here are
        // onSdItemClick for playback and onSdBackupClick for backup.
        listAdapter = new EventTimeAdapter(EventListAddSd.this, AppUtils.isModelV6430(modelName), this);

        // Multiple choice makes the list track checked rows, which deleteSelectedEvents later
        // reads back.
        timeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        timeListView.setAdapter(listAdapter);
    }

    private void onSetFailed() {
        timeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the list is scrolled to its end
                if(firstVisibleItem >= totalItemCount - visibleItemCount) {
                    // onScroll fires repeatedly while the list rests at its end, so without the
                    // loading check each call would start another request; an empty list is
                    // skipped.
                    if(totalItemCount != 0 && !loading) {
                        AppLog.debug2(TAG, "[onScroll]");

                        // When the manager reports the day's end, nothing more is requested and
                        // only an error line is logged.
                        boolean searchEnd = eventSearcher.isDailyEnd();
                        if(searchEnd) {
                            AppLog.error2(TAG, "[onScroll] isSearchEnd is true");
                        } else {
                            showProgressDialog();
                            int pos = dateAdapter.getSelectedPosition();
                            // false marks a follow-up page, so a failure keeps the user on this
                            // screen instead of leaving it.
                            requestDailyEvents(pos, false);
                        }
                    }
                }
            }
        });
    }

    private void onZoneLoaded() {
        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedPosition = dateAdapter.getSelectedPosition();
                // Tapping the day already shown does nothing, so the current events are not
                // reloaded.
                if(position == selectedPosition) {
                    AppLog.error2(TAG, "[onItemClick] selectedPosition equal position : " + position);
                } else {
                    showProgressDialog();
                    dateAdapter.setSelectedPosition(position);
                    // Removes the empty view and the old rows before the request, so neither the
                    // previous day's events nor the empty message shows while loading; delete mode
                    // is also left.
                    timeListView.setEmptyView(null);
                    listAdapter.clearItems(true);
                    releaseSessionManager(false);

                    // true marks a fresh day load; a failure for it sends the user back to the
                    // main tab.
                    requestDailyEvents(position, true);
                }
            }
        });

        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deleteMode) {
                    EventItem item = listAdapter.getEventItem(position);
                    // For a row with info the ListView has already toggled its check, which is
                    // read back and set again unchanged; a row without info is forced unchecked,
                    // so it can never join a bulk delete.
                    if (item.hasInfo()) {
                        ListView listView = (ListView) parent;
                        SparseBooleanArray sba = listView.getCheckedItemPositions();
                        boolean bChecked = sba.get(position);
                        listView.setItemChecked(position, bChecked);
                    } else {
                        ((ListView) parent).setItemChecked(position, false);
                    }

                    // Redraws rows so their check marks match the list's choices.
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        timeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in delete mode leaves the long press unconsumed; outside it,
                // every long press is consumed and opens either the delete confirmation or the
                // cannot-delete notice.
                if (!deleteMode) {
                    EventItem item = listAdapter.getEventItem(position);
                    if (item.hasInfo()) {
                        EventItem2 info = item.getInfo();
                        // The event's extra URL is the key the single delete request sends.
                        String eventUrl = info.getExtraUrl();
                        showDeleteEventDialog(eventUrl);
                    } else {
                        showNoDeleteDialog();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void checkRosterAndLoad() {
        RosterInfo info = deviceManager.getRosterInfo(jid);
        // Data is fetched only for a roster entry that exists, is available and has a known model;
        // otherwise a callback is registered through setDialogListener that shows a not-connected
        // toast and goes to the main tab, and nothing is fetched.
        if(info != null && info.isAvailable() && !AppUtils.isUnknownModel(info.getModelName())) {
            // Cached here and in deleteAllEvents; showDeleteAllDialog reads its model name.
            rosterInfo = info;
            showProgressDialog();
            requestDateList();
        } else {
            setDialogListener(new SimpleCallback() {
                @Override
                public void onDone() {
                    AppLog.error2(TAG, "[OnTimeOutListener] RosterInfo = "+ info);
                    ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
                    navigateTo(MainTab.class, null);
                }
            });
        }
    }

    /**
     * Disables user popups while the dialog is showing.
     *
     * @param dialog the dialog
     */
    private void bindDialogState(AlertDialog dialog) {
        // A null dialog is ignored. Popups come back on dismiss, whether through a button or a
        // back-key cancel, so they stay off only while this dialog is on screen.
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    EventPopupManager.getInstance().setUserPopupEnabled(false);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventPopupManager.getInstance().setUserPopupEnabled(true);
                }
            });
        }
    }

    private void showDeleteSelectedDialog() {
        // Confirms deleting the checked rows; yes is bound to the negative button and starts the
        // bulk delete, while no only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.confirm_delete_selected_event);
        builder.setPositiveButton(R.string.no, null);
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                deleteSelectedEvents();
            }
        });

        AlertDialog dialog = builder.create();
        // Outside taps cannot close it, so the dialog ends through a button or a back-key cancel.
        dialog.setCanceledOnTouchOutside(false);
        bindDialogState(dialog);
        dialog.show();

        // The message view is looked up after show() so the dialog's layout is in place; the text
        // is then centered.
        TextView messageTv =(TextView)dialog.findViewById(android.R.id.message);
        messageTv.setGravity(Gravity.CENTER);
    }

    /**
     * Same confirmation pattern for a single event, identified by eventKey, which is the row's
     * extra URL.
     */
    private void showDeleteEventDialog(final String eventKey) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.confirm_delete_event);
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                deleteEvent(eventKey);
            }
        });
        builder.setPositiveButton(R.string.no, null);

        builder.create();
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        bindDialogState(dialog);
        dialog.show();

        TextView messageTv = (TextView)dialog.findViewById(android.R.id.message);
        messageTv.setGravity(Gravity.CENTER);
    }

    /**
     * Tells the user that this event cannot be deleted.
     */
    private void showNoDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.no_delete_sd_event);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NA
            }
        }).create();

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        bindDialogState(dialog);
        dialog.show();

        TextView messageTv = (TextView) dialog.findViewById(android.R.id.message);
        messageTv.setGravity(Gravity.CENTER);
    }

    /**
     * Lets the user choose between deleting selected events and deleting all events.
     */
    private void showDeleteModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setItems(R.array.select_event_delete_mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Item 0 of select_event_delete_mode enters checkbox delete mode, and item 1 asks
                // to confirm deleting every event.
                if(position == 0) {
                    releaseSessionManager(true);
                } else if(position == 1){
                   showDeleteAllDialog();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        bindDialogState(dialog);
        dialog.show();
    }

    private void showDeleteAllDialog() {
        // The four models listed below keep this short message, and every other model gets the
        // detailed one.
        int stringId = R.string.confirm_delete_all_event;
        try {
            AppConfig.CameraModel modelType = AppUtils.getModelType(rosterInfo.getModelName());
            switch (modelType) {
                case MODEL_SNH_1010N:
                case MODEL_SNH_1011N:
                case MODEL_SNH_1011NV:
                case MODEL_SNH_V6110BN:
                    break;

                default:
                    stringId = R.string.confirm_delete_all_event_detail;
                    break;
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(stringId);
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                deleteAllEvents();
            }
        });
        builder.setPositiveButton(R.string.no, null);

        builder.create();
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        bindDialogState(dialog);
        dialog.show();

        TextView messageTv = (TextView) dialog.findViewById(android.R.id.message);
        messageTv.setGravity(Gravity.CENTER);
    }

    /**
     * Turns delete mode on or off. Entering clears earlier checks and gives the button its pressed
     * image and color; leaving restores the normal selector and drops the background color, but
     * clears no checks.
     */
    private void releaseSessionManager(boolean edit) {
        if(edit) {
            deleteMode = true;
            timeListView.clearChoices();
            listAdapter.setEditMode(true);
            deleteButton.setImageResource(R.drawable.event_delete_press_02);
            deleteButton.setBackgroundColor(Color.rgb(0x00, 0xae, 0xef));
        } else {
            deleteMode = false;
            listAdapter.setEditMode(false);
            deleteButton.setImageResource(R.drawable.selector_event_delete_btn);
            deleteButton.setBackgroundDrawable(null);
        }
    }

    private void deleteEvent(String url) {
        // On success the rows are replaced with the list the manager returns; on failure they stay
        // unchanged and a not-connected toast appears. Both paths close the progress dialog and
        // lower the loading flag.
        eventSearcher.requestDeleteEvent(url, new EventCallbackAdapter() {
            @Override
            public void onSdItemsLoaded(ArrayList<EventItem> data) {
                listAdapter.clearItems(false);
                listAdapter.addItems(data);
                closeProgressDialog();
                setupLiveCertificate(false);
            }

            @Override
            public void onSdItemsCleared() {
                closeProgressDialog();
                setupLiveCertificate(false);
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
            }
        });
    }

    private void deleteSelectedEvents() {
        // Collects the checked rows so they can be sent as one bulk request.
        SparseBooleanArray sba = timeListView.getCheckedItemPositions();
        int size = sba.size();

        ArrayList<EventItem> deleteList = new ArrayList<EventItem>();
        for (int i = 0; i < size; i++) {
            // getCheckedItemPositions can keep entries for rows that were later unchecked, with
            // value false, so only true entries are taken.
            if (sba.valueAt(i)) {
                int key = sba.keyAt(i);
                EventItem element = listAdapter.getEventItem(key);
                deleteList.add(element);
            }
        }

        eventSearcher.requestDeleteEvents(deleteList, new EventCallbackAdapter() {
            @Override
            public void onSdItemsLoaded(ArrayList<EventItem> data) {
                // Delete mode is left only on success; after a failure the checks remain in place.
                releaseSessionManager(false);
                listAdapter.clearItems(false);
                listAdapter.addItems(data);
                closeProgressDialog();
                setupLiveCertificate(false);
            }

            @Override
            public void onSdItemsCleared() {
                closeProgressDialog();
                setupLiveCertificate(false);
                ToastHelper.makeTextFromResource(EventListAddSd.this, R.string.Camera_Not_Connected, 1).show();
            }
        });
    }

    private void deleteAllEvents() {
        // After a successful delete-all the screen is rebuilt from scratch: both lists are
        // emptied, the button is disabled, and the day list is fetched again if the camera is
        // still reachable.
        eventSearcher.requestDeleteAll(new EventCallbackAdapter() {
            @Override
            public void onSdItemsLoaded(ArrayList<EventItem> data) {
                deleteButton.setEnabled(false);
                listAdapter.clearItems(true);
                dateAdapter.clearItems(true);

                final RosterInfo info = deviceManager.getRosterInfo(jid);
                // Same availability test as checkRosterAndLoad; on failure a callback is
                // registered through startTimeOut that shows a toast and goes to the main tab.
                if(info != null && info.isAvailable() && !AppUtils.isUnknownModel(info.getModelName())) {
                    rosterInfo = info;
                    // The progress dialog opened for the delete stays up, and the day-list or
                    // first-day callback closes it.
                    requestDateList();
                } else {
                    startTimeOut(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            AppLog.error2(TAG, "[OnTimeOutListener] RosterInfo = "+ info);
                            ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
                            navigateTo(MainTab.class, null);
                        }
                    }, false);
                }
            }

            @Override
            public void onSdItemsCleared() {
                closeProgressDialog();
                setupLiveCertificate(false);
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
            }
        });
    }

    private void requestDateList() {
        // An empty day list shows the empty view and lowers the loading flag; otherwise the button
        // is enabled, the days are added and position 0 is selected and loaded. Both timeout and
        // failure leave for the main tab.
        eventSearcher.startSearch(new EventCallbackAdapter() {
            @Override
            public void onDaysLoaded(ArrayList<EventDay> data) {
                int count = data.size();
                AppLog.info2(TAG, "[requestEventDateList] onMonthSearchData : "+ count);
                if(count == 0) {
                    closeProgressDialog();
                    setupLiveCertificate(false);
                    timeListView.setEmptyView(emptyView);
                } else {
                    deleteButton.setEnabled(true);
                    dateAdapter.addItems(data);

                    int first = 0;
                    dateAdapter.setSelectedPosition(first);
                    // The progress dialog stays open through this chained request, and its
                    // callback closes it.
                    requestDailyEvents(first, true);
                }
            }

            @Override
            public void onDaysCleared() {
                AppLog.error2(TAG, "[requestEventDateList] timeOut");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();

                navigateTo(MainTab.class, null);
            }

            @Override
            public void onSdItemsCleared() {
                AppLog.error2(TAG, "[requestEventDateList] onFail");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
                navigateTo(MainTab.class, null);
            }
        });
    }

    /**
     * fit is true for the first load of a day and false for scroll paging. It is passed to the
     * manager and also decides failure handling here: true leaves for the main tab, false stays
     * and lowers the loading flag.
     */
    private void requestDailyEvents(int position, final boolean fit) {
        // Raised before sending the request, so scrolling cannot start a second one meanwhile.
        setupLiveCertificate(true);
        EventDay daily = dateAdapter.getEventDay(position);

        eventSearcher.requestDailyEvents(daily, fit, new EventCallbackAdapter() {
            @Override
            public void onSdItemsLoaded(ArrayList<EventItem> data) {
                AppLog.info2(TAG, "[requestDailyEventList] onDailySearchData : "+ data.size());
                // The empty view is attached only once a result arrives, so the empty message
                // shows for a day with no events but not while it is loading.
                timeListView.setEmptyView(emptyView);
                // On each page the existing rows are replaced by data, so data is the full list
                // displayed.
                listAdapter.clearItems(false);
                listAdapter.addItems(data);
                closeProgressDialog();
                setupLiveCertificate(false);
            }

            @Override
            public void onDaysCleared() {
                AppLog.error2(TAG, "[requestDailyEventList] timeOut");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
                navigateTo(MainTab.class, null);
            }

            @Override
            public void onSdItemsCleared() {
                AppLog.error2(TAG, "[requestDailyEventList] onFail");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
                if (fit) {
                    navigateTo(MainTab.class, null);
                } else {
                    setupLiveCertificate(false);
                }
            }
        });
    }

    /**
     * Only sets the loading flag that gates paging: true before requests, false once their
     * callbacks finish.
     */
    private void setupLiveCertificate(final boolean disable) {
        loading = disable;
    }

    private void startPlayback(final String startTime, final String endTime) {
        // liveManager is inherited from BaseActivity; when it is null, tapping an event does
        // nothing.
        if (liveManager != null) {
            liveManager.setCallback(new LiveCertificateCallback() {
                @Override
                public void onTimeout() {
                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 0).show();
                    navigateTo(MainTab.class, null);
                }

                @Override
                public void onCameraUpdate(int cameraId, String pwd, String jid, byte[] systemData) {
                    // The current intent's extras are reused with the new key, JID and system
                    // data, plus the playback window when both times are non-empty, and handed to
                    // the SD playback screen.
                    try {
                        // getExtras returns null when the intent has no extras; the put call then
                        // throws, the exception is caught and logged, and no navigation happens.
                        Bundle bundle = getIntent().getExtras();
                        bundle.putString("privateKey", pwd);
                        bundle.putString("JID", jid);
                        bundle.putByteArray("systemData", systemData);

                        if (!AppUtils.isEmpty2(startTime) && !AppUtils.isEmpty2(endTime)) {
                            AppLog.debug2(TAG, "== playback bundle playbackStartTime = " + startTime + "   ,playbackEndTime = " + endTime);
                            bundle.putString("playbackStartTime", startTime);
                            bundle.putString("playbackEndTime", endTime);
                        }

                        bundle.putInt("extras_play_back_type", 2);
                        navigateTo(SDCardPlaybackActivity.class, bundle);
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                }

                @Override
                public void onRetry() {
                    showReconnectDialog();
                }

                @Override
                public void onNextActivity(int cameraId, int nextActivity, String advertiseVersion, Packet packet) {
                    showReconnectDialog();
                }

            });

            // The outcome arrives only through the callback set above.
            liveManager.checkNextActivityWithPrompt(0, jid, privateKey, false, false);
        }
    }

    @Override
    public void onSdItemClick(TimeLineEntry entry) {
        GregorianCalendar startTime = entry.getStartTime();
        GregorianCalendar endTime = entry.getEndTime();
        // The pattern prints eight date digits, a T, six time digits and a literal Z; for example,
        // 07:05:03 becomes the tail T070503Z. The fields are formatted in the formatter's default
        // time zone, because Z is quoted text and not a zone conversion.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        startPlayback(format.format(startTime.getTime()), format.format(endTime.getTime()));
    }

    private void showBackupNotification(TimeLineEntry timeLineEntry, String message) {
        // Builds a notification titled with the clip's start and end times joined by a tilde, with
        // the given message as its text; when the application is not an SHCApplication, only a log
        // line is written.
        Application app = getApplication();
        if (app instanceof SHCApplication) {
            boolean isForeground = !((SHCApplication)  app).isInForeground();
            if (!isForeground) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent();

                GregorianCalendar startCalendar = timeLineEntry.getStartTime();
                GregorianCalendar endCalendar = timeLineEntry.getEndTime();

                String startHour = AppUtils.padLeadingZero(startCalendar.get(GregorianCalendar.HOUR_OF_DAY));
                String startMinute = AppUtils.padLeadingZero(startCalendar.get(GregorianCalendar.MINUTE));
                String startSecond = AppUtils.padLeadingZero(startCalendar.get(GregorianCalendar.SECOND));

                String endHour = AppUtils.padLeadingZero(endCalendar.get(GregorianCalendar.HOUR_OF_DAY));
                String endMinute = AppUtils.padLeadingZero(endCalendar.get(GregorianCalendar.MINUTE));
                String endSecond = AppUtils.padLeadingZero(endCalendar.get(GregorianCalendar.SECOND));

                // %2s pads each part to at least two characters with leading spaces, so the zero
                // padding has to come from padLeadingZero.
                String title = String.format(Locale.getDefault(), "%2s:%2s:%2s", startHour, startMinute, startSecond)
                        + "~"
                        + String.format(Locale.getDefault(), "%2s:%2s:%2s", endHour, endMinute, endSecond);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder;
                // API 26 and later require a channel. Creating one with an existing id leaves that
                // channel in place, so it is safe to do before every post.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.Event_Notification_Channel_Id),
                            getString(R.string.Event_Alarm_Title),
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);

                    builder = new NotificationCompat.Builder(this, notificationChannel.getId());
                } else {
                    builder = new NotificationCompat.Builder(this);
                }

                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle((CharSequence) title);
                builder.setContentText(message);
                builder.setAutoCancel(true);
                builder.setPriority(1);

                // Sound and vibration defaults are set only when push alerts are enabled. They
                // follow the ringer state, and a stored notification's defaults, when present,
                // override that choice.
                if (AppPreferences.isPushAlertEnabled(this, true)) {
                    final int pushMode = AppUtils.getRingerState(this);
                    if(pushMode == 1) {
                        builder.setDefaults(2);
                    } else if(pushMode == 2) {
                        builder.setDefaults(1);
                    } else if(pushMode == 3) {
                        builder.setDefaults(3);
                    }
                    if (notification != null) {
                        builder.setDefaults(notification.defaults);
                    }
                    AppLog.info2(TAG, "push mode = "+ pushMode);
                }

                // Cancelling and then posting with the same id replaces any earlier backup
                // notification, so at most one of them shows.
                notificationManager.cancel(5222);
                notificationManager.notify(5222, builder.build());
            } else {
                AppLog.debug2(TAG, "SD Backup Notification, foreground");
            }
        } else {
            AppLog.debug2(TAG, "SD Backup Notification, not SHCApplication");
        }
    }

    @Override
    public void onSdBackupClick(TimeLineEntry timeLineData) {
        AppLog.debug2(TAG, "[onClickSdBackup] timeLineData = "+ timeLineData);
        // Each tap starts a new task and replaces the stored reference; success shows a
        // notification and a message dialog, while failure shows only a notification.
        sdBackupTask = new SdBackupTask();
        sdBackupTask.start(this, jid, privateKey, timeLineData, new SdBackupTask.SdBackupCallback() {
            @Override
            public void onSuccess(TimeLineEntry timeLineEntry) {
                AppLog.debug2(TAG, "[SDBackupCallback] onSuccess");
                showBackupNotification(timeLineEntry, getString(R.string.sd_backup_download_success));
                showMessage(getString(R.string.sd_backup_download_success), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NA
                    }
                });
            }

            @Override
            public void onFail(TimeLineEntry timeLineEntry) {
                AppLog.debug2(TAG, "[SDBackupCallback] onFail");
                showBackupNotification(timeLineEntry, getString(R.string.sd_backup_download_fail_basic));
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
            public void showMessage(String message, DialogInterface.OnClickListener listener) {
                showMessageDialog(message, listener);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; outside it, back opens CameraHome with the same camera
        // extras and finishes this screen.
        if(deleteMode) {
            releaseSessionManager(false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("JID", jid);
            bundle.putString("privateKey", privateKey);
            bundle.putString("modelName", modelName);
            navigateTo(CameraHome.class, bundle);
            finish();
        }
    }
}
