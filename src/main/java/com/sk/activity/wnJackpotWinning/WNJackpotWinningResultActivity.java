/*
 * Shows the result text passed in by the search screen and lets the user print it, share it or
 * send it by SMS. onCreate reads the "displayResult" extra into displayContent and the text view,
 * and the overflow menu routes print and share to inherited helpers. The contact button launches
 * the contacts picker with request code 1001, and onActivityResult fills the SMS field with that
 * contact's mobile number. The send button checks that the field is not blank, then sends the
 * shown text on a worker thread behind a progress dialog.
 */
package com.sk.activity.wnJackpotWinning;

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

public class WNJackpotWinningResultActivity extends ResultActivity {

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_MENU_ITEM_MENU = 3;

    private TextView content;

    private EditText txtSms;
    private Button btnSms;
    private ImageButton imgBtnContact;

    private String displayContent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; a cancelled picker leaves the SMS field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // The last path segment of the returned contact URI is used as the contact id,
                    // and only a mobile-type number is looked up.
                    String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(WNJackpotWinningResultActivity.this, data.getData().getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

                    // A blank lookup result keeps whatever the user had already typed.
                    if(StringUtils.isNotBlank(phoneNumber)) {
                        txtSms.setText(phoneNumber);
                    }

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.result);
        setTitle(R.string.view_wnJackpotWinning);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        SubMenu overFlowMenuItem = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));

        overFlowMenuItem.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print))
                .setIcon(R.drawable.print);
        overFlowMenuItem.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share))
                .setIcon(R.drawable.share);
        overFlowMenuItem.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu))
                .setIcon(R.drawable.menu);

        addMenuItems(overFlowMenuItem);

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (optionsMenu != null)) {
            // Opens the submenu whose id is OPTION_MENU_ITEM_OVERFLOW_MENU, as if the overflow
            // item had been tapped, and consumes the key.
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case OPTION_MENU_ITEM_PRINT:
                // Printing uses the original extra, while sharing below uses the text view's
                // current text; both start out the same.
                print(WNJackpotWinningResultActivity.this, displayContent);
                break;

            case OPTION_MENU_ITEM_SHARE:
                sendShare(content.getText().toString());
                break;

            case OPTION_MENU_ITEM_MENU:
                startActivity(new Intent(this, MenuActivity.class));
                // Finishing removes this screen so Back from the menu does not return here.
                this.finish();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every item is reported as handled, including unmatched ids.
        return true;
    }

    private void initComponent() {

        content = (TextView) this.findViewById(R.id.tw_receipt);

        txtSms = (EditText) findViewById(R.id.txt_sms);
        btnSms = (Button) findViewById(R.id.btn_send);
        imgBtnContact = (ImageButton) this.findViewById(R.id.imgContactButton);
        // The extra is written with putExtra(String, String); a String is Serializable, so this
        // read and cast return it unchanged, or null if the extra is absent.
        displayContent = (String) this.getIntent().getSerializableExtra("displayResult");
        content.setText(displayContent);
        initActionBar();
    }

    private void initComponentListener() {
        imgBtnContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgressDialogUtil.show(WNJackpotWinningResultActivity.this, "", getResources().getString(R.string.label_waiting));
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent contactList = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Request code 1001 must match the case in onActivityResult, or the picked
                        // contact is ignored.
                        startActivityForResult(contactList, 1001);
                        ProgressDialogUtil.hide();
                    }
                });
                t.start();
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The check trims the input, so a whitespace-only field is rejected, but the
                // untrimmed text is what gets passed to sendSms.
                if (txtSms.getText().toString().trim().equals("")) {
                    showAlertDialog(WNJackpotWinningResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
                } else {
                    ProgressDialogUtil.show(WNJackpotWinningResultActivity.this, "", getResources().getString(R.string.label_waiting));
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the text view's current content, not displayContent, to the
                            // typed number.
                            sendSms(WNJackpotWinningResultActivity.this, txtSms.getText().toString(), content.getText().toString());
                            ProgressDialogUtil.hide();
                        }
                    });
                    t.start();
                }
            }
        });
    }
}
