/*
 * Reprint search form: the user picks an account, a bet date and a page number, and submit posts
 * them on a worker thread, whose message the UI-thread handler turns into the result screen or an
 * alert with the errorMsg string. The date field's text is the state shared by the picker and the
 * submit step: the picker writes it in the label format and the submit parses it back. The
 * voidActivity flag, set through setVoidActivity, picks both the title and the result screen the
 * handler opens.
 */
package com.sk.activity.reprint;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.bet.VoidResultActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ticket search: account, bet date and page number find one order, shown by
 * ReprintResultActivity, or by VoidResultActivity once setVoidActivity(true).
 */
public class ReprintActivity extends BaseActivity {

	/**
	 * Read by the handler only when a reply arrives; onCreate sets it false, so the reprint result
	 * screen is the default.
	 */
	private boolean voidActivity = false;
	/**
	 * The picked bet date; starts at today and is the picker's starting value each time it opens.
	 */
	private Calendar betDate = Calendar.getInstance();

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may start
	 * activities and show dialogs while the worker only sends to it.
	 */
	private Handler reprintHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				// The message data filled by the worker becomes the result screen's extras.
				Intent intent = new Intent(ReprintActivity.this, voidActivity ? VoidResultActivity.class : ReprintResultActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
			} else {
				showAlertDialog(ReprintActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * Sets the result screen and the title together, so the two always match.
	 */
	public void setVoidActivity(boolean voidActivity) {
		this.voidActivity = voidActivity;
		setTitle(voidActivity ? R.string.view_void : R.string.view_reprint);
	}

	private void initComponent() {
		// Spinner position p > 0 is read on submit as entry p - 1 of getSubMemberObjectList(), so
		// this string list and that object list must keep the same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationData.getInstance().getSubMemberList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.cbb_user)).setAdapter(adapter);
		((EditText) findViewById(R.id.txt_page)).setText(ApplicationData.getInstance().getLastestPageNo());
		final EditText txtBetDate = (EditText) findViewById(R.id.txt_drawBetDate);
		// Written in LABEL_DATE_FORMAT, the pattern performSubmitButtonClicked parses it back
		// with.
		txtBetDate.setText(DateUtil.convertDateToString(betDate.getTime()));
		txtBetDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the picker on touch down only, so the move and up events of the same touch
				// open no more dialogs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new DatePickerDialog(ReprintActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The month is zero-based in both DatePicker and Calendar, so it
							// passes through unchanged.
							betDate.set(year, monthOfYear, dayOfMonth);
							txtBetDate.setText(DateUtil.convertDateToString(betDate.getTime()));
						}
					}, betDate.get(Calendar.YEAR), betDate.get(Calendar.MONTH), betDate.get(Calendar.DAY_OF_MONTH)).show();
				}
				// Consuming every touch keeps the EditText's own touch handling from running, so
				// the date changes through the picker.
				return true;
			}
		});
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown on the main thread before the worker starts; the worker
				// hides it after the handler message has been sent.
				ProgressDialogUtil.show(ReprintActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSubmitButtonClicked();
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
		initActionBar();
	}

	/**
	 * Runs on a worker thread; reads the form on screen, which VoidActivity lays out again. The
	 * first account is the user's own, the others are the sub-members in login order.
	 */
	public void performSubmitButtonClicked() {
		ApplicationData appData = ApplicationData.getInstance();
		int userPosition = ((Spinner) findViewById(R.id.cbb_user)).getSelectedItemPosition();
		// For example, position 0 sends getCurrentUserId(), and position 2 sends the id of
		// getSubMemberObjectList().get(1).
		String selectedUsername = userPosition > 0 ? appData.getSubMemberObjectList().get(userPosition - 1).getId() : appData.getCurrentUserId();

		// LinkedHashMap keeps insertion order, so iterating it gives pid, bd, pn, idx, vr in that
		// order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("pid", selectedUsername);
		try {
			String dateLabel = ((EditText) findViewById(R.id.txt_drawBetDate)).getText().toString();
			// Parsed with the same pattern and locale DateUtil wrote it with, then re-formatted as
			// yyyy-MM-dd and URL-encoded.
			Date date = new SimpleDateFormat(DateUtil.LABEL_DATE_FORMAT, Locale.ENGLISH).parse(dateLabel);
			params.put("bd", StringUtil.urlEncode(DateUtil.convertDateToString(date, "yyyy-MM-dd")));
		} catch (ParseException e) {
			// Turns the checked ParseException into an unchecked one, which ends the worker thread
			// without sending a message.
			throw new IllegalStateException(e);
		}
		// The page number is trimmed but not URL-encoded.
		params.put("pn", ((EditText) findViewById(R.id.txt_page)).getText().toString().trim());
		params.put("idx", "1");
		params.put("vr", "1");

		// The reply of the history searches; its first record is the ticket (see
		// ReceiptResultTransformer).
		Message message = Message.obtain();
		Bundle data = new Bundle();
		// The same bundle goes out as the message data whether the result is null or not.
		List<String> results = postToServer(Constants.SERVERURL_LAST_TICKET, params, 9, data);
		if (results != null) {
			// Indices 3 to 8 are the first record's six fields after the reply's three header
			// fields: order id, account, currency, status, bet content and receipt.
			data.putString("orderId", results.get(3));
			data.putString("selectedUsername", results.get(4));
			data.putString("currency", results.get(5));
			data.putString("orderStatus", results.get(6));
			data.putString("orderEntry", results.get(7));
			data.putString("receiptContent", results.get(8));
		} else {
			message.what = Constants.MESSAGE_CODE_ERROR;
		}
		// On failure the handler reads errorMsg from this bundle.
		message.setData(data);
		reprintHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_bet);
		// Selects the reprint title and ReprintResultActivity as the result screen.
		setVoidActivity(false);
		initComponent();
	}
}
