/*
 * Lazily creates one shared instance that asks Firebase for the device's instance ID and, once
 * that asynchronous lookup succeeds, hands the token and the given username to the application
 * object for upload to the server. Callers reach it through getInstance because the constructor is
 * private, and register returns at once while the upload starts later in the success callback.
 */
package com.priveria.shc.main.push.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.util.AppLog;

public class FcmRegistrar {
    protected static final String LOG_TAG = "a";
    /* 싱글톤0. volatile 키워드는 변수의 캐싱을 막기 위한 키워드 */
    private static volatile FcmRegistrar instance = null;

    /* 싱글톤1. 생성자가 여러번 호출 되더라도 실제로 한번만 생성하도록 함 */
    private FcmRegistrar() {
    }

    /* 싱글톤2. static으로 SingInstance 객체 생성 */
    public static FcmRegistrar getInstance() {
        // Checked outside the lock so calls after the first skip synchronization; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (FcmRegistrar.class) {
                if (instance == null)
                    instance = new FcmRegistrar();

            }
        }
        return instance;
    }

    /**
     * FCM 등록.
     */
    public void register(final Context context, final String username) {
        AppLog.debug2(LOG_TAG, "FCM register");

        // Only a success listener is attached, so when the instance ID lookup fails no token is
        // sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                final String token = result.getToken();
                Context appContext = context.getApplicationContext();
                // The token is forwarded only when the application context is an SHCApplication;
                // in any other case the callback does nothing.
                if (appContext instanceof SHCApplication) {
                    AppLog.debug2(LOG_TAG, "Send token to server.");
                    ((SHCApplication) appContext).sendToken(true, token, username);
                }
            }
        });
    }
}
