/*
 * Signs the user in. It loads saved settings from preferences into the shared ApplicationData,
 * makes sure Bluetooth is on, and when the button is pressed with valid input it runs the login
 * request on a background thread. The server's semicolon-separated reply is copied field by field
 * into ApplicationData by parseLoginData. The outcome goes as a Message to LoginHandler, which
 * opens MenuActivity or shows the error text from the message bundle. The host comes from the pin
 * or URL field, and username, pin, URL and language are saved before each attempt.
 */
package com.sk.activity.login;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.SubMemberVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/**
	 * Request code for the Bluetooth enable prompt; onActivityResult acts only on results carrying
	 * this code.
	 */
	private static final int REQUEST_ENABLE_BT = 0;

	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private Button btnLogin;
	private EditText txtUsername;
	private EditText txtPassword;
	private EditText txtPin;
	private EditText txtUrl;
	private RadioGroup radioLangGroup;
	private String loginUrl;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * replies sent from the login thread are handled back on that thread.
	 */
	private Handler messageHandler = new LoginHandler(LoginActivity.this);

	private String getDeviceUniqueId() {
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.d(TAG, "1. deviceId : " + deviceId);

		// Falls back to the telephony device id only when ANDROID_ID is null, empty or whitespace.
		if (StringUtils.isBlank(deviceId)) {
			TelephonyManager mTelephonyMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = mTelephonyMgr.getDeviceId();
			Log.d(TAG, "2. deviceId : " + deviceId);
		}

		return deviceId;
	}

	private String getInitialUrl() {
		String url = null;
		String pin = txtPin.getText().toString();
		String typedUrl = txtUrl.getText().toString();

		// A pin takes precedence over a typed URL, so the URL field is used only when the pin is
		// blank; with both blank the result is null, which validate() prevents.
		if (!StringUtils.isBlank(pin)) {
			// Development Server
			if ("123".equals(pin))
				url = "192.168.1.5:8080";
			else if ("4444".equals(pin))
				url = "test-server.example:8080";
			else if ("26".equals(pin))
				url = "dev-server.example";
			else if ("28".equals(pin))
				url = "staging-server.example";
			// System only 2 digit
			else if (pin.length() == 2)
				url = pin.trim() + ".short-pin.example";
			// Normal Login
			else
				url = pin.trim() + ".pin-host.example";

		} else if (!StringUtils.isBlank(typedUrl)) {
			url = typedUrl.trim();
		}

		return url;
	}

	/**
	 * The first radio button maps to "0" and any other checked button to "1"; initComponents and
	 * the locale listener both treat "0" as Chinese.
	 */
	private String getSelectedLanguage() {
		return (radioLangGroup.indexOfChild(findViewById(radioLangGroup
				.getCheckedRadioButtonId())) == 0 ? "0" : "1");
	}

	private void initComponents() {
		btnLogin = (Button) findViewById(R.id.login);
		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
		txtPin = (EditText) findViewById(R.id.pin);
		txtUrl = (EditText) findViewById(R.id.url);
		radioLangGroup = (RadioGroup) findViewById(R.id.rdg_lang);

		Log.d(TAG, "radioLangGroup : " + radioLangGroup);
		Log.d(TAG, "txtPassword : " + txtPassword);

		txtUsername.setText(ApplicationData.getInstance().getUsername());
		txtPin.setText(ApplicationData.getInstance().getPin());
		// loginUrl must already be read from preferences, which onCreate does just before calling
		// this method.
		txtUrl.setText(loginUrl);

		// Focus goes to the password field when a saved username was restored, so a returning user
		// types only the password.
		if ("".equals(ApplicationData.getInstance().getUsername()))
			txtUsername.requestFocus();
		else
			txtPassword.requestFocus();

		if ("0".equals(ApplicationData.getInstance().getLanguage()))
			radioLangGroup.check(R.id.rd_zh);
		else
			radioLangGroup.check(R.id.rd_en);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == REQUEST_ENABLE_BT) {
			// Make sure the request was successful
			if (resultCode == RESULT_CANCELED) {
				// Cancelling the Bluetooth prompt sends the user to the home screen and closes
				// login, so the app cannot be used without Bluetooth.
				Intent home_intent = new Intent(Intent.ACTION_MAIN);
				home_intent.addCategory(Intent.CATEGORY_HOME);
				home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home_intent);

				finish();
			} else {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				ApplicationData.getInstance().setBluetoothId(
						mBluetoothAdapter.getAddress());

				// If Bluetooth is still off, the prompt is raised again with the same request
				// code, repeating until the user enables it or cancels.
				if (mBluetoothAdapter.isEnabled()) {
					ApplicationData.getInstance().setBluetoothId(
							mBluetoothAdapter.getAddress());
				} else {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
		}
	}

	private void initListeners() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					ProgressDialogUtil
							.show(LoginActivity.this,
									"",
									LoginActivity.this
											.getResources()
											.getString(
													com.sk.R.string.label_waiting));

					// The network call must run off the main thread; the result comes back only
					// through messageHandler, never by touching views from here.
					Thread loginThread = new Thread(new Runnable() {
						@Override
						public void run() {
							performLoginButtonClicked();
							ProgressDialogUtil.hide();
						}
					});

					loginThread.start();
				}
			}
		});

		radioLangGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching the radio button changes the default locale and the base
						// context's configuration right away, so strings loaded afterwards use the
						// new language.
						Locale locale = new Locale("0".equals(getSelectedLanguage()) ? "zh" : "en");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;

						getBaseContext()
								.getResources()
								.updateConfiguration(
										config,
										getBaseContext().getResources()
												.getDisplayMetrics());
					}
				});
	}

	/**
	 * Reads fixed positions 1 to 18 of the reply, so a reply with fewer than 19 fields throws
	 * IndexOutOfBoundsException, which performLoginButtonClicked catches and reports as a network
	 * failure.
	 */
	private ApplicationData parseLoginData(List<String> results) {
		ApplicationData appData = ApplicationData.getInstance();
		appData.setUsername(txtUsername.getText().toString());
		// results.get(0) RESULT
		// results.get(1) RESULT DESC
		appData.setCurrentUserStatus(results.get(1));
		appData.setCompanyId(results.get(2));
		appData.setUserId(results.get(3));
		appData.setCurrentUserType(results.get(4));
		appData.setCurrentUserName(results.get(5));

		List<String> subMemberList = StringUtil.parseToList(results.get(6), ",");
		// The logged-in username is put at index 0, so the stored list starts with the user and
		// the loop below parses only entries from index 1 on.
		subMemberList.add(0, appData.getUsername());
		appData.setSubMemberList(subMemberList);

		List<SubMemberVO> subMemberObjectList = new ArrayList<SubMemberVO>();
		if (subMemberList.size() > 1) {
			for (int i = 1; i < subMemberList.size(); i++) {
				// Blank fields keep their places, and fields missing from a short record read as blank.
				String[] recordList = Arrays.copyOf(StringUtils.splitByWholeSeparatorPreserveAllTokens(
						subMemberList.get(i), " - "), 7);

				SubMemberVO vo = new SubMemberVO();
				// defaultIfBlank turns the null padding from copyOf into "". For example, "12 -
				// bob - Bob Lee" gives id "12", user name "bob", full name "Bob Lee" and empty
				// formats.
				vo.setId(StringUtils.defaultIfBlank(recordList[0], "").trim());
				vo.setUserName(StringUtils.defaultIfBlank(recordList[1], "")
						.trim());
				vo.setUserFullName(StringUtils
						.defaultIfBlank(recordList[2], "").trim());
				vo.setBetFormat(StringUtils
						.defaultIfBlank(recordList[3], "").trim());
				vo.setDrawFormat(StringUtils
						.defaultIfBlank(recordList[4], "").trim());
				vo.setBoxFormat(StringUtils
						.defaultIfBlank(recordList[5], "").trim());

				// Currencies are separated by "@@", so "USD@@EUR" gives [USD, EUR]; a blank field
				// gives a one-element list holding "".
				List<String> currencies = Arrays
						.asList(StringUtils
								.defaultIfBlank(recordList[6], "").trim()
								.split("@@"));
				vo.setCurrencies(currencies);

				subMemberObjectList.add(vo);
			}
		}
		appData.setSubMemberObjectList(subMemberObjectList);

		appData.setDefaultDrawDate(results.get(7));
		appData.setBuyFormat(results.get(8));
		appData.setBetMethod(results.get(9));
		appData.setBetFormat(results.get(10));
		appData.setBoxFormat(results.get(11));
		appData.setAvailableCurrencies(StringUtil.parseToList(results.get(12),
				","));
		appData.setUrl(results.get(13));
		appData.setNumOfLine(results.get(14));
		appData.setToken(results.get(15));
		appData.setScrollingMsg(results.get(16));
		appData.setNews(results.get(17));
		appData.setDrawFormat(results.get(18));

		// The response carries the session token, so only its size is logged
		Log.d(TAG, "results : " + results.size() + " fields");

		return appData;
	}

	private void performLoginButtonClicked() {
		// Clears data from any earlier attempt before the new reply fills it.
		ApplicationData.getInstance().resetData();

		String username = txtUsername.getText().toString();
		String password = txtPassword.getText().toString();
		String pin = txtPin.getText().toString();

		// A LinkedHashMap keeps the parameters in insertion order, username first and then
		// password.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("u", username);
		params.put("p", password);

		Message message = Message.obtain();
		Bundle data = new Bundle();

		try {
			// Saving runs before the request, so the typed fields are kept even when the login
			// fails.
			savePreferences();

			List<String> results;

			// Normal Login OR Specific Server Login
			String initialUrl = getInitialUrl();

			String result = NetworkManager.connect("http://" + initialUrl
					+ "/sw/mobile/login", params);

			results = StringUtil.parseToList(result, ";");

			// The first field is the status: "1" means success, "0" means the server refused with
			// its own message in field 1, and anything else, including an empty reply, counts as a
			// network failure.
			if (results.size() > 0
					&& (results.get(0).equals("1") || results.get(0).equals("0"))) {
				// Login Success
				if ("1".equals(results.get(0))) {
					ApplicationData appData = parseLoginData(results);
					// -1 Closed Account
					if ("-1".equals(appData.getCurrentUserStatus())) {
						message.what = Constants.MESSAGE_CODE_ERROR;
						data.putString("errorMsg",
								getResources().getString(
										R.string.error_account_closed));

					} else {
						Log.d(TAG, "Going to Menu / Bet Screen");
						// Username, password and pin are set again because resetData cleared them;
						// the process URL is the host returned in field 13 with an http prefix.
						appData.setUsername(username);
						appData.setPassword(password);
						appData.setPin(pin);
						appData.setProcessUrl("http://" + appData.getUrl());
						appData.setLanguage(getSelectedLanguage());
					}
				} else {
					message.what = Constants.MESSAGE_CODE_ERROR;
					data.putString("errorMsg", results.get(1));
				}

			} else {
				message.what = Constants.MESSAGE_CODE_ERROR;
				data.putString("errorMsg",
						getResources().getString(R.string.error_network_fail));
			}

			Log.d(TAG, "result : " + (result == null ? 0 : result.length())
					+ " chars");

		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.MESSAGE_CODE_ERROR;
			data.putString("errorMsg",
					getResources().getString(R.string.error_network_fail));
		}

		message.setData(data);
		// The message is sent on every path, so the handler always gets exactly one result for
		// each attempt.
		messageHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the same preference file that savePreferences writes, with defaults for a first
		// launch: language "0" and the void-single-bet flag "1".
		SharedPreferences prefs = getSharedPreferences("sk_1.0.0",
				Context.MODE_PRIVATE);

		ApplicationData.getInstance().setUsername(
				prefs.getString("username", ""));
		ApplicationData.getInstance().setPassword(
				prefs.getString("password", ""));
		ApplicationData.getInstance().setPin(prefs.getString("pin", ""));
		ApplicationData.getInstance().setPrinterAddress(
				prefs.getString("printerAddress", ""));
		ApplicationData.getInstance().setPrinterName(
				prefs.getString("printerName", ""));
		ApplicationData.getInstance().setPrinterFontType(
				prefs.getInt("printerFontType", 0));
		ApplicationData.getInstance().setLanguage(
				prefs.getString("language", "0"));
		ApplicationData.getInstance().setEnableVoidSingleBetNumber(
				prefs.getString("enabledVoidSingleBetNumber", "1"));

		super.onCreate(savedInstanceState);

		// The "app.exit" extra makes the activity close at once without building its screen.
		if (getIntent().getBooleanExtra("app.exit", false)) {
			finish();
		} else {
			// Check Bluetooth
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				// Device do not support Bluetooth
				Log.d(TAG, "Device do not support Bluetooth");
				this.showAlertDialog(LoginActivity.this,
						com.sk.R.string.alert_dialog_title,
						com.sk.R.string.error_bluetooth_unsupported);
				// A device without Bluetooth still gets a fixed identifier, so later code that
				// reads the Bluetooth id is never handed an unset value.
				ApplicationData.getInstance().setBluetoothId("BT1234567890");
			} else {
				if (mBluetoothAdapter.isEnabled()) {
					ApplicationData.getInstance().setBluetoothId(
							mBluetoothAdapter.getAddress());
				} else {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}

			setContentView(R.layout.login);

			// Must come before initComponents, which copies this value into the URL field.
			loginUrl = prefs.getString("url", "");
			this.initComponents();
			this.initListeners();

			Log.d("SK", Settings.Secure.ANDROID_ID);
		}
	}

	private void savePreferences() {
		// We need an Editor object to make preference changes.
		SharedPreferences prefs = getSharedPreferences("sk_1.0.0",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("username", txtUsername.getText().toString());
		editor.putString("pin", txtPin.getText().toString());
		editor.putString("url", txtUrl.getText().toString());
		editor.putString("language", getSelectedLanguage());

		// Commit the edits!
		editor.commit();

		Log.d(TAG, "New Value saved !!!!");
	}

	private boolean validate() {
		boolean valid = true;
		// The checks run in order and the first failure shows the only dialog, so a blank username
		// hides a blank password error.
		if (txtUsername.getText().toString().trim().equals("")) {
			valid = false;
			this.showAlertDialog(LoginActivity.this,
					com.sk.R.string.alert_dialog_title,
					com.sk.R.string.error_empty_username);
		} else if (txtPassword.getText().toString().trim().equals("")) {
			valid = false;
			this.showAlertDialog(LoginActivity.this,
					com.sk.R.string.alert_dialog_title,
					com.sk.R.string.error_empty_password);
		} else if (txtPin.getText().toString().trim().equals("")
				&& txtUrl.getText().toString().trim().equals("")) {
			valid = false;
			this.showAlertDialog(LoginActivity.this,
					com.sk.R.string.alert_dialog_title,
					com.sk.R.string.error_empty_url);
		}

		return valid;
	}

	/**
	 * Static with a weak reference, so a pending reply does not keep a closed activity in memory.
	 */
	private static final class LoginHandler extends Handler {
		private final WeakReference<LoginActivity> mActivity;

		public LoginHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen may be gone by the time the login answers.
			if (mActivity.get() == null) {
				return;
			}

			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				Intent menuIntent = new Intent(mActivity.get(),
						MenuActivity.class);
				mActivity.get().startActivity(menuIntent);
			} else {
				mActivity.get().showAlertDialog(mActivity.get(),
						com.sk.R.string.alert_dialog_title,
						msg.getData().getString("errorMsg"));
			}
		}
	}
}
