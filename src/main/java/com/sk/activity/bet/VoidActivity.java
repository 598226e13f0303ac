/*
 * A form for picking a sub-member, a bet date and a page number to void from, built on
 * ReprintActivity with its void flag set. The user spinner is filled from ApplicationData's
 * sub-member list and the page field from the latest page number. The date field shows betDate,
 * which starts at the current date. Touching the date field opens a date picker that updates
 * betDate and the label. Submit runs performSubmitButtonClicked, which this class inherits, on a
 * worker thread behind a waiting dialog.
 */
package com.sk.activity.bet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.sk.activity.MenuActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;

import java.util.Calendar;

public class VoidActivity extends ReprintActivity {
	private static final String TAG = VoidActivity.class.getSimpleName();
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST;
	private Spinner cbbUser;
	private EditText txtBetDate;
	private EditText txtPage;
	private Button btnSubmit;
	private DatePickerDialog.OnDateSetListener dateSetListener = null;
	/**
	 * Holds the chosen date. It starts at the current date and time, and the picker changes only
	 * the year, month and day.
	 */
	private Calendar betDate = Calendar.getInstance();
	
	private void initComponent() {	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationData.getInstance().getSubMemberList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(adapter);
		txtBetDate = (EditText) findViewById(R.id.txt_drawBetDate);
		txtPage = (EditText) findViewById(R.id.txt_page);
		txtPage.setText(ApplicationData.getInstance().getLastestPageNo());
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// Fills the date field with today's date before the user picks one.
		updateLabel();
		initActionBar();
	}
	
	private void initComponentListener() {
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				betDate.set(Calendar.YEAR, year);
				betDate.set(Calendar.MONTH, monthOfYear);
				betDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel();
			}
		};

		// Returning true consumes every touch on the field, so the EditText's own touch handling
		// does not run. The picker opens on ACTION_DOWN only, so one tap opens one dialog.
		txtBetDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The picker opens on the current betDate. Calendar's zero-based month is
					// passed straight through, and onDateSet hands it back in the same form.
					new DatePickerDialog(VoidActivity.this, dateSetListener, betDate.get(Calendar.YEAR), betDate.get(Calendar.MONTH), betDate.get(Calendar.DAY_OF_MONTH)).show();
				}
				return true;
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.show(VoidActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSubmitButtonClicked();
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}
	
	private void updateLabel() {
		txtBetDate.setText(DateUtil.convertDateToString(betDate.getTime()));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.void_bet);
		// The inherited void flag is set before the components and listeners are built.
		setVoidActivity(true);
		
		initComponent();
		initComponentListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);	
		addMenuItems(sub);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {       	
        	optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE);
            return true;
        }
        return super.onKeyUp(keyCode, event);    
    }
	
	/**
	 * Up calls onBackPressed, which this class does not override, so it behaves like the back key
	 * in ReprintActivity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		    
		    case OPTION_MENU_ITEM_MENU:
		    	Intent intent = new Intent(this, MenuActivity.class);	   
		    	startActivity(intent);   
		    	finish();
		    break;
		    
		    case android.R.id.home:
		    	onBackPressed();
		    	
		    break;
		}
		return true;
	}
}
