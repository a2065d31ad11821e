/*
 * Runs the new-account sign-up screen: it checks the form locally, then makes three chained POSTs
 * to one account URL (user ID check, e-mail check, registration) and finally hands the new
 * credentials to the login screen. A register tap runs onSkipped for local rules, then
 * onZoneLoaded sends the ID check; idCheckHandler calls onSetFailed, which re-validates the fields
 * and calls checkEmail; emailCheckHandler calls sendRegisterRequest; registerHandler shows
 * showRegisteredDialog. One progress dialog, opened before the first request, stays up across the
 * chain and is closed by whichever step stops it. The selected state of the two agreement buttons
 * is set from the results of the terms screens and is required before any request is sent.
 */
package com.priveria.shc.main.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PasswordValidator;

/**
 * Serves as the click listener for the register button and for both agreement buttons and their
 * labels.
 */
public class AccountSetup extends BaseActivity implements View.OnClickListener{

	private static final String TAG = AccountSetup.class.getSimpleName();
	private EditText userIdEditText;
	private EditText passwordEditText;
	private EditText confirmEditText;
	private EditText nameEditText;
	private EditText emailEditText;
	private Button registerButton;
	private Button termsOfServiceButton;
	private Button informationButton;
	private PasswordValidator passwordValidator;
	/**
	 * All three requests go to this one URL and are told apart only by the action parameter.
	 */
	private final String postUrl = AppConfig.accountUrl;
	/**
	 * POST parameter names shared by the check and register requests; KEY_CHECK is also sent as a
	 * value of the action parameter.
	 */
	private final String KEY_ACTION = "action";
	private final String KEY_USERNAME = "username";
	private final String KEY_MAIL = "mail";
	private final String KEY_PASSWORD = "password";
	private final String KEY_CHK_PW = "chkPW";
	private final String KEY_NAME = "name";
	private final String KEY_NATION = "nation";
	private final String KEY_CHECK = "check";
	/**
	 * Compared with the response body: OK and NOK ignore case, while CHKEMAIL must match exactly.
	 */
	private final String VALUE_OK = "OK";
	private final String VALUE_NOK = "NOK";
	private final String VALUE_CHK_EMAIL = "CHKEMAIL";
	/**
	 * Set when a registered-dialog button has already opened the login screen, so the dismiss
	 * listener does not open it again.
	 */
	private boolean navigatedToLogin = false;

