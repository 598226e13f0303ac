/*
 * Lets the user pick a start date, end date and currency, requests a report from the server and
 * opens ReportResultActivity with the returned text. Touching either date field opens a date
 * picker. The picker's listener writes into the startDate or endDate calendar and refreshes the
 * field. Submit copies the dates and currency into the search fields on the UI thread, then runs
 * performSearch on a new thread while a progress dialog shows. performSearch posts a Message to
 * reportHandler, which either starts the result screen with displayResult or shows the error text
 * in an alert.
 */
package com.sk.activity.report;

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

import com.actionbarsherlock.view.Menu;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity
{

	private static final String TAG = "ReportActivity";

	/**
	 * Created in initComponentListener and handed to every new date dialog; each one changes its
	 * calendar in place rather than replacing it.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = null;
	private DatePickerDialog.OnDateSetListener endDateSetListener = null;
	
	private EditText txtStartDate;
	private EditText txtEndDate;
	private Spinner cbbCurrency;
	private Button btnSubmit;

	/**
	 * Both start at the current moment; the pickers open at these values and the fields show them.
	 */
	private Calendar startDate	= Calendar.getInstance();
	private Calendar endDate	= Calendar.getInstance();
	
	/**
	 * Filled by setData as URL-encoded yyyy-MM-dd strings on the UI thread, then read by
	 * performSearch on the worker thread.
	 */
	private String searchStartDate;
	private String searchEndDate;
	private OptionVO selectedCurrencyOptionVO; 
	private String currency;
	
	/**
	 * Written by performSearch on the worker thread before the message is sent, then read by
	 * reportHandler to build the result intent.
	 */
	private String displayResult;
	
	/**
	 * onCreateOptionsMenu, onKeyUp and onOptionsItemSelected all match on these ids.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		setTitle(R.string.view_report);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		// The menu is rebuilt on every call, so clearing first keeps items from doubling; the
		// result is kept in optionsMenu for onKeyUp.
		menu.clear();
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(R.string.menu_title_exit));
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		addMenuItems(overflowMenu);
		
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	// The hardware menu key opens the overflow menu
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null)
		{
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) 
		{
			
			// Opens MenuActivity and finishes this screen so it does not stay on the back stack.
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent);
				finish();
				break;

			case android.R.id.home:
				onBackPressed();
				break;

		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	/**
	 * Builds the currency spinner from ApplicationData, looks up the views and writes the initial
	 * dates into the fields. It must run before initComponentListener, which attaches listeners to
	 * the views found here and would fail on null views otherwise.
	 */
	private void initComponent()
	{
	
		List<String> availableCurrencies = ApplicationData.getInstance().getAvailableCurrencies();
		List<OptionVO> currencies = new ArrayList<OptionVO>();
		// An 'all' entry with an empty value comes first, then one entry per currency with equal
		// value and label, so [A, B] gives ('', All), (A, A), (B, B). With no currencies the list
		// stays empty and the spinner has no selection.
		if(availableCurrencies != null && !availableCurrencies.isEmpty())
		{
			currencies.add(new OptionVO("", getResources().getString(R.string.label_all)));
			
			for(String currencyParam : availableCurrencies)
			{
				currencies.add(new OptionVO(currencyParam, currencyParam));
			}
		}
		
		ArrayAdapter<OptionVO> dataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencies);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(dataAdapter);
		
		if(selectedCurrencyOptionVO != null)
		{
			int spinnerPosition = 0;
			int count = dataAdapter.getCount();
			for(int i = 0; i < count; i ++)
			{
				OptionVO optionVO = dataAdapter.getItem(i);
				if(optionVO.getValue().equals(selectedCurrencyOptionVO.getValue()))
				{
					spinnerPosition = i;
					break;
				}
			}
			cbbCurrency.setSelection(spinnerPosition);
		}
		
		txtStartDate = (EditText) findViewById(R.id.txt_start_date);
		txtEndDate	= (EditText) findViewById(R.id.txt_end_date);
		btnSubmit 	= (Button) findViewById(R.id.btn_submit);
		
		updateStartDateLabel();
		updateEndDateLabel();
		
		initActionBar();

	}

	private void initComponentListener()
	{
		
		startDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Calendar and DatePicker both count months from zero, so monthOfYear is stored
				// unchanged.
				startDate.set(Calendar.YEAR, year);
				startDate.set(Calendar.MONTH, monthOfYear);
				startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Log.d(TAG, "startDate : " + startDate.getTime());
				updateStartDateLabel();
			}
		};
		
		endDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				endDate.set(Calendar.YEAR, year);
				endDate.set(Calendar.MONTH, monthOfYear);
				endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Log.d(TAG, "endDate : " + endDate.getTime());
				updateEndDateLabel();
			}
		};
		
		txtStartDate.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The dialog opens only on ACTION_DOWN, so one tap shows one dialog; returning
				// true consumes every touch event, so the field never gets touch input itself.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					DatePickerDialog fromDatePickerDialog = new DatePickerDialog(ReportActivity.this, startDateSetListener, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
					// The dialog is its own click listener, so OK applies the date through
					// startDateSetListener and Cancel closes without changing startDate.
					fromDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), fromDatePickerDialog);
					fromDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), fromDatePickerDialog);
					fromDatePickerDialog.show();
				}
				
				return true;
			}
		});

		txtEndDate.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					DatePickerDialog toDatePickerDialog = new DatePickerDialog(ReportActivity.this, endDateSetListener, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
					toDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), toDatePickerDialog);
					toDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), toDatePickerDialog);
					toDatePickerDialog.show();
				}
				
				return true;
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// setData has to run here on the UI thread before the worker starts, so the worker
				// sees the dates and spinner choice as they were at the click.
				setData();

				ProgressDialogUtil.show(ReportActivity.this, "", getResources().getString(R.string.label_waiting));
				Thread myThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						performSearch();
						// Hidden once performSearch has queued its message, whatever the outcome.
						ProgressDialogUtil.hide();

					}
				});
				myThread.start();
			}
		});
	}
	
	private void updateStartDateLabel()
	{
		Log.d(TAG, "startDate : " + startDate);
		Log.d(TAG, "txtStartDate : " + txtStartDate);
		txtStartDate.setText(DateUtil.convertDateToString(startDate.getTime()));
	}
	
	private void updateEndDateLabel()
	{
		txtEndDate.setText(DateUtil.convertDateToString(endDate.getTime()));
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * activity, so handleMessage runs there and can start activities and show dialogs.
	 */
	private Handler reportHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d(TAG, "Report Activity Handler");
			int what = msg.what;

			// Any other what value takes the error branch and reads errorMsg from the message
			// bundle.
			if (what == Constants.MESSAGE_CODE_SUCCESS)
			{
				Intent intent = new Intent(ReportActivity.this, ReportResultActivity.class);
				intent.putExtra("displayResult", displayResult);
				startActivity(intent);
			}
			else
			{
				Bundle data = msg.getData();
				String errorMsg = data.getString("errorMsg");
				showAlertDialog(ReportActivity.this, R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	/**
	 * Posts sd, ed, crc and pid to the report endpoint and reads a semicolon-separated reply whose
	 * first field is a status flag.
	 */
	private void performSearch()
	{
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("sd", searchStartDate);
		map.put("ed", searchEndDate);
		map.put("crc", currency);
		map.put("pid", ApplicationData.getInstance().getCurrentUserId());
		
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		
		String errorMsg = null;
		try
		{
			String url 				= ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/report";
			String resultFromServer = NetworkManager.connect(url,map);
			List<String> resultList = StringUtil.parseToList(resultFromServer, ";");
			// A reply of '1;text' stores text in displayResult and '0;text' uses text as the error
			// message. An empty list or any other first field gets the network failure message.
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0")))
			{
		          
				if("1".equals(resultList.get(0)))
				{
					displayResult = resultList.get(1);
				}
				else
				{
					errorMsg = resultList.get(1);
				}
			}
			else
			{
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
		} 
		catch (Exception e)
		{
			// Any exception, including a reply with a flag but no second field, is logged and
			// reported as a network failure.
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		} 

		// On success, what keeps the value Message.obtain gave it and the bundle stays empty.
		if(errorMsg != null)
		{
			msg.what = Constants.MESSAGE_CODE_ERROR;
			data.putString("errorMsg", errorMsg);
		}

		msg.setData(data);
		reportHandler.sendMessage(msg);
	}
	
	/**
	 * Formats both calendars as yyyy-MM-dd and URL-encodes them, then takes the currency value
	 * from the spinner. A null selection, as when no currencies were loaded, becomes the empty
	 * string, the same value as the 'all' entry.
	 */
	private void setData()
	{
		searchStartDate 	= StringUtil.urlEncode(DateUtil.convertDateToString(startDate.getTime(), "yyyy-MM-dd"));
		searchEndDate 		= StringUtil.urlEncode(DateUtil.convertDateToString(endDate.getTime(), "yyyy-MM-dd"));
		
		selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
		if(selectedCurrencyOptionVO == null)
		{
			currency = "";
		}
		else
		{
			currency = selectedCurrencyOptionVO.getValue();
		}
		
	}
}
