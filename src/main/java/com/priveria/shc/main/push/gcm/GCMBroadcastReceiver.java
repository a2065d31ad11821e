/*
 * Turns incoming push broadcasts into event popups. The extras are first logged as a brace-wrapped
 * key:value string, then processing stops if the application object reports it is in the
 * foreground. Otherwise the serial, username, time and alert extras are read, and the alert is
 * parsed as JSON with loc-key and loc-args. The first argument, or the serial when no argument
 * exists, is handed with the other fields to the EventPopupManager singleton. Any exception during
 * parsing is logged and nothing is forwarded.
 */
package com.priveria.shc.main.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLog.debug2(TAG, "[GCM onReceive] onReceive()");

		Bundle bundle = null;
		if(intent != null)
		{
			bundle = intent.getExtras();
		}

		if((intent != null) && (bundle != null))
		{
			String message = "{";

			for(String key : bundle.keySet())
			{
				// The comma is added for every key once something follows the opening brace, even
				// when that key's value is null, so a=1, b=null, c=2 logs as {a:1,,c:2}.
				if(!message.equals("{"))
				{
					message += ",";
				}

				String data = bundle.getString(key);
				if(data != null)
				{
					message += (key + ":" + data);
				}
			}

			message += ("}");

			AppLog.debug2(TAG, "[GCM onReceive] message : " + message);

			// Notifications are suppressed while the app is in the foreground
			Context appContext = context.getApplicationContext();
			if((appContext instanceof SHCApplication) && ((SHCApplication)appContext).isInForeground() == true)
			{
				AppLog.debug2(TAG, "[GCM onReceive] Message is blocked. App is foreground.");
				return;
			}

			// Absent extras stay empty strings rather than null.
			String serialKey = "";
			if(bundle.containsKey("serial") == true)
			{
				serialKey = bundle.getString("serial");
			}
			
			String username = "";
			if(bundle.containsKey("username") == true)
			{
				username = bundle.getString("username");
			}
			
			String time = "";
			if(bundle.containsKey("time") == true)
			{
				time = bundle.getString("time");
			}

			String messageData = "";
			if(bundle.containsKey("alert") == true)
			{
				messageData = bundle.getString("alert");
			}

			try
			{
				if(AppUtils.isEmpty2(messageData) == false)
				{
					JSONObject jsonObject = new JSONObject(messageData);

					String msgKey = "";
					if(jsonObject.has("loc-key") == true)
					{
						msgKey = jsonObject.getString("loc-key");
					}

					JSONArray jsonArray = null;
					if(jsonObject.has("loc-args") == true)
					{
						jsonArray = jsonObject.getJSONArray("loc-args");
					}

					// The literal text "null" as loc-key is treated the same as no key.
					if((jsonArray != null) && (AppUtils.isEmpty2(msgKey) == false) && (msgKey.equals("null") == false))
					{
						String msgValue = "";
						// isNull also returns true for an empty loc-args array, leaving msgValue
						// empty so the serial fallback is used.
						if(jsonArray.isNull(0) == false)
						{
							msgValue = jsonArray.getString(0);
						}

                        if(!AppUtils.isEmpty2(msgKey))
                        {
                            // Fall back to the serial when no argument was sent
                            if(AppUtils.isEmpty2(msgValue))
                            {
                                EventPopupManager.getInstance().handleGcmMessage(context, username, serialKey, serialKey, msgKey, time);
                            }
                            else
                            {
                                EventPopupManager.getInstance().handleGcmMessage(context, username, serialKey, msgValue, msgKey, time);
                            }
                        }
					}
				}
			}
			catch(Exception e)
			{
				// A malformed alert lands here, so no popup is shown for it.
				AppLog.logException(TAG, e);
			}
		}
	}
}
