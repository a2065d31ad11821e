/*
 * Lets the user ask for their account ID or a password reset by email, with the mode taken from
 * the FIND_TYPE intent extra (0 for the ID, anything else for the password). onCreate sets the
 * title and shows or hides the input fields for that mode. The Send button runs validateInputs,
 * then posts a form whose action is findname or findpw to the account URL. The shared
 * responseHandler gets the reply later, closes the progress dialog and shows a message chosen by
 * the reply text, reading the stored findType to decide whether to log out.
 */
package com.priveria.shc.main.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class FindAccount extends BaseActivity {

	private static final String TAG = FindAccount.class.getSimpleName();
	/**
	 * Read once from AppConfig when the activity is constructed, and used both for the posted
	 * request and for choosing the socket factory.
	 */
	private final String serverUrl = AppConfig.accountUrl;

	private final String actionKey = "action";
	private final String mailKey = "mail";
	private final String countryKey = "country";
	private final String usernameKey = "username";

	private final String findNameKey = "findname";
	private final String findPwKey = "findpw";

	/**
	 * Assigned in initViews, then read by validateInputs and by the delayed keyboard runnable in
	 * onDismissed.
	 */
	private EditText findEditText = null;
	private EditText emailEditText = null;
	private TextView findTextView = null;
	private TextView emailTextView = null;
	private TextView explainTextView = null;
	private int findType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_account);

		// A missing extra yields 0, so the screen falls back to finding the ID.
		findType = getIntent().getIntExtra("FIND_TYPE", 0);
		createProgressDialog(findType);
		initViews(findType);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putInt("wizardType", 10000);
		bundle.putBoolean("notAutoLogin", true);
		bundle.putInt("flag", 100);
		navigateTo(RootActivity.class, bundle);
	}

	/**
	 * Sets the screen title for the given find type (0 finds the ID, otherwise the password).
	 */
	public void createProgressDialog(int findType) {

		if (findType == 0) {
			setTitle(R.string.Find_ID);
		} else {
			setTitle(R.string.Find_PW);
		}
	}

	/**
	 * Sets up UI components.
	 */
	private void initViews(final int type) {

		findTextView = (TextView) findViewById(R.id.xmlFindText);
		emailTextView = (TextView) findViewById(R.id.xmlEmailText);
		explainTextView = (TextView) findViewById(R.id.explainText);

		findEditText = (EditText) findViewById(R.id.xmlFindEditText);
		// The private option string is passed to the input method, which may ignore it.
		findEditText.setPrivateImeOptions("defaultInputmode=english;");

		emailEditText = (EditText) findViewById(R.id.xmlEmailEditText);
		emailEditText.setFilters(AppUtils.EMAIL_FILTERS);

		Button sendBtn = (Button) findViewById(R.id.xmlSendBtn);

		emailEditText.setHint(R.string.hint_email_example);
		if (type == 0) {
			explainTextView.setText(R.string.input_register_email);
			// ID mode asks only for the email, so the ID row is hidden; GONE also makes
			// onDismissed skip this field and focus the email field.
			findTextView.setVisibility(View.GONE);
			findEditText.setVisibility(View.GONE);

		} else {
			explainTextView.setText(R.string.input_register_id_email);
			findEditText.setHint(R.string.ID_Hint);
			findEditText.setFilters(AppUtils.ALNUM_DOT_FILTERS);
			findTextView.setText(R.string.Id);
		}

		emailTextView.setText(R.string.Email);
		sendBtn.setText(R.string.Send);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null result means validateInputs has already shown a dialog, so nothing more
				// is done here.
				final String[] inputEntries = validateInputs(type);

				if (inputEntries != null) {

					// In ID mode this entry comes from the hidden field and is not sent; only the
					// password request uses it.
					String findName = inputEntries[0].trim();
					String findEmail = inputEntries[1].trim();

					if (AppUtils.isValidEmail(findEmail)) {
						HttpClient2 httpClient = new HttpClient2();

						// Servers other than the production one need a separate connection setup
						if (!serverUrl.startsWith("https://www.cameraservice.example")) {
							httpClient.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
						}

						HttpParams2 httpParams = new HttpParams2();

						// Shown before posting; responseHandler closes it for result codes 0, 1
						// and 3.
						showProgressDialog();

						if (type != 0) {
							httpParams.put(actionKey, findPwKey);
							httpParams.put(usernameKey, findName);
							httpParams.put(mailKey, findEmail);
							// The country value comes from a localized string resource, so it
							// follows the device language.
							httpParams.put(countryKey, getString(R.string.app_notice_language));

							AppLog.debug2(TAG, "url = " + serverUrl);
							httpClient.post(serverUrl, httpParams, responseHandler);
						} else {
							httpParams.put(actionKey, findNameKey);
							httpParams.put(mailKey, findEmail);
							httpParams.put(countryKey, getString(R.string.app_notice_language));

							AppLog.debug2(TAG, "url = " + serverUrl);
							httpClient.post(serverUrl, httpParams, responseHandler);

						}
					} else {
						emailEditText.requestFocus();
						showMessageDialog(getResources().getString(R.string.Invalid_Email));
					}
				}
			}
		});

		onDismissed();
	}

	private InputMethodManager inputMethodManager = null;

	/**
	 * Shows the soft keyboard on the first visible input field after a short delay.
	 */
	private void onDismissed() {

		// Looked up once and cached in the field, so repeated calls reuse the same manager.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}

		Handler delay = new Handler();
		// The request runs 200 ms after initViews returns, once the views are in place, and goes
		// to whichever of the two fields is still visible.
		delay.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (inputMethodManager != null) {
					if (findEditText != null && findEditText.getVisibility() == View.VISIBLE) {
						inputMethodManager.showSoftInput(findEditText, InputMethodManager.SHOW_IMPLICIT);
					} else if (emailEditText != null && emailEditText.getVisibility() == View.VISIBLE) {
						inputMethodManager
							.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		}, 200);
	}

	/**
	 * Checks if Find Name and Find Email fields have valid data.
	 * 
	 * @param type
	 *            0 to find the ID, otherwise the password.
	 * @return If all check passes then array of two string is returned.<br>
	 *         Else overall it return null.
	 */
	private String[] validateInputs(int type) {

		// Both values are trimmed first, so a field holding only spaces counts as empty.
		final String findName = findEditText.getText().toString().trim();
		final String findEmail = emailEditText.getText().toString().trim();

		final String[] myStrArray = { findName, findEmail };

		if (type == 0) {
			if (!findEmail.equals("")) {
				if (AppUtils.isValidEmail(findEmail)) {
					return myStrArray;
				} else {
					emailEditText.requestFocus();
					showMessageDialog(getResources().getString(R.string.Invalid_Email));
				}
			} else {
				emailEditText.requestFocus();
				showMessageDialog(getResources().getString(R.string.Enter_mail));
			}
		} else {
			if (!findName.equals("")) {
				// The ID must have at least 8 characters: "abc1234" (7) shows ENTER_ID_HINT, while
				// "abcd1234" passes on to the email checks.
				if (findName.length() >= 8) {
					if (!findEmail.equals("")) {
						if (AppUtils.isValidEmail(findEmail)) {
							return myStrArray;
						} else {
							showMessageDialog(getResources().getString(R.string.Invalid_Email));
						}
					} else {
						emailEditText.requestFocus();
						showMessageDialog(getResources().getString(R.string.Enter_mail));
					}
				} else {
					findEditText.requestFocus();
					showMessageDialog(getResources().getString(R.string.ENTER_ID_HINT));
				}
			} else {
				findEditText.requestFocus();
				showMessageDialog(getResources().getString(R.string.ID_Hint));
			}
		}

		// Reached only after a dialog has explained which field failed.
		return null;
	}

	private void showMessageDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FindAccount.this, R.style.MyAlertDialogStyle);

		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
			}
		});

		// Both listeners are empty; the positive button dismisses the dialog on its own.
		alertDialogBuilder.setMessage(message).setPositiveButton(R.string.OK,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// Only outside touches are blocked; the back key can still cancel the dialog.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();

		// The message view exists only after show(), so centring must come after it.
		TextView myMsg = (TextView) alertDialog.findViewById(android.R.id.message);
		myMsg.setGravity(Gravity.CENTER);
	}

	private HttpResponseHandler responseHandler = new HttpResponseHandler() {
		@Override
		public void handleMessage(Message message) {
			
			switch (message.what) {
			case 0: // success
				closeProgressDialog();

				// String.valueOf turns a null reply into "null", which falls through to the
				// server-failure message.
				String result = String.valueOf(message.obj).trim();

				if (result.equals("OK")) {
					// Email sent successfully
					showMessageDialog(getResources().getString(R.string.Email_sent_success));
					// Logout runs only when findType is exactly 1; other nonzero types still send
					// the password request but skip it.
					if (findType == 1) {
						// 암호변경
						if (null != connectionManager) {
							connectionManager.logout();
						}
					}
				} else if (result.equals("FINDUSER")) {
					showMessageDialog(getString(R.string.un_authorized_id));
				} else if (result.equals("FINDPW")) {
					showMessageDialog(getString(R.string.un_authorized_pw));
				} else {
					showMessageDialog(getResources().getString(R.string.Connect_Fail_Server));
				}

				break;

			case 1: // failure
				closeProgressDialog();
				showMessageDialog(getString(R.string.Email_sent_fail));

				break;
			// A cancelled request closes the progress dialog silently; any other code leaves the
			// dialogs as they are.
			case 3: // cancelled
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};
}
