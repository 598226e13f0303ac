/*
 * Lets the user choose an account (their own or a sub-member) and a draw date, asks the server for
 * jackpot-winning data for that pair, and opens the result screen with the returned text. onCreate
 * builds the account spinner and date field, then wires the listeners. On submit, setData copies
 * the current choices into plain fields on the UI thread, and performSearch runs on a worker
 * thread. performSearch stores the payload in displayResult and posts a Message to
 * wnJackpotWinningHandler, which either starts the result activity or shows the error. The
 * drawDate Calendar is shared by the date picker, the label and setData.
 */
package com.sk.activity.wnJackpotWinning;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WNJackpotWinningActivity extends BaseActivity {

    private static final String TAG = "WNJackpotWinningActivity";
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;

    /**
     * Written by performSearch on the worker thread and read by the handler on the main thread
     * when it builds the result intent.
     */
    private String displayResult;
    private Spinner cbbUser;

    /**
     * Last spinner item captured by setData; initComponent uses its value to restore the spinner
     * position.
     */
    private OptionVO selectedUserOptionVO;
    private String selectedUsername;

    private EditText txtDrawDate;
    private DatePickerDialog.OnDateSetListener drawDateSetListener = null;

    /**
     * Starts at the current date and time; the date picker changes only its year, month and day
     * fields.
     */
    private Calendar drawDate = Calendar.getInstance();

    private Button btnSubmit;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.wn_jackpot_winning);
        setTitle(R.string.view_wnJackpotWinning);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The submenu's id is OPTION_MENU_ITEM_OVERFLOW_MENU, which onKeyUp uses to open it
        // programmatically.
        SubMenu overFlowMenuItem = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));

        overFlowMenuItem.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu))
                .setIcon(R.drawable.menu);

        addMenuItems(overFlowMenuItem);

        // Kept so onKeyUp can open the overflow submenu; it stays null until the menu has been
        // created.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the overflow submenu instead of the default menu, and the
        // event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (optionsMenu != null)) {
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case OPTION_MENU_ITEM_MENU:
                startActivity(new Intent(this, MenuActivity.class));
                // Finishing removes this screen from the back stack, so Back from the menu does
                // not return here.
                this.finish();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }


    private void initComponent() {

        List<OptionVO> userList = new ArrayList<>();
        // The current user is always the first entry, so position 0 is the fallback selection.
        userList.add(new OptionVO(ApplicationData.getInstance().getCurrentUserId(), ApplicationData.getInstance().getUsername()));
        List<SubMemberVO> subMemberVOList = ApplicationData.getInstance().getSubMemberObjectList();
        // With no sub-member list, the spinner holds only the current user.
        if (subMemberVOList != null) {
            for(SubMemberVO vo : subMemberVOList){
                userList.add(new OptionVO(vo.getId(), vo.getDisplaySubMemberInfo(false)));
            }
        }

        ArrayAdapter<OptionVO> adapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(adapter);

        // Items are matched by value, not by object identity; if no item matches, the selection
        // falls back to position 0.
        if (selectedUserOptionVO != null) {
            final int count = adapter.getCount();
            int selectedUserPosition = 0;
            for (int i = 0; i < count; i++) {
                if (adapter.getItem(i).getValue().equals(selectedUserOptionVO.getValue())) {
                    selectedUserPosition = i;
                    break;
                }
            }
            cbbUser.setSelection(selectedUserPosition);
        }

        List<OptionVO> currencyList = new ArrayList<>();
        List<String> currencyCodeList = ApplicationData.getInstance().getAvailableCurrencies();
        // When currency codes exist, an "all" option with an empty value leads the list, followed
        // by one option per code with the code as both value and label.
        if (currencyCodeList != null) {
            currencyList.add(new OptionVO("", getResources().getString(R.string.label_all)));
            for (String s : currencyCodeList) {
                currencyList.add(new OptionVO(s, s));
            }
        }

        txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Must run after txtDrawDate is looked up above, because it writes into that field.
        updateDrawDateLabel();
        initActionBar();
    }

    private void initComponentListener() {
        drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                drawDate.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // without adjustment.
                drawDate.set(Calendar.MONTH, monthOfYear);
                drawDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "startDate : " + drawDate.getTime());
                updateDrawDateLabel();
            }
        };

        txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the dialog only on ACTION_DOWN, so one gesture shows one dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // show DatePickerDialog
                    DatePickerDialog datePickerDialog = new DatePickerDialog(WNJackpotWinningActivity.this, drawDateSetListener,
                            drawDate.get(Calendar.YEAR), drawDate.get(Calendar.MONTH), drawDate.get(Calendar.DAY_OF_MONTH));
                    // The dialog is passed as its own click listener, so OK makes it report the
                    // picked date to drawDateSetListener; Cancel just dismisses it.
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), datePickerDialog);
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), datePickerDialog);
                    datePickerDialog.show();
                }
                // Consuming every touch stops the EditText from taking focus or opening the
                // keyboard, so the date can only be changed through the dialog.
                return true;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setData reads the spinner and the Calendar here on the UI thread, so the worker
                // thread uses only the copied strings.
                setData();
                ProgressDialogUtil.show(WNJackpotWinningActivity.this, "", getResources().getString(R.string.label_waiting));
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                        // performSearch has already posted its message before the progress dialog
                        // is hidden.
                        ProgressDialogUtil.hide();
                    }
                });
                t.start();

            }
        });
    }

    private void performSearch() {

        final Map<String, String> params = new HashMap<String, String>();
        // The parameter keys "dd" and "pid" carry the encoded draw date and the selected account
        // value set by setData.
        params.put("dd", searchDrawDate);
        params.put("pid", selectedUsername);

        String error = null;

        Message message = Message.obtain();
        Bundle data = new Bundle();

        try {
            String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/wnJackpotWinning", params);

            Log.d(TAG, "result : " + result);
            // The response is split on ";". The first token "1" means success, and the payload is
            // the third token: for "1;x;text", displayResult becomes "text". "0" means failure,
            // with the message in the second token. Anything else, including an empty list,
            // becomes the generic network error.
            List<String> resultList = StringUtil.parseToList(result, ";");

            if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
                if ("1".equals(resultList.get(0))) {
                    displayResult = resultList.get(2);
                } else {
                    error = resultList.get(1);
                }
            } else {
                error = getResources().getString(R.string.error_network_fail);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            error = getResources().getString(R.string.error_network_fail);
        }
        // Only the error path sets what; on success it keeps the value from Message.obtain and the
        // bundle has no errorMsg.
        if (error != null) {
            message.what = Constants.MESSAGE_CODE_ERROR;
            data.putString("errorMsg", error);
        }
        message.setData(data);
        // Handing the result to the handler moves the UI work from this worker thread to the main
        // thread.
        wnJackpotWinningHandler.sendMessage(message);
    }

    /**
     * Written by setData on the UI thread before the worker starts, then read by performSearch.
     */
    private String searchDrawDate;

    private void setData() {
        // The date is formatted as year-month-day with dashes and then URL-encoded, so the time of
        // day in drawDate is dropped.
        searchDrawDate = StringUtil.urlEncode(DateUtil
                .convertDateToString(drawDate.getTime(),
                        "yyyy-MM-dd"));

        selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
        // If nothing is selected, selectedUsername keeps whatever value it held before.
        if (selectedUserOptionVO != null) {
            selectedUsername = selectedUserOptionVO.getValue();
        }

    }

    // Shows the selected draw date in the text field
    private void updateDrawDateLabel() {
        Log.d(TAG, "txtStartDate : " + txtDrawDate);
        txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
    }

    /**
     * Created during construction on the main thread, so with the no-argument constructor
     * handleMessage runs on the main looper and may start activities and show dialogs.
     */
    private Handler wnJackpotWinningHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Report Activity Handler");
            // Any what value other than the success code is treated as an error, and the errorMsg
            // string from the bundle is shown.
            if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {

                final Intent intent = new Intent(WNJackpotWinningActivity.this, WNJackpotWinningResultActivity.class);
                intent.putExtra("displayResult", displayResult);
                startActivity(intent);
            } else {
                showAlertDialog(WNJackpotWinningActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    };
}
