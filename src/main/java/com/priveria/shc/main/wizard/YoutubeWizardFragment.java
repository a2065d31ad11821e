/*
 * Runs one wizard step where the user turns the camera's video-upload account on or off and enters
 * a Google login, then sends it to the camera. The first time the step is shown, it builds an
 * IpcRequestManager. The manager's listener hub writes each reply into one shared DataHolder, and
 * the step then sends a GET pair of YouTube and Picasa configuration commands. The completion
 * callback fills the form from the holder and keeps a snapshot in AccountInfo. On Next the input
 * is checked and a Google login is tried when a field is filled. A SET pair is sent only if the
 * form differs from the snapshot, and completion then advances the wizard.
 */
package com.priveria.shc.main.wizard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ChangeListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.QueryListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ViewListener;

import java.util.ArrayList;

public class YoutubeWizardFragment extends BaseStepFragment {


	/**
	 * Log tag for the AppLog calls in this class; the lifecycle debug lines use "fragment"
	 * instead.
	 */
	private final static String TAG = "j";

	/**
	 * Created lazily by initConnection and left null when the jid is empty; onRosterUpdated
	 * null-checks it before resuming queued commands.
	 */
	private IpcRequestManager connectionManager = null;
	/**
	 * Shared buffer for the camera's settings: the hub listeners store replies in it, loadSettings
	 * reads it, and saveSettings edits it in place before sending it back.
	 */
	private DataHolder settingsHolder = null;

	/**
	 * Snapshot of the values last loaded from the camera; hasChanges compares the form against it,
	 * and while it is null no change is reported.
	 */
	private AccountInfo accountInfo = null;

	private CheckBox youtubeCheckBox = null;
	private CheckBox showPasswordCheckBox = null;
	private CheckBox googleDriveCheckBox = null;

	private EditText googleIdEdit = null;
	private EditText googlePwEdit = null;

	private Button googleAccessButton = null;
	private Button signUpButton = null;
	private Button nextButton = null;

