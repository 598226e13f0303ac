/*
 * Fetches the account statistics text from the server as soon as the screen opens and shows it in
 * a TextView, with options to print, share, copy or send it by SMS. onCreate binds views, wires
 * listeners and calls execute, which runs performSearch on a worker thread. performSearch posts
 * the outcome to statisticHandler, which fills the text or shows an alert on the UI thread. The
 * contact button launches a contact picker whose result, via onActivityResult, fills the SMS
 * number field. The SMS button then sends the displayed text to that number.
 */
package com.sk.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sk.activity.ResultActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountStatisticResultActivity extends ResultActivity {
    private static final String TAG = "AccountStatisticResultActivity";

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_MENU_ITEM_COPY = 3;
    private static final int OPTION_MENU_ITEM_MENU = 4;

    /**
     * Raw payload from the last successful fetch; print reads this field while share and copy read
     * the TextView, and it stays null until a fetch succeeds.
     */
    private String displayContent;
    private TextView content;
    private EditText txtSms;
    private Button btnSms;
    private ImageButton imgBtnContact;

    /**
     * Bound to the main looper because it is created during construction on the main thread; the
     * worker thread's reply updates the TextView or shows a dialog here, since views may only be
     * touched on the UI thread.
     */
    private Handler statisticHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();

            if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
                content.setText(data.getString("contentMsg"));
            } else {
                showAlertDialog(AccountStatisticResultActivity.this,
                        R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    };

    private void execute() {
        // Start progress
        ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));

        // The blocking network call runs off the UI thread; the progress dialog is hidden only
        // after performSearch has posted its reply.
        new Thread(new Runnable() {
            public void run() {
                performSearch();
                ProgressDialogUtil.hide();
            }
        }).start();
    }

    private void initComponent() {
        content = (TextView) findViewById(R.id.tw_receipt);
        txtSms = (EditText) findViewById(R.id.txt_sms);
        btnSms = (Button) findViewById(R.id.btn_send);
        imgBtnContact 	= (ImageButton) findViewById(R.id.imgContactButton);

        initActionBar();
    }

    private void initComponentListener() {
        imgBtnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start progress
                ProgressDialogUtil.show(AccountStatisticResultActivity.this, "",
                        getResources().getString(R.string.label_waiting));

                // Launches the system contact picker with request code 1001, which
                // onActivityResult matches; the progress dialog is hidden right after the launch
                // call returns.
                new Thread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        AccountStatisticResultActivity.this.startActivityForResult(intent, 1001);
                        ProgressDialogUtil.hide();
                    }
                }).start();
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims only for the emptiness check; the untrimmed text is what gets passed to
                // sendSms as the number.
                if (txtSms.getText().toString().trim().equals("")) {
                    showAlertDialog(AccountStatisticResultActivity.this,
                            R.string.alert_dialog_title, R.string.error_empty_phoneNo);
                } else {
                    // Start progress
                    ProgressDialogUtil.show(AccountStatisticResultActivity.this, "",
                            getResources().getString(R.string.label_waiting));

                    new Thread(new Runnable() {
                        public void run() {
                            // Sends whatever the TextView currently shows, so before a fetch
                            // succeeds this is the layout's initial text.
                            sendSms(AccountStatisticResultActivity.this, txtSms.getText().toString(), content.getText().toString());
                            ProgressDialogUtil.hide();
                        }
                    }).start();
                }
            }
        });
    }

    private void performSearch() {
        // The request carries no parameters; the endpoint is chosen by the URL alone.
        Map<String, String> params = new HashMap<String, String>();

        // Set Default for Error Msg
        Message reply = Message.obtain();
        Bundle data = new Bundle();

        String errorMsg = null;
        // no error msg => success
        try {
            String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl()
                    + "/sw/mobile/accountStatistics", params);
            List<String> resultList = StringUtil.parseToList(result, ";");

            // Error validation of Message
            if (resultList.size() > 0
                    && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
                if ("1".equals(resultList.get(0))) {
                    displayContent = resultList.get(2);
                    // contentMsg is put in the bundle only on success; the handler reads it only
                    // on the success branch.
                    data.putString("contentMsg", displayContent);
                } else {
                    errorMsg = resultList.get(1);
                }
            } else {
                errorMsg = getResources().getString(R.string.error_network_fail);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errorMsg = getResources().getString(R.string.error_network_fail);
        }

        // reply.what is changed only on error; on success it keeps the value from
        // Message.obtain().
        if (errorMsg != null) {
            reply.what = Constants.MESSAGE_CODE_ERROR;
            data.putString("errorMsg", errorMsg);
        }

        reply.setData(data);
        statisticHandler.sendMessage(reply);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // The picked contact's URI ends in its id, which is used to look up the
                    // contact's mobile number.
                    final String contactId = data.getData().getLastPathSegment();
                    final String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, contactId, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    // A contact with no mobile number leaves the field unchanged rather than
                    // clearing it.
                    if (StringUtils.isNotBlank(phoneNumber)) {
                        txtSms.setText(phoneNumber);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initComponent looks up views; execute runs last so that
        // content exists when the handler writes to it.
        setContentView(R.layout.result);

        setTitle(R.string.view_account_statistic);

        initComponent();
        initComponentListener();
        execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clear the menu first. Otherwise will get duplicate items
        menu.clear();

        // One overflow submenu (id 0) holds Print, Share, Copy and Menu, whose item ids 1 to 4
        // also serve as their order; addMenuItems appends the shared items.
        SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
                OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(R.string.menu_title_exit));

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, 1,
                getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, 2,
                getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, 3,
                getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 4,
                getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        addMenuItems(subMenu);

        // Keep a reference of the menu
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;

        // For handling menu button click event to open overflow menu
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            // Opens the overflow submenu when the hardware menu key is released and consumes the
            // key; before optionsMenu is stored the key goes to the superclass.
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }

        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
                // Opens the main menu screen and finishes this one so it is removed from the back
                // stack.
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                AccountStatisticResultActivity.this.finish();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item id, so unmatched selections are not passed to the
        // superclass.
        return true;
    }
}
