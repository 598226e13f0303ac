/*
 * Shows three spinners preset from the values in ApplicationData and, on submit, sends the chosen
 * values to the server on a worker thread. performSubmit posts them through postToServer and
 * copies them into ApplicationData only after the server accepts. betCustomizeHandler then shows a
 * saved toast or the error on the main thread. onCreate must inflate the layout before
 * initComponent looks up the spinners, and initComponent must run before initComponentListener
 * uses btnSubmit.
 */
package com.sk.activity.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's bet format, box format and bet method, saved on the server and kept in
 * ApplicationData, which the bet keyboard reads.
 */
public class BetCustomizeActivity extends BaseActivity {
	/**
	 * The list order is the spinner order; the bet format spinner uses Constants.BET_FORMAT_LIST
	 * directly.
	 */
	private static final List<String> BOX_FORMATS = Arrays.asList(Constants.BOX_FORMAT_SINGLE, Constants.BOX_FORMAT_DOUBLE);
	private static final List<String> BET_METHODS = Arrays.asList(Constants.BET_METHOD_MULTIPLY_MOBILE, Constants.BET_METHOD_DIVIDE_MOBILE);

	private Spinner cbbBetFormat;
	private Spinner cbbBoxFormat;
	private Spinner cbbBetMethod;
	private Button btnSubmit;

	/**
	 * Created on the main thread with the activity, so its toast and dialog run there.
	 */
	private Handler betCustomizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				Toast.makeText(BetCustomizeActivity.this, R.string.message_profile_saved, Toast.LENGTH_SHORT).show();
			} else {
				showAlertDialog(BetCustomizeActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * Preselects the stored value. indexOf returns -1 for a value that is null or not in the list,
	 * and Math.max turns that into 0, so the first item is shown instead.
	 */
	private Spinner initSpinner(int id, List<String> items, String selected) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(adapter);
		spinner.setSelection(Math.max(0, items.indexOf(selected)));
		return spinner;
	}

	private void initComponent() {
		ApplicationData appData = ApplicationData.getInstance();
		cbbBetFormat = initSpinner(R.id.cbb_bet_format, Constants.BET_FORMAT_LIST, appData.getBetFormat());
		cbbBoxFormat = initSpinner(R.id.cbb_box_format, BOX_FORMATS, appData.getBoxFormat());
		cbbBetMethod = initSpinner(R.id.cbb_bet_method, BET_METHODS, appData.getBetMethod());
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		initActionBar();
	}

	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selections are read on the main thread before the worker starts, so the
				// request uses what was shown at the moment of the tap.
				final String betFormat = (String) cbbBetFormat.getSelectedItem();
				final String boxFormat = (String) cbbBoxFormat.getSelectedItem();
				final String betMethod = (String) cbbBetMethod.getSelectedItem();
				ProgressDialogUtil.show(BetCustomizeActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSubmit(betFormat, boxFormat, betMethod);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}

	private void performSubmit(String betFormat, String boxFormat, String betMethod) {
		Map<String, String> params = new HashMap<String, String>();
		// Each value is URL-encoded before it goes into the request parameters.
		params.put("bf", StringUtil.urlEncode(betFormat));
		params.put("bxf", StringUtil.urlEncode(boxFormat));
		params.put("bm", StringUtil.urlEncode(betMethod));

		Message message = Message.obtain();
		Bundle data = new Bundle();
		// Only a success flag is needed in the reply. ApplicationData is left untouched when the
		// server refuses or the request fails, so the stored values keep matching the server.
		if (postToServer(Constants.SERVERURL_UPDATE_PROFILE, params, 1, data) != null) {
			ApplicationData appData = ApplicationData.getInstance();
			appData.setBetFormat(betFormat);
			appData.setBoxFormat(boxFormat);
			appData.setBetMethod(betMethod);
		} else {
			// Only failure sets what; on success the message keeps the default what of an obtained
			// Message.
			message.what = Constants.MESSAGE_CODE_ERROR;
		}
		message.setData(data);
		betCustomizeHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bet_customize);
		setTitle(R.string.submenu_title_betCustomize);
		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home only closes this screen, returning to whatever screen started it.
			finish();
		}
		return true;
	}
}
