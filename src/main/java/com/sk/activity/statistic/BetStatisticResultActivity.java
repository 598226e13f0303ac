/*
 * Shows the statistic text passed in the "displayResult" extra and lets the user send it by SMS,
 * print it, share it or copy it through helpers inherited from ResultActivity. The recipient can
 * be typed or taken from a contact. The contact picker uses request code 1001, and
 * onActivityResult puts the contact's mobile number into txtSms. The options menu mirrors the
 * search screen's overflow layout, with extra print, share and copy entries.
 */
package com.sk.activity.statistic;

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

public class BetStatisticResultActivity extends ResultActivity {

    private Button btnSms;

    private TextView content;

    private EditText txtSms;

    private ImageButton imgBtnContact;

    private String displayContent;

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_MENU_ITEM_COPY = 3;
    private static final int OPTION_MENU_ITEM_MENU = 4;

    private void initComponent() {
        content = (TextView) findViewById(R.id.tw_receipt);
        txtSms = (EditText) findViewById(R.id.txt_sms);
        btnSms = (Button) findViewById(R.id.btn_send);
        imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);
        // A String extra is Serializable, so the text written by the search screen comes back
        // here; the text view is empty if the extra is missing.
        displayContent = (String) getIntent().getSerializableExtra("displayResult");
        content.setText(displayContent);
        initActionBar();
    }

    private void initComponentListener() {
        imgBtnContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is hidden as soon as the picker is launched, not when a
                // contact is chosen; the answer arrives later in onActivityResult under code 1001.
                ProgressDialogUtil.show(BetStatisticResultActivity.this, "", getResources().getString(R.string.label_waiting));
                Thread runThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // request code of the contact pick
                        startActivityForResult(intent, 1001);
                        ProgressDialogUtil.hide();
                    }
                });
                runThread.start();

            }

        });

        btnSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the trimmed text is checked for emptiness, but the untrimmed text is what
                // sendSms receives.
                if (txtSms.getText().toString().trim().equals("")) {
                    showAlertDialog(BetStatisticResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
                }
                else {
                    ProgressDialogUtil.show(BetStatisticResultActivity.this, "", getResources().getString(R.string.label_waiting));
                    Thread runThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the text currently shown in the receipt view, which
                            // initComponent filled from displayContent.
                            sendSms(BetStatisticResultActivity.this, txtSms.getText().toString(), content.getText().toString());
                            ProgressDialogUtil.hide();
                        }
                    });
                    runThread.start();
                    
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String phoneValue = null;

        // Cancelled or failed picks are ignored, leaving the typed number unchanged.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 1001:
                    // The last segment of the picked contact's URI is passed as the contact key,
                    // with the lookup limited to mobile numbers; a blank result keeps the existing
                    // text.
                    phoneValue = PhoneNumberUtil.getContactPhoneNumber(this, data.getData().getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    if (StringUtils.isNotBlank(phoneValue)) {
                        txtSms.setText(phoneValue);
                    }
                    break;
            }
        }   
    }

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        setTitle(R.string.view_bet_statistic);
        initComponent();
        initComponentListener();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();

        SubMenu overflowSubMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, 
                getResources().getString(R.string.menu_title_exit));

        overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, 1, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);

        overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, 2, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);

        overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, 3, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
        
        overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 4, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        addMenuItems(overflowSubMenu);

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            result = true;
        }
        else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem optionItem) {
        switch (optionItem.getItemId()) {
        // Print uses the stored extra, while share and copy read the text view; both hold the same
        // text because nothing here changes the view afterwards.
        case OPTION_MENU_ITEM_PRINT:
            print(this, displayContent);
            break;

        case OPTION_MENU_ITEM_SHARE:
            sendShare(content.getText().toString());
            break;

        case OPTION_MENU_ITEM_COPY:
            setClipboard(this, content.getText().toString());
            break;

        // Returns to MenuActivity and finishes this screen, so back does not return to the result.
        case OPTION_MENU_ITEM_MENU:
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            finish();
            break;

        case android.R.id.home:
            onBackPressed();
            break;

        case OPTION_MENU_ITEM_OVERFLOW_MENU:
        default:
            break;
        }

        return true;
    }

}