	/**
	 * Request codes that onActivityResult uses to tell which agreement button the result belongs
	 * to.
	 */
	private final int termsRequestCode = 100;
	private final int informationRequestCode = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		// The views are bound first; the validator is created afterwards and is used only when
		// register is tapped.
		onLoaded();
		onDismissed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Goes back to RootActivity with a fixed bundle instead of calling super, so back never
		// just finishes this screen.
		Bundle rootBundle = new Bundle();
		rootBundle.putInt("wizardType", 10000);
		rootBundle.putBoolean("notAutoLogin", true);
		rootBundle.putInt("flag", 100);
		navigateTo(RootActivity.class, rootBundle);
	}

	private void onLoaded() {
		userIdEditText		= (EditText)findViewById(R.id.xmlUserIdEditText);
		userIdEditText.requestFocus();
		passwordEditText	= (EditText)findViewById(R.id.xmlPasswordEditText);
		confirmEditText	= (EditText)findViewById(R.id.xmlConfirmEditText);
		nameEditText 			= (EditText)findViewById(R.id.xmlNameEditText);
		emailEditText		= (EditText)findViewById(R.id.xmlEmailEditText);

		final TextView termsTextView = (TextView)findViewById(R.id.termsOfServiceTextView);
		final TextView informationTextView = (TextView)findViewById(R.id.informationTextView);

		termsOfServiceButton = (Button)findViewById(R.id.termsOfServiceButton);
		informationButton = (Button)findViewById(R.id.informationCollectionButton);

		// Rebuilds each label's text with an underline over its full length, so the labels look
		// like links.
		SpannableString content 	= new SpannableString(termsTextView.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		termsTextView.setText(content);

		SpannableString content2 	= new SpannableString(informationTextView.getText().toString());
		content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
		informationTextView.setText(content2);

		// Input filters from AppUtils limit which characters each field accepts as it is typed.
		userIdEditText.setFilters(AppUtils.ALNUM_DOT_FILTERS);
		passwordEditText.setFilters(AppUtils.ALNUM_SYMBOL_FILTERS);
		confirmEditText.setFilters(AppUtils.ALNUM_SYMBOL_FILTERS);
		emailEditText.setFilters(AppUtils.EMAIL_FILTERS);
		nameEditText.setFilters(AppUtils.ALNUM_SPACE_FILTERS);

		termsTextView.setOnClickListener(this);
		informationTextView.setOnClickListener(this);
		termsOfServiceButton.setOnClickListener(this);
		informationButton.setOnClickListener(this);

		registerButton = (Button)findViewById(R.id.xmlRegisterBtn);
		registerButton.setOnClickListener(this);

		// mirror each button's pressed state on its label
		termsOfServiceButton.setOnTouchListener(
				new View.OnTouchListener() {
					// Returning false leaves the event unconsumed, so the button still gets its
					// normal press and click handling while the label only mirrors the pressed
					// look.
					public boolean onTouch(View view, MotionEvent event) {						
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							termsTextView.setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							termsTextView.setPressed(false);
							break;
						default:
							break;
						}
						return false;
					}
				}
				);

		informationButton.setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {						
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							informationTextView.setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							informationTextView.setPressed(false);
							break;
						default:
							break;
						}
						return false;
					}
				}
				);

		userIdEditText.addTextChangedListener( new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}

	private void onDismissed() {
		passwordValidator = new PasswordValidator(getApplicationContext());
	}

	/**
	 * Runs the local checks in a fixed order (ID, password, confirm, name, e-mail, agreements).
	 * The first failure shows a dialog, focuses that field and returns false; true is returned
	 * only when every check passes and both agreement buttons are selected.
	 */
	private boolean onSkipped() {

		boolean isValueInput = false;
		AppLog.info2(TAG, "isValueInput");
		AppLog.info2(TAG, "mUserIdEditText.getText() = " + userIdEditText.getText());
		String userId 	= userIdEditText.getText().toString().trim();

		// The ID is trimmed, so an ID of only spaces counts as empty.
		if (userId.equals("")) { // if user doesn't input ID
			AppLog.info2(TAG, "in mUserIdEditText");
			showMessageDialog(getString(R.string.Enter_ID), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {}				
			});

			userIdEditText.requestFocus();
		}else {
			// Needs at least 8 characters with at least one ASCII letter: "user1234" passes, while
			// "12345678" fails and shows the 8–14 rule. The upper limit of 14 is checked later in
			// onZoneLoaded.
			if ( userId.length() >= 8 && containsLetter(userId)) {
				String password = passwordEditText.getText().toString();
				if (password.equals("")) {
					showMessageDialog(getString(R.string.Enter_PW), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which)  {}
					});
					passwordEditText.requestFocus();
				}else {
					// Lengths under 10 are rejected before the validator runs, and the rules
					// dialog is shown with the 10–14 message as its title.
					if (password.length() < 10) {
						showPasswordRules(getString(R.string.alphanumeric_character_10_14));
						passwordEditText.requestFocus();
						return isValueInput;
					}

					// The validator also gets the user ID, so it can compare the ID with the
					// password.
					final int result = passwordValidator.validate(password, userId);
					String message = null;

					switch (result) {
					case 2:
					case 3:
					case 4:
					case 5:
						message = getString(R.string.alphanumeric_character_10_14);
						break;
					case 6:
						message = getString(R.string.use_not_simple_password);
						break;
					case 7:
						message = getString(R.string.use_not_qwerty_password);
						break;
					case 8:
						message = getString(R.string.not_same_id_and_password);
						break;
					case 9:
						message = getString(R.string.use_not_simple_password);
						break;
					// Any other result code gives no message, and the password is accepted.
					default:
						break;
					}

					if (message != null) {
						showPasswordRules(message);
						passwordEditText.requestFocus();
						return isValueInput;
					}

					String confirm = confirmEditText.getText().toString();
					if (confirm.equals("")) {
						showMessageDialog(getString(R.string.Enter_pwd_confirm), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which)  {}
						});
						confirmEditText.requestFocus();
					}else{						
						if (!password.equals(confirm)) {
							showMessageDialog(getString(R.string.PW_Do_Not_Match), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)  {}
							});
							confirmEditText.requestFocus();
						}else{
							String name = nameEditText.getText().toString().trim();
							if (name.equals("")) {
								showMessageDialog(getString(R.string.Enter_name), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								nameEditText.requestFocus();
							}else {
								String mail = emailEditText.getText().toString().trim();
								if (mail.equals("")) {
									showMessageDialog(getString(R.string.ENTER_EMAIL), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									emailEditText.requestFocus();
								}
								else if (!AppUtils.isValidEmail(mail)) {
									showMessageDialog(getString(R.string.Invalid_Email), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									emailEditText.requestFocus();
								}
								else {
									// Both buttons are selected only through onActivityResult,
									// when the matching terms screen returns RESULT_OK.
									if (termsOfServiceButton.isSelected() && informationButton.isSelected()) {
										isValueInput = true;
									}else {
										showMessageDialog(getString(R.string.Not_agree_terms), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										});
									}
								}
							}
						}
					}
				}
			}else{
				showMessageDialog(getString(R.string.alphanumeric_character_8_14), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				userIdEditText.requestFocus();
			}
		}

		return isValueInput;
	}

	// true if the string contains at least one ASCII letter
	private boolean containsLetter(String str) {
		int length = str.length();
		int alpha = 0;

		for (int i = 0; i < length; i++){
			char c = str.charAt(i);
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
				alpha++;
			}
		}
		// Any single letter is enough: "1234567a" gives alpha = 1 and returns true.
		return alpha > 0;
	}

	/**
	 * Runs after the server accepts the user ID. It re-checks all fields with validateFields and,
	 * if they are filled with valid lengths and the passwords match, moves on to the e-mail check.
	 * Every other path closes the progress dialog so the chain stops here.
	 */
	private void onSetFailed() {

		// 1. Check the field (user_id, password, name, mail, country) to validate 
		final String[] table = new String[] { "UserId", "Password", "Confirm", "Name", "Email", "Country"  };
		final String[] params = new String[table.length];
		params[0] = userIdEditText.getText().toString().trim();
		params[1] = passwordEditText.getText().toString().trim();
		params[2] = confirmEditText.getText().toString().trim();
		params[3] = nameEditText.getText().toString().trim();
		params[4] = emailEditText.getText().toString().trim();
		// The country is always filled, so validateFields never stops at index 5 and reaches its
		// final index only when fields 0–4 are all filled.
		params[5] = "Korea";  // 국가
		// Example: if every field is filled and both passwords are 10 characters, the loop reaches
		// k = 5 and returns 100; if the name is blank it returns 3, and the "enter name" dialog
		// has already been shown.
		int ret = validateFields(params);
		switch (ret) {
		case 100:
			// Compares the trimmed values, unlike onSkipped, which compares the raw text.
			if(params[1].equals(params[2])) { // check to match the pw and pw_match fields.
				checkEmail();
				return;
			}
			else{
				closeProgressDialog();
				passwordEditText.setText("");
				confirmEditText.setText("");
				passwordEditText.requestFocus();
				showPasswordMismatchDialog();
				return;
			}
		case 0:
			closeProgressDialog();
			userIdEditText.requestFocus();
			return;
		case 1:
			closeProgressDialog();
			passwordEditText.requestFocus();
			return;
		case 2:
			closeProgressDialog();
			confirmEditText.requestFocus();
			return;
		case 3:
			nameEditText.requestFocus();
			closeProgressDialog();
			return;
		case 4:
			closeProgressDialog();
			emailEditText.requestFocus();
			return;
		// For 200 and 201, validateFields shows no dialog, so only the focus moves to the field
		// whose length is outside 8–14.
		case 200:
			closeProgressDialog();
			passwordEditText.requestFocus();
			return;
		case 201:
			closeProgressDialog();
			confirmEditText.requestFocus();
			return;
		default:
			break;
		}
	}

	/**
	 * Sends the user ID availability check. The untrimmed ID must be non-empty and 8–14 characters
	 * long; otherwise an error dialog is shown and nothing is sent.
	 */
	private void onZoneLoaded() {
		String mUserId = userIdEditText.getText().toString();
		if(AppUtils.isEmpty2(mUserId)) {
			showErrorDialog(getResources().getString(R.string.Enter_ID));
			return;
		}
		if(mUserId.length()>=8 && mUserId.length()<=14) {
			HttpClient2 client = new HttpClient2();
			// For any URL that does not begin with this prefix, the client is given the socket
			// factory from NetworkUtil. The same rule is repeated before each of the three
			// requests.
			if(!postUrl.startsWith("https://www.account-service.example")) {
				client.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
			}
			HttpParams2 params = new HttpParams2();
			params.put(KEY_ACTION, KEY_CHECK);
			params.put(KEY_USERNAME, mUserId );
			// The progress dialog opened here stays up through the e-mail check and the
			// registration request, until a handler closes it.
			showProgressDialog();
			client.post(postUrl, params, idCheckHandler);
			AppLog.debug2(TAG, "Check ID POST_CONNET_URL = " + postUrl);
		}
		else {
			showErrorDialog(getResources().getString(R.string.ENTER_ID_HINT));
			return;
		}
	}


	/**
	 * Second request in the chain. It opens no progress dialog of its own and relies on the one
	 * from onZoneLoaded; on an empty field it closes that dialog itself, because no response will
	 * arrive to close it.
	 */
	private void checkEmail() {
		String eMail = emailEditText.getText().toString();
		if(eMail.equals("")) {
			emailEditText.requestFocus();
			closeProgressDialog();
			showErrorDialog(getResources().getString(R.string.Enter_mail));
			return;
		}
		

		HttpClient2 client = new HttpClient2();
		if(!postUrl.startsWith("https://www.account-service.example")) {
			client.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
		}
		HttpParams2 params = new HttpParams2();
		params.put(KEY_ACTION, KEY_CHECK);
		params.put(KEY_MAIL, eMail );
		client.post(postUrl, params, emailCheckHandler);
		AppLog.debug2(TAG, "Check Email POST_CONNET_URL = " + postUrl);
	}

	/**
	 * Final request. It sends every form field trimmed, with action "new" and a fixed country, and
	 * registerHandler closes the progress dialog when the answer comes back.
	 */
	private void sendRegisterRequest() {

		String mUserId = userIdEditText.getText().toString().trim();
		String mPassword = passwordEditText.getText().toString().trim();
		String mConfirm = confirmEditText.getText().toString().trim();
		String mName = nameEditText.getText().toString().trim();
		String mEmail = emailEditText.getText().toString().trim();	
		final String param_value_SubmitAct = "new";
		final String param_value_nation = "Korea";

		HttpParams2 params = new HttpParams2();

		params.put(KEY_ACTION, param_value_SubmitAct );
		params.put(KEY_USERNAME, mUserId );
		params.put(KEY_PASSWORD, mPassword );
		params.put(KEY_CHK_PW, mConfirm );
		params.put(KEY_NAME, mName );
		params.put(KEY_MAIL, mEmail );
		params.put(KEY_NATION, param_value_nation );

		HttpClient2 client = new HttpClient2();
		if(!postUrl.startsWith("https://www.account-service.example")) {
			client.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
		}
		client.post(postUrl, params, registerHandler);
		
		AppLog.debug2(TAG, "RegisterAccount POST_CONNET_URL = " + postUrl);
	}


	/**
	 * Offers two buttons after a successful registration. Both open Login with the new ID and
	 * password, differing only in wizardType (10003 for Next, 10001 for Cancel); a dismissal
	 * without a button, such as back, acts like Cancel.
	 */
	private void showRegisteredDialog( final String userId, final String password ) {
	
		final Bundle wizardBundleNext = new Bundle();
		final Bundle wizardBundleCancel = new Bundle();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetup.this, R.style.MyAlertDialogStyle);
		builder.setMessage(getResources().getString(R.string.New_Account_registered));
		// Next is the negative button and Cancel the positive one, so each button's position does
		// not follow its meaning.
		builder.setNegativeButton(R.string.Next, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				wizardBundleNext.putInt("wizardType", 10003);
				wizardBundleNext.putString("wizardId", userId);
				wizardBundleNext.putString("wizardPassword", password);
				navigateTo(Login.class, wizardBundleNext);
				navigatedToLogin = true;
			}			
		});
		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				wizardBundleCancel.putInt("wizardType", 10001);
				wizardBundleCancel.putString("wizardId", userId);
				wizardBundleCancel.putString("wizardPassword", password);
				navigateTo(Login.class, wizardBundleCancel);
				navigatedToLogin = true;
			}			
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Also runs after a button press. The button handler has already set navigatedToLogin by
		// then, so only a dismissal without a button reaches navigateTo here.
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				if(!navigatedToLogin) {
					d.dismiss();
					wizardBundleCancel.putInt("wizardType", 10001);
					wizardBundleCancel.putString("wizardId", userId);
					wizardBundleCancel.putString("wizardPassword", password);
					navigateTo(Login.class, wizardBundleCancel);
				}
			}
		});
		dialog.show() ;
		// show() does not block, so this clears the flag as soon as the dialog is shown, before
		// any button can be pressed.
		navigatedToLogin = false;
	}

	/**
	 * Walks the fields in order and stops at the first empty one. It returns 200 or 201 when the
	 * password (index 1) or the confirmation (index 2) is outside 8–14 characters, and 100 when
	 * the last index is reached. Example: ["user1234", "", …] passes k = 0, stops at k = 1, shows
	 * "enter password" and returns 1.
	 */
	private int validateFields(String[] fields) {
		int k = 0;
		while (k < fields.length && !fields[k].equals("")) {
			if ((k == 1 || k == 2) && (fields[k].length() > 14
					|| fields[k].length() < 8)) {
				if (k == 1)
					return 200;
				else
					return 201;
			}
			if (k == fields.length - 1)
				return 100;
			k++;
		}
		// Only the empty-field path reaches here; it replaces the progress dialog with a message
		// for field k.
		closeProgressDialog();
		createProgressDialog(k);

		return k;
	}
	
	
	/**
	 * msg.what 1 is treated as a failed connection and 0 as a reply whose body is in msg.obj; any
	 * other code is ignored and leaves the progress dialog open.
	 */
	private HttpResponseHandler idCheckHandler = new HttpResponseHandler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				closeProgressDialog();
				showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				break;
			case 0:
				// String.valueOf turns a null body into "null", which matches no value and falls
				// through to the connection-failure message.
				result = String.valueOf(msg.obj);
				if(VALUE_OK.equalsIgnoreCase(result)) {
					// The progress dialog is left open here; onSetFailed either moves on or closes
					// it.
					onSetFailed();
				}
				else if (VALUE_NOK.equalsIgnoreCase(result)) {
					closeProgressDialog();
					userIdEditText.requestFocus();
					// A taken ID is cleared so that the next attempt must use a new one.
					userIdEditText.setText("");
					showErrorDialog(getResources().getString(R.string.Used_User_ID));
				}
				else {
					closeProgressDialog();
					showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			default:
			}
		}
	};
	
	/**
	 * Same message codes as idCheckHandler. OK moves on to registration with the progress dialog
	 * still up; CHKEMAIL and NOK close it and point the user back to the e-mail field.
	 */
	private HttpResponseHandler emailCheckHandler = new HttpResponseHandler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				closeProgressDialog();
				showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				break;
			case 0:
				result = String.valueOf(msg.obj);
				if(VALUE_OK.equalsIgnoreCase(result)) {
					sendRegisterRequest();
				}
				else if(VALUE_CHK_EMAIL.equals(result)) {
					emailEditText.requestFocus();
					closeProgressDialog();
					showMessageDialog(getString(R.string.Invalid_Email),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				}
				else if (VALUE_NOK.equalsIgnoreCase(result)) {
					closeProgressDialog();
					emailEditText.setText("");
					emailEditText.requestFocus();
					showErrorDialog(getResources().getString(R.string.Used_Email));
				}
				else {
					closeProgressDialog();
					showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			default:
			}
		}
	};
	
	/**
	 * Closes the progress dialog for any reply, and also for code 3, which has no other effect. OK
	 * leads to the registered dialog; CHKEMAIL and every other body show error messages.
	 */
	private HttpResponseHandler registerHandler = new HttpResponseHandler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				closeProgressDialog();
				showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				break;
			case 0:
				closeProgressDialog();
				result = String.valueOf(msg.obj);
				if(VALUE_OK.equalsIgnoreCase(result)){
					// The credentials are read again from the fields, trimmed the same way as in
					// sendRegisterRequest, so they match what was sent.
					String id = userIdEditText.getText().toString().trim();
					String password = passwordEditText.getText().toString().trim();
					showRegisteredDialog( id, password );
				}
				else if(VALUE_CHK_EMAIL.equals(result)) {
					emailEditText.requestFocus();
					showMessageDialog(getString(R.string.Invalid_Email),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				}
				else {
					showErrorDialog(getResources().getString(R.string.Connect_Fail_Server));
				}
				break;
			case 3:
				closeProgressDialog();
				break;
			default:
			}
		}
	};

	/**
	 * Shows an OK-only message dialog for the empty field at index k. Index 2, the empty
	 * confirmation, uses the password-mismatch text.
	 */
	private void createProgressDialog(int k) {
		String msg = "";
		switch (k) {
		case 0:
			msg = getResources().getString(R.string.Enter_ID);
			break;
		case 1:
			msg = getResources().getString(R.string.Enter_PW);
			break;
		case 2:
			msg = getResources().getString(R.string.PW_Do_Not_Match);
			break;
		case 3:
			msg = getResources().getString(R.string.Enter_name);
			break;
		case 4:
			msg = getResources().getString(R.string.Enter_mail);
			break;
		default:
			break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetup.this, R.style.MyAlertDialogStyle);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setMessage(msg)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The message view is looked up after show(), once the dialog's content exists, so the
		// text can be centred.
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
	
	private void showErrorDialog(String messageString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetup.this, R.style.MyAlertDialogStyle);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setMessage(messageString)
		.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * The specific failure is the dialog's custom title, and the body always lists all four
	 * password rules.
	 */
	private void showPasswordRules(String messageString) {
		SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
		// Scales the title horizontally to 70%, so a long rule message takes less width.
		builder.setSpan(new ScaleXSpan(0.7f), 0, messageString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		AlertDialog.Builder errorDialog = new AlertDialog.Builder(AccountSetup.this, R.style.MyAlertDialogStyle);
		TextView titleView = new TextView(this);
		titleView.setTextAppearance(this, android.R.style.TextAppearance_DialogWindowTitle);
		titleView.setText(builder);
		errorDialog.setCustomTitle(titleView);

		errorDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});

		errorDialog.setMessage("-" + getString(R.string.alphanumeric_character_10_14)
				+ "\n-" + getString(R.string.not_same_id_and_password)
				+ "\n-" + getString(R.string.use_not_qwerty_password)
				+ "\n-" + getString(R.string.use_not_simple_password));

		AlertDialog alertDialog = errorDialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		// The view lookup is null-checked here before the text size is set to 15.
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setTextSize(15);
		}
	}

	private void showPasswordMismatchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetup.this, R.style.MyAlertDialogStyle);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setMessage(getResources().getString(R.string.PW_Do_Not_Match))
		.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * A new Intent is built on every click but is used only by the two terms cases.
	 */
	@Override
	public void onClick(View v) {

		Intent viewIntent = new Intent();
		switch(v.getId()) {
		case R.id.xmlRegisterBtn:
			// A network check starts only after every local rule in onSkipped has passed.
			if(onSkipped()) {
				onZoneLoaded();
			}
			break;
		case R.id.termsOfServiceButton:
		case R.id.termsOfServiceTextView:
			viewIntent.setClass(getApplicationContext(), TermsOfServiceActivity.class);
			// "filter" 0 opens the terms of service and 1 the information collection page; the
			// current agree state is passed so that screen can show it.
			viewIntent.putExtra("filter", 0);
			viewIntent.putExtra("terms_agree_state", termsOfServiceButton.isSelected());
			startActivityForResult(viewIntent,  termsRequestCode);
			break;
		case R.id.informationCollectionButton:
		case R.id.informationTextView:
			viewIntent.setClass(getApplicationContext(), TermsOfServiceActivity.class);
			viewIntent.putExtra("filter", 1);
			viewIntent.putExtra("terms_agree_state", informationButton.isSelected());
			startActivityForResult(viewIntent,  informationRequestCode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.debug2( TAG, "onActivityResult requestCode = "+ requestCode + "  ,resultCode = "+ resultCode );
				
		// Any result other than RESULT_OK, such as backing out of the terms screen, clears the
		// agreement, so agreeing takes an explicit OK each time.
		boolean state = resultCode == RESULT_OK ? true : false;

		switch (requestCode) {
		case termsRequestCode:
			termsOfServiceButton.setSelected(state);
			break;
		case informationRequestCode:
			informationButton.setSelected(state);
		break;
		}
	}
}
