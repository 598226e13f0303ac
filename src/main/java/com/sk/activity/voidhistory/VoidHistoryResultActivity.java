/*
 * Shows the receipts of a void history search one per pager page, and fetches the neighbouring
 * server page when the user lands on a loading page at either end. The ReceiptMasterVO passed in
 * the intent holds the receipts, the current record index, the server page index and the search
 * action mode. The pager listener, the menu and the result handler all read and update it. Landing
 * on a loading page sets the mode, moves the server page index and runs performSearch on a
 * background thread. voidHistoryResultHandler then parses the reply, rebuilds the adapter and
 * resets the mode to NORMAL.
 */
package com.sk.activity.voidhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.history.HistoryActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.Constants;
import com.sk.utils.HtmlUtil;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptMasterVO.SearchActionMode;
import com.sk.vo.ReceiptVO;
import com.sk.vo.VoidHistorySearchCriteriaVO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on members it does not declare: performSearch, setHandler, searchResult, optionsMenu,
 * addMenuItems, applyReceiptSpans and the print, share, SMS, clipboard and rebuy helpers.
 */
public class VoidHistoryResultActivity extends HistoryActivity {

  private static final String TAG = "VoidHistoryResultActivity";

  /**
   * The ids also serve as order values in menu.add, so previous and next come first and the
   * submenu items follow in the order of these constants; onOptionsItemSelected switches on the
   * same ids.
   */
  private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

  private static final int OPTION_MENU_ITEM_PREVIOUS = 0;

  private static final int OPTION_MENU_ITEM_NEXT = 1;

  private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 2;

  private static final int OPTION_MENU_ITEM_REBUY = 3;

  private static final int OPTION_MENU_ITEM_PRINT = 4;

  private static final int OPTION_MENU_ITEM_SHARE = 5;

  private static final int OPTION_MENU_ITEM_COPY = 6;

  private static final int OPTION_MENU_ITEM_MENU = 7;

  private EditText txtSms;

  private Button btnSms;

  private View currentView;

  private ViewPager viewPager;

  private TextView lblPage;

  /**
   * Filled from the intent in initParams before initComponent runs; every paging step and receipt
   * lookup goes through it.
   */
  private ReceiptMasterVO<VoidHistorySearchCriteriaVO> receiptMasterVO;

  private ImageButton imgBtnContact;

  /**
   * Created with no looper argument while the activity is constructed, so it runs on the UI thread
   * and may touch the pager and menu after a background search.
   */
  private Handler voidHistoryResultHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Log.d(TAG, "Void History Result Activity Handler");
      if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
        ReceiptResultTransformer receiptResultTransformer = new ReceiptResultTransformer();
        receiptResultTransformer.parseResult(receiptMasterVO, searchResult);

