/*
 * Collects bet-history search criteria (whose bets: the user or a sub-member; a currency; a date
 * read as draw or bet date; and search text) and runs the inherited performSearch on a worker
 * thread. Each search button first copies the form into inherited fields through setData, and
 * constructPerformSearchParam turns those fields into request parameters. The outcome comes back
 * through betHistoryHandler, which on success packs the criteria and the parsed result into a
 * ReceiptMasterVO and opens BetHistoryResultActivity, and otherwise shows the error. A contact
 * picker can fill the search text with a contact's mobile number.
 */
package com.sk.activity.history;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.BetHistorySearchCriteriaVO;
import com.sk.vo.OptionVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetHistoryActivity extends HistoryActivity {

	private static final String TAG = "BetHistoryActivity";

	/**
	 * Overflow submenu id 0 and its single item id 1; the ids also serve as order values, and
	 * onKeyUp reuses 0 to open the submenu.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	/**
	 * Last chosen options, set by setData; initComponent uses them to move the spinners back to an
	 * option with the same value.
	 */
	private OptionVO selectedUserOptionVO;
	private OptionVO selectedCurrencyOptionVO;
	private Spinner cbbUser;
	private Spinner cbbCurrency;
	private EditText txtSearch;
	private EditText txtDrawBetDate;
	private RadioGroup radioDrawBetDateGroup;
	private ImageButton imgBtnContact;
	private Button btnPage;
	private Button btnSms;
	private DatePickerDialog.OnDateSetListener dateSetListener = null;
	/**
	 * Starts at the current moment; picking a date changes only year, month and day, and setData
	 * formats only the date part.
	 */
	private Calendar drawBetDate = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bet_history);
		setTitle(R.string.view_bet_history);

		initComponent();
		initComponentListener();
	}

	private String getSelectedDrawBetDate() {
		// The position of the checked button in the group: 0 means draw date, and any other
		// result, including -1 when no child matches, means bet date.
		int selectedButtonIndex = radioDrawBetDateGroup.indexOfChild(findViewById(radioDrawBetDateGroup.getCheckedRadioButtonId()));

		if (selectedButtonIndex == 0) {
			return "DRAW_DATE";
		}

		return "BET_DATE";
	}

	private void initComponent() {
		// DrawBetDate
		radioDrawBetDateGroup = (RadioGroup) findViewById(R.id.radio_group_draw_bet_date);
		// If nothing is checked, the first button is checked, so the mode defaults to draw date.
		if (radioDrawBetDateGroup.getCheckedRadioButtonId() < 0) {
			radioDrawBetDateGroup.check(radioDrawBetDateGroup.getChildAt(0).getId());
		}

		// The logged-in user always comes first, so position 0 is the default; its value is the
		// current user id, and sub-members follow in list order.
		List<OptionVO> userOptions = new ArrayList<OptionVO>();
		// Add Self
		userOptions.add(new OptionVO(ApplicationData.getInstance().getCurrentUserId(), ApplicationData.getInstance().getUsername()));

		List<SubMemberVO> subMemberVOList = ApplicationData.getInstance().getSubMemberObjectList();
		if (subMemberVOList != null) {
			for (SubMemberVO subMemberVO : subMemberVOList) {
				userOptions.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
			}
		}

		ArrayAdapter<OptionVO> userDataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userOptions);
		userDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(userDataAdapter);

		// Restores the earlier choice by matching option values; if none match, position 0 is
		// selected.
		if (selectedUserOptionVO != null) {
			int count = userDataAdapter.getCount();
			int selectedPos = 0;
			for (int i = 0; i < count; i++) {
				OptionVO option = userDataAdapter.getItem(i);
				if (option.getValue().equals(selectedUserOptionVO.getValue())) {
					selectedPos = i;
					break;
				}
			}
			cbbUser.setSelection(selectedPos);
		}

		// Currency
		List<String> userCurrencies = ApplicationData.getInstance().getAvailableCurrencies();

		List<OptionVO> currencyOptions = new ArrayList<OptionVO>();
		// With no currencies the spinner stays empty and setData falls back to an empty currency;
		// otherwise the first option, labelled All, also holds the empty string, so both cases
		// send an empty crc.
		if (userCurrencies != null && !userCurrencies.isEmpty()) {
			currencyOptions.add(new OptionVO("", getResources().getString(R.string.label_all)));

			for (String currency : userCurrencies) {
				currencyOptions.add(new OptionVO(currency, currency));
			}
		}

		ArrayAdapter<OptionVO> currencyDataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencyOptions);
		currencyDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(currencyDataAdapter);

		if (selectedCurrencyOptionVO != null) {
			int count = currencyDataAdapter.getCount();
			int selectedPos = 0;
			for (int i = 0; i < count; i++) {
				OptionVO option = currencyDataAdapter.getItem(i);
				if (option.getValue().equals(selectedCurrencyOptionVO.getValue())) {
					selectedPos = i;
					break;
				}
			}
			cbbCurrency.setSelection(selectedPos);
		}

		txtDrawBetDate = (EditText) findViewById(R.id.txt_drawBetDate);
		txtSearch = (EditText) findViewById(R.id.txt_search);
		imgBtnContact = (ImageButton) findViewById(R.id.imgBtnSms);
		// Shows the progress dialog and, from a worker thread, starts the contact picker with
		// request code 1001, which onActivityResult handles.
		imgBtnContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ProgressDialogUtil.show(BetHistoryActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						// contact picker request
						startActivityForResult(intent, 1001);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});

		btnPage = (Button) findViewById(R.id.btn_page);
		btnSms = (Button) findViewById(R.id.btn_sms);

		updateLabel();
		// Passes betHistoryHandler to the parent through setHandler; its messages decide between
		// opening the results and showing an error.
		setHandler(betHistoryHandler);
		initActionBar();
	}

	private void initComponentListener() {
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date fields change; the label is refreshed so the text field matches
				// drawBetDate.
				drawBetDate.set(Calendar.YEAR, year);
				drawBetDate.set(Calendar.MONTH, monthOfYear);
				drawBetDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				Log.d(TAG, "drawBetDate : " + drawBetDate.getTime());

				updateLabel();
			}
		};

		txtDrawBetDate.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on ACTION_DOWN and starts at the current drawBetDate;
				// returning true for every event consumes the touch, so the date changes only
				// through the dialog.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					DatePickerDialog dialog = new DatePickerDialog(BetHistoryActivity.this, dateSetListener, drawBetDate.get(Calendar.YEAR), drawBetDate.get(Calendar.MONTH), drawBetDate.get(Calendar.DAY_OF_MONTH));
					// The dialog acts as its own click listener for both buttons, which only get
					// the app's labels here.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), dialog);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), dialog);
					dialog.show();
				}

				return true;
			}
		});

		btnPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Copies the form into the shared fields before the thread starts, because
				// constructPerformSearchParam reads those fields; page search skips validation.
				setData();
				ProgressDialogUtil.show(BetHistoryActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSearch("PAGE_SEARCH_MODE", constructPerformSearchParam("PAGE_SEARCH_MODE"));
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});

		btnSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// SMS search runs only when validateInput accepts the text.
				if (validateInput("SMS_SEARCH_MODE")) {
					setData();
					ProgressDialogUtil.show(BetHistoryActivity.this, "", getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						public void run() {
							performSearch("SMS_SEARCH_MODE", constructPerformSearchParam("SMS_SEARCH_MODE"));
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});

	}

	private void setData() {
		// If no user is selected, selectedUserName keeps its previous value.
		selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		if (selectedUserOptionVO != null) {
			selectedUserName = selectedUserOptionVO.getValue();
		}
		// Formats the date part as yyyy-MM-dd and URL-encodes it.
		selectedDrawBetDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd"));
		selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
		if (selectedCurrencyOptionVO == null) {
			selectedCurrency = "";
		} else {
			selectedCurrency = selectedCurrencyOptionVO.getValue();
		}

		selectedDrawBetDateMode = this.getSelectedDrawBetDate();
		searchText = txtSearch.getEditableText().toString();
	}

	private void updateLabel() {
		txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
	}

	/**
	 * Builds the request map from the fields setData filled. Example: bet-date mode, SMS search
	 * and pageIndex 0 give the keys pid, bd, crc, idx "0", vr "1" and sms holding the search text;
	 * draw-date mode sends dd in place of bd.
	 */
	private Map<String, String> constructPerformSearchParam(String searchMode) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("pid", selectedUserName);
		if ("DRAW_DATE".equals(selectedDrawBetDateMode)) {
			params.put("dd", StringUtil.urlEncode(selectedDrawBetDate));
		} else {
			params.put("bd", StringUtil.urlEncode(selectedDrawBetDate));
		}
		params.put("crc", selectedCurrency);
		params.put("idx", String.valueOf(pageIndex));
		params.put("vr", "1");

		// Page and bet-detail modes send the text as pn; any other mode, such as SMS, sends it as
		// sms.
		if ("PAGE_SEARCH_MODE".equals(searchMode)) {
			params.put("pn", searchText);
		} else if ("BET_DETAIL_SEARCH_MODE".equals(searchMode)) {
			params.put("pn", searchText);
		} else {
			params.put("sms", searchText);
		}

		return params;
	}

	/**
	 * Only SMS mode is checked: empty or whitespace-only text shows an alert and returns false,
	 * which stops the search.
	 */
	private boolean validateInput(String searchMode) {
		boolean isValidated = true;

		if ("SMS_SEARCH_MODE".equals(searchMode)) {
			if (StringUtils.isBlank(txtSearch.getText().toString())) {
				showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_sms);
				isValidated = false;
			}
		}

		return isValidated;
	}

	/**
	 * Created at field initialization without a looper argument, so it is bound to the main thread
	 * that constructs the activity, and handleMessage runs there.
	 */
	private Handler betHistoryHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d(TAG, "Bet History Activity Handler");

			// On success the current criteria go into a new ReceiptMasterVO that starts at record
			// 0 and at server page pageIndex; the inherited searchResult is parsed into it before
			// it is passed as the "receiptMasterVO" extra.
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				Intent intent = new Intent(BetHistoryActivity.this, BetHistoryResultActivity.class);
				ReceiptMasterVO receiptMasterVO = new ReceiptMasterVO();
				BetHistorySearchCriteriaVO searchCriteriaVO = new BetHistorySearchCriteriaVO();
				searchCriteriaVO.setSelectedUserName(selectedUserName);
				searchCriteriaVO.setSelectedCurrency(selectedCurrency);
				searchCriteriaVO.setSelectedDrawBetDate(selectedDrawBetDate);
				searchCriteriaVO.setSelectedDrawBetDateMode(selectedDrawBetDateMode);
				searchCriteriaVO.setSearchMode(searchMode);
				searchCriteriaVO.setSearchText(searchText);
				receiptMasterVO.setSearchCriteriaVO(searchCriteriaVO);
				receiptMasterVO.setCurrentRecIndex(0);
				receiptMasterVO.setCurrentServerPageIndex(pageIndex);
				new ReceiptResultTransformer().parseResult(receiptMasterVO, searchResult);
				intent.putExtra("receiptMasterVO", receiptMasterVO);

				startActivity(intent);
			} else {
				// Any other message code shows the text stored under "errorMsg" in the message
				// data.
				showAlertDialog(BetHistoryActivity.this, (R.string.alert_dialog_title), msg.getData().getString("errorMsg"));
			}
		}

	};

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only a successful result for request 1001 is used: the contact id is the last segment of
		// the returned URI, its mobile number is looked up, and only a non-blank number replaces
		// the search text.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case 1001:
				String contactId = data.getData().getLastPathSegment();
				String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, contactId, Phone.TYPE_MOBILE);
				if (StringUtils.isNotBlank(phoneNumber)) {
					txtSearch.setText(phoneNumber);
				}
				break;
			}
		}
	}

	/* Option Menu */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilds the menu on each call with one overflow submenu (id 0) holding the menu item
		// plus whatever addMenuItems adds, and keeps it in optionsMenu for onKeyUp.
		menu.clear();
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));

		MenuItem menuMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu));
		menuMenu.setIcon(R.drawable.menu);

		addMenuItems(overflowMenu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Once the menu exists, the hardware menu key opens the overflow submenu by performing
		// identifier 0 with flags 0, and the key is consumed; other keys go to the parent.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back, and the menu item opens MenuActivity and finishes this screen; every id
		// returns true, handled or not.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		default:
			break;
		}

		return true;
	}

}
