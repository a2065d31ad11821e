/*
 * Receives FCM data messages and turns them into event popups while the app is not in the
 * foreground. The serial, username, time and alert entries are read from the data map. The alert
 * is parsed as JSON whose loc-key gives the caption type and whose first loc-args element gives a
 * parameter, and these go to EventPopupManager.handleGcmMessage. Refreshed tokens are only logged
 * here, not uploaded.
 */
package com.priveria.shc.main.push.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        AppLog.debug2(LOG_TAG, "Refreshed token received.");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.error2(LOG_TAG, "[FCM onMessageReceived] onMessageReceived!");

        if (getApplicationContext() == null) {
            AppLog.debug2(LOG_TAG, "[FCM onMessageReceived] getApplicationContext is null!");
            return;
        }

        // 앱이 구동 중일 때는 푸시 메시지 표시하지 않음.
        if (getApplicationContext() instanceof SHCApplication) {
            if ( ((SHCApplication) getApplicationContext()).isInForeground() ) {
                AppLog.debug2(LOG_TAG, "[FCM onMessageReceived] Message is blocked. App is foreground.");
                return;
            }
        }

        // Messages with no data entries, such as notification-only messages, are logged and
        // ignored.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            AppLog.debug2(LOG_TAG, "[FCM onMessageReceived] Message data payload : " + remoteMessage.getData());

            // Each field starts as an empty string and is replaced only when its key is present,
            // so an absent key reaches the popup manager as "" rather than null.
            String serial = "";
            if (data.containsKey("serial")) {
                serial = data.get("serial");
            }

            String username = "";
            if (data.containsKey("username")) {
                username = data.get("username");
            }

            // 서버에서 수신한 시간
            String eventTime = "";
            if (data.containsKey("time")) {
                eventTime = data.get("time");
            }

            // 이벤트 캡션 json 문자열
            String eventCaption = "";
            if (data.containsKey("alert")) {
                eventCaption = data.get("alert");
            }

            try {
                // An empty alert skips parsing entirely, so no popup is raised for that message.
                if (AppUtils.isEmpty2(eventCaption) == false) {
                    JSONObject json = new JSONObject(eventCaption);

                    String szCaptionType = "";
                    if (json.has("loc-key")) {
                        szCaptionType = json.getString("loc-key");
                    }

                    JSONArray argJson = null;
                    if (json.has("loc-args")) {
                        argJson = json.getJSONArray("loc-args");
                    }

                    // Messages without loc-args or a caption type are dropped, as is a loc-key
                    // equal to the text "null", which is what getString returns for a JSON null
                    // value.
                    if (argJson == null || AppUtils.isEmpty2(szCaptionType) || szCaptionType.equals("null")) {
                        return;
                    }

                    String param2 = "";
                    // isNull(0) is true both for a null first element and for an empty array, so
                    // param2 stays empty in either case.
                    if (argJson.isNull(0) == false) {
                        param2 = argJson.getString(0);
                    }

                    if (AppUtils.isEmpty2(szCaptionType) == false) {
                        // Without a first argument the serial is passed in its place; for example
                        // loc-args [] with serial "X1" sends "X1" twice, while loc-args ["Door"]
                        // sends "Door" as the fourth argument.
                        if (AppUtils.isEmpty2(param2)) {
                            EventPopupManager.getInstance().handleGcmMessage(getApplicationContext(), username, serial, serial, szCaptionType, eventTime);
                        } else {
                            EventPopupManager.getInstance().handleGcmMessage(getApplicationContext(), username, serial, param2, szCaptionType, eventTime);
                        }
                    }
                }
            } catch (Exception e) {
                // JSON errors, such as an alert that is not valid JSON or loc-args that is not an
                // array, end here and the message is dropped after logging.
                AppLog.logException(LOG_TAG, e);
            }

        } else {
            AppLog.debug2(LOG_TAG, "[FCM onMessageReceived] RemoteMessage is empty!");
        }
    }
}
