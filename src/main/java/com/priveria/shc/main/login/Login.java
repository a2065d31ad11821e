/*
 * Drives the sign-in screen: it fills the ID and password fields from stored preferences or from
 * wizard extras, lets the user submit them, and hands them to connectionManager.login. On each
 * resume it first shows the NoticeManager popup, and when that popup is dismissed or skipped,
 * autoLogin runs. For wizard types 10001 and 10003 autoLogin connects straight away; otherwise,
 * once per instance, it clicks the login button for a stored auto-login. A tap runs prepareLogin,
 * validateInput and, on mobile data, an optional charges dialog before connectServer. The connect,
 * isAuthenticated and setErrorHandler overrides show progress, save the choices and open MainTab
 * on success, or show a toast on failure. isLoginInProgress and loginButtonClicked are shared
 * across these paths to block repeat taps and to decide whether a result is acted on.
 */
package com.priveria.shc.main.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.cache.XmppConnection.ConnectionError;
import com.priveria.shc.config.Keys;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.push.NotificationHandleActivity;
import com.priveria.shc.main.push.fcm.FcmRegistrar;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.notice.NoticeManager;
import com.priveria.shc.notice.NoticeCallbacks.NoticeListener;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.xmpp.XmppService;

public class Login extends BaseActivity implements NoticeListener {
    private static final String logTag = Login.class.getSimpleName();

    // 상태 플래그 (UI 계열)
    private boolean isLoginInProgress = false;

    // UI References
    private Activity activity = null;

    private EditText idEditText = null;
    private EditText passwordEditText = null;

    private CheckBox saveInfoCheckBox = null;
    private CheckBox autoLoginCheckBox = null;

    private Button loginButton = null;

    private LinearLayout findIdLayout  = null;
    private LinearLayout findPwdLayout = null;
    private LinearLayout registerLayout = null;

    // Login State
    private boolean isRemembered   = false; // 아이디 비번 저장
    private boolean isAutoLogin    = false; // 자동 로그인
    /**
     * The stored auto-login preference as read, kept even when the notAutoLogin extra switches
     * isAutoLogin off; for type 10000 it drives the auto-login checkbox and the pre-filled fields.
     */
    private boolean hasSavedLogin    = false;

    // 가입을 선택 하고 로그인 화면으로 돌아 왔을 경우 체크박스 플레그
    private boolean savedAutoLoginFlag = false;
    private boolean savedRememberFlag = false;

    // 로그인 정보
    private String loginId       = "";
    private String loginPassword = "";

    // 로그인 Type
    private int     wizardType = 10000;
    /**
     * Set on the first auto-login click and never reset, so a stored auto-login clicks the button
     * at most once per instance even though every resume shows the popup again.
     */
    private boolean isTryAutoLogin = false;
    private Bundle  extras       = null;
    /**
     * True while an attempt started by the button or by autoLogin is pending; isAuthenticated only
     * saves and navigates when it is set, and it is cleared after a handled success or any
     * failure.
     */
    private boolean loginButtonClicked;