	/**
	 * Makes onShowView2 run its setup and first request only once per fragment instance.
	 */
	private boolean viewShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug2("fragment", "YoutubeFragment onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.debug2("fragment", "YoutubeFragment onCreateView");
		// Inflated without attaching, since the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_youtube_wifi_direct, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}


	@Override
	public void onShowView2() {
		AppLog.debug2("fragment", "EventFragment onShowView()");

		if (viewShown) {
			return;
		}

		prepareView();
		// initConnection has to run before requestSettings, which sends through connectionManager.
		initConnection();

		if (PresenceManager.getInstance().isRosterEntry(this.jid) && !AppUtils.isUnknownModel(modelName)) {
			requestSettings();
		} else {
			showMessage(cameraNotConnectedListener);
		}

		viewShown = true;
	}

	@Override
	public boolean onRosterUpdated() {

		ActivityStack stack = ActivityStack.getInstance();
		if (!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {
			hideProgress();

			AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");

			Bundle args = new Bundle();
			args.putInt("wizardType", 10000);
			args.putInt("flag", 104);
			openScreen(RootActivity.class, args);

			return false;
		}


		if (connectionManager != null && connectionManager.hasPendingCommands()) {
			connectionManager.resume();
			return false;
		}

		return true;
	}


	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		PresenceManager presence = PresenceManager.getInstance();

		if (!presence.isRosterEntry(this.jid) || AppUtils.isUnknownModel(modelName)) {
			AppLog.debug2(TAG, "[onRosterUpdated] isExistJid = " + presence.isRosterEntry(this.jid));
			AppLog.debug2(TAG, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(modelName));

			ToastHelper.makeText(getActivity(), getActivity().getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();

			Bundle args = new Bundle();
			args.putInt("wizardType", 10000);
			args.putInt("flag", 104);
			openScreen(RootActivity.class, args);
		}
	}


	/*
	 * ========== Common Methods ==========
	 */
	private void showProgress() {
		try {
			((BaseActivity) getActivity()).showProgressDialog();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}  // end method

	/**
	 * Closes the dialog opened by showProgress; a host that is missing or is not a BaseActivity
	 * throws inside the try and is only logged.
	 */
	private void hideProgress2() {
		try {
			((BaseActivity) getActivity()).closeProgressDialog();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}  // end method

	private void prepareView() {
		//	nothing to do.
	} // end method


	/**
	 * Next starts disabled and is enabled by loadSettings, so it cannot be pressed before the
	 * first GET has completed and filled the form.
	 */
	private void bindViews() {
		youtubeCheckBox = (CheckBox) getView().findViewById(R.id.cbYoutube);
		showPasswordCheckBox = (CheckBox) getView().findViewById(R.id.cbShowPw);
		googleDriveCheckBox = (CheckBox) getView().findViewById(R.id.cbGoogleDrive);
		// The Drive box is hidden but is still wired below to the same credential toggle as the
		// YouTube box.
		googleDriveCheckBox.setVisibility(View.GONE);

		googleIdEdit = (EditText) getView().findViewById(R.id.etGoogleId);
		googlePwEdit = (EditText) getView().findViewById(R.id.etGooglePw);

		googleAccessButton = (Button) getView().findViewById(R.id.googleAccessButton);
		signUpButton = (Button) getView().findViewById(R.id.btnGoogle);
		nextButton = (Button) getView().findViewById(R.id.btnNext);
		nextButton.setEnabled(false);

		googleIdEdit.setFilters(AppUtils.EMAIL_FILTERS);

		googleAccessButton.setOnClickListener(viewClickListener);
		signUpButton.setOnClickListener(viewClickListener);
		nextButton.setOnClickListener(viewClickListener);

		// Unchecking clears and locks the ID and password fields; checking unlocks them.
		youtubeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCredentialsEnabled(isChecked);
			}
		});

		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.setPasswordVisible(googlePwEdit, isChecked);
			}
		});

		googleDriveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCredentialsEnabled(isChecked);
			}
		});
	}


	/**
	 * Builds the holder and manager only once. The hub routes each reply type into the holder: the
	 * view and change listeners store AddressData, which carries the enabled flag, and the query
	 * listener stores TextConfigData. Without a jid nothing is built.
	 */
	private void initConnection() {
		if (AppUtils.isEmpty2(this.jid)) {
			return;
		}

		if (connectionManager == null) {
			settingsHolder = new DataHolder();

			XmppListenerHub listenerHub = new XmppListenerHub();
			listenerHub.setViewListener(youtubeListener);
			listenerHub.setChangeListener(youtubeConfigListener);
			listenerHub.setQueryListener(picasaListener);

			connectionManager = new IpcRequestManager(completionListener, listenerHub, getActivity(), this.jid);
		}
	}


	/**
	 * Skips the fetch when AddressData is already held, so showing the step again does not reload
	 * over it. Both commands go in one list, YouTube first and Picasa second, using the 6XXX
	 * variants when hasModelName() is true. completionListener code 1 then calls loadSettings.
	 */
	private void requestSettings() {
		try {
			if (settingsHolder != null && settingsHolder.getAddressData() != null) {   //	already loaded previous data.
				return;
			}

			showMessage(cameraNotConnectedListener);

			ConnectionConfig config1;
			ConnectionConfig config2;
			ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();

			if (hasModelName()) {
				config1 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX);
				config2 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PICASA_CONFIGURATION_6XXX);
			} else {
				config1 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
				config2 = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PICASA_CONFIGURATION);
			}

			list.add(config1);
			list.add(config2);

			connectionManager.requestStart2(list, settingsHolder);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}  // end method


	/**
	 * Writes the form into the holder objects filled by the earlier GET, so it depends on that
	 * fetch having finished; a missing AddressData or TextConfig throws inside the try and is only
	 * logged. The SET pair uses the 6XXX variants when AppUtils.isSupportedModel(modelName) is
	 * true, and completion code 0 or change event 0 then calls goNext.
	 */
	private void saveSettings() {
		try {
			showMessage(cameraNotConnectedListener);

			boolean enabled = youtubeCheckBox.isChecked();
			String id = googleIdEdit.getText().toString().trim();
			String password = googlePwEdit.getText().toString().trim();

			// Only the enabled flag lives in AddressData; the ID and password become the first and
			// second text of TextConfig.
			settingsHolder.getAddressData().setEnabled(enabled);

			if (id != null) {
				settingsHolder.getTextConfig().setFirstText(id);
			}

			if (password != null) {
				settingsHolder.getTextConfig().setSecondText(password);
			}

			ConnectionConfig config1;
			ConnectionConfig config2;
			ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();

			if (AppUtils.isSupportedModel(modelName)) {
				config1 = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX);
				config2 = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PICASA_CONFIGURATION_6XXX);
			} else {
				config1 = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
				config2 = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PICASA_CONFIGURATION);
			}

			list.add(config1);
			list.add(config2);

			connectionManager.requestStart2(list, settingsHolder);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}


	/**
	 * Disabling also empties both fields, so an unchecked box leaves blank credentials in the
	 * form. Focusable and focusable-in-touch-mode are switched together with enabled, so a locked
	 * field cannot take focus from a tap either.
	 */
	private void setCredentialsEnabled(boolean enabled) {
		try {
			if (!enabled) {
				googleIdEdit.setText("");
				googlePwEdit.setText("");
			}

			googleIdEdit.setFocusable(enabled);
			googlePwEdit.setFocusable(enabled);
			googleIdEdit.setFocusableInTouchMode(enabled);
			googlePwEdit.setFocusableInTouchMode(enabled);
			googleIdEdit.setEnabled(enabled);
			googlePwEdit.setEnabled(enabled);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}  // end method


	/**
	 * Runs when the GET completes. It copies the held values into a fresh AccountInfo before
	 * touching the widgets, so the snapshot holds the camera's values rather than the form's.
	 */
	private void loadSettings() {
		try {
			nextButton.setEnabled(true);

			AddressData addressData = settingsHolder.getAddressData();
			TextConfigData textConfigData = settingsHolder.getTextConfig();

			accountInfo = new AccountInfo();

			boolean enabled = addressData.isEnabled();
			String email = textConfigData.getFirstText();
			String password = textConfigData.getSecondText();

			accountInfo.setEnabled(enabled);
			accountInfo.setId(email);
			accountInfo.setPassword(password);

			// setChecked fires the checkbox listener only when the state actually changes, so
			// setCredentialsEnabled is also called directly. It must come before the setText
			// calls, because disabling clears the fields.
			youtubeCheckBox.setChecked(enabled);
			setCredentialsEnabled(enabled);
			googleIdEdit.setText(email);
			googlePwEdit.setText(password);


			hideProgress();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	} // end method


	private boolean hasChanges() {
		boolean hasChanges = false;

		try {
			if (accountInfo != null) {
				boolean enabledOld = accountInfo.isEnabled();
				String emailOld = accountInfo.getId();
				String passwordOld = accountInfo.getPassword();

				boolean enabledNew = youtubeCheckBox.isChecked();
				String emailNew = googleIdEdit.getText().toString().trim();
				String passwordNew = googlePwEdit.getText().toString().trim();

				if (enabledOld != enabledNew) {
					hasChanges = true;
				}

				if (!emailOld.equals(emailNew)) {
					hasChanges = true;
				}

				if (!passwordOld.equals(passwordNew)) {
					hasChanges = true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		return hasChanges;
	} // end method


	private boolean validateInput() {

		boolean result = true;

		try {
			String email = googleIdEdit.getText().toString().trim();
			String password = googlePwEdit.getText().toString().trim();
			boolean enabled = youtubeCheckBox.isChecked();

			if (AppUtils.isEmpty2(email) && AppUtils.isEmpty2(password)) {
				return true;
			}

			if (enabled) {
				if (AppUtils.isEmpty2(email)) {
					ToastHelper.makeText(getActivity(), getString(R.string.Enter_ID), Toast.LENGTH_SHORT).show();
					googleIdEdit.requestFocus();
					return false;
				}

				if (AppUtils.isEmpty2(password)) {
					ToastHelper.makeText(getActivity(), getString(R.string.Enter_PW), Toast.LENGTH_SHORT).show();
					googlePwEdit.requestFocus();
					return false;
				}
			}

			if (email != null && email.length() > 0) {
				if (!AppUtils.isValidEmail(email)) {
					ToastHelper.makeText(getActivity(), getString(R.string.Invalid_Email), Toast.LENGTH_SHORT).show();
					googleIdEdit.requestFocus();
					return false;
				}

				password = googlePwEdit.getText().toString().trim();
				if (AppUtils.isEmpty2(password)) {
					ToastHelper.makeText(getActivity(), getString(R.string.Enter_PW), Toast.LENGTH_SHORT).show();
					googlePwEdit.requestFocus();
					return false;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		return result;
	}   // end method


	/*
	 * ========== Listener ==========
	 */
	private SimpleCallback cameraNotConnectedListener = new SimpleCallback() {
		@Override
		public void onDone() {
			try {
				((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected), cameraDialogListener);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	};

	/**
	 * Only the click is acted on; the other dialog events are ignored.
	 */
	private ViewEventListener cameraDialogListener = new ViewEventListener() {
		@Override
		public void onClick() {
			((BaseActivity) getActivity()).navigateTo(MainTab.class, null);
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onHide() {
		}
	};


	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.btnNext:   //	Save
						if (!validateInput()) {
							return;
						}

						String email = googleIdEdit.getText().toString().trim();
						String password = googlePwEdit.getText().toString().trim();

						// The Google login is tried only when some credential was entered; with
						// both blank the code goes straight to the save-or-advance choice below.
						if (!AppUtils.isEmpty2(email) || !AppUtils.isEmpty2(password)) {
							showProgress();

							AppUtils.requestGoogleClientLogin(email, password, new HttpResponseHandler() {
								@Override
								public void handleMessage(Message msg) {
									// On failure, a non-null msg.obj selects the retry-account
									// text and a null one the server-failure text; code 3 only
									// closes the progress dialog and other codes are ignored.
									switch (msg.what) {
										case 0:   //	success
											hideProgress2();

											// An unchanged form advances at once; otherwise goNext
											// runs later, when the SET completes.
											if (hasChanges()) {
												saveSettings();
											} else {
												goNext();
											}
											break;
										case 1:   //	Error
											try {
												if (msg.obj != null) {
													ToastHelper.makeTextFromResource(getActivity(), R.string.retry_google_account, Toast.LENGTH_LONG).show();

												} else {
													ToastHelper.makeTextFromResource(getActivity(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG).show();
												}

											} catch (Exception e) {
												ToastHelper.makeTextFromResource(getActivity(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG).show();
											}

											// A failed login clears both fields, so the user must
											// type the credentials again.
											if (googleIdEdit != null) {
												googleIdEdit.setText("");
											}

											if (googlePwEdit != null) {
												googlePwEdit.setText("");
											}

											hideProgress2();
											break;
										case 3:
											hideProgress2();
											break;
										default:
											break;
									}
								}
							});

						} else {
							if (hasChanges()) {
								saveSettings();
							} else {
								goNext();
							}
						}

						break;
					case R.id.googleAccessButton:   //	Allow access
						// Both link buttons open a page through an implicit VIEW intent and leave
						// the form as it is.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/accounts/DisplayUnlockCaptcha"));
						startActivity(i);
						break;
					case R.id.btnGoogle:   //	SignUp
						Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.google.com/SignUp"));
						startActivity(j);
						break;
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	};


	/**
	 * Event 1 carries the fetched AddressData and stores it in the shared holder; other events are
	 * ignored.
	 */
	private ViewListener youtubeListener = new ViewListener() {
		@Override
		public void onEvent(int event, AddressData data) {
			AppLog.debug2(TAG, "======youtubeListener======");

			switch (event) {
				case 1:
					try {
						settingsHolder.setAddressData(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
			}
		}
	};


	/**
	 * Event 1 stores AddressData in the same way as youtubeListener; event 0 advances the wizard.
	 */
	private ChangeListener youtubeConfigListener = new ChangeListener() {
		@Override
		public void onEvent(int event, AddressData data) {
			AppLog.debug2(TAG, "======youtubeConfigListener 6410======");

			switch (event) {
				case 0:
					try {
						goNext();
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
				case 1:
					try {
						settingsHolder.setAddressData(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
			}
		}
	};


	/**
	 * Event 1 stores the TextConfigData whose first and second text loadSettings shows as ID and
	 * password.
	 */
	private QueryListener picasaListener = new QueryListener() {
		@Override
		public void onEvent(int event, TextConfigData data) {
			AppLog.debug2(TAG, "======picasaListener ======");

			switch (event) {
				case 1:
					try {
						settingsHolder.setTextConfig(data);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
			}
		}
	};


	/**
	 * Called by the manager once a command list finishes: code 1, logged as the get completion,
	 * fills the form, and code 0, logged as the set completion, advances the wizard.
	 */
	CodeCallback completionListener = new CodeCallback() {
		@Override
		public void onCode(int code) {
			switch (code) {
				case 1:
					try {
						AppLog.debug2(TAG, "onComplete get");
						loadSettings();
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
				case 0:
					try {
						AppLog.debug2(TAG, "onComplete set");
						goNext();
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
			}
		}
	};


	/*
	 * -------------------- innerclass --------------------
	 */
	class AccountInfo {
		/**
		 * Values as last loaded from the camera; id and password stay null until loadSettings sets
		 * them.
		 */
		boolean enabled = false;
		String id = null;
		String password = null;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}  // end inner class
}
