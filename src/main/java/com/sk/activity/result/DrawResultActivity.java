/*
 * Lets the user pick a draw date and a set of draw types, fetches the matching draw results from
 * the server and opens DrawResult2Activity to show them. onCreate loads the layout, then
 * initComponent binds views, ticks every draw type and seeds the date from ApplicationData, and
 * initComponentListener wires the date picker and submit button. On submit, setData turns the date
 * and ticked boxes into the search fields, validateInput rejects an empty type set, and
 * performSearch runs on a worker thread. It stores the payload in displayResult and posts a
 * Message to drawResultHandler, which navigates or shows an alert on the UI thread.
 */
package com.sk.activity.result;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DrawResultActivity extends BaseActivity {

    private static final String TAG = "DrawResultActivity";
        
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;	
 
	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
	private Calendar drawDate = null;
    
	private EditText txtDrawDate;
	private CheckBox chkBox_mg, chkBox_pm, chkBox_toto, chkBox_s4, chkBox_l4, chkBox_st, chkBox_sc, chkBox_hl, chkBox_nl;
	private Button btnSubmit;
	
	private String  displayResult;
	
	// Search Parameter
	private String searchDrawDate;
	private String searchDrawType;
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; the worker thread in performSearch posts here so that starting an activity or
	 * showing a dialog happens on the UI thread. displayResult is written before the message is
	 * sent, so it is set by the time the success branch reads it.
	 */
	private Handler drawResultHandler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);        
        	Log.d(TAG, "Draw Result Activity Handler");
        	
            if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
		    	Intent intent = new Intent(DrawResultActivity.this, DrawResult2Activity.class);
				intent.putExtra("displayResult", displayResult);
		    	DrawResultActivity.this.startActivity(intent);
            } else {
            	showAlertDialog(DrawResultActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    };
	
    private void initComponent() {
    	txtDrawDate 	= (EditText) findViewById(R.id.txt_drawbet_date);   
		chkBox_mg 		= (CheckBox) findViewById(R.id.chk_box_magnum);
		chkBox_pm 		= (CheckBox) findViewById(R.id.chk_box_pm);
		chkBox_toto 	= (CheckBox) findViewById(R.id.chk_box_toto);
		chkBox_s4 		= (CheckBox) findViewById(R.id.chk_box_s4);
		chkBox_l4 		= (CheckBox) findViewById(R.id.chk_box_l4);
		chkBox_st 		= (CheckBox) findViewById(R.id.chk_box_st);
		chkBox_sc 		= (CheckBox) findViewById(R.id.chk_box_sc);
		chkBox_hl 		= (CheckBox) findViewById(R.id.chk_box_hl);
		chkBox_nl 		= (CheckBox) findViewById(R.id.chk_box_nl);
		
		chkBox_mg.setChecked(true);
		chkBox_pm.setChecked(true);
		chkBox_toto.setChecked(true);
		chkBox_s4.setChecked(true);
		chkBox_l4.setChecked(true);
		chkBox_st.setChecked(true);
		chkBox_sc.setChecked(true);
		chkBox_hl.setChecked(true);
		chkBox_nl.setChecked(true);
		
		btnSubmit 	 	= (Button) findViewById(R.id.btn_submit);
		
		// Held as a Calendar so the picker can read and set year, month and day separately;
		// updateDrawDateLabel must run after it is set, because it reads this field.
		drawDate = Calendar.getInstance();	
		drawDate.setTime(ApplicationData.getInstance().getDefaultDrawDate());
		
	    updateDrawDateLabel();   

	    initActionBar();
    }
    
    /**
	 * to setup component listener
	 */
	private void initComponentListener() {	
		drawDateSetListener = new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	// DatePicker months are zero-based, the same as Calendar.MONTH, so monthOfYear is
	        	// stored unchanged.
	        	drawDate.set(Calendar.YEAR, year);
	        	drawDate.set(Calendar.MONTH, monthOfYear);
	        	drawDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);	

	        	Log.d(TAG, "startDate : " + drawDate.getTime());
	            updateDrawDateLabel();
	        }
	    };
		
	    txtDrawDate.setOnTouchListener(new View.OnTouchListener() {           
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {	                 
	            // Only ACTION_DOWN opens the dialog, so one tap gives one dialog rather than one
	            // per move or up event.
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		DatePickerDialog dp = new DatePickerDialog(DrawResultActivity.this, drawDateSetListener,
		                	drawDate.get(Calendar.YEAR),
		                	drawDate.get(Calendar.MONTH),
		                	drawDate.get(Calendar.DAY_OF_MONTH));   
            		
            		// DatePickerDialog is its own click listener, so passing dp keeps its built-in
            		// handling (OK reports the date to drawDateSetListener) while swapping in the
            		// app's button labels.
            		dp.setButton(DialogInterface.BUTTON_POSITIVE, 
            				getResources().getString(R.string.button_ok), 
            				dp);
            		dp.setButton(DialogInterface.BUTTON_NEGATIVE, 
            				getResources().getString(R.string.button_cancel), 
            				dp);
            		
            		dp.show();  
	            }
	            // Consumes every touch, so the field is only changed through the picker and not
	            // typed into.
	            return true;	                 
	        }	           
		});	
	    
	    btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Must run before validateInput, which checks the searchDrawType built here.
		    	setData();
		    	
		    	if (validateInput()) {
		    		// Start progress
					ProgressDialogUtil.show(DrawResultActivity.this, "", getResources().getString(R.string.label_waiting));
					
					// The network call blocks, so it runs off the UI thread; the progress dialog
					// stays up until performSearch has posted its reply.
					new Thread(new Runnable() {
					    public void run() {
					    	performSearch();
					    	ProgressDialogUtil.hide();
					    }
					}).start();	
		    	}
			} 
		});
    }
    
    private void performSearch() {  
		Map<String, String> params = new HashMap<String, String>();		
		params.put("dd", searchDrawDate);
		params.put("dt", searchDrawType);
		params.put("ua", "Y");

		// Set Default for Error Msg
		Message reply = Message.obtain();
		Bundle data = new Bundle();
		
		String errorMsg = null;
	    		
		try {
			// Expects a semicolon-separated reply whose first field is the status: "1" means
			// success with the payload in field 2, and "0" means failure with the message in field
			// 1. For example "1;x;results" sets displayResult to "results", and "0;bad date" gives
			// the error "bad date". Any other first field, or an exception, falls back to the
			// network-failure string.
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/result", params);
			List<String> resultList = StringUtil.parseToList(result, ";");
			
			// Error validation of Message			
			if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if ("1".equals(resultList.get(0))) {
					displayResult = resultList.get(2);
				} else {
					errorMsg = resultList.get(1);
				}
			} else {
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		// reply.what is only set on error; on success it keeps the value Message.obtain() gives
		// it, and the bundle carries no errorMsg.
		if (errorMsg != null) {
			reply.what = Constants.MESSAGE_CODE_ERROR;
			data.putString("errorMsg", errorMsg);
		}
		
		reply.setData(data); 
		drawResultHandler.sendMessage(reply);	
    }
    
    private void setData() {
		// Formats the date as yyyy-MM-dd and URL-encodes it for the dd parameter.
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy-MM-dd"));
		StringBuilder strBuilder = new StringBuilder();
		
		// Appends one letter per ticked box in a fixed order. All nine ticked gives "MPTSBKWHE";
		// only the first and third gives "MT"; none gives "", which validateInput rejects.
		if (chkBox_mg.isChecked()) {
			strBuilder.append("M");
		}
		if (chkBox_pm.isChecked()) {
			strBuilder.append("P");
		}
		if (chkBox_toto.isChecked()) {
			strBuilder.append("T");
		}
		if (chkBox_s4.isChecked()) {
			strBuilder.append("S");
		}
		if (chkBox_l4.isChecked()) {
			strBuilder.append("B");
		}
		if (chkBox_st.isChecked()) {
			strBuilder.append("K");
		}
		if (chkBox_sc.isChecked()) {
			strBuilder.append("W");
		}
		if (chkBox_hl.isChecked()) {
			strBuilder.append("H");
		}
		if (chkBox_nl.isChecked()) {
			strBuilder.append("E");
		}
    	searchDrawType = strBuilder.toString();
    }
    
    private void updateDrawDateLabel() {
    	txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
    }
    
    /**
     * Returns false and shows an alert when no draw type is ticked, which stops the search from
     * starting.
     */
    private boolean validateInput(){   
    	boolean flag = true;	
    	
    	// DrawType
    	if(StringUtils.isBlank(searchDrawType)){
    		showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_drawType);
    		flag = false;
    	}
    	
    	return flag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before initComponent looks up views, and initComponent must run
        // before initComponentListener, which attaches listeners to the fields it fills.
        setContentView(R.layout.simple_draw_result);
        
        setTitle(R.string.view_drawResult);
        
        initComponent();
        initComponentListener();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clear the menu first. Otherwise will get duplicate items
		menu.clear();

		// Builds one overflow submenu (id 0) holding the Menu item; addMenuItems appends the
		// shared items to the same submenu.
		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(R.string.menu_title_exit));
		
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		addMenuItems(subMenu);
		
		// Keep a reference of the menu
		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;

		// For handling menu button click event to open overflow menu
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			// Opens the overflow submenu by its id when the hardware menu key is released, and
			// consumes the key. Before onCreateOptionsMenu has stored optionsMenu, the key goes to
			// the superclass.
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}

		return flag;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Opens the main menu screen and finishes this one so it does not stay on the back
			// stack.
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent);
				DrawResultActivity.this.finish();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}

		// Returns true for every item id, including ones not matched above, so no selection is
		// passed to the superclass.
		return true;
	}
}
