/*
 * Void history search form built on HistoryActivity: the user and currency spinners are filled
 * from ApplicationData, the date comes from a picker, and submit copies the form into the
 * inherited selected fields and runs the inherited performSearch on a worker thread.
 * voidHistoryHandler, given to setHandler, then either shows errorMsg or rebuilds the criteria
 * from those same fields, parses the inherited searchResult into a ReceiptMasterVO for the
 * inherited pageIndex, and opens VoidHistoryResultActivity with it. The criteria travel with the
 * result so further server pages can be asked for with the same search.
 */
package com.sk.activity.voidhistory;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.history.HistoryActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.OptionVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.SubMemberVO;
import com.sk.vo.VoidHistorySearchCriteriaVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Void history search form: account, currency and draw or bet date. The voided orders found are
 * shown by VoidHistoryResultActivity.
 */
public class VoidHistoryActivity extends HistoryActivity {
	/**
	 * Ids of the action bar items; the menu item's id also serves as its order value.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private Spinner cbbUser;
	private Spinner cbbCurrency;
	private RadioGroup radioDrawBetDateGroup;
	private EditText txtDrawBetDate;
	/**
	 * The picked draw or bet date; starts at today, is the picker's starting value, and is what
	 * setData formats for the request.
	 */
	private Calendar drawBetDate = Calendar.getInstance();

	/**
	 * Built on the main thread with the activity, so its messages are handled there.
	 */
	private Handler voidHistoryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				// The criteria come from the inherited fields last set by setData, on the click
				// that started this search.
				VoidHistorySearchCriteriaVO searchCriteriaVO = new VoidHistorySearchCriteriaVO();
				searchCriteriaVO.setSelectedUserName(selectedUserName);
				searchCriteriaVO.setSelectedCurrency(selectedCurrency);
				searchCriteriaVO.setSelectedDrawBetDate(selectedDrawBetDate);
				searchCriteriaVO.setSelectedDrawBetDateMode(selectedDrawBetDateMode);
				ReceiptMasterVO<VoidHistorySearchCriteriaVO> receiptMasterVO = new ReceiptMasterVO<VoidHistorySearchCriteriaVO>();
				receiptMasterVO.setSearchCriteriaVO(searchCriteriaVO);
				// Records which server page this reply is, which ReceiptMasterVO uses for the
				// leading loading page and for numbering the records.
				receiptMasterVO.setCurrentServerPageIndex(pageIndex);
				// Fills the records and the total and per-page counts from the raw reply text.
				new ReceiptResultTransformer().parseResult(receiptMasterVO, searchResult);
				// The whole ReceiptMasterVO is passed as a Serializable extra under
				// receiptMasterVO.
				startActivity(new Intent(VoidHistoryActivity.this, VoidHistoryResultActivity.class).putExtra("receiptMasterVO", receiptMasterVO));
			} else {
				showAlertDialog(VoidHistoryActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * Used for both spinners: each OptionVO is shown through its toString text, and
	 * getSelectedItem later gives back the OptionVO for its value.
	 */
	private Spinner initSpinner(int id, List<OptionVO> options) {
		ArrayAdapter<OptionVO> adapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(adapter);
		return spinner;
	}

	private void initComponent() {
		ApplicationData appData = ApplicationData.getInstance();
		List<OptionVO> userOptions = new ArrayList<OptionVO>();
		// The user's own account comes first, as its id with the username shown; sub-members
		// follow with their id and the text getDisplaySubMemberInfo(false) gives.
		userOptions.add(new OptionVO(appData.getCurrentUserId(), appData.getUsername()));
		// A null sub-member or currency list leaves the spinner with only its first entry.
		if (appData.getSubMemberObjectList() != null) {
			for (SubMemberVO subMemberVO : appData.getSubMemberObjectList()) {
				userOptions.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
			}
		}
		cbbUser = initSpinner(R.id.cbb_user, userOptions);

		List<OptionVO> currencyOptions = new ArrayList<OptionVO>();
		// The first currency entry, the all label, has an empty value, so choosing it sends an
		// empty crc.
		currencyOptions.add(new OptionVO("", getResources().getString(R.string.label_all)));
		if (appData.getAvailableCurrencies() != null) {
			for (String currency : appData.getAvailableCurrencies()) {
				currencyOptions.add(new OptionVO(currency, currency));
			}
		}
		cbbCurrency = initSpinner(R.id.cbb_currency, currencyOptions);

		radioDrawBetDateGroup = (RadioGroup) findViewById(R.id.radio_group_draw_bet_date);
		txtDrawBetDate = (EditText) findViewById(R.id.txt_drawBetDate);
		// Shown in the label format; setData reads the Calendar, not this text.
		txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
		setHandler(voidHistoryHandler);
		initActionBar();
	}

	private void initComponentListener() {
		txtDrawBetDate.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new DatePickerDialog(VoidHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							drawBetDate.set(year, monthOfYear, dayOfMonth);
							txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
						}
					}, drawBetDate.get(Calendar.YEAR), drawBetDate.get(Calendar.MONTH), drawBetDate.get(Calendar.DAY_OF_MONTH)).show();
				}
				// Consuming every touch keeps the EditText's own touch handling from running, so
				// the date changes through the picker.
				return true;
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// setData must run first: the params below read the fields it sets, and the
				// handler reads them again when the reply arrives.
				setData();
				// A HashMap, so the pairs have no fixed order when iterated.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("pid", selectedUserName);
				// The radio choice picks the parameter name, dd for draw date or bd for bet date;
				// the value is the same formatted date.
				params.put(Constants.DRAW_DATE.equals(selectedDrawBetDateMode) ? "dd" : "bd", selectedDrawBetDate);
				params.put("crc", selectedCurrency);
				// Whatever the inherited pageIndex holds at this click is sent as idx and later
				// set as the current server page.
				params.put("idx", String.valueOf(pageIndex));
				params.put("vr", "1");
				ProgressDialogUtil.show(VoidHistoryActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSearch(params);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}

	private void setData() {
		selectedUserName = ((OptionVO) cbbUser.getSelectedItem()).getValue();
		selectedCurrency = ((OptionVO) cbbCurrency.getSelectedItem()).getValue();
		// yyyy-MM-dd has only digits and dashes, which URL encoding leaves as they are.
		selectedDrawBetDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd"));
		// Any checked button other than rd_draw_date, or none checked, means BET_DATE.
		selectedDrawBetDateMode = radioDrawBetDateGroup.getCheckedRadioButtonId() == R.id.rd_draw_date ? Constants.DRAW_DATE : Constants.BET_DATE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_history);
		setTitle(R.string.view_void_history);
		initComponent();
		// Listeners are set after initComponent, which assigns the views they use.
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The overflow submenu holds the menu item and whatever addMenuItems adds; the menu is
		// kept in the inherited optionsMenu.
		SubMenu sub = menu.addSubMenu(0, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		sub.add(0, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		addMenuItems(sub);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes back rather than to a fixed screen; the menu item opens MenuActivity and
			// closes this one.
			onBackPressed();
			break;
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}
		// Returns true for every item, handled or not.
		return true;
	}
}
