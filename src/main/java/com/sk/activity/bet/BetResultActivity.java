/*
 * Shows a bet receipt and lets the user send it by SMS, pick a contact's number, void, print,
 * share or copy it, or leave. initComponent builds a ReceiptHolderVO from the "receiptContent"
 * extra, reads the order id, the username and an optional SMS number, and renders the receipt
 * through the inherited applyReceiptSpans. When an SMS number arrives and the screen is freshly
 * created, onCreate sends the receipt automatically. Voiding goes through VoidPromtDialog, which
 * calls performVoid after checking the password, and performVoid runs the inherited void on a
 * worker thread.
 */
package com.sk.activity.bet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.vo.ReceiptHolderVO;

import org.apache.commons.lang3.StringUtils;

public class BetResultActivity extends ResultActivity {
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	/**
	 * The submenu items use ids Menu.FIRST to Menu.FIRST + 4, which onOptionsItemSelected matches.
	 * The submenu itself has id Menu.NONE.
	 */
	private static final int OPTION_MENU_ITEM_VOID = Menu.FIRST;
	private static final int OPTION_MENU_ITEM_PRINT = Menu.FIRST + 1;
	private static final int OPTION_MENU_ITEM_SHARE = Menu.FIRST + 2;
	private static final int OPTION_MENU_ITEM_COPY = Menu.FIRST + 3;
	private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST + 4;
	private TextView content;
	private ImageButton imgBtnContact;
	private Button btnSms;
	private EditText txtSms;
	private String smsNo;
	private String selectedUsername;
	private String orderId;
	private ReceiptHolderVO receiptHolderVO;
	
	private void initComponent(){
		content =  (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		btnSms = (Button) findViewById(R.id.btn_send);
		imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);
		
		Intent i = getIntent();
		// Each extra is read as a Serializable and cast to String, so a missing orderId or
		// selectedUsername leaves that field null.
		receiptHolderVO = new ReceiptHolderVO((String) i.getSerializableExtra("receiptContent"));
		orderId = (String) i.getSerializableExtra("orderId");
		selectedUsername = (String) i.getSerializableExtra("selectedUsername");
		// smsNo stays null unless the caller passed it. onCreate's automatic send depends on it.
		if (i.hasExtra("smsNo")) {
			smsNo = i.getStringExtra("smsNo");
			txtSms.setText(smsNo);
		}
		// Runs after the holder, order id and username are set, since it uses all three.
		applyReceiptSpans(receiptHolderVO, content, this.selectedUsername, this.orderId);
		initActionBar();
	}

	private void initComponentListener() {
		imgBtnContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.show(BetResultActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						// Request code 1001 is matched in onActivityResult to take the chosen
						// contact's number.
						final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						BetResultActivity.this.startActivityForResult(intent, 1001);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A number that is empty or only whitespace shows an alert instead of starting a
				// send.
				if (txtSms.getText().toString().trim().equals("")) {
					showAlertDialog(BetResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				} else {
					ProgressDialogUtil.show(BetResultActivity.this, "", getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						public void run() {
							// The manual send uses the rendered text of the content view, while
							// print and the automatic send use the holder's display content.
							sendSms(BetResultActivity.this, txtSms.getText().toString(), orderId, content.getText().toString());
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled pick leaves the number field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1001:
					Uri contactData = data.getData();
					// The last path segment of the picked contact URI is used as the contact id,
					// and only a mobile-type number is requested. A blank result leaves the field
					// as it was.
					String contactNo = PhoneNumberUtil.getContactPhoneNumber(this, contactData.getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

					if (StringUtils.isNotBlank(contactNo)) {
						txtSms.setText(contactNo);
					}
					break;
			}
		}
	}

	@Override
    public void onBackPressed() {
		// Back opens a fresh BetActivity without the selectedUsername extra; the up item passes
		// it.
		Intent intent = new Intent(this, BetActivity.class);
		startActivity(intent);    
		finish();
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.result);
		// The caller supplies the title as a string resource id under "viewTitle".
		setTitle(getIntent().getIntExtra("viewTitle", 0));
		
		initComponent();
		initComponentListener();
		
		// Must follow initComponent, which sets smsNo. This automatic send uses the holder's
		// display content rather than the view text, and is not repeated when the screen is
		// recreated from its saved state.
		if (savedInstanceState == null && StringUtils.isNotBlank(smsNo)) {
			ProgressDialogUtil.show(BetResultActivity.this, "", getResources().getString(R.string.label_waiting));
			new Thread(new Runnable() {
				public void run() {
					sendSms(BetResultActivity.this, BetResultActivity.this.smsNo, orderId, receiptHolderVO.getDisplayReceiptContent());
					ProgressDialogUtil.hide();
				}
			}).start();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		// The order arguments 1 to 5 fix the display order: void, print, share, copy, menu.
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, 1, getResources().getString(R.string.menu_void)).setIcon(R.drawable.trash_can);
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, 2, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, 3, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, 4, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
		sub.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 5, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);	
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_VOID:
				// Voiding is first confirmed by a password prompt, and only a matching password
				// leads to performVoid.
				new VoidPromtDialog(this, R.string.confirm_dialog_title, R.string.label_confirm_void_order).show();
		    break;		    
		    case OPTION_MENU_ITEM_PRINT:
		    	// Print uses the holder's display content, while share and copy use the visible
		    	// text of the content view.
		    	print(this, receiptHolderVO.getDisplayReceiptContent());
		    break;
		    case OPTION_MENU_ITEM_SHARE:
				sendShare(content.getText().toString());
			break;	    
		    case OPTION_MENU_ITEM_COPY:
		    	setClipboard(this, content.getText().toString());
		    break;
		    
		    case OPTION_MENU_ITEM_MENU:
		    	Intent intent = new Intent(this, MenuActivity.class);	   
		    	startActivity(intent);   
		    	finish();
		    break;
		    
		    case android.R.id.home:
		    	Intent i = new Intent(this, BetActivity.class);	    	
		    	i.putExtra("selectedUsername", selectedUsername);
		    	startActivity(i);   
		    	finish();
		    break;
		}
		return true;
	}
	
	/**
	 * Called by VoidPromtDialog after the password matches. It shows the waiting dialog, then
	 * passes this screen's content view, username and order id to the inherited performVoid on a
	 * worker thread, hiding the dialog when that returns.
	 */
	public void performVoid() {
		ProgressDialogUtil.show(BetResultActivity.this, "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			public void run() {
				performVoid(BetResultActivity.this, BetResultActivity.this.content, BetResultActivity.this.selectedUsername, BetResultActivity.this.orderId);
				ProgressDialogUtil.hide();
			}
		}).start();
	}
}