        // After a previous-page load the pager lands on the last record of the new page; e.g. with
        // maxRecIndex 10 and a dummy first page, record index 9 is pager position 10.
        if (SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode())) {
          receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
          // A fresh adapter makes the pager re-read getPageAdapterCount and rebuild every page
          // from the newly parsed records.
          viewPager.removeAllViews();
          viewPager.setAdapter(new CustomPagerAdapter());
          viewPager.setCurrentItem(receiptMasterVO.getCurrentRecIndex()
              + (receiptMasterVO.hasDummyFirstPage() ? 1 : 0));
        } else if (SearchActionMode.NEXT.equals(receiptMasterVO.getSearchActionMode())) {
          // Position 1 is the first record of the new page, just past a dummy first page at
          // position 0.
          receiptMasterVO.setCurrentRecIndex(0);
          viewPager.removeAllViews();
          viewPager.setAdapter(new CustomPagerAdapter());
          viewPager.setCurrentItem(1);
        }
        // Resetting to NORMAL and rebuilding the menu lets the previous arrow reflect the new
        // server page index.
        receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);
        supportInvalidateOptionsMenu();
      } else {
        // On failure the server page index goes back to the page still shown, forward after a
        // previous-page load and back after a next-page one, and the pager leaves the loading
        // page for the record beside it.
        boolean previous = SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode());
        if (previous) {
          receiptMasterVO.gotoNextServerPageIndex();
          receiptMasterVO.setCurrentRecIndex(0);
        } else {
          receiptMasterVO.gotoPreviousServerPageIndex();
          receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
        }
        showAlertDialog(VoidHistoryResultActivity.this, R.string.alert_dialog_title,
            msg.getData().getString("errorMsg"));
        // Moving one position off the loading page fires onPageSelected for a real record, which
        // sets the mode to NORMAL and shows the page label again.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + (previous ? 1 : -1));
      }
    }
  };

  /**
   * Builds the query from the search criteria and the current server page index, so callers must
   * move the index before calling it. Only one of dd and bd is sent with the URL-encoded date: dd
   * when the date mode is DRAW_DATE, bd otherwise. vr is always 1.
   */
  private Map<String, String> constructPerformSearchParam() {
    VoidHistorySearchCriteriaVO searchCriteriaVO = receiptMasterVO.getSearchCriteriaVO();
    Map<String, String> map = new HashMap<String, String>();
    map.put("pid", searchCriteriaVO.getSelectedUserName());
    if ("DRAW_DATE".equals(searchCriteriaVO.getSelectedDrawBetDateMode())) {
      map.put("dd", StringUtil.urlEncode(searchCriteriaVO.getSelectedDrawBetDate()));
    } else {
      map.put("bd", StringUtil.urlEncode(searchCriteriaVO.getSelectedDrawBetDate()));
    }
    map.put("crc", searchCriteriaVO.getSelectedCurrency());
    map.put("idx", String.valueOf(receiptMasterVO.getCurrentServerPageIndex()));
    map.put("vr", "1");
    return map;
  }


  /**
   * Needs receiptMasterVO from initParams. Sets up the page label, the result handler, the pager
   * and its listener, then the action bar.
   */
  private void initComponent() {
    txtSms = (EditText) findViewById(R.id.txt_sms);
    btnSms = (Button) findViewById(R.id.btn_send);

    imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);

    lblPage = (TextView) findViewById(R.id.lbl_page);
    // The label starts at page 1 only when there is at least one record; otherwise it keeps the
    // visibility set by the layout.
    if (receiptMasterVO.getMaxRecIndex() > 0) {
      lblPage.setText(" 1 / " + String.valueOf(receiptMasterVO.getTotalPage()));
      lblPage.setVisibility(View.VISIBLE);
    }

    setHandler(voidHistoryResultHandler);
    CustomPagerAdapter adapter = new CustomPagerAdapter();
    viewPager = (ViewPager) findViewById(R.id.vpg_panel);
    viewPager.setAdapter(adapter);
    // Starts on the first real record, skipping the loading page at position 0 when there is one.
    viewPager.setCurrentItem(receiptMasterVO.hasDummyFirstPage() ? 1 : 0);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      public void onPageSelected(int currentIndex) {
        // Landing on the leading loading page moves the server page index back one before the
        // search, so constructPerformSearchParam sends the earlier index. The label stays hidden
        // until a real record is selected.
        if (receiptMasterVO.isIndexDummyFirstPage(currentIndex)) {
          receiptMasterVO.setSearchActionMode(SearchActionMode.PREVIOUS);
          receiptMasterVO.gotoPreviousServerPageIndex();
          lblPage.setVisibility(View.INVISIBLE);
          ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(
              R.string.label_waiting));
          // The search runs off the UI thread and its result comes back through
          // voidHistoryResultHandler. This path waits two seconds before searching; the next-page
          // path does not.
          Thread t = new Thread(new Runnable() {

            public void run() {
              try {
                Thread.sleep(2 * 1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              performSearch(constructPerformSearchParam());
              ProgressDialogUtil.hide();
            }
          });

          t.start();
        } else if (receiptMasterVO.isIndexDummyLastPage(currentIndex)) {
          // Same as the previous-page case, but the server page index moves forward and the mode
          // is NEXT, so the handler shows the first record of the new page.
          receiptMasterVO.setSearchActionMode(SearchActionMode.NEXT);
          receiptMasterVO.gotoNextServerPageIndex();
          lblPage.setVisibility(View.INVISIBLE);
          ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(
              R.string.label_waiting));
          Thread t = new Thread(new Runnable() {

            public void run() {
              performSearch(constructPerformSearchParam());
              ProgressDialogUtil.hide();
            }
          });
          t.start();
        } else {
          receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);

          // up to this point, current index contains dummy page
          int offsetIndex = receiptMasterVO.hasDummyFirstPage() ? 1 : 0;
          // Turns the pager position into a record index; e.g. position 3 with a dummy first page
          // is record 2.
          receiptMasterVO.setCurrentRecIndex(currentIndex - offsetIndex);
          lblPage.setText(String.valueOf(receiptMasterVO.getCurrentDisplayPage()) + " / "
              + String.valueOf(receiptMasterVO.getTotalPage()));
          lblPage.setVisibility(View.VISIBLE);
          // Rebuilding the menu re-checks whether the previous arrow is enabled for the new
          // position.
          VoidHistoryResultActivity.this.supportInvalidateOptionsMenu();
        }
      }

      public void onPageScrollStateChanged(int state) {

      }
    });
    initActionBar();
  }


  /**
   * Needs the views found in initComponent.
   */
  private void initComponentListener() {
    imgBtnContact.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(
            R.string.label_waiting));
        // Opens the contact picker with request code 1001, the code onActivityResult matches.
        Thread t = new Thread(new Runnable() {
          public void run() {
            Intent intent =
                new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1001);
            ProgressDialogUtil.hide();
          }
        });

        t.start();
      }
    });
    btnSms.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A blank or whitespace-only number shows an error instead of sending.
        if (txtSms.getText().toString().trim().equals("")) {
          showAlertDialog(VoidHistoryResultActivity.this, R.string.alert_dialog_title,
              R.string.error_empty_phoneNo);
        } else {
          ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(
              R.string.label_waiting));
          Thread t = new Thread(new Runnable() {

            public void run() {
              // Sends the record at the current record index. Leading whitespace is stripped
              // before the content is wrapped in ReceiptHolderVO.
              ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
              ReceiptHolderVO receiptHolderVO =
                  new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
              sendSms(VoidHistoryResultActivity.this, txtSms.getText().toString(), receiptHolderVO.getDisplayReceiptContent());
              ProgressDialogUtil.hide();
            }
          });
          t.start();
        }
      }
    });
  }

  private void initParams() {
    // The cast is unchecked, so the extra stored under receiptMasterVO must carry
    // VoidHistorySearchCriteriaVO criteria.
    receiptMasterVO =
        (ReceiptMasterVO<VoidHistorySearchCriteriaVO>) getIntent().getSerializableExtra(
            "receiptMasterVO");
  }

  @Override
  public String formatReceiptContent(String receiptContent) {
    // Turns line breaks into HTML ones and drops one trailing percent sign; removeEnd leaves the
    // text unchanged when it does not end with one.
    return StringUtils.removeEnd(HtmlUtil.convertToHtmlLineBreak(receiptContent), "%");
  }

  @Override
  protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    // Handles only successful picks with request code 1001. The last path segment of the returned
    // contact URI is used as the contact id, and the mobile number fills the SMS field only when
    // it is not blank.
    if (resultCode == RESULT_OK) {
      switch (reqCode) {
        case 1001:
          Uri result = data.getData();
          String contactId = result.getLastPathSegment();
          String contactNo =
              PhoneNumberUtil.getContactPhoneNumber(this, contactId, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
          if (StringUtils.isNotBlank(contactNo)) {
            txtSms.setText(contactNo);
          }
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order matters: the layout must be set before views are looked up, and initParams must
    // fill receiptMasterVO before initComponent reads it.
    setContentView(R.layout.receipt_result);
    setTitle(R.string.view_void_history);
    initParams();
    initComponent();
    initComponentListener();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Rebuilt on each supportInvalidateOptionsMenu. Previous is disabled only when the server page
    // index is 1 or less and the pager is at position 0, e.g. page 1 at position 0; next is always
    // enabled.
    menu.clear();
    if (receiptMasterVO.getCurrentServerPageIndex() <= 1
        && viewPager.getCurrentItem() == 0) {
      menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS,
          OPTION_MENU_ITEM_PREVIOUS, R.string.menu_previous).setIcon(R.drawable.arrow_previous_disabled)
          .setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    } else {
      menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS,
          OPTION_MENU_ITEM_PREVIOUS, R.string.menu_previous).setIcon(R.drawable.arrow_previous_enabled)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_NEXT, OPTION_MENU_ITEM_NEXT,
        R.string.menu_next).setIcon(R.drawable.arrow_next_enabled).setShowAsAction(
        MenuItem.SHOW_AS_ACTION_ALWAYS);

    SubMenu submenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU,
        OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));

    submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, OPTION_MENU_ITEM_REBUY,
        getResources().getString(R.string.menu_rebuy)).setIcon(R.drawable.rebuy);

    submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT,
        getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);

    submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE,
        getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);

    submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY,
        getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);

    submenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU,
        getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

    addMenuItems(submenu);
    // Kept so onKeyUp can open the overflow submenu by its id.
    this.optionsMenu = menu;
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = false;
    // Force overflow menu to be always shown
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
    ReceiptVO receiptVO;
    switch (item.getItemId()) {
      case OPTION_MENU_ITEM_PREVIOUS:
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        break;
      case OPTION_MENU_ITEM_NEXT:
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        break;
      case OPTION_MENU_ITEM_REBUY:
        performRebuy();
        break;
      case OPTION_MENU_ITEM_PRINT:
        receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
        ReceiptHolderVO receiptHolderVO =
            new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
        print(this, receiptHolderVO.getDisplayReceiptContent());
        break;
      case OPTION_MENU_ITEM_SHARE:
        receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
        receiptHolderVO =
            new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
        sendShare(receiptHolderVO.getDisplayReceiptContent());
        break;
      case OPTION_MENU_ITEM_COPY:
        receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
        receiptHolderVO =
            new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
        setClipboard(this, receiptHolderVO.getDisplayReceiptContent());
        break;
      case OPTION_MENU_ITEM_MENU:
        // MenuActivity is started and this activity finished, so back does not return here.
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
        finish();
        break;
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return true;
  }

  /**
   * Reads the currency, bet content and username of the current record on the UI thread, then runs
   * the inherited rebuy on a background thread with them.
   */
  public void performRebuy() {
    ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(
        R.string.label_waiting));
    ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
    final String currency = receiptVO.getCurrency();
    final String betContent = receiptVO.getBetContent();
    final String username = receiptVO.getUsername();
    Thread t = new Thread(new Runnable() {
      public void run() {
        performRebuy(VoidHistoryResultActivity.this, username, betContent, currency);
        ProgressDialogUtil.hide();
      }
    });
    t.start();
  }

  /**
   * Maps pager positions to records: the dummy first and last positions show a loading label, and
   * the others map to records shifted by one when there is a dummy first page.
   */
  private class CustomPagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(View collection, int position) {
      LayoutInflater inflater =
          (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.textview_content, null);

      TextView textViewContent = (TextView) view.findViewById(R.id.textView_content);
      ReceiptHolderVO receiptHolderVO;
      if (receiptMasterVO.isIndexDummyFirstPage(position)
          || receiptMasterVO.isIndexDummyLastPage(position)) {
        textViewContent.setText(getResources().getString(R.string.label_loading));
      } else {
        int offset = receiptMasterVO.hasDummyFirstPage() ? 1 : 0;
        // E.g. position 1 with a dummy first page reads record 0.
        ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(position - offset);
        receiptHolderVO =
            new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
        // Voided receipts are shown in red as plain content; others go through applyReceiptSpans.
        if (receiptVO.isVoided()) {
          textViewContent.setTextColor(Color.RED);
          textViewContent.setText(receiptHolderVO.getDisplayReceiptContent());
        } else {
          applyReceiptSpans(receiptHolderVO, receiptVO, textViewContent, receiptVO.getUsername(),
                          receiptVO.getBetOrderId());
        }
      }
      textViewContent.refreshDrawableState();
      ((ViewPager) collection).addView(view);
      // The view is added to the pager here and removed in destroyItem; isViewFromObject relies on
      // the same view being returned.
      return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
      ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
      return receiptMasterVO.getPageAdapterCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Parcelable saveState() {
      // Returning null saves no pager state.
      return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Records the page the pager currently treats as primary.
      currentView = (View) object;
    }

  }
}
