/*
 * Shows a reprinted order receipt taken from the launching Intent, with print, share, copy, void,
 * rebuy and SMS actions on it. onCreate loads the layout. initComponent then reads the Intent
 * extras, renders the receipt and uses the order status to decide whether voiding is allowed, and
 * initComponentListener wires the contact picker and the SMS button. The void flag set in
 * initComponent is read again when the overflow menu is built and when the void item is chosen.
 * Network-bound actions run on a new thread, bracketed by ProgressDialogUtil.show and hide.
 */
package com.sk.activity.reprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.sk.activity.bet.VoidPromtDialog;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.vo.ReceiptHolderVO;

import org.apache.commons.lang3.StringUtils;

public class ReprintResultActivity extends ResultActivity {
	/**
	 * Ids double as the ordering values passed to add, so overflow items appear in numeric order;
	 * id 0 is the submenu itself, which onKeyUp opens by that id.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	private static final int OPTION_MENU_ITEM_VOID = 4;
	private static final int OPTION_MENU_ITEM_REBUY = 5;
	private static final int OPTION_MENU_ITEM_MENU = 6;

	/**
	 * Order data copied from Intent extras in initComponent; each stays null when that extra was
	 * not supplied.
	 */
	private String receipt;
	private String orderEntry;
	private String orderStatus;
	private String selectedUsername;
	private String orderId;
	private String orderCurrency;

	private TextView content;
	private EditText txtSms;
	private ImageButton imgBtnContact;
	private Button btnSms;

	/**
	 * Parsed form of receipt; printing uses its display content rather than the TextView text.
	 */
	private ReceiptHolderVO receiptHolderVO;

	@SuppressLint("ResourceType")
	private void initComponent() {
		content = (TextView) findViewById(R.id.tw_receipt);
		txtSms = (EditText) findViewById(R.id.txt_sms);
		btnSms = (Button) findViewById(R.id.btn_send);
		imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);

		// Extras are read as Serializable and cast, so a non-String value stored under one of
		// these keys fails here with ClassCastException.
		receipt = (String) getIntent().getSerializableExtra("receiptContent");
		selectedUsername = (String) getIntent().getSerializableExtra("selectedUsername");
		orderId = (String) getIntent().getSerializableExtra("orderId");
		orderEntry = (String) getIntent().getSerializableExtra("orderEntry");
		orderStatus = (String) getIntent().getSerializableExtra("orderStatus");
		orderCurrency = (String) getIntent().getSerializableExtra("currency");

		// Built even when receipt is null; the null check below guards only the rendering.
		receiptHolderVO = new ReceiptHolderVO(receipt);

		if (receipt != null) {
			// "1" marks a voided order
			if ("1".equals(orderStatus)) {
				// Voided receipts are shown in red as plain display text, without the spans
				// applyReceiptSpans would add.
				content.setTextColor(Color.parseColor(getResources().getString(R.color.red)));
				content.setText(receiptHolderVO.getDisplayReceiptContent());
			} else {
				content.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
				// Any other status, including null, gets black text with spans applied by the
				// inherited applyReceiptSpans.
				applyReceiptSpans(receiptHolderVO, content, selectedUsername, orderId);
			}
		}

		// Enable/ Disable Void
		if ("0".equals(orderStatus)) {
			// Only status "0" permits voiding; "1", null or any other value disables it, which
			// hides the void item and makes choosing it show an error.
			setEnableVoidMenu(true);
		} else {
			setEnableVoidMenu(false);
		}

		initActionBar();
	}

	private void initComponentListener() {
		imgBtnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(ReprintResultActivity.this, "", getResources().getString(R.string.label_waiting));
				// The picker starts from a worker thread, and the dialog is hidden as soon as the
				// start call returns, not when a contact is chosen; the pick arrives later in
				// onActivityResult under request code 1001.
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
				// Whitespace-only input counts as empty and shows an alert instead of sending.
				if (txtSms.getText().toString().trim().equals("")) {
					showAlertDialog(ReprintResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				} else {
					ProgressDialogUtil.show(ReprintResultActivity.this, "", getResources().getString(R.string.label_waiting));
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends the plain text of the on-screen receipt together with orderId
							// to the number read from txtSms.
							sendSms(ReprintResultActivity.this, txtSms.getText().toString(), orderId, content.getText().toString());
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
		// Cancelled picks are ignored. For request 1001 the contact id is the last segment of the
		// returned URI, and only a mobile-type number is looked up; a blank result leaves the
		// typed text in place.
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
		setContentView(R.layout.result);
		setTitle(R.string.view_reprint);

		// initComponent must run first, because the listeners attach to the views it looks up.
		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time, so the void item follows the current
		// isEnableVoidMenu value.
		menu.clear();
		SubMenu submenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU,
				getResources().getString(R.string.menu_title_exit));
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print))
				.setIcon(R.drawable.print);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share))
				.setIcon(R.drawable.share);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy)).setIcon(
				R.drawable.copy);
		if (isEnableVoidMenu()) {
			submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, OPTION_MENU_ITEM_VOID, getResources().getString(R.string.menu_void))
					.setIcon(R.drawable.trash_can);
		}
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, OPTION_MENU_ITEM_REBUY, getResources().getString(R.string.menu_rebuy)).setIcon(
				R.drawable.rebuy);
		submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(
				R.drawable.menu);
		// The inherited addMenuItems may append further entries after the fixed ones.
		addMenuItems(submenu);

		// Kept for onKeyUp; until this runs, optionsMenu is null and the menu key falls through to
		// the superclass.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		// The menu key opens the overflow submenu (id 0) instead of the default menu handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, so unknown ids are consumed here and not passed on. Print
		// uses the parsed receipt's display content, while share and copy take the TextView text.
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_PRINT:
				print(this, receiptHolderVO.getDisplayReceiptContent());
				break;
			case OPTION_MENU_ITEM_SHARE:
				sendShare(content.getText().toString());
				break;
			case OPTION_MENU_ITEM_COPY:
				setClipboard(this, content.getText().toString());
				break;
			case OPTION_MENU_ITEM_VOID:
				// Void is checked again here, so an item left in a stale menu shows an error
				// instead of the confirmation dialog.
				if (!isEnableVoidMenu()) {
					AlertDialogUtil.showAlertDialog(this, R.string.alert_dialog_title, R.string.error_cannot_void);
				} else {
					new VoidPromtDialog(this, R.string.confirm_dialog_title, R.string.label_confirm_void_order).show();
				}
				break;
			case OPTION_MENU_ITEM_REBUY:
				performRebuy();
				break;
			case OPTION_MENU_ITEM_MENU:
				startActivity(new Intent(this, MenuActivity.class));
				// finish removes this screen, so leaving the main menu does not return to this
				// receipt.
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

	/**
	 * Passes the stored order entry, user and currency to the inherited four-argument performRebuy
	 * on a worker thread, with the waiting dialog shown meanwhile.
	 */
	public void performRebuy() {
		ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				performRebuy(ReprintResultActivity.this, selectedUsername, orderEntry, orderCurrency);
				ProgressDialogUtil.hide();
			}
		});
		thread.start();
	}

	/**
	 * Same pattern for void: the inherited performVoid receives the receipt TextView along with
	 * the selected user and order id.
	 */
	public void performVoid() {
		ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				performVoid(ReprintResultActivity.this, content, selectedUsername, orderId);
				ProgressDialogUtil.hide();
			}
		});
		thread.start();
	}

}
