/*
 * Presents a search form for a draw date, a user (the current user followed by sub-members), a
 * currency and a draw type, and posts the choices to the server's bet statistics endpoint on a
 * background thread. onCreate builds the spinners in initComponent and only then wires the date
 * picker and submit button in initComponentListener. On submit, setData copies the widget values
 * into string fields on the UI thread, and performSearch reads them on a worker thread. The
 * outcome reaches statisticHandler as a Message: success opens BetStatisticResultActivity with the
 * text held in displayResult, and anything else shows the returned error text.
 */
package com.sk.activity.statistic;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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

public class BetStatisticActivity extends BaseActivity {

    private static final String TAG = "BetStatisticActivity";

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    /**
     * Item ids inside the overflow group: id 0 is the submenu itself, which onKeyUp opens by id,
     * and id 1 returns to MenuActivity.
     */
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;

    private EditText txtDrawDate;
    private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
    /**
     * Starts at the current date and time; the picker callback changes only year, month and day,
     * so the time of day stays as created.
     */
    private Calendar drawDate = Calendar.getInstance();

    private Spinner cbbUser;
    private Spinner cbbCurrency;
    private Spinner cbbDrawType;

    /**
     * Filled by setData on each submit and read by initComponent, which reselects the spinner
     * entry whose value matches.
     */
    private OptionVO selectedUserOptionVO;
    private OptionVO selectedCurrencyOptionVO;
    private OptionVO selectedDrawTypeOptionVO;

    private Button btnSubmit;

    /**
     * Written by setData on the UI thread just before the worker thread starts, then only read by
     * performSearch on that thread.
     */
    private String searchDrawDate;
    private String selectedUsername;
    private String currency;
    private String selectedDrawType;
    /**
     * Set by the worker thread in performSearch and read by the handler after the success message
     * arrives.
     */
    private String displayResult;

    /**
     * Created during field initialisation on the main thread without an explicit Looper, so
     * handleMessage runs on the main thread and may start activities and show dialogs.
     */
    private Handler statisticHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(TAG,"Report Activity Handler");
            
