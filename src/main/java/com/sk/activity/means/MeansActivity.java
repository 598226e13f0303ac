/*
 * Shows a text the server returns for this screen and lets the user print, share, copy or SMS it
 * to a typed or picked number. onCreate inflates the layout and wires the views, then starts a
 * worker thread that runs performSearch. performSearch posts the request and hands the outcome to
 * meansHandler, which sets the text or shows the error on the main thread. The print, share, copy
 * and SMS actions read whatever the content view holds when used, so before the reply arrives they
 * act on the layout's initial text.
 */
package com.sk.activity.means;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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
import com.sk.utils.Constants;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The means text from the server, loaded as the screen opens, with print, share, copy and SMS.
 */
public class MeansActivity extends ResultActivity {
	/**
	 * Item ids inside the overflow submenu. They must differ from each other and from
	 * BaseActivity's exit id 99, because onOptionsItemSelected tells items apart only by id.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	private static final int OPTION_MENU_ITEM_MENU = 4;

	private TextView content;
	private EditText txtSms;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views even though its messages come from worker threads.
	 */
	private Handler meansHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success the text arrives under contentMsg; any other what carries the errorMsg
			// that postToServer filled in.
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				content.setText(msg.getData().getString("contentMsg"));
			} else {
				showAlertDialog(MeansActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	private void performSearch() {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		// Asks for at least three fields, so a reply such as 1;x;body succeeds and its third
		// field, body, becomes the content. A success reply with fewer fields is treated as an
		// error.
		List<String> results = postToServer(Constants.SERVERURL_MEANS, new HashMap<String, String>(), 3, data);
		if (results != null) {
			data.putString("contentMsg", results.get(2));
		} else {
			// Only failure sets what; on success the message keeps the default what of a freshly
			// obtained Message.
			message.what = Constants.MESSAGE_CODE_ERROR;
		}
		message.setData(data);
		meansHandler.sendMessage(message);
	}

	private void initComponent() {
		content = (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		((ImageButton) findViewById(R.id.imgContactButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1001 pairs this pick with the check in onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1001);
			}
		});
		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check only rejects blank input; any other text is passed on untrimmed as the
				// number.
				if (txtSms.getText().toString().trim().equals("")) {
					showAlertDialog(MeansActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				} else {
					// Both strings are read here on the main thread before the worker starts, so
					// sendSms works on a snapshot of the views.
					final String number = txtSms.getText().toString();
					final String text = content.getText().toString();
					ProgressDialogUtil.show(MeansActivity.this, "", getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						public void run() {
							sendSms(MeansActivity.this, number, text);
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
		initActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1001) {
			// The last path segment of the picked contact's URI is handed to PhoneNumberUtil
			// together with the mobile phone type.
			String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, data.getData().getLastPathSegment(),
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			// A blank lookup result leaves whatever number was already in the field.
			if (StringUtils.isNotBlank(phoneNumber)) {
				txtSms.setText(phoneNumber);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		setTitle(R.string.menu_title_means);
		initComponent();

		// The dialog is shown before the thread starts and is hidden by that thread once
		// performSearch has sent its message.
		ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			public void run() {
				performSearch();
				ProgressDialogUtil.hide();
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu(0, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		sub.add(0, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		sub.add(0, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		sub.add(0, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
		sub.add(0, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		addMenuItems(sub);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_PRINT:
			print(this, content.getText().toString());
			break;
		case OPTION_MENU_ITEM_SHARE:
			sendShare(content.getText().toString());
			break;
		case OPTION_MENU_ITEM_COPY:
			setClipboard(this, content.getText().toString());
			break;
		// The Menu item and the action bar's home button fall through to the same branch: both
		// return to MenuActivity and close this screen.
		case OPTION_MENU_ITEM_MENU:
		case android.R.id.home:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}
		// Returns true for every id, including ids this switch does not handle.
		return true;
	}
}
