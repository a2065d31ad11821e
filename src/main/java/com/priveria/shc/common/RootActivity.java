/*
 * Routes each intent delivered here by its integer "flag" extra, and loads the native media
 * library once per process. onCreate and onNewIntent only record the intent and set needsRoute.
 * onResume then calls onDismissed, which reads and removes the flag and opens the matching screen.
 * onPause clears needsRoute, so a resume without a new intent does not route again.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.neighborsystem.androidapi.CpuFeatures;
import com.priveria.shc.config.Keys;
import com.priveria.shc.main.intro.Intro;
import com.priveria.shc.main.login.FindAccount;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.member.AcceptingTerms;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.member.AccountSetup;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.MediaManagerLogger;
import com.priveria.shc.xmpp.XmppControl;
import com.priveria.shc.xmpp.XmppService;

import java.util.Arrays;

/**
 * Activity that routes incoming intents (push events, login) by their flag
 * and loads the native media libraries.
 */

public class RootActivity extends BaseActivity {
    public static final String TAG = "RootActivity";

    /**
     * This is set only after both loadLibrary calls succeed, so a failed load leaves it false and
     * a later onLoaded call tries again.
     */
    private static boolean nativeLoaded;

    private XmppControl xmppManager = null;
    /**
     * Simple names of screens shown before login. A flag-103 notification that arrives while one
     * of these is current sends a logged-out user to Login instead of CameraHome.
     */
    private Class<?>[] notifiableActivities = {XmppService.class, Intro.class, RootActivity.class, Login.class, AcceptingTerms.class,
            AccountIntro.class, AccountSetup.class, FindAccount.class};

    boolean needsRoute = false;

