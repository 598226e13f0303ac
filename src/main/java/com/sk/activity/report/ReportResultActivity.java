/*
 * Shows the report text passed in the 'displayResult' extra and lets the user print, share, copy
 * or text it. The overflow menu prints the stored string and shares or copies the TextView's text.
 * The contact button starts a contact picker with request code 1001. onActivityResult writes the
 * picked contact's mobile number into the SMS field, and the send button texts the report to
 * whatever number that field holds.
 */
package com.sk.activity.report;

import android.content.Intent;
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

import org.apache.commons.lang3.StringUtils;

public class ReportResultActivity extends ResultActivity
{
	
	private Button btnSms;

	private TextView content;
	private EditText txtSms;
	
	private String displayContent;
	private ImageButton imgBtnContact;
	
	/**
	 * onCreateOptionsMenu, onKeyUp and onOptionsItemSelected all match on these ids; the submenu
	 * itself is id 0.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	private static final int OPTION_MENU_ITEM_MENU = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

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
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, 1, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, 2, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, 3, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 4, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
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
			
			case OPTION_MENU_ITEM_PRINT:
				// Print uses the stored string, while share and copy read the TextView, which
				// initComponent filled from that same string.
				print(this, displayContent);
				break;
				
			case OPTION_MENU_ITEM_SHARE:
				sendShare(content.getText().toString());
				break;

			case OPTION_MENU_ITEM_COPY:
				setClipboard(ReportResultActivity.this, content.getText().toString());
				break;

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

	private void initComponent()
	{
		content = (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		btnSms = (Button) findViewById(R.id.btn_send);
		imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);
		
		// The extra is read as a Serializable and cast to String; if it is absent the value is
		// null and the TextView shows nothing.
		displayContent = (String) getIntent().getSerializableExtra("displayResult");
		
		content.setText(displayContent);

		initActionBar();

	}

	private void initComponentListener()
	{
		imgBtnContact.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ProgressDialogUtil.show(ReportResultActivity.this, StringUtils.EMPTY, getResources().getString(R.string.label_waiting));
				// The picker is launched from a new thread while the progress dialog shows; its
				// result comes back in onActivityResult under request code 1001.
				Thread myThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 1001);
						ProgressDialogUtil.hide();
					}
				});
				myThread.start();
				
			}
		});

		btnSms.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Empty or whitespace-only input shows an alert instead of sending.
				if (txtSms.getText().toString().trim().equals(StringUtils.EMPTY))
				{
					showAlertDialog(ReportResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				}
				else
				{
					ProgressDialogUtil.show(ReportResultActivity.this, StringUtils.EMPTY, getResources().getString(R.string.label_waiting));
					Thread myThread = new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							// The number is passed as typed, without trimming, together with the
							// displayed report text.
							sendSms(ReportResultActivity.this, txtSms.getText().toString(), content.getText().toString());
							ProgressDialogUtil.hide();
						}
					});
					myThread.start();
					
				}
			}
		});

	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Cancelled picks and any request code other than 1001 are ignored.
		if (resultCode == RESULT_OK) 
	    {
			switch(requestCode) { 
			case 1001:  
				// The last segment of the picked contact's URI is passed to PhoneNumberUtil along
				// with TYPE_MOBILE. The SMS field changes only when a non-blank number comes back,
				// so an earlier entry survives a contact with no mobile number.
				String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, data.getData().getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				if(StringUtils.isNotBlank(phoneNumber))
				{
					txtSms.setText(phoneNumber);
				}
				break;
			}
	    }
	}

}
