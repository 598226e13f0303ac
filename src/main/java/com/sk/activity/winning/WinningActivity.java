/*
 * Lets the user choose a user or sub-member, a currency, a draw type and a draw date, posts them
 * as a form to the server's winning endpoint, and opens WinningResultActivity with the text the
 * server returns. The submit button reads the spinners and the date into request fields through
 * setData on the UI thread. performSearch then runs on a worker thread and reports back through
 * winningHandler, which either starts the result screen or shows the error text. The draw date
 * lives in one Calendar that the date picker updates and the label and request both read.
 */
package com.sk.activity.winning;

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

/**
 * Search form screen; the options menu offers a route back to MenuActivity, and the hardware menu
 * key opens that menu.
 */
public class WinningActivity extends BaseActivity {

    private static final String TAG = "WinningActivity";

    private Spinner cbbUser;
    /**
     * Request values are copied from the spinners by setData just before each search, and the
     * OptionVO fields keep the selected entries.
     */
    private String selectedUsername;
    private OptionVO selectedUserOptionVO;

    private Spinner cbbCurrency;
    private String currency;
    private OptionVO selectedCurrencyOptionVO;

    private Spinner cbbDrawType;
    private String selectedDrawType;
    private OptionVO selectedDrawTypeOptionVO;

    private EditText txtDrawDate;
    private String searchDrawDate;
    /**
     * Starts at the current moment; the picker changes only year, month and day, and only those
     * parts reach the label and the request.
     */
    private Calendar drawDate = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener drawDateSetListener = null;

    private Button btnSubmit;
    /**
     * Written by performSearch on the worker thread and read by winningHandler on the UI thread,
     * after the message is sent.
     */
    private String displayResult;

    /* Used to identify the IDs of the menu options */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;

