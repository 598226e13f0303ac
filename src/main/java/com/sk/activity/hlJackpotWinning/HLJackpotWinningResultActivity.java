/*
 * Shows the text passed in the "displayResult" extra and lets the user send it by SMS, fill in the
 * phone number from a contact, or print, share or copy it from the overflow menu. onCreate calls
 * initComponent, which fills the views, before initComponentListener, which attaches listeners to
 * them. The contact button starts a picker with request code 1001, and onActivityResult puts the
 * chosen contact's mobile number into the SMS field. Contact picking and SMS sending each run on a
 * short-lived worker thread behind the progress dialog.
 */
package com.sk.activity.hlJackpotWinning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;

import org.apache.commons.lang3.StringUtils;

public class HLJackpotWinningResultActivity extends ResultActivity {
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	private static final int OPTION_MENU_ITEM_MENU = 4;
	private TextView content;
	private EditText txtSms;
	private Button btnSms;
	private ImageButton imgBtnContact;
	private String displayContent;

	private void initComponent() {
		content = (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		btnSms = (Button) findViewById(R.id.btn_send);
		imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);

		Intent intent = getIntent();
		// The sender stores a String, and String is Serializable, so this cast matches what the
		// sending activity puts in the extra.
		displayContent = (String) intent
				.getSerializableExtra("displayResult");
		content.setText(displayContent);

		// Function Initiation
		initActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Uri contactData;
		// Only a successful pick with request code 1001 is handled; if the pick is cancelled, the
		// SMS field is left unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// handle contact results
				contactData = intent.getData();
				String contactId = contactData.getLastPathSegment();
				String phone = PhoneNumberUtil.getContactPhoneNumber(this,
						contactId, Phone.TYPE_MOBILE);
				// If the contact has no mobile number, the field keeps its previous text.
				if (StringUtils.isNotBlank(phone)) {
					txtSms.setText(phone);
				}
				break;
			default:
				break;
			}
		}
	}

	private void initComponentListener() {

		// The picker is started from the worker thread, and its result arrives later in
		// onActivityResult with code 1001.
		imgBtnContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.show(HLJackpotWinningResultActivity.this, "",
						getResources().getString(R.string.label_waiting));
				Thread thread = new Thread(new Runnable() {
					public void run() {
						Intent contactPickerIntent = new Intent(
								Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(contactPickerIntent,
								1001);
						ProgressDialogUtil.hide();
					}
				});
				thread.start();
			}
		});

		btnSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check trims the input, so a number made only of spaces is rejected, but a
				// valid number is passed to sendSms untrimmed.
				if (txtSms.getText().toString().trim().equals("")) {
					showAlertDialog(HLJackpotWinningResultActivity.this,
							R.string.alert_dialog_title,
							R.string.error_empty_phoneNo);
				} else {
					ProgressDialogUtil.show(
							HLJackpotWinningResultActivity.this, "",
							getResources()
									.getString(R.string.label_waiting));
					Thread thread = new Thread(new Runnable() {
						public void run() {
							// Sends the text currently in the TextView, which is displayContent
							// unless the view has been changed since.
							sendSms(HLJackpotWinningResultActivity.this,
									txtSms.getText().toString(), content.getText()
											.toString());
							ProgressDialogUtil.hide();
						}
					});

					thread.start();
				}

			}
		});

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		setTitle(R.string.view_hlJackpotWinning);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		// Item ids 1 to 4 match the cases in onOptionsItemSelected, and submenu id 0 is the one
		// onKeyUp opens.
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(
						R.string.menu_title_exit));

		MenuItem printMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_PRINT, 1, getResources().getString(
						R.string.menu_print));
		printMenu.setIcon(R.drawable.print);

		MenuItem shareMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_SHARE, 2, getResources().getString(
						R.string.menu_share));
		shareMenu.setIcon(R.drawable.share);

		MenuItem copyMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_COPY, 3, getResources().getString(
						R.string.submenu_copy));
		copyMenu.setIcon(R.drawable.copy);

		MenuItem menuMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU, 4, getResources().getString(
						R.string.menu_menu));
		menuMenu.setIcon(R.drawable.menu);

		addMenuItems(overflowMenu);

		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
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
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_PRINT:
			// Print uses the stored displayContent, while share and copy read the TextView's
			// current text.
			print(this, displayContent);
			break;
		case OPTION_MENU_ITEM_SHARE:
			sendShare(content.getText().toString());
			break;
		case OPTION_MENU_ITEM_COPY:
			setClipboard(this, content.getText().toString());
			break;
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
