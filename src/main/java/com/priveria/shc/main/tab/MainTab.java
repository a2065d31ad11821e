/*
 * Hosts the main screen as three tabs (camera list, setup and info), each launched from an intent
 * that carries the extras of the intent that started this screen. A tab switch calls the leave
 * listener registered for the tab being left, restyles the tab backgrounds and, for the info tab,
 * refreshes its new-content indicators. On creation the screen queries a board-status URL once;
 * the help and notice flags it returns are kept in fields, swap the info tab icon and are reused
 * whenever the tabs are rebuilt. Back press logs out and returns to Login.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.priveria.shc.R;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.JsonResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab extends TabActivity  {		

	private final static String TAG = "MainTab";
	
	/**
	 * Holds the tab that will be left on the next change; setupTabs resets it to "list", the first
	 * tab added.
	 */
	private String currentTabId = "list";
	/**
	 * One leave listener per tab id.
	 */
	private Map<String, TabLeaveListener> tabLeaveListeners = new HashMap<String, TabLeaveListener>();
	/**
	 * Set only by fetchBoardStatus and false until its response arrives, so tabs built before then
	 * show the plain info icon.
	 */
	private boolean isHelpNew = false;
	private boolean isNoticeNew = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs();
		listenTabChanges();
		
		fetchBoardStatus();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// selectTab defaults to 0, the camera list tab. The tabs are rebuilt first so their
		// intents pick up the new intent's extras.
		int selectTab = intent.getIntExtra("selectTab", 0);
		setupTabs();
		getTabHost().setCurrentTab(selectTab);
	}	
		
		
	private void setupTabs() {

		TabHost tabHost = getTabHost();

		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		
		Intent intent_camera = new Intent();
		Intent intent_setup = new Intent();
		Intent intent_info = new Intent();
		
		// With no extras, the tab intents carry only their target class.
		if (extras != null) {
			intent_camera.putExtras(extras);
			intent_setup.putExtras(extras);
			intent_info.putExtras(extras);
		}
		
		intent_camera.setClass(getApplicationContext(), CameraList.class);
		intent_setup.setClass(getApplicationContext(), LoginSetup.class);
		intent_info.setClass(getApplicationContext(), AppInfo.class);
		
		try {
			// Clearing lets setupTabs run again from onNewIntent without duplicating tabs; a
			// failure is logged and the tabs are still added.
			tabHost.clearAllTabs();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		

		tabHost.addTab(tabHost
				.newTabSpec("list")
				.setIndicator(
						getResources().getString(R.string.Camera),
						getResources().getDrawable(R.drawable.selector_maintab_list))
				.setContent(intent_camera));

		
		tabHost.addTab(tabHost
				.newTabSpec("setup")
				.setIndicator(
						getResources().getString(R.string.Setup),
						getResources().getDrawable(R.drawable.selector_maintab_setup))
				.setContent(intent_setup));
		
		// The info icon is chosen from the flags as they stand at build time.
		boolean newInfoFlag = isHelpNew || isNoticeNew;		

		tabHost.addTab(tabHost
				.newTabSpec("info")
				.setIndicator(
						getResources().getString(R.string.Info),
						getResources().getDrawable(newInfoFlag ? R.drawable.selector_maintab_info_new : R.drawable.selector_maintab_info))
				.setContent(intent_info));

		tabHost.setBackgroundResource(R.drawable.s_tab_selected);
		
		AppUtils.removeTabStrips(this.getApplicationContext(), tabHost.getTabWidget());		
				
		refreshTabStyles(tabHost);
		
		intent.putExtras(new Bundle());
		setIntent(intent);
		
		//Current TabHost
		currentTabId = "list";
	}
	
	private void listenTabChanges() {
		final TabHost tabHost = getTabHost();
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				AppLog.debug2(TAG, "[onTabChanged] tabId=" +tabId);
				// The lookup uses currentTabId before it is overwritten at the end; reversing that
				// order would call the new tab's listener instead of the old one's.
				TabLeaveListener tabLeaveListener = tabLeaveListeners.get(currentTabId);
				
				if (tabLeaveListener != null) {
					tabLeaveListener.onLeave();
				}
				
				if(tabId.equals("info")){					
					updateInfoBadge(isHelpNew, isNoticeNew);
				}
				
				refreshTabStyles(tabHost);				
				currentTabId = tabId;
			}
		});
	}
	
	public static void refreshTabStyles(TabHost tabHost) {
		tabHost.setBackgroundResource(R.drawable.s_tab_selected);

		// Reset every tab, then highlight the current one
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab2);
		}

		// getCurrentTab's index matches the child order, because the tabs are added in the order
		// list, setup, info.
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundResource(R.drawable.selector_tab);
	}
	
	public void updateInfoBadge(boolean isHelpNew, boolean isNoticeNew){		
		// Does nothing unless the info tab's activity, AppInfo, is the one currently shown.
		Activity localActivity = getCurrentActivity();
		if(localActivity instanceof AppInfo){
			AppInfo appInfo = (AppInfo) localActivity;
			appInfo.setNewIndicators(isHelpNew, isNoticeNew);
		}
	}
	
	@Override
	protected void onResume() {
		AppLog.info2(TAG, "[MainTab] onResume");		
		super.onResume();
	}	
	
	@Override
	public void onBackPressed() {
		LoginManager.getInstance().logout(); // back to Login is the logout: the session closes, so the next login starts one
		Bundle b = new Bundle();
		b.putBoolean("notAutoLogin", true);
		startActivityWithExtras(Login.class, b);
	}
	
	private void startActivityWithExtras(Class<?> calledClass, Bundle extras) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), calledClass);

		if (extras != null) {
			intent.putExtras(extras);
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing Login in the task, finishing the activities
		// above it and delivering these extras through onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);
	}
	
	public void registerTabListener(String tabId, TabLeaveListener listener){		
		// Registering again for the same id replaces the previous listener.
		tabLeaveListeners.put(tabId, listener);
	}
	
	private void fetchBoardStatus(){
		
		// The language id fills the format placeholder, so the request is made per language.
		String str = String.format(AppConfig.boardNewCheckUrl, getString(R.string.Language_Id) );
		AppLog.debug2(TAG, "[checkNewBoard] start url = " + str);		
		
		HttpClient2 httpClient = new HttpClient2();
		if(!str.startsWith("https://www.board-host.example")) httpClient.setSslSocketFactory( NetworkUtil.getSslSocketFactory());
		httpClient.setTimeout(15000);		
		httpClient.get(str, new JsonResponseHandler(){			

			@Override
			public void handleMessage(Message message) {				
				super.handleMessage(message);
				AppLog.debug2(TAG, "[checkNewBoard] handleMessage msg: " + message);
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				AppLog.debug2(TAG, "[checkNewBoard] onSuccess response: " + response);
				
				try {
					
					//{"help":"Y","notice":"Y"}
					
					String strHelp = "N";
					// A missing key counts as "N", and only "Y" in any letter case counts as new.
					// For example, {"help":"y"} gives isHelpNew true and isNoticeNew false.
					if(response.has("help")){
						strHelp = response.getString("help");
					}
					
					String strNotice = "N";
					if(response.has("notice")){
						strNotice = response.getString("notice");
					}
					
					isHelpNew = strHelp.equalsIgnoreCase("Y") ? true : false;
					isNoticeNew = strNotice.equalsIgnoreCase("Y") ? true : false;
					updateInfoBadge(isHelpNew, isNoticeNew);
					
					boolean isNew = isHelpNew || isNoticeNew;
					if(isNew){
						// Child 2 is the info tab, the third one added in setupTabs; only the
						// first ImageView inside it gets the new icon. False flags leave the icon
						// as setupTabs chose it.
						View childAt = getTabWidget().getChildAt(2);
						if (childAt instanceof ViewGroup ) {  
							ViewGroup textView = (ViewGroup) childAt;
							int cCount = textView.getChildCount();
							for(int i=0; i<cCount; i++) {
								View c = textView.getChildAt(i);
								if(c instanceof ImageView){									
									ImageView imageView = (ImageView) c;
									imageView.setImageResource(R.drawable.selector_maintab_info_new);
									break;
								}
							}
						}
					}
					
				} catch (JSONException localJSONException) {
					// On a parse error the flags keep their previous values.
					AppLog.logException(TAG, localJSONException);
				}
			}
						
		});
	}
	
	/**
	 * Called with no arguments when the user switches away from the tab it was registered for.
	 */
	public interface TabLeaveListener {
		
		public void onLeave();
	}
}
