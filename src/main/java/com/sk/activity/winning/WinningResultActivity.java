/*
 * Shows the winning text passed in the "displayResult" extra and lets the user send it by SMS,
 * print it, share it or copy it. The number can be typed or picked from contacts. The contact
 * button starts a contact pick with request code 1001. onActivityResult fills the SMS field with
 * that contact's mobile number. The send button checks for an empty number and then calls sendSms
 * on a worker thread with the displayed text. Printing, sharing, copying and the SMS itself are
 * carried out by ResultActivity.
 */
package com.sk.activity.winning;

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

/**
 * The result screen opened by WinningActivity when the search succeeds.
 */
public class WinningResultActivity extends ResultActivity {

    private TextView content;
    /**
     * Holds the extra exactly as received; print uses it, while share, copy and SMS read the
     * TextView, which shows the same text.
     */
    private String displayContent;

    private EditText txtSms;
    private Button btnSms;
    private ImageButton imgBtnContact;

    /* Used to identify the IDs of the menu options */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_MENU_ITEM_COPY = 3;
    private static final int OPTION_MENU_ITEM_MENU = 4;

    /**
     * <p>Initialize components</p>
     */
    private void initComponent() {

        this.content = (TextView) WinningResultActivity.this.findViewById(R.id.tw_receipt);

        this.txtSms = (EditText) WinningResultActivity.this.findViewById(R.id.txt_sms);
        this.btnSms = (Button) WinningResultActivity.this.findViewById(R.id.btn_send);
        this.imgBtnContact = (ImageButton) WinningResultActivity.this.findViewById(R.id.imgContactButton);

        Intent intent = getIntent();
        // WinningActivity puts a String, and String is Serializable, so this cast reads it back. A
        // missing extra gives null.
        displayContent = (String) intent.getSerializableExtra("displayResult");
        content.setText(displayContent);

        initActionBar();
    }

    private void initComponentListener() {

        imgBtnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProgressDialogUtil.show(WinningResultActivity.this, "", WinningResultActivity.this.getResources().getString(R.string.label_waiting));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 1001 must match the case in onActivityResult, or the picked
                        // contact is ignored.
                        Intent pickContactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(pickContactsIntent, 1001);
                        ProgressDialogUtil.hide();
                    }
                });
                thread.start();
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty, but the untrimmed text is what is passed
                // to sendSms.
                if (txtSms.getText().toString().trim().equals("")){
                    showAlertDialog(WinningResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
                }else{
                    ProgressDialogUtil.show(WinningResultActivity.this, "", WinningResultActivity.this.getResources().getString(R.string.label_waiting));
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendSms(WinningResultActivity.this, txtSms.getText().toString(), content.getText().toString());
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

        String contactPhoneNumber = null;
        // Cancelled picks and other result codes leave the SMS field unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // contact picked
                case 1001:

                    // The last path segment of the returned contact Uri is passed as the contact
                    // id, and only a mobile-type number is requested.
                    contactPhoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, data.getData().getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    // A blank or null lookup keeps whatever number was already typed.
                    if (StringUtils.isNotBlank(contactPhoneNumber)) {
                        txtSms.setText(contactPhoneNumber);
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

        // The shared result layout supplies the receipt, SMS and contact views looked up in
        // initComponent.
        setContentView(R.layout.result);
        setTitle(R.string.view_winning);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reset the menu for the activity to zero
        menu.clear();

        // Create an overflow menu
        SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));

        // Add the print, share, copy and menu options
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        this.addMenuItems(overflowMenu);

        // Kept so the hardware menu key in onKeyUp can open the overflow submenu by its id 0.
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * <p>Listen for hard menu key click event (Physical key).</p>
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = false;
        if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
            this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            retVal = true;
        } else {
            retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed();
                break;
            }
            // The submenu opens itself when tapped, so its own id needs no action.
            case OPTION_MENU_ITEM_OVERFLOW_MENU: {
                break;
            }
            case OPTION_MENU_ITEM_PRINT: {
                this.print(this, this.displayContent);
                break;
            }
            case OPTION_MENU_ITEM_SHARE: {
                this.sendShare(this.content.getText().toString());
                break;
            }
            case OPTION_MENU_ITEM_COPY: {
                this.setClipboard(this, this.content.getText().toString());
                break;
            }
            // MenuActivity is started and this screen is finished, so Back does not return to the
            // result.
            case OPTION_MENU_ITEM_MENU: {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
        // Every item is reported as handled, including ids matched by no case.
        return true;
    }
}
