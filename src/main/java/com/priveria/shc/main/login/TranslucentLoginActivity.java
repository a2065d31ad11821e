/*
 * Shows no screen of its own: onCreate starts a background thread that calls loginWithStoredId
 * when LoginManager reports no login, and onResume finishes the activity right away.
 */
package com.priveria.shc.main.login;

import android.app.Activity;
import android.os.Bundle;

import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.util.AppLog;

public class TranslucentLoginActivity extends Activity {

    private static final String logTag = TranslucentLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug2(logTag, "onCreate");

        // The thread is not tied to the activity's lifecycle, so the login call keeps running
        // after finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginManager loginManager = LoginManager.getInstance();
                if(!loginManager.isLoggedIn()) {
                    loginManager.loginWithStoredId();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug2(logTag, "onDestroy");
    }
}
