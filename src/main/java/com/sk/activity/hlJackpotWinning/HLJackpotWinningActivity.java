/*
 * Lets the user pick an account (their own or a sub-member) and a draw date, sends them to the
 * server's hlJackpotWinning endpoint on a background thread, and opens the result screen with the
 * returned text. onCreate runs initComponent before initComponentListener because the listeners
 * are attached to views that initComponent looks up. On submit, setData copies the spinner choice
 * and date into fields on the UI thread. performSearch then runs on a worker and posts a Message
 * to the handler, which either starts HLJackpotWinningResultActivity or shows an alert. drawDate
 * is shared by the date picker, the date label and setData.
 */
package com.sk.activity.hlJackpotWinning;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLJackpotWinningActivity extends BaseActivity {
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;
	private Spinner cbbUser;
	private EditText txtDrawDate;
	private Button btnSubmit;
	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
	private Calendar drawDate = Calendar.getInstance();
	private OptionVO selectedUserOptionVO;
	private String selectedUsername;
	private String searchDrawDate;
	private static final String TAG = "HLJackpotWinningActivity";
	private String displayResult;

	/**
	 * Created on the UI thread, so results posted from the worker thread are handled here, where
	 * starting an activity or showing a dialog is allowed. performSearch sets msg.what only on
	 * failure, so a success arrives with the what value that Message.obtain leaves.
	 */
	private Handler hlJackpotWinningHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Report Activity Handler");
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				Intent intent = new Intent(HLJackpotWinningActivity.this,
						HLJackpotWinningResultActivity.class);
				// displayResult is written by the worker thread before it posts the message, so
				// the value is already set when the message is handled.
				intent.putExtra("displayResult", displayResult);
				HLJackpotWinningActivity.this.startActivity(intent);
			} else {
				showAlertDialog(HLJackpotWinningActivity.this,
						R.string.alert_dialog_title, msg.getData()
								.getString("errorMsg"));
			}
		}
	};

	/**
	 * Fills the user spinner with the logged-in user at index 0, followed by each sub-member in
	 * list order, and stores the value views used by the listeners.
	 */
	private void initComponent() {
		List<OptionVO> cbbDataList = new ArrayList<OptionVO>();

		// User List is from own + login-in user list
		String ownUserId = ApplicationData.getInstance().getCurrentUserId();
		String ownUsername = ApplicationData.getInstance().getUsername();
		cbbDataList.add(new OptionVO(ownUserId, ownUsername));
		List<SubMemberVO> subMemberList = ApplicationData.getInstance()
				.getSubMemberObjectList();
		if (subMemberList != null) {
			for (SubMemberVO tempSubMemberVO : subMemberList) {
				cbbDataList.add(new OptionVO(tempSubMemberVO.getId(),
						tempSubMemberVO.getDisplaySubMemberInfo(false)));
			}
		}

		ArrayAdapter<OptionVO> cbbAdapter = new ArrayAdapter<OptionVO>(this,
				android.R.layout.simple_spinner_item, cbbDataList);
		cbbAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(cbbAdapter);
		// selectedUserOptionVO is set only by setData, so on a fresh activity this block is
		// skipped and the spinner shows its first entry.
		if (selectedUserOptionVO != null) {
			// Falls back to the first entry when the previous selection is gone
			int count = cbbAdapter.getCount();
			int selectedIndex = 0;
			for (int i = 0; i < count; i++) {
				OptionVO tempOptionVO = cbbAdapter.getItem(i);
				// Matches on the option value, which is the user id, not on the display text; if
				// the saved id belongs to the second sub-member, index 2 is selected.
				if (tempOptionVO.getValue().equals(selectedUserOptionVO.getValue())) {
					selectedIndex = i;
					break;
				}
			}
			cbbUser.setSelection(selectedIndex);
		}

		// When the list of currencies is present, an entry with an empty value and the "all" label
		// comes first, then one entry per currency; when it is null the list stays empty.
		List<OptionVO> currencyList = new ArrayList<OptionVO>();
		List<String> availableCurrencies = ApplicationData.getInstance()
				.getAvailableCurrencies();
		if (availableCurrencies != null) {
			currencyList.add(new OptionVO("", getResources().getString(
					R.string.label_all)));
			for (String tempCurrencyName : availableCurrencies) {
				currencyList.add(new OptionVO(tempCurrencyName,
						tempCurrencyName));
			}
		}

		txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		// updateDrawDateLabel reads txtDrawDate, so it must run after the lookup above.
		updateDrawDateLabel();

		// Function Initiation
		initActionBar();
	}

	private void initComponentListener() {
		// DatePicker reports months zero-based, the same as Calendar.MONTH, so the month is stored
		// without adjustment. The updated drawDate is what setData later sends.
		drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				drawDate.set(Calendar.YEAR, year);
				drawDate.set(Calendar.MONTH, month);
				drawDate.set(Calendar.DAY_OF_MONTH, day);
				Log.d(TAG, "startDate : " + drawDate.getTime());
				updateDrawDateLabel();
			}
		};

		txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on ACTION_DOWN and starts at the current drawDate.
				// Returning true consumes every touch, so the EditText's own touch handling never
				// runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							HLJackpotWinningActivity.this, drawDateSetListener,
							drawDate.get(Calendar.YEAR), drawDate
									.get(Calendar.MONTH), drawDate
									.get(Calendar.DAY_OF_MONTH));
					// The dialog is its own click listener for both buttons, so OK and Cancel keep
					// DatePickerDialog's standard handling.
					datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
							getResources().getString(R.string.button_ok),
							datePickerDialog);
					datePickerDialog.setButton(
							DatePickerDialog.BUTTON_NEGATIVE,
							getResources().getString(R.string.button_cancel),
							datePickerDialog);
					datePickerDialog.show();
				}

				return true;
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs on the UI thread before the worker starts, so the worker reads values that
				// were fixed at click time.
				setData();
				ProgressDialogUtil.show(HLJackpotWinningActivity.this, "",
						getResources().getString(R.string.label_waiting));
				Thread thread = new Thread(new Runnable() {
					public void run() {
						performSearch();
						// Runs on the worker after performSearch returns, on both the success and
						// the error path.
						ProgressDialogUtil.hide();
					}
				});
				thread.start();
			}
		});
	}

	/**
	 * Sends dd (the encoded date) and pid (the selected user id) and splits the reply on ";". If
	 * the first field is "1", the third field is the text to display; for example "1;a;b" gives
	 * displayResult "b". If it is "0", the second field is the error text. Any other reply, or any
	 * exception (including a reply with too few fields), becomes the generic network-failure
	 * message.
	 */
	private void performSearch() {
		String fail = null;
		Message msg = Message.obtain();

		Map<String, String> inParams = new HashMap<String, String>();
		inParams.put("dd", searchDrawDate);
		inParams.put("pid", selectedUsername);

		Bundle data = new Bundle();
		try {

			String result = NetworkManager
					.connect(ApplicationData.getInstance().getProcessUrl()
							+ "/sw/mobile/hlJackpotWinning", inParams);
			Log.d(TAG, "result : " + result);
			List<String> returnResultList = StringUtil.parseToList(result,
					";");
			if (returnResultList.size() > 0
					&& (returnResultList.get(0).equals("1") || returnResultList
							.get(0).equals("0"))) {
				if ("1".equals(returnResultList
						.get(0))) {
					displayResult = returnResultList.get(2);
				} else {
					fail = returnResultList.get(1);
				}
			} else {
				fail = getResources()
						.getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			fail = getResources().getString(R.string.error_network_fail);
		}

		// Only the failure path sets what and the errorMsg key that the handler reads for its
		// alert.
		if (fail != null) {
			msg.what = Constants.MESSAGE_CODE_ERROR;
			data.putString("errorMsg", fail);

		}
		msg.setData(data);
		hlJackpotWinningHandler.sendMessage(msg);

	}

	/**
	 * The date is formatted as yyyy-MM-dd and URL-encoded before it is sent. selectedUsername gets
	 * the option value, which initComponent set to a user id. If nothing is selected, it keeps the
	 * value from the previous submit.
	 */
	private void setData() {
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(
				drawDate.getTime(), "yyyy-MM-dd"));

		selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		if (selectedUserOptionVO != null) {
			selectedUsername = selectedUserOptionVO.getValue();
		}

	}

	private void updateDrawDateLabel() {
		Log.d(TAG, "txtStartDate : " + txtDrawDate);
		// The label uses DateUtil's default format, which may differ from the yyyy-MM-dd form sent
		// to the server.
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hl_jackpot_winning);
		setTitle(R.string.view_hlJackpotWinning);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		// Builds a single overflow submenu that holds the menu item and whatever addMenuItems
		// adds. The menu is stored in optionsMenu so that onKeyUp can open it.
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(
						R.string.menu_title_exit));

		MenuItem menuMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU, 1, getResources().getString(
						R.string.menu_menu));
		menuMenu.setIcon(R.drawable.menu);

		addMenuItems(overflowMenu);

		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The hardware menu key opens the overflow submenu by its id. Before the menu has been
		// created, the key is handled by the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(
					OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Returns true for every item, including ids it does not handle.
		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}
}