    /**
     * ---------- ---------- ---------- ---------- ---------- ----------
     * In/Out function
     * ---------- ---------- ---------- ---------- ---------- ----------
     */
    @Override
    public void onCreate(Bundle _savedInst) {
        super.onCreate(_savedInst);
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // initUI, whose setContentView would otherwise make it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Order matters: views are bound before initData reads the intent, and listeners are
        // attached before initUIData fills the fields, so any state change made by setChecked
        // there already runs the save-info listener.
        try {
            initUI();
            initData();
            initEvent();
            initUIData();
        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            xmppConnection = null;
            activity = null;
            idEditText = null;
            passwordEditText = null;
        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the two notifications are cleared whenever this screen returns
        // to the foreground.
        cancelNotifications();
        try {
            idEditText.requestFocus();
            saveInfoCheckBox.setText(R.string.Remember_me);
            autoLoginCheckBox.setText(R.string.Auto_Login);

            Bundle extras = getIntent().getExtras();
            // When the intent carries extrasComeBackToTheScreen=true, the flag is removed from the
            // intent and from the cached extras, and the screen forwards to
            // NotificationHandleActivity, skipping the notice popup and any auto-login.
            if (extras != null) {
                extras.remove("flag");
                Boolean bReturn = extras.getBoolean("extrasComeBackToTheScreen");
                if (bReturn != null && bReturn) {
                    AppLog.debug2(logTag, "Come back to the NotificationHandleActivity.");
                    getIntent().removeExtra("extrasComeBackToTheScreen");
                    if (this.extras != null) { this.extras.remove("extrasComeBackToTheScreen"); }
                    navigateTo(NotificationHandleActivity.class, extras);
                    return;
                }
            }
            // Auto-login is not started here; it runs only after the popup reports onDismissed or
            // onSkipped.
            startAccountCheck();
        } catch (final Exception e) {
            AppLog.logException(logTag, e);
        }
    }


    @Override
    public void onBackPressed() {
        forceExit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so initData reads the new extras; the whole init sequence then
        // reruns on this same instance and re-inflates the layout, while fields such as
        // savedRememberFlag, isTryAutoLogin and isLoginInProgress keep their values.
        setIntent(intent);
        try {
            initUI();
            initData();
            initEvent();
            initUIData();
        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * ---------- ---------- ---------- ---------- ---------- ----------
     * Initialize function
     * ---------- ---------- ---------- ---------- ---------- ----------
     */
    private void onZoneLoaded(){
        AppLog.debug2(logTag, "initLoginCallback");
    }


    private void initData() {
        AppLog.info2(logTag, "[login] initData");
        try {
            extras = getIntent().getExtras();
            // A missing bundle is replaced by an empty one so the later getInt and getBoolean
            // calls fall back to their defaults; with no wizardType the screen runs as type 10000.
            if (extras == null) { extras = new Bundle(); }

            wizardType = extras.getInt("wizardType", 10000);
            AppLog.debug2(logTag, "initData mWizardType = " + wizardType );

            /* 변수 초기화 */
            initActivityRef();
            initLoginState();

        } catch (Exception e) {
            AppLog.logException(logTag, e);
        }
    }


    private void initActivityRef() {
        activity = this;
    }


    // 로그인 상태 세팅
    private void initLoginState() {
        // isAutoLogin needs the stored auto-login preference and no notAutoLogin extra; for
        // example, stored true with notAutoLogin set by setAlreadyFirstLogin gives false, while
        // hasSavedLogin stays true.
        final boolean bNotAutoLogin = extras.getBoolean("notAutoLogin", false);
        hasSavedLogin  = AppPreferences.isLoginAuto(activity, false);
        isAutoLogin    = bNotAutoLogin == false && hasSavedLogin;
        isRemembered   = AppPreferences.isLoginUserStatus(activity, false);

        // Type 10000 loads credentials from preferences only when remembering is on; types 10001
        // and 10003 take them from the wizardId and wizardPassword extras; any other type leaves
        // loginId and loginPassword as they were.
        switch (wizardType){
            case 10000:
                if(isRemembered == true){
                    loginId       = AppPreferences.getUserId(activity);
                    loginPassword = AppPreferences.getPassword(activity);
                }
                break;
            case 10001:
            case 10003:
                loginId       = extras.getString ("wizardId");
                loginPassword = extras.getString("wizardPassword");
                break;
        }
    }


    private void startAccountCheck() {
        // The listener is set before show so the popup's dismissal reaches this activity and
        // starts autoLogin.
        final NoticeManager manager = NoticeManager.getInstance(this);
        manager.setDismissListener(this);
        manager.show();
        manager.setEnabled(false);
    }


    private void initUI() {
        AppLog.info2(logTag, "[login] initUI");
        try {
            setContentView(R.layout.main);

            bindViews();
            setupInputListeners();
        } catch (Exception e) {
            AppLog.logException(logTag,  e);
        }
    }

    private void bindViews() {
        idEditText           = findViewById(R.id.et_id);
        passwordEditText     = findViewById(R.id.et_pwd);

        saveInfoCheckBox     = findViewById(R.id.chk_save_info);
        autoLoginCheckBox    = findViewById(R.id.chk_auto_login);

        loginButton          = findViewById(R.id.btn_login);

        findIdLayout         = findViewById(R.id.ll_find_id);
        findPwdLayout        = findViewById(R.id.ll_find_pwd);

        registerLayout       = findViewById(R.id.ll_register);
    }

    private void setupInputListeners() {
        // The ID field asks the keyboard for English input, and both fields get input filters from
        // AppUtils; the TextWatchers below keep loginId and loginPassword in step with every edit,
        // including the setText calls in initUIData.
        idEditText.setPrivateImeOptions("defaultInputmode=english;");
        idEditText.setClickable(true);
        idEditText.setHint(getResources().getString(R.string.ID_Hint));

        passwordEditText.setClickable(true);
        passwordEditText.setHint(getResources().getString(R.string.Password_Hint));

        idEditText.setFilters(AppUtils.ALNUM_DOT_FILTERS);
        passwordEditText.setFilters(AppUtils.ALNUM_SYMBOL_FILTERS);
        idEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                loginId = idEditText.getText().toString();
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                loginPassword = passwordEditText.getText().toString();
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initUIData() {
        AppLog.info2(logTag,"[login] initUIData");
        // For type 10000 the stored credentials are shown when either the auto-login or the
        // remember preference is set, and both fields are cleared otherwise; types 10001 and 10003
        // show the wizard values.
        switch (wizardType) {
            case 10000:
                if(hasSavedLogin == true) {
                    idEditText.setText(loginId);
                    passwordEditText.setText(loginPassword);
                    saveInfoCheckBox.setChecked(true);
                } else {
                    if(isRemembered == true) {
                        idEditText.setText(loginId);
                        passwordEditText.setText(loginPassword);
                    } else {
                        idEditText.setText("");
                        passwordEditText.setText("");
                    }
                }
                break;

            case 10001:
                idEditText.setText(loginId);
                passwordEditText.setText(loginPassword);
                break;

            case 10003:
                idEditText.setText(loginId);
                passwordEditText.setText(loginPassword);
                break;
        }

        // Wizard types restore the checkbox choices captured when the register link was tapped,
        // because preferences do not hold them; the normal type mirrors the stored preferences.
        boolean isAutoCheck = (wizardType == 10001 ||
                               wizardType == 10003);

        if(isAutoCheck == true) {
            saveInfoCheckBox.setChecked(savedRememberFlag);
            autoLoginCheckBox.setChecked(savedAutoLoginFlag);
        } else {
            saveInfoCheckBox.setChecked(isRemembered);
            autoLoginCheckBox.setChecked(hasSavedLogin);
        }

        // The rule is applied again here because setChecked above does not run the listener when
        // the state did not change.
        if(saveInfoCheckBox.isChecked() == true) {
            autoLoginCheckBox.setEnabled(true);  // (아이디/비밀번호 저장)을 체크하면 (자동로그인) 버튼이 활성화 돼야한다
        } else {
            autoLoginCheckBox.setEnabled(false); // (아이디/비밀번호 저장)이 체크가 해제되면 (자동로그인)버튼도 체크를 해제해주고 비활성화 시킨다
            autoLoginCheckBox.setChecked(false);
        }
    }


    private void initEvent() {
        AppLog.debug2(logTag,"[login] initEvent");

        cancelNotifications();

        // Save Info Click Event
        saveInfoCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton _btnView, boolean _isChecked) {
                if(_isChecked == true) {
                    autoLoginCheckBox.setEnabled(true);	// (아이디/비밀번호 저장)을 체크하면 (자동로그인) 버튼이 활성화 돼야한다
                } else {
                    autoLoginCheckBox.setEnabled(false);// (아이디/비밀번호 저장)이 체크가 해제되면 (자동로그인)버튼도 체크를 해제해주고 비활성화 시킨다
                    autoLoginCheckBox.setChecked(false);
                }

                isRemembered = _isChecked;
            }
        });

        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View _btnView) {
                AppLog.debug2(logTag, "mBtn_login.setOnClick");
                try {
                    // The fields are read again rather than relying on the watcher values, and
                    // thanks to short-circuiting validateInput only runs when no login is already
                    // in progress.
                    prepareLogin();

                    if (isLoginInProgress == false && validateInput() == true) {
                        isLoginInProgress = true;
                        // Marks this attempt as user-started, which isAuthenticated requires
                        // before it saves credentials and opens the main screen.
                        loginButtonClicked = true;
                        // On mobile data the charges dialog appears until the user confirms it
                        // with its checkbox ticked, which stores CHECK_LOGIN_3G=true; otherwise
                        // connectServer starts directly and checks Wi-Fi itself.
                        if(AppUtils.isMobileDataConnected(activity) == true) {
                            SharedPreferences share = getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), 0);
                            boolean isLogin = share.getBoolean(Keys.PrefKey.CHECK_LOGIN_3G.name(), false);

                            if(isLogin == false) {
                                Dialog dialog = onLoaded();
                                dialog.show();
                            } else {
                                connectServer();
                            }
                        } else {
                            connectServer();
                        }
                    } else {
                        isLoginInProgress = false;
                    }
                } catch (Exception e) {
                    isLoginInProgress = false;
                    AppLog.logException(logTag,e);
                }
            }
        });


        findIdLayout.setOnClickListener (new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View _view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("FIND_TYPE", 0); // 0 = 아이디 찾기, 1 = 비밀번호 찾기

                    Login.this.navigateTo(FindAccount.class, bundle);
                } catch (Exception e) {
                    AppLog.logException(logTag,e);
                }
            }
        });

        findPwdLayout.setOnClickListener (new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View _view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("FIND_TYPE", 1); // 0 = 아이디 찾기, 1 = 비밀번호 찾기

                    Login.this.navigateTo(FindAccount.class, bundle);
                } catch (Exception e) {
                    AppLog.logException(logTag,e);
                }
            }
        });

        registerLayout.setOnClickListener (new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View _view) {
                try {
                    // 자동 로그인 체크 설정해통
                    savedAutoLoginFlag = autoLoginCheckBox.isChecked();
                    savedRememberFlag  = saveInfoCheckBox.isChecked();

                    Login.this.navigateTo(AccountIntro.class, null);
                } catch (Exception e) {
                    AppLog.logException(logTag,e);
                }
            }
        });
    }

    /**
     * ---------- ---------- ---------- ---------- ---------- ----------
     *    Service 함수
     * ---------- ---------- ---------- ---------- ---------- ----------
     */

    private void autoLogin() {
        AppLog.info2(logTag, "autoLogin mWizardType = " + wizardType);
        AppLog.info2(logTag, "autoLogin isAutoLogin = " + isAutoLogin);
        AppLog.info2(logTag, "autoLogin isTryAutoLogin = " + isTryAutoLogin);
        // Wizard types 10001 and 10003 connect at once with the wizard credentials, bypassing
        // validateInput and the charges dialog; any other type clicks the login button so the
        // normal validation and dialog path runs, at most once thanks to isTryAutoLogin.
        if(wizardType == 10003 ||
           wizardType == 10001) {
            loginButtonClicked = true;
            // runOnUiThread runs the work at once when already on the UI thread and posts it there
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectServer();
                }
            });
        } else {
            // 자동로그인이면서 아직 첫 로그인 시도가 아닐 때
            if(isAutoLogin == true && isTryAutoLogin == false) {
                isTryAutoLogin = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // performClick reuses the button handler, so prepareLogin reads the fields
                        // that initUIData filled.
                        loginButton.performClick();
                    }
                });
            }
        }
    }

    // 로그인 화면으로 돌아왔을 때 자동 로그인을 다시 시도하지 않도록 표시한다.
    private void setAlreadyFirstLogin() {
        AppLog.debug2(logTag," @@ setAleadyFirstLogin @@");
        // Writing notAutoLogin into the current intent makes any later initLoginState on this
        // intent turn isAutoLogin off.
        if(extras == null) { extras = new Bundle(); }

        extras.putBoolean("notAutoLogin", true);

        Intent intent = getIntent();
        intent.putExtras(extras);
        setIntent(intent);
    }

    private void connectServer() {
        // A login needs mobile data or Wi-Fi; without either, a toast is shown and the in-progress
        // flag is released so the button works again.
        if(!(AppUtils.isMobileDataConnected(getApplicationContext()) == true ||
             AppUtils.isWifiConnected(getApplicationContext()) == true )) {
            ToastHelper.makeText(getApplicationContext(), getString(R.string.Network_Disconnected), Toast.LENGTH_LONG).show();
            isLoginInProgress = false;
            return;
        }

        try {
            cancelNotifications();
            onZoneLoaded();
            // The progress dialog, credential saving and error toasts are handled in connect,
            // isAuthenticated and setErrorHandler; only the ID is logged, with the password
            // masked.
            connectionManager.login(loginId, loginPassword);
            AppLog.debug2(logTag,"Login connectServer login_ID ==> " + loginId + ", login_PW ==> ****");
        } catch (final Exception e) {
            AppLog.logException(logTag,e);
        }
    }

    /**
     * Builds the mobile-data charges dialog without showing it; the caller calls show. Touches
     * outside do not close it, and closing it through cancel, including the back key, clears
     * isLoginInProgress via the cancel listener.
     */
    public Dialog onLoaded() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        // 타이틀 바 없애기
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_custom_check_3g, null);
        dialog.setContentView(dialogView);

        dialog.setCanceledOnTouchOutside(false);

        TextView text = dialogView.findViewById(R.id.xmlMainCheck3GCheckText);
        text.setText(getResources().getString(R.string.Incur_Additional_Charges_Using_WCDMA));

        final CheckBox checkBox = dialogView.findViewById(R.id.xmlMainCheck3GCheckBox);
        Button okBtn = dialogView.findViewById(R.id.xmlMainCheck3GCheckOKBtn);

        okBtn.setText(getResources().getString(R.string.OK));
        okBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View _v) {
                try {
                    // The checkbox choice is stored before connecting, so ticking it makes the
                    // next tap on mobile data skip this dialog.
                    releaseSessionManager(checkBox.isChecked());
                    connectServer();
                    dialog.cancel();
                } catch (Exception e) {
                    AppLog.logException(logTag,e);
                }
            }
        });

        Button noBtn = dialogView.findViewById(R.id.xmlMainCheck3GCheckCancelBtn);
        noBtn.setText(getResources().getString(R.string.Cancel));
        noBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View _v) {
                try {
                    dialog.cancel();
                    isLoginInProgress = false;
                } catch (Exception e) {
                    AppLog.logException(logTag,e);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                isLoginInProgress = false;
            }
        });
        return dialog;
    }

    private void cancelNotifications() {
        try {
            // Removes any notification shown under ids 5222 and 5223; any failure here is only
            // logged.
            NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            mgr.cancel(5222);
            mgr.cancel(5223);
        } catch (Exception e) {
            AppLog.logException(logTag,e);
        }
    }

    /**
     * Persists the auto-login checkbox state; it is called only from isAuthenticated after a
     * user-started login succeeds.
     */
    private void saveAutoLoginState() {
        try {
            // 자동로그인 상태 데이터 저장.
            AppPreferences.setLoginAuto(activity, autoLoginCheckBox.isChecked());
        } catch (Exception e) {
            AppLog.logException(logTag,e);
        }
    }

    private void releaseSessionManager(boolean _isCheck) {
        try {
            // Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the click handler sees
            // the new CHECK_LOGIN_3G value on the next tap.
            SharedPreferences pref = getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Keys.PrefKey.CHECK_LOGIN_3G.name(), _isCheck);
            editor.commit();
        } catch (Exception e) {
            AppLog.logException(logTag,e);
        }
    }

    // 입력창의 아이디/비밀번호를 로그인 값으로 가져온다
    private void prepareLogin() {
        loginId = idEditText.getText().toString();
        loginPassword = passwordEditText.getText().toString();
    }

    private boolean validateInput() {
        try {
            // The ID is checked before the password, so with both empty only the ID message
            // appears; each message puts the generic input-error text and the field's hint on two
            // lines, and any exception counts as invalid input.
            if (AppUtils.isEmpty2(loginId) == true) {
                String strMsg = String.format("%s\n%s",
                                              getString(R.string.Input_Error),
                                              getString(R.string.ID_Hint));
                ToastHelper.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
                isLoginInProgress = false;
                return false;
            } else if (AppUtils.isEmpty2(loginPassword) == true) {
                String strMsg = String.format("%s\n%s",
                                              getString(R.string.Input_Error),
                                              getString(R.string.Password_Hint));
                ToastHelper.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
                isLoginInProgress = false;
                return false;
            }
            return true;
        } catch (Exception e) {
            isLoginInProgress = false;
            return false;
        }
    }

    /**
     * ---------- ---------- ---------- ---------- ---------- ----------
     *    Callback 함수
     * ---------- ---------- ---------- ---------- ---------- ----------
     */
    @Override
    public void navigateTo(Class<?> _nextActivity, Bundle _params) {
        // Every navigation away, including the find-account and register links, releases the
        // in-progress flag and sets notAutoLogin on this intent; the come-back flag is stripped
        // from the outgoing parameters so it is not passed on.
        isLoginInProgress = false;
        setAlreadyFirstLogin();

        if(_params != null){
            _params.remove("extrasComeBackToTheScreen");
        }

        super.navigateTo(_nextActivity, _params);
    }

    @Override
    public void onDismissed() {
        // Dismissing and skipping the popup lead to the same autoLogin step.
        AppLog.debug2(logTag,"(onPopupDismiss)" );
        try {
            autoLogin();
        }catch (Exception e){
            AppLog.logException(logTag,e);
        }
    }

    @Override
    public void onSkipped() {
        AppLog.debug2(logTag,"(onPopupNotShowAgain)" );
        try {
            autoLogin();
        } catch (Exception e) {
            AppLog.logException(logTag,e);
        }
    }

    @Override
    public void connect() {
        AppLog.debug2(logTag,"onLoginStart() isLoginButtonClicked=" + loginButtonClicked + ", isAutoLogin=" + isAutoLogin);
        // The progress dialog is shown only for a button-started or auto-login attempt.
        if (loginButtonClicked || isAutoLogin) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
        }
    }

    @Override
    public boolean isAuthenticated(){
        super.isAuthenticated();

        closeProgressDialog();
        AppLog.debug2(logTag,"onLoginSuccess()" );
        isLoginInProgress = false;
        // Without loginButtonClicked the success only closes progress and clears the in-progress
        // flag: nothing is saved and no navigation happens. Both paths return false.
        if (!loginButtonClicked) return false;

        // On a user-started success: request the firmware version list, persist the auto-login
        // choice and the credentials according to the save-info checkbox, clear the old-algorithm
        // flag, open MainTab, stop XmppService, register for FCM under loginId and reset the web
        // login count.
        FirmwareVersionManager.getInstance().requestFirmwareVersionList(this, true, true);

        // 자동로그인 상태 데이터 저장
        saveAutoLoginState();

        // 아이디/비밀번호 저장
        AppPreferences.saveUserInfo(activity,
                                    saveInfoCheckBox.isChecked(),
                                    loginId,
                                    loginPassword);

        if (AppPreferences.isOldAlgorithmEnabled(this)) {
            AppPreferences.setOldAlgorithmEnabled(this, false);
        }
        // Cleared before navigating, so a later success callback on this instance does nothing
        // until the next tap.
        loginButtonClicked = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();

                goToMainTab();
            }
        });

        AppPreferences.isGcmUsed(this);
        stopXmppService();

        FcmRegistrar.getInstance().register(getApplicationContext(), loginId);
        if(connectionManager != null) {
            connectionManager.initializeWebLoginCount();
        }
        return false;
    }

    @Override
    public void setErrorHandler(ConnectionError error){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
            }
        });
        // 로그인 실패
        isLoginInProgress = false;

        // 로그인 버튼을 클릭했을 때 | 자동로그인일 때, Toast를 출력한다.
        if (loginButtonClicked || isAutoLogin) {
            // The error is copied into a final local for the Runnable; UNAUTHORIZED shows the
            // wrong-credentials toast, NETWORK_NOT_CONNECTED the network toast, and any other
            // reason the server-failure toast.
            final ConnectionError reason = error;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug2(logTag,"onLoginFail reason=" + reason);
                    switch (reason) {
                        case UNAUTHORIZED:
                            ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Incorrect_Id_Password, Toast.LENGTH_LONG).show();
                            break;
                        case NETWORK_NOT_CONNECTED:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Network_Disconnected), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }

        // 로그인 버튼 클릭 초기화
        loginButtonClicked = false;
    }

    @Override
    public void reconnect(){

    }

    /**
     * ---------- ---------- ---------- ---------- ---------- ----------
     *    Sub 함수
     * ---------- ---------- ---------- ---------- ---------- ----------
     */
    private void stopXmppService() {
        // Stops XmppService through an explicit intent naming its class.
        Intent xmppServiceIntent = new Intent();
        xmppServiceIntent.setClass(getApplicationContext(), XmppService.class);
        stopService(xmppServiceIntent);
    }

    private void goToMainTab() {
        // wizardType is read from the current intent, not the field, and the intent is rewritten
        // to 10000 so a later init on it runs in normal mode; for example, 10003 in the intent
        // goes to MainTab as 10003 while the intent and the field become 10000. With no extras,
        // 10000 is passed.
        int wizardType = 10000;
        Intent intent = getIntent(); // 여기서 초기화 시킨다.
        Bundle extrasValue = intent.getExtras();

        if(extrasValue != null){
            wizardType = extrasValue.getInt("wizardType", 10000);

            extrasValue.putInt("wizardType",
                               10000);
            intent.putExtras(extrasValue);
            setIntent(intent);
        }

        Bundle params = new Bundle();
        params.putInt("wizardType", wizardType);
        this.wizardType = 10000;

        params.putString("extrasLoginUserId", loginId);
        params.putString("extrasLoginUserPw", loginPassword);

        navigateTo(MainTab.class, params);
    }
}
