/*
 * Shows a paged list of events for one device and lets the user delete a single event or all of
 * them through one server endpoint. onZoneLoaded resets state and reads JID, privateKey and
 * fromPopup from the intent. initListView binds eventItems to the adapter, and loadData requests
 * the first page; scrolling to the end requests the next one. onSkipped builds the POST from
 * requestType (0 page, 1 delete one, 2 delete all). parseResponse applies the reply using
 * requestType as it stands when the reply arrives, so changing it before then changes how the
 * reply is handled. The loading flag, set through releaseSessionManager, blocks scroll-triggered
 * page loads while one is pending.
 */
package com.priveria.shc.main.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.adapter.EventListAdapter;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventList extends BaseActivity {
	private static final String TAG = "EventList";

	private ArrayList<EventItem2> eventItems;
	private ListView listView = null;
	private EventListAdapter adapter;
	private ProgressDialog progressDialog3 = null;
	private boolean loading;
	/**
	 * Counts events dropped for lacking a usable time, so the next page's start index stays in
	 * line with the server's numbering even though those events are not in eventItems.
	 */
	private int offset = 0;
	private String serverUrl = AppConfig.eventUrl;
	private String jid = null;
	private String privateKey = null;
	/**
	 * 0 loads a page, 1 deletes selectedEventId, 2 deletes all; it is read both when building the
	 * request and when parsing the reply.
	 */
	private int requestType = 0;
	/**
	 * Index removed from eventItems when a single-delete reply arrives.
	 */
	private int selectedPosition = -1;
	private String selectedEventId = "";
	
	/**
	 * Set when a page comes back as an empty array; scroll loads stop until onZoneLoaded clears
	 * it.
	 */
	private boolean noMoreData = false;
	/**
	 * When true, finish opens MainTab instead of closing.
	 */
	private boolean fromPopup = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist);
		
		onZoneLoaded();
		initListView();		
		setScrollListener();
		setItemListeners();
		loadData();		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so onZoneLoaded reads the new extras; the list, adapter and
		// listeners are then rebuilt from scratch.
		setIntent(intent);        
		
		onZoneLoaded();		
		initListView();
		setScrollListener();
		setItemListeners();
		loadData();
	}
	
	private void onZoneLoaded(){
		selectedPosition = -1;
		selectedEventId = "";
		requestType = 0;
		noMoreData = false;
		// loading starts true, so scroll callbacks during setup cannot send a page request before
		// the first reply clears it.
		releaseSessionManager(true);
		eventItems = new ArrayList<EventItem2>();
		offset = 0;
		
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null){ 
			jid = bundle.getString("JID");
			privateKey = bundle.getString("privateKey");	
			fromPopup = bundle.getBoolean("fromPopup", false);
		}		
	}		
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.xmlHMListView);
		// No empty text is shown until a reply leaves the list empty and parseResponse attaches
		// the empty view.
		listView.setEmptyView(null);
		adapter = new EventListAdapter(this, R.layout.history_list_item, eventItems);
		listView.setAdapter(adapter);		
		closeOptionsMenu();
	}
		
	private void setScrollListener(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is visible
				if (firstVisibleItem >= totalItemCount - visibleItemCount) {
					if (totalItemCount != 0) {
						if (!loading) {
							if (!noMoreData) {
								AppLog.debug2(TAG, "AsyncHttpResponseHandler  " + "====scroll go=====");
								// Reset to a page load in case the last request was a delete.
								requestType = 0;
								onSkipped();
							}
						}
					}
				}
			}
		});
	}
	
	private void setItemListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {				
			}
		});		

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				// The stored id is later used as the index removed from eventItems.
				selectedPosition = (int) listView.getItemIdAtPosition(position);
				EventItem2 item = (EventItem2) listView.getAdapter().getItem(position);				
				// The item's extra URL is what gets sent as ev_id for deletion.
				selectedEventId = item.getExtraUrl();				
				
				onLoaded();				
				
				return false;
			}
		});
	}
	
	/**
	 * Confirms a single delete; the button labelled OK is placed in the negative slot and sends
	 * requestType 1.
	 */
	public void onLoaded() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EventList.this, R.style.MyAlertDialogStyle);		
		builder.setMessage(getResources().getString(R.string.Delete_List_Item));
		builder.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestType = 1;
							onSkipped();							
						}
					})
				.setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		// The message view can only be found after show, so centring happens last.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Confirms deleting every event; the OK button sends requestType 2.
	 */
	public void onDismissed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(EventList.this, R.style.MyAlertDialogStyle);		
		builder.setMessage(getResources().getString(R.string.Delete_All_Msg));
		builder.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestType = 2;
							onSkipped();							
						}
					})
				.setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
	
	private void loadData(){
		onSkipped();
	}
	
	public void onSkipped() {
		AppLog.debug2(TAG, "sendData() mReqType= " + requestType);
		showProgressDialog();

		try {
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			// 20 seconds by default, raised to 60 seconds for delete-all.
			int timeout = 20000;
			String username = connectionManager.getLoginId();
			String serial = deviceManager.getRosterInfo(jid).getSerial();
			
			HttpParams2 params = new HttpParams2();
			
			if (requestType == 0) {
				// Marks a page load in progress. It is cleared when the response arrives or fails,
				// so scroll loads stay off until then.
				releaseSessionManager(true);
				int first = 1;
				int last = 20;
				
				if(eventItems != null){
					// Pages are 20 wide and skip both the listed and the dropped events: with
					// offset 2 and 20 items, start is 23 and end is 42.
					first = offset + eventItems.size() + 1;
					last = offset + eventItems.size() + 20;
				}
							
				params.put("username", username);
				params.put("serial", serial);
				params.put("start", Integer.toString(first));
				params.put("end", Integer.toString(last));
				params.put("action", "MOBILE_EVENT_DAILY");
				// Today's date in the device's default time zone, formatted yyyyMMdd.
				params.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
								
				AppLog.debug2(TAG, "sendData()  first = " + first + " , " + "last = " + last);				
			} else if (requestType == 1) {				
				params.put("username", username);
				params.put("serial", serial);
				params.put("ev_id", selectedEventId);
				params.put("action", "d");				
				
			} else if (requestType == 2) {
				timeout = 60000;				
				params.put("username", username);
				params.put("serial", serial);
				// Delete-all still sends selectedEventId, which is the last long-pressed id or
				// empty.
				params.put("ev_id", selectedEventId);
				params.put("action", "a");
			}
			
			for (NameValuePair pair : parameters) {
				AppLog.debug2(TAG, "pair.getName() ==> " + pair.getName() + ", " + " pair.getValue() ==> " + pair.getValue());
			}

			HttpClient2 client = new HttpClient2();
			if (!serverUrl.startsWith("https://www.vendor.example")) {
				client.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
			}
			client.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
			client.setTimeout(timeout);
			
			AppLog.debug2(TAG, "AsyncHttpResponseHandler  " + "====http go=====   ServerIP = " + serverUrl);
			client.post(serverUrl, params,
					new HttpResponseHandler() {
						@Override
						public void handleMessage(Message msg) {
							// Per the log texts, 0 is success, 1 failure, 2 start and 3 finish.
							switch (msg.what) {
							case 0:
								try {
									// A null body is treated as empty; an empty reply skips
									// parsing but still clears loading.
									String responseData = msg.obj == null ? "" : (String) msg.obj;
									AppLog.debug2(TAG, "responseData  = " + responseData);
									if (!AppUtils.isEmpty2(responseData)) {
										parseResponse(responseData);										
									}
								} catch (Exception e) {
									AppLog.logException(TAG, e);
								}
								AppLog.debug2(TAG, "AsyncHttpResponseHandler.SUCCESS_MESSAGE");
								// Clearing loading after parsing lets the next scroll request
								// another page.
								releaseSessionManager(false);
								closeProgressDialog();
								break;
							case 1:
								try {									
									ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									AppLog.logException(TAG, e);
								}
								// A failure also clears loading, so scrolling to the end again
								// retries the page.
								releaseSessionManager(false);
								closeProgressDialog();
								AppLog.debug2(TAG, "AsyncHttpResponseHandler.FAILURE_MESSAGE");
								break;
							case 2:
								AppLog.debug2(TAG, "AsyncHttpResponseHandler.START_MESSAGE");
								break;
							case 3:
								// Finish only closes the progress dialog; loading is left to the
								// success and failure cases.
								closeProgressDialog();
								AppLog.debug2(TAG, "AsyncHttpResponseHandler.FINISH_MESSAGE");
								break;
							}
						}
					});
		} catch (Exception e) {
			AppLog.logException(TAG, e);
			if (progressDialog3 != null) {
				progressDialog3.dismiss();
			}
		}
	}
		
	private void parseResponse(String responseData){
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		
		String action = "";
		String timestamp = "";
		String eventId = "";
		String youtubeURL = "";
		String picURL = "";
		String googleDriveURL = "";

		int type = -1;
		String[] timeStampTokens = null;
		
		try {
			if(requestType == 0){
				jsonArray = new JSONArray(responseData);
				int jsonArrayLength = jsonArray.length();
				if(jsonArrayLength==0){
					// An empty page sets noMoreData, and the loop below then does nothing.
					noMoreData=true;
				}
				for(int i= 0; i<jsonArrayLength;i++){
					jsonObject = jsonArray.getJSONObject(i);
					
					if (jsonObject.has("ev_type")) {
                    	action = jsonObject.getString("ev_type");
                    } else {
                    	action = "";
                    }
					
					if (jsonObject.has("time")) {
                    	timestamp = jsonObject.getString("time");
                    } else {
                    	timestamp = "";
                    }
					
					if (jsonObject.has("ev_id")) {
                    	eventId = jsonObject.getString("ev_id");
                    } else {
                    	eventId = "";
                    }
											
					// time is split on single spaces into a date and a time. An event whose value has
					// no space, or that has no time, is skipped and counted in offset for paging.
					timeStampTokens = timestamp.split(" ");						
					if (timeStampTokens.length < 2) {
						offset++;
						continue;
					}
					
					if (jsonObject.has("you_url")) {
                    	youtubeURL = jsonObject.getString("you_url");
                    } else {
                    	youtubeURL = "";
                    }
					
					if (jsonObject.has("pic_url")) {
                    	picURL = jsonObject.getString("pic_url");
                    } else {
                    	picURL = "";
                    }
					
					if (jsonObject.has("gdrive_url")) {
                    	googleDriveURL = jsonObject.getString("gdrive_url");	                    	
                    } else {
                    	googleDriveURL = "";
                    }
											
					type = -1;
					
					// "m" maps to type 0, "a" to type 1, and anything else stays -1.
					if(action.equals("m")){
						type = 0;
					}else if(action.equals("a")){
						type = 1;
					}

					// Each event is appended at the end, keeping server order.
					int position = eventItems.size();
					
					EventItem2 item = new EventItem2(type, timeStampTokens[0], timeStampTokens[1], youtubeURL, picURL, googleDriveURL, eventId);
					eventItems.add(position, item);
				}
				releaseSessionManager(false);
			}else if(requestType == 1){
				// An index outside the list throws, which is logged below, and the list is left
				// unchanged.
				eventItems.remove(selectedPosition);
			}else if(requestType == 2){
				eventItems.clear();
				// With the list empty and offset reset, the next page starts again at 1.
				offset = 0;
			}
			AppLog.debug2(TAG, "oProfile.size() = " + eventItems.size());
						
			// The empty view is attached only once the list has no items.
			if (listView != null && (eventItems == null || eventItems.size() == 0)) {
				TextView emptyView = (TextView) findViewById(R.id.empty);
				listView.setEmptyView(emptyView);
			}
						
			adapter.notifyDataSetChanged();
			listView.requestLayout();
		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	private void releaseSessionManager(boolean state) {
		loading = state;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
		// Item id 0 opens the delete-all confirmation in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.Delete_All);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is shown only while the list has items.
		return (eventItems != null && eventItems.size() != 0 && super.onPrepareOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			onDismissed();
			break;
		case 1:			
			eventItems.clear();
			offset = 0;
			releaseSessionManager(false);
			requestType = 0;
			onSkipped();
			break;			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {		
		// Back opens CameraHome with the same JID and privateKey instead of simply closing.
		Bundle bundle = new Bundle();
		bundle.putString("JID", jid);
		bundle.putString("privateKey", privateKey);
		navigateTo(CameraHome.class, bundle);
	}
	
	@Override
	public void finish() {		
		// When opened from a popup, finishing opens MainTab rather than closing this screen.
		if(fromPopup){
			navigateTo(MainTab.class, null);
		}else{
			super.finish();
		}		
	}
}