    /**
     * Handler for the WinningActivity
     */
    private Handler winningHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Report Activity Handler");
            // performSearch sets what only on failure, so a successful reply arrives with the code
            // Message.obtain left and needs no bundle.
            if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
                Intent i = new Intent(WinningActivity.this, WinningResultActivity.class);
                i.putExtra("displayResult", displayResult);
                startActivity(i);

            } else {
                showAlertDialog(WinningActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    };

    /**
     * <p>Initialize components</p>
     *
     */
    private void initComponent() {

        List<OptionVO> ddlUserList = new ArrayList<OptionVO>();
        // The logged-in user is always the first entry, so position 0 is the default when no saved
        // choice matches.
        ddlUserList.add(new OptionVO(ApplicationData.getInstance().getCurrentUserId(), ApplicationData.getInstance().getUsername()));
        List<SubMemberVO> subMemberVOList = ApplicationData.getInstance().getSubMemberObjectList();
        if (subMemberVOList != null) {
            for (SubMemberVO subMemberVO : subMemberVOList) {
                ddlUserList.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
            }
        }

        ArrayAdapter<OptionVO> ddlUserAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, ddlUserList);
        ddlUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = ((Spinner) WinningActivity.this.findViewById(R.id.cbb_user));
        cbbUser.setAdapter(ddlUserAdapter);
        // When a choice was saved by setData, reselect the entry with the same value; if no value
        // matches, the loop leaves index 0, the current user.
        if (selectedUserOptionVO != null) {
            int usrCount = ddlUserAdapter.getCount();
            int selectedIndex = 0;
            for (int i = 0; i < usrCount; i++) {
                if (ddlUserAdapter.getItem(i).getValue().equals(selectedUserOptionVO.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            cbbUser.setSelection(selectedIndex);
        }

        List<OptionVO> ddlCurrList = new ArrayList<OptionVO>();
        List<String> currencyArray = ApplicationData.getInstance().getAvailableCurrencies();
        // The "All" entry with an empty value is added only when currencies are available; with a
        // null list the spinner is empty and setData sends an empty currency.
        if (currencyArray != null) {
            ddlCurrList.add(new OptionVO("", getResources().getString(R.string.label_all)));
            for (String currency : currencyArray) {
                ddlCurrList.add(new OptionVO(currency, currency));
            }
        }
        ArrayAdapter<OptionVO> ddlCurrAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, ddlCurrList);
        ddlCurrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbCurrency = ((Spinner) WinningActivity.this.findViewById(R.id.cbb_currency));
        cbbCurrency.setAdapter(ddlCurrAdapter);
        if (selectedCurrencyOptionVO != null) {
            int currCount = ddlCurrAdapter.getCount();
            int selectedIndex = 0;
            for (int i = 0; i < currCount; i++) {
                if (ddlCurrAdapter.getItem(i).getValue().equals(selectedCurrencyOptionVO.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            cbbCurrency.setSelection(selectedIndex);
        }

        List<OptionVO> ddlDTypeList = new ArrayList<OptionVO>();
        // The empty value means all draw types; each other entry sends its single-letter value as
        // the dt field.
        ddlDTypeList.add(new OptionVO("", getResources().getString(R.string.label_all)));
        ddlDTypeList.add(new OptionVO("M", getResources().getString(R.string.label_drawType_mg)));
        ddlDTypeList.add(new OptionVO("P", getResources().getString(R.string.label_drawType_pm)));
        ddlDTypeList.add(new OptionVO("T", getResources().getString(R.string.label_drawType_toto)));
        ddlDTypeList.add(new OptionVO("S", getResources().getString(R.string.label_drawType_s4)));
        ddlDTypeList.add(new OptionVO("B", getResources().getString(R.string.label_drawType_l4)));
        ddlDTypeList.add(new OptionVO("K", getResources().getString(R.string.label_drawType_st)));
        ddlDTypeList.add(new OptionVO("W", getResources().getString(R.string.label_drawType_sc)));
        ddlDTypeList.add(new OptionVO("H", getResources().getString(R.string.label_drawType_hl)));
        ddlDTypeList.add(new OptionVO("E", getResources().getString(R.string.label_drawType_nl)));
        ArrayAdapter<OptionVO> ddlDTypeAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, ddlDTypeList);
        ddlDTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbDrawType = ((Spinner) WinningActivity.this.findViewById(R.id.cbb_drawType));
        cbbDrawType.setAdapter(ddlDTypeAdapter);
        if (selectedDrawTypeOptionVO != null) {
            int drawTypeCount = ddlDTypeAdapter.getCount();
            int selectedIndex = 0;
            for (int i = 0; i < drawTypeCount; i++) {
                if (ddlDTypeAdapter.getItem(i).getValue().equals(selectedDrawTypeOptionVO.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            cbbDrawType.setSelection(selectedIndex);
        }

        txtDrawDate = (EditText) WinningActivity.this.findViewById(R.id.txt_drawBetDate);

        btnSubmit = (Button) WinningActivity.this.findViewById(R.id.btn_submit);


        // Must follow the txtDrawDate lookup above, because it writes into that field.
        updateDrawDateLabel();

        initActionBar();
    }

    /**
     * <p>Add event listener for this view.</p>
     *
     */
    private void initComponentListener() {

        drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Calendar.MONTH and DatePicker's monthOfYear are both zero-based, so the value is
                // stored unchanged.
                drawDate.set(Calendar.YEAR, year);
                drawDate.set(Calendar.MONTH, monthOfYear);
                drawDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG, "startDate : " + drawDate.getTime());
                updateDrawDateLabel();
            }
        };

        txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The dialog opens from the stored date, so reopening it shows the last date
                // picked.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dPickerDialog = new DatePickerDialog(WinningActivity.this, drawDateSetListener, drawDate.get(Calendar.YEAR), drawDate.get(Calendar.MONTH), drawDate.get(Calendar.DAY_OF_MONTH));
                    // Passing the dialog as its own button listener keeps DatePickerDialog's
                    // built-in handling, so OK hands the picked date to drawDateSetListener.
                    dPickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), dPickerDialog);
                    dPickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), dPickerDialog);

                    dPickerDialog.show();
                }

                // Returning true consumes every touch, so the field does not take focus for typing
                // and the picker is the only way to set the date.
                return true;
            }

        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spinners are read here on the UI thread before the worker starts; the worker
                // then uses only the copied fields.
                setData();
                ProgressDialogUtil.show(WinningActivity.this, "", WinningActivity.this.getResources().getString(R.string.label_waiting));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        performSearch();
                        // The result message has already been sent when performSearch returns, so
                        // the progress dialog is hidden after the outcome is queued.
                        ProgressDialogUtil.hide();
                    }
                });
                thread.start();

            }
        });
    }

    /**
     * Perform search.
     */
    private void performSearch() {

        String errMsg = null;
        Message mesg = Message.obtain();
        Bundle bundle = new Bundle();

        Map<String, String> formDataMap = new HashMap<String, String>();
        // Form keys are dd for the draw date, dt for the draw type, crc for the currency and pid
        // for the chosen user id. ua is always "Y".
        formDataMap.put("dd", searchDrawDate);
        formDataMap.put("dt", selectedDrawType);
        formDataMap.put("crc", currency);
        formDataMap.put("ua", "Y");
        formDataMap.put("pid", selectedUsername);
        String url = ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/winning";
        String contentText;

        try {
            contentText = NetworkManager.connect(url, formDataMap);
            // The reply is split on ';'. For example, "1;x;text" succeeds with displayResult
            // "text", and "0;Bad date" fails with "Bad date".
            List<String> datas = StringUtil.parseToList(contentText, ";");
            //success result format
            //1;...;displayResult
            //non success result format
            //0;errorMsg
            if (datas.size() > 0 && (datas.get(0).equals("1") || datas.get(0).equals("0"))) {
                // Any first field other than "1" or "0", an empty reply, or an exception from the
                // connection falls back to the network-failure message.
                if ("1".equals(datas.get(0))) {
                    displayResult = datas.get(2);

                } else {
                    errMsg = datas.get(1);
                }
            } else {
                errMsg = getResources().getString(R.string.error_network_fail);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errMsg = getResources().getString(R.string.error_network_fail);
        }

        // Only failures put an errorMsg into the bundle; the bundle is still attached on success,
        // so getData is never null in the handler.
        if (errMsg != null) {
            mesg.what = Constants.MESSAGE_CODE_ERROR;
            bundle.putString("errorMsg", errMsg);
        }

        mesg.setData(bundle);
        winningHandler.sendMessage(mesg);
    }

    private void setData() {

        // The request date is always formatted as yyyy-MM-dd and URL-encoded, apart from the
        // label, which uses DateUtil's default format.
        this.searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(this.drawDate.getTime(), "yyyy-MM-dd"));
        selectedUserOptionVO = ((OptionVO) cbbUser.getSelectedItem());
        // With nothing selected, selectedUsername keeps its previous value; currency and draw type
        // fall back to an empty string instead.
        if (selectedUserOptionVO != null)
            this.selectedUsername = selectedUserOptionVO.getValue();

        selectedCurrencyOptionVO = ((OptionVO) cbbCurrency.getSelectedItem());
        if (selectedCurrencyOptionVO == null) {
            this.currency = "";
        } else {
            this.currency = selectedCurrencyOptionVO.getValue();
        }

        selectedDrawTypeOptionVO = ((OptionVO) cbbDrawType.getSelectedItem());
        if (selectedDrawTypeOptionVO == null) {
            this.selectedDrawType = "";
        } else {
            this.selectedDrawType = selectedDrawTypeOptionVO.getValue();
        }
    }

    private void updateDrawDateLabel() {

        Log.d(TAG, "txtStartDate : " + txtDrawDate);
        // The label shows only the date from drawDate.
        txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent looks up views. Listeners are added
        // afterwards because they attach to those views.
        setContentView(R.layout.winning);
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

        // Add the option to return to the menu
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        this.addMenuItems(overflowMenu);

        // Stored so onKeyUp can open the overflow submenu from the hardware menu key.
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
            // Id 0 is the overflow submenu, so the hardware menu key opens it.
            this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            retVal = true;
        } else {
            retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. Choosing "menu" starts MenuActivity and finishes this
        // screen so it is not left on the back stack.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed();
                break;
            }
            case OPTION_MENU_ITEM_MENU: {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
        return true;
    }
}
