/*
 * Shows a draw result from the displayResult Intent extra, reusing the receipt layout with print,
 * share, copy, menu and SMS actions but no void or rebuy. Because it extends
 * ReprintResultActivity, super.onCreate first runs that class's own setup. This class then sets
 * the layout again and binds its own views and listeners, whose fields hide the parent's private
 * fields of the same names. The menu key still opens the overflow submenu through the inherited
 * onKeyUp, using the optionsMenu stored here.
 */
package com.sk.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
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
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;

import org.apache.commons.lang3.StringUtils;

public class DrawResult2Activity extends ReprintResultActivity {
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	/**
	 * Id 4 means the main menu here, whereas the parent uses 4 for void; the overriding
	 * onOptionsItemSelected below decides what it does.
	 */
	private static final int OPTION_MENU_ITEM_MENU = 4;

	private static final String TAG = "DrawResult2Activity";

	/**
	 * Raw displayResult extra; printing uses this string, while share, copy and SMS use the
	 * TextView text.
	 */
	private String displayContent;

	/**
	 * These hide the parent's private fields of the same names, so this class's listeners act only
	 * on the views looked up in its own initComponent.
	 */
	private TextView content;
	private EditText txtSms;
	private ImageButton imgBtnContact;
	private Button btnSms;

	private void initComponent() {
		Log.i(TAG, "initComponent");
		content = (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		btnSms = (Button) findViewById(R.id.btn_send);
		imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);

		// Null when the extra is missing, in which case setText leaves the view empty.
		displayContent = (String) getIntent().getSerializableExtra("displayResult");
		Log.i(TAG, "displayContent : " + displayContent);
		content.setText(displayContent);

		Log.i(TAG, "Before init action bar : ");
		initActionBar();
		Log.i(TAG, "displayContent : " + displayContent);
	}

	private void initComponentListener() {
		imgBtnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(DrawResult2Activity.this, "", getResources().getString(R.string.label_waiting));
				// As in the parent, the picker starts from a worker thread and the dialog closes
				// once the start call returns; the chosen contact comes back through
				// onActivityResult.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 1001);
						ProgressDialogUtil.hide();
					}
				});
				thread.start();

			}
		});

		btnSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtSms.getText().toString().trim().equals("")) {
					showAlertDialog(DrawResult2Activity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				} else {
					ProgressDialogUtil.show(DrawResult2Activity.this, "", getResources().getString(R.string.label_waiting));
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Unlike the parent, this uses the three-argument sendSms, with no
							// order id.
							sendSms(DrawResult2Activity.this, txtSms.getText().toString(), content.getText().toString());
							ProgressDialogUtil.hide();
						}
					});
					thread.start();

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same handling as the parent, but it writes to this class's txtSms: for request 1001,
		// only a non-blank mobile number replaces the field text.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1001:
					Uri contactData = data.getData();
					String contactId = contactData.getLastPathSegment();
					String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, contactId, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					if (StringUtils.isNotBlank(phoneNumber)) {
						txtSms.setText(phoneNumber);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout again after the parent's onCreate already did, replacing the views the
		// parent bound; the title then changes to the draw-result string.
		setContentView(R.layout.result);
		setTitle(R.string.view_drawResult);

		// The views must be looked up before the listeners are attached to them.
		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		SubMenu submenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU,
				getResources().getString(R.string.menu_title_exit));
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print))
				.setIcon(R.drawable.print);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share))
				.setIcon(R.drawable.share);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy)).setIcon(
				R.drawable.copy);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(
				R.drawable.menu);
		addMenuItems(submenu);

		optionsMenu = menu;
		// Returns true directly instead of calling the parent's onCreateOptionsMenu, so the
		// parent's menu with void and rebuy is never built.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Delegates to ReprintResultActivity.onKeyUp, which opens item 0 of optionsMenu when the
		// menu key is released.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every id returns true, so ids not listed here, including any added by addMenuItems, are
		// consumed without action.
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_PRINT:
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