            // Any code other than success counts as failure and shows the errorMsg string that
            // performSearch put in the bundle.
            if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
                Intent intent = new Intent(BetStatisticActivity.this, BetStatisticResultActivity.class);
                intent.putExtra("displayResult", displayResult);
                startActivity(intent);
            }
            else {
                showAlertDialog(BetStatisticActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }

    };

    /**
     * Builds an adapter for each spinner from ApplicationData and fixed codes, then restores the
     * earlier selection where one is recorded.
     */
    private void initComponent() {

        List<OptionVO> userOptionList = new ArrayList<>();
        userOptionList.add(new OptionVO(ApplicationData.getInstance().getCurrentUserId(), ApplicationData.getInstance().getUsername()));


        List<SubMemberVO> subMemberVOList = ApplicationData.getInstance().getSubMemberObjectList();
        if (subMemberVOList != null) {
            for (SubMemberVO subMemberVO : subMemberVOList) {
                userOptionList.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
            }
        }
        
        ArrayAdapter<OptionVO> userAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userOptionList);
        userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(userAdapter);
        
        // set default
        if (selectedUserOptionVO != null) {
            // If no entry's value equals the recorded one, the position stays 0, so the user
            // spinner falls back to the current user.
            int spinnerPosition = 0;
            for (int i = 0, count = userAdapter.getCount(); i < count; i++) {
                OptionVO optionVO = userAdapter.getItem(i);
                if (optionVO.getValue().equals(selectedUserOptionVO.getValue())) {
                    spinnerPosition = i;
                    break;
                }
            }
            cbbUser.setSelection(spinnerPosition);
        }

            
        List<OptionVO> currencyOptionList = new ArrayList<>();
        List<String> currencyList = ApplicationData.getInstance().getAvailableCurrencies();
        
        // The "All" entry with an empty value is added only when the currency list exists; with a
        // null list the spinner is empty, and setData then sends an empty currency.
        if (currencyList != null) {
            currencyOptionList.add(new OptionVO("", getResources().getString(R.string.label_all)));
            for (String availableCurrency : currencyList) {
                currencyOptionList.add(new OptionVO(availableCurrency, availableCurrency));
            }
        }
            
        ArrayAdapter<OptionVO> currencyAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencyOptionList);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
        cbbCurrency.setAdapter(currencyAdapter);
        // set default
        if (selectedCurrencyOptionVO != null) {
            int spinnerPosition = 0;
            for (int i = 0, count = currencyAdapter.getCount(); i < count; i++) {
                OptionVO optionVO = currencyAdapter.getItem(i);
                if (optionVO.getValue().equals(selectedCurrencyOptionVO.getValue())) {
                    spinnerPosition = i;
                    break;
                }
            }
            cbbCurrency.setSelection(spinnerPosition);
        }

            
        List<OptionVO> drawTypeOptionList = new ArrayList<OptionVO>();
        // The empty value is the "All" choice; each other entry sends its single-letter code as
        // the dt parameter.
        drawTypeOptionList.add(new OptionVO("", getResources().getString(R.string.label_all)));
        drawTypeOptionList.add(new OptionVO("M", getResources().getString(R.string.label_drawType_mg)));
        drawTypeOptionList.add(new OptionVO("P", getResources().getString(R.string.label_drawType_pm)));
        drawTypeOptionList.add(new OptionVO("T", getResources().getString(R.string.label_drawType_toto)));
        drawTypeOptionList.add(new OptionVO("S", getResources().getString(R.string.label_drawType_s4)));
        drawTypeOptionList.add(new OptionVO("B", getResources().getString(R.string.label_drawType_l4)));
        drawTypeOptionList.add(new OptionVO("K", getResources().getString(R.string.label_drawType_st)));
        drawTypeOptionList.add(new OptionVO("W", getResources().getString(R.string.label_drawType_sc)));
        drawTypeOptionList.add(new OptionVO("H", getResources().getString(R.string.label_drawType_hl)));
        drawTypeOptionList.add(new OptionVO("E", getResources().getString(R.string.label_drawType_nl)));

        ArrayAdapter<OptionVO> drawTypeAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, drawTypeOptionList);
        drawTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbDrawType = (Spinner) findViewById(R.id.cbb_drawType);
        cbbDrawType.setAdapter(drawTypeAdapter);
        // set default
        if (selectedDrawTypeOptionVO != null) {
            int spinnerPosition = 0;
            for (int i = 0, count = drawTypeAdapter.getCount(); i < count; i++) {
                OptionVO optionVO = drawTypeAdapter.getItem(i);
                if (optionVO.getValue().equals(selectedDrawTypeOptionVO.getValue())) {
                    spinnerPosition = i;
                    break;
                }
            }
            cbbDrawType.setSelection(spinnerPosition);
        }
                

        txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);
        
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Must follow the findViewById for txtDrawDate, because updateDrawDateLabel writes into
        // that field.
        updateDrawDateLabel();
        initActionBar();

    }
    
    
    /**
     * Must run after initComponent, since it attaches listeners to txtDrawDate and btnSubmit,
     * which that method assigns.
     */
    private void initComponentListener() {

        drawDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                drawDate.set(Calendar.YEAR, year);
                drawDate.set(Calendar.MONTH, monthOfYear);
                drawDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.d(TAG,"startDate : " + drawDate.getTime());
                updateDrawDateLabel();

            }

        };

        // Only ACTION_DOWN opens the picker, seeded with drawDate's current day; returning true
        // for every event consumes the touch, so the field does not take focus and its text
        // changes only through the picker.
        txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    DatePickerDialog dateDialog = new DatePickerDialog(BetStatisticActivity.this, drawDateSetListener, 
                            drawDate.get(Calendar.YEAR), drawDate.get(Calendar.MONTH), drawDate.get(Calendar.DAY_OF_MONTH));
                    // DatePickerDialog is itself a click listener; its positive button fires
                    // drawDateSetListener, and its negative button closes the dialog without
                    // changing drawDate.
                    dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), dateDialog);
                    dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), dateDialog);
                    dateDialog.show();
                    
                }
                return true;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the spinners on the UI thread before the worker starts, so the request
                // uses the values shown at the moment of the click.
                setData();
                ProgressDialogUtil.show(BetStatisticActivity.this, "", getResources().getString(R.string.label_waiting));
                Thread runThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                        // Runs after performSearch has posted its message, so the handler may
                        // react before or after the progress dialog closes.
                        ProgressDialogUtil.hide();
                    }
                });
                runThread.start();
            }
        });
        
    }

    /**
     * Sends the request and reads a ';'-separated reply: field 0 "1" means success with the report
     * in field 2, and "0" means failure with the message in field 1. For example, "1;x;report"
     * sets displayResult to "report", and "0;no data" shows "no data". Any other reply, or any
     * exception, falls back to the network-failure string.
     */
    private void performSearch() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dd", searchDrawDate);
        params.put("dt", selectedDrawType);
        params.put("crc", currency);
        params.put("ua", "Y");
        params.put("pid", selectedUsername);

        String error = null;
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        try {
            String httpResponse = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/betStatistics", params);
            List<String> result = StringUtil.parseToList(httpResponse, ";");
            // A success reply with fewer than three fields makes get(2) throw; the catch below
            // turns that into the network-failure message.
            if (result.size() > 0 && (result.get(0).equals("1") || result.get(0).equals("0"))) {
                if ("1".equals(result.get(0))) {
                    displayResult = result.get(2);
                }
                else {
                     error = result.get(1);
                }
            }
            else {
                error = getResources().getString(R.string.error_network_fail);
            }
                
        }
        catch (Exception ex) {
            Log.e(TAG,ex.getMessage(), ex);
            error = getResources().getString(R.string.error_network_fail);
        }

        // On success, what keeps the default of the obtained Message and the bundle stays empty.
        if (error != null) {
            msg.what = Constants.MESSAGE_CODE_ERROR;
            data.putString("errorMsg" , error);
        }
        msg.setData(data);
        statisticHandler.sendMessage(msg);
    }
    

    private void setData() {
        // The request date uses yyyy-MM-dd and is URL-encoded here, while the on-screen label uses
        // DateUtil's default format.
        searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy-MM-dd"));
        selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
        // With no user selected, selectedUsername keeps its earlier value, which is null before
        // the first successful pick.
        if (selectedUserOptionVO != null) {
            selectedUsername = selectedUserOptionVO.getValue();
        }
        selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
        if (selectedCurrencyOptionVO == null) {
            currency = "";
        }
        else {
            currency = selectedCurrencyOptionVO.getValue();
        }
        selectedDrawTypeOptionVO = (OptionVO) cbbDrawType.getSelectedItem();
        if (selectedDrawTypeOptionVO == null) {
            selectedDrawType = "";
        }
        else {
            selectedDrawType = selectedDrawTypeOptionVO.getValue();
        }
    }

    private void updateDrawDateLabel() {
        Log.d(TAG,"txtStartDate : " + txtDrawDate);
        // Called at start-up and after each picker change, so the field always mirrors drawDate.
        txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
    }


    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bet_statistic);
        setTitle(R.string.view_bet_statistic);
        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // The submenu with id 0 holds the menu entry plus whatever addMenuItems adds; the menu is
        // kept in optionsMenu so onKeyUp can open it.
        SubMenu overflowSubMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, 
                getResources().getString(R.string.menu_title_exit));
                
        overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        addMenuItems(overflowSubMenu);

        
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The hardware menu key opens the overflow submenu, but only once onCreateOptionsMenu has
        // stored the menu; other keys go to the base class.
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
        // The menu entry starts MenuActivity and finishes this screen, and home behaves like back;
        // every item, including ids not handled here, is reported as consumed.
        switch (optionItem.getItemId()) {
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