    public static synchronized void onLoaded() {
        try {
            // Because the method is synchronized, two threads cannot run the loading at the same
            // time.
            if (nativeLoaded) return;

            System.loadLibrary("nbcpufeatures");
            AppLog.debug2(TAG, "Native code library loaded : nbcpufeatures.so");

            // NEON 지원 CPU 에서만 mediamanager 를 사용한다.
            if (CpuFeatures.isArmCpu() == 0 
        		|| CpuFeatures.isArmV7() == 0 
        		|| CpuFeatures.hasVfp() == 0) {
            	// The non-NEON build is used unless the CPU is ARM and ARMv7 and has VFP; all
            	// three checks must return non-zero to reach the NEON test.
            	System.loadLibrary("mediamanager_noneon");
            	AppLog.debug2(TAG, "Native code library loaded : xxxxxxxxxxxx");
            } else if (CpuFeatures.hasNeon() != 0){
    			System.loadLibrary("mediamanager");
    			AppLog.debug2(TAG, "Native code library loaded : mediamanager.so");
			} else {
				// An ARMv7 CPU with VFP but no NEON also gets the non-NEON build.
				System.loadLibrary("mediamanager_noneon");
				AppLog.debug2(TAG, "Native code library loaded : mediamanager_noneon.so");
			}
            
            nativeLoaded = true;

            // This is reached only when every library loaded; an UnsatisfiedLinkError skips it and
            // is only logged.
            NBMediaManager.getInstance().setExternalLogger(MediaManagerLogger.getInstance());

        } catch (UnsatisfiedLinkError e) {

            AppLog.debug2(TAG, "Native code library failed to load. See the chapter on Dynamic Linking Poblems in the SWIC java document for help.\n"
                    + Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On recreation, the inherited rootBundle is merged into the current intent so that
        // onResume routes it. This path returns before fetching XmppControl.
        if(savedInstanceState != null && rootBundle != null) {

            Intent intent = getIntent();
            if(null != intent) {
                needsRoute = true;
                intent.putExtras(rootBundle);
                setIntent(intent);
                return;
            }
        }

        if(this.xmppManager == null) {
            this.xmppManager = XmppControl.getInstance();
        }
        needsRoute = true; 
    }

    @Override
    protected void onNewIntent(Intent newIntent) {

        // The intent is replaced first so that onDismissed, run from the next onResume, reads the
        // new flag rather than the old one.
        setIntent(newIntent);

        super.onNewIntent(newIntent);	

        if(this.xmppManager == null) {
            this.xmppManager = XmppControl.getInstance();
        }

        needsRoute = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRoute) {
            onDismissed();
        }
    }

    @Override
    protected void onPause() {
        // Cleared so that returning from another screen does not replay routing; only a new intent
        // or recreation sets it again.
        needsRoute = false;
        super.onPause();

    }

    private void onDismissed() {
        Intent intent = getIntent();

        // getPushIntentFlag
        int flag = intent.getIntExtra("flag", -102);
        // The flag is removed and stored back immediately, so routing the same intent again reads
        // the default -102 and ends the task.
        intent.removeExtra("flag");
        setIntent(intent);

        Bundle bundle = intent.getExtras();

        // 0 and 4 go through moveFromPopupTo2 with the JID extra, -102 (missing flag) ends the
        // task, -101 and unknown values do nothing, 100 opens Login, 103 opens CameraHome or
        // Login, and 104 opens MainTab.
        switch (flag) {

            case 0:
            case 4: {
                setTheme(android.R.style.Theme_Translucent);
                moveFromPopupTo2(flag, getIntent().getStringExtra("JID"));
                break;
            }

            case -102: {

            	ActivityStack.getInstance().clear();

                // 태스크 루트이면 정상 종료
                if (isTaskRoot()) {
                    AppLog.error2(TAG, "정상 종료");
                    finish();

                } else { // 비정상 종료

                    AppLog.error2(TAG, "태스크 이상현상으로 인해, 비정상 종료");
                    moveTaskToBack(true);
                    System.exit(0);
                }

                break;
            }

            case -101: {

                break;
            }

            case 100: {
                navigateTo(Login.class, bundle);
                break;
            }
            case 103: {
                // Read from the preferences file named SAVE_XMPP_SERVICE; it is false if never
                // written.
                boolean statusLogin = getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), 0).getBoolean(Keys.PrefKey.LOGIN_USER_STATUS.name(), false);

                AppLog.info2(TAG, "MOVE_TO_CAMERA_HOME status = " + statusLogin);

                // 로그인 상태인 경우
                if (statusLogin) {

                    if (bundle != null) {
                        String sender = bundle.getString("JID");
                        // The key is looked up by the sender's bare JID and added only when
                        // non-empty, so CameraHome receives it in the same extras.
                        String key = AppPreferences.getPrivateKeyValue(this, deviceManager.getBareJid(sender));
                        if (!AppUtils.isEmpty2(key))
                            bundle.putString("privateKey", key);
                    }
                    navigateTo(CameraHome.class, bundle);
                    
                } else {
                // 인트로, 로그인, 회원가입 등의 화면이 보일 경우

                    boolean isGotoLogin = false;

                    // Without the notification extra, isGotoLogin stays false and a logged-out
                    // user still reaches CameraHome.
                    if(intent.getBooleanExtra("notification", false)) {
                        String context = XmppControl.getInstance().getCurrentContext().getClass().getSimpleName();

                        // 현재 화면이 RootActivity 이면 이전 문맥을 취득한다 .
                        if(context.equals(RootActivity.class.getSimpleName())){
                            // When this activity is itself current, the screen before it decides;
                            // with no previous screen, the user goes to Login.
                            Context ctx = XmppControl.getInstance().getPreviousContext();

                            if(ctx == null) {
                                context = null;

                            }else {
                                context = ctx.getClass().getSimpleName();
                            }
                        }

                        AppLog.info2(TAG, "MOVE_TO_CAMERA_HOME fromClass = " + context);

                        if(context == null) {
                            isGotoLogin = true;
                        } else {
                            // 로그인 이전 화면에서 온 경우 로그인 화면으로 이동
                            for (Class<?> clz : notifiableActivities) {
                                // Matching uses simple class names. For example, a current context
                                // of Intro matches Intro.class and leads to Login.
                                if (clz.getSimpleName().equals(context)) {
                                    isGotoLogin = true;
                                    break;
                                }
                            }
                        }
                    }

                    AppLog.info2(TAG, "MOVE_TO_CAMERA_HOME isGotoLogin = " + isGotoLogin);

                    if(isGotoLogin) {
                        navigateTo(Login.class, bundle);
                        // This break leaves the switch so that the CameraHome navigation below is
                        // skipped.
                        break;
                    }
                    navigateTo(CameraHome.class, bundle);
                }

                break;
            }

            case 104: {
                navigateTo(MainTab.class, bundle);
                break;
            }

            default:
                break;
        }

        intent.putExtras(new Bundle());
        setIntent(intent);
    }

    @Override
    public void moveFromPopupTo2(int event, String content) {
        AppLog.debug2(TAG, "moveTo event = " + event + ", jid = " + content);
        super.moveFromPopupTo2(event, content);
    }

}
