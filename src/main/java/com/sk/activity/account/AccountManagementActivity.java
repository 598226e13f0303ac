/*
 * Edits a member's password and account status. initComponent reads the parcelled MemberStatus,
 * shows its label and preselects the status spinner. The Submit button runs
 * performSubmitButtonClicked on a worker thread, which posts the member id, the new password and a
 * status code to the server's updateMember path and reports back through updateMemberHandler.
 * getStatusDropDownIndex and getStatusCode translate between spinner positions and server codes.
 * They must stay the inverse of each other and match the item order built in initComponent. Back
 * and up both go to MemberActivity with the account-management target.
 */
package com.sk.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.activity.model.MemberStatus;
import com.sk.activity.profile.MemberActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManagementActivity extends BaseActivity {
	public static final String SIMPLE_CLASS_NAME = AccountManagementActivity.class.getSimpleName();
	private static final String TAG = AccountManagementActivity.SIMPLE_CLASS_NAME;
	/**
	 * The overflow submenu has item id Menu.NONE in group 0, and its single Menu entry uses
	 * Menu.FIRST; onOptionsItemSelected and onKeyUp rely on these ids.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST;
	private EditText txtUsername;
	private EditText txtNewPassword;
	private String newPassword;
	private Spinner cbbAccountStatus;
	private String accountStatus;
	private Button btnSubmit;
	private MemberStatus memberStatus;
	private String selectedUsername;

	/**
	 * On success it clears the cached member status list in ApplicationData and empties the
	 * password field. Otherwise it shows the text stored under "errorMsg" in the message bundle.
	 */
	private Handler updateMemberHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				ApplicationData.getInstance().setMemberStatusList(null);
				txtNewPassword.setText("");
				Toast.makeText(AccountManagementActivity.this, R.string.message_memberAccount_saved, Toast.LENGTH_SHORT).show();

			} else {
				showAlertDialog(AccountManagementActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * Maps a server status code to a spinner position: "1" gives 0 (Active), "0" gives 1
	 * (Suspended), "-1" gives 2 (Closed). Any other value, null included, gives -1. For example,
	 * "-1" gives 2.
	 */
	private int getStatusDropDownIndex(String currentStatus) {
		int selected = -1;
		if ("0".equals(currentStatus)) {
			selected = 1;	//Suspended status
		} else if ("1".equals(currentStatus)) {
			selected = 0;	//Active status
		} else if ("-1".equals(currentStatus)) {
			selected = 2;	//Closed status
		}
		return selected;
	}

	/**
	 * The inverse of getStatusDropDownIndex: position 0 gives "1", 1 gives "0" and 2 gives "-1".
	 * Any other position, such as -1, gives an empty string.
	 */
	private String getStatusCode(int selected) {
		String status = "";
		if (selected == 0) {
			status = "1";
		} else if (selected == 1) {
			status = "0";
		} else if (selected == 2) {
			status = "-1";
		}
		return status;
	}
	
	private void initComponent() {
		// The intent must carry extras holding the selected member under this key. getExtras
		// returns null when there are none, and the next line dereferences memberStatus.
		memberStatus = this.getIntent().getExtras().getParcelable("MemberActivity.selectedMember");
		txtUsername = (EditText) findViewById(R.id.txt_username);
		txtUsername.setText(memberStatus.getDisplayUserLabel());
		txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
		
		// The order of these three items is the position scheme that both mapping methods assume;
		// reordering them needs matching changes there.
		List<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.label_status_active));
		items.add(getResources().getString(R.string.label_status_suspended));
		items.add(getResources().getString(R.string.label_status_closed));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbAccountStatus = (Spinner) findViewById(R.id.cbb_account_status);
		cbbAccountStatus.setAdapter(adapter);
		cbbAccountStatus.setSelection(getStatusDropDownIndex(memberStatus.getStatus()));

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		initActionBar();
	}
	
	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.show(AccountManagementActivity.this, "", getResources().getString(R.string.label_waiting));

				// The network request runs off the main thread, and the waiting dialog is hidden
				// only after the result message has been posted.
				new Thread(new Runnable() {
					public void run() {
						performSubmitButtonClicked();
						ProgressDialogUtil.hide();
					}
				}).start();

			}
		});
	}

	@Override
    public void onBackPressed() 
    {
    	// Starts a new MemberActivity carrying the account-management target rather than returning
    	// to whatever was below, then finishes this screen.
    	Intent intent = new Intent(this, MemberActivity.class);
    	intent.putExtra("MemberActivity.targetProcess", MemberActivity.TARGET_PROCESS_ACCOUNT_MANAGEMENT);
        startActivity(intent);    
        finish();
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account);
		setTitle(R.string.view_account_management);

		initComponent();
		initComponentListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single overflow submenu holds the Menu entry plus whatever addMenuItems adds.
		// optionsMenu is kept so that onKeyUp can open the submenu.
		SubMenu sub = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		addMenuItems(sub);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
        	// The hardware menu key opens the overflow submenu through its item id, Menu.NONE, and
        	// the key event is consumed.
        	optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE);
            return true;
        }
        return super.onKeyUp(keyCode, event);    
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);	   
		    	startActivity(intent);   
		    	finish();
		    break;
		    
		    // Up goes through onBackPressed, so up and back lead to the same screen.
		    case android.R.id.home:
		    	onBackPressed();
		    	
		    break;
		}
		return true;
	}

	public void performSubmitButtonClicked() {
		// Sends the user id, not the display label shown in the username field.
		selectedUsername = memberStatus.getUserId();
		newPassword = txtNewPassword.getText().toString();
		accountStatus = getStatusCode(cbbAccountStatus.getSelectedItemPosition());

		Map<String, String> postDatas = new HashMap<String, String>();
		postDatas.put("pid", selectedUsername);
		// The password and status are URL-encoded with StringUtil, while pid is sent unchanged.
		postDatas.put("npw", StringUtil.urlEncode(newPassword));
		postDatas.put("ns", StringUtil.urlEncode(accountStatus));

		Message msg;
		msg = Message.obtain();
		Bundle data = new Bundle();
		String errorMessage = null;
		
		try {
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/updateMember", postDatas);
	    	// The reply is split on ";". For example, "0;Password too short" gives ["0", "Password
	    	// too short"], so errorMessage becomes "Password too short". A reply of "1" leaves it
	    	// null. Any other first token, such as an empty reply, gives the generic
	    	// network-failure text.
	    	List<String> messages = StringUtil.parseToList(result, ";");
	    	
	    	// "1" means success, "0" means failure followed by an error message
	    	if (messages.size() > 0 && (messages.get(0).equals("1") || messages.get(0).equals("0"))) {
	    		if ("1".equals(messages.get(0))) {			
	    			errorMessage = null;
	    		} else {
	    			errorMessage = messages.get(1);
	    		}
	    	} else {
	    		errorMessage = getResources().getString(R.string.error_network_fail);
	    	}
		} catch (Exception e) {
			// Any exception from the connection or from parsing is logged and reported to the user
			// as a network failure.
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		}
		
		// On success, msg.what keeps the value Message.obtain gave it and the bundle stays empty.
		if (errorMessage != null) {
			msg.what = Constants.MESSAGE_CODE_ERROR;
			data.putString("errorMsg", errorMessage);
		}

		msg.setData(data);
		updateMemberHandler.sendMessage(msg);
	}
}
