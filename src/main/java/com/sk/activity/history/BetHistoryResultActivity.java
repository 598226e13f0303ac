/*
 * Shows bet history receipts one per page in a ViewPager, with rebuy, void, SMS, print, share and
 * copy actions on the receipt in view. Paging state lives in the ReceiptMasterVO from the
 * launching intent: a record index, a server page index, a search action mode and optional dummy
 * first and last pages. Selecting a dummy page steps the server page index, sets the mode and runs
 * performSearch on a worker thread. The reply reaches betHistoryResultHandler on the main thread,
 * which parses it into the same ReceiptMasterVO, rebuilds the pager and resets the mode. The
 * options menu is rebuilt from the current record after each page change.
 */
package com.sk.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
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
import com.sk.activity.bet.VoidPromtDialog;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.Constants;
import com.sk.utils.HtmlUtil;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.BetHistorySearchCriteriaVO;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptMasterVO.SearchActionMode;
import com.sk.vo.ReceiptVO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetHistoryResultActivity extends HistoryActivity {
    /**
     * All items share one group; the ids below start at Menu.FIRST and are what
     * onOptionsItemSelected switches on, and onKeyUp also uses the overflow id to open the
     * submenu.
     */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_PREVIOUS = Menu.FIRST;
    private static final int OPTION_MENU_ITEM_NEXT = Menu.FIRST + 1;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.FIRST + 2;
    private static final int OPTION_MENU_ITEM_REBUY = Menu.FIRST + 3;
    private static final int OPTION_MENU_ITEM_VOID = Menu.FIRST + 4;
    private static final int OPTION_MENU_ITEM_PRINT = Menu.FIRST + 5;
    private static final int OPTION_MENU_ITEM_SHARE = Menu.FIRST + 6;
    private static final int OPTION_MENU_ITEM_COPY = Menu.FIRST + 7;
    private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST + 8;

	private EditText txtSms;
 	private Button btnSms;
 	private ImageButton imgBtnContact;
 	private ViewPager viewPager;
 	private TextView lblPage;
	/**
	 * The page the adapter last made primary, set in setPrimaryItem; performVoid reads its content
	 * TextView.
	 */
	private View currentView;

 	/**
 	 * Paging state and records shared by the pager, the menu, the handler and the worker threads
 	 * that build search parameters from it.
 	 */
 	private ReceiptMasterVO<BetHistorySearchCriteriaVO> receiptMasterVO;

	private static final String TAG = "BetHistoryResultActivity";

 	/**
 	 * Created on the main thread with the activity, so messages that performSearch sends from
 	 * worker threads are handled where the pager and menu may be touched.
 	 */
 	private Handler betHistoryResultHandler = new Handler() {
 		public void handleMessage(Message handlerMsg) {
 			super.handleMessage(handlerMsg);
 			Log.d(TAG, "Void History Result Activity Handler");
 			// performSearch sets what only on error, so a success message carries the what value a
 			// freshly obtained Message starts with.
 			if (handlerMsg.what == Constants.MESSAGE_CODE_SUCCESS) {
 				// performSearch stores the raw reply in searchResult before sending the message;
 				// this parses it into receiptMasterVO's records and counts.
 				new ReceiptResultTransformer().parseResult(receiptMasterVO,searchResult);

 				if (SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode())) {
		        	// After loading the previous server page, show its last record. Example: 10
		        	// records with a dummy first page give record index 9 and pager position 10.
		        	receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
					// Old page views are dropped before a fresh adapter is set, so no view from
					// the earlier server page stays in the pager.
					viewPager.removeAllViews();
					viewPager.setAdapter(new CustomPagerAdapter());
					viewPager.setCurrentItem(receiptMasterVO.getCurrentRecIndex() + (receiptMasterVO.hasDummyFirstPage() ? 1 : 0));
				} else if (SearchActionMode.NEXT.equals(receiptMasterVO.getSearchActionMode())) {
					receiptMasterVO.setCurrentRecIndex(0);
					viewPager.removeAllViews();
					viewPager.setAdapter(new CustomPagerAdapter());
					// Position 1 is record 0 only when a dummy first page sits ahead of it, which
					// this branch relies on after moving forward a server page.
					viewPager.setCurrentItem(1);
				}

	        	// Reset so a later reply or page selection is not handled as another page step.
	        	receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);

	        	// Rebuilds the menu so the Previous state and the rebuy and void items match the
	        	// record now shown.
	        	supportInvalidateOptionsMenu();
 			} else {
	        	// On failure the server page index goes back to the page still shown: forward after a
	        	// previous-page load, back after a next-page one. The record index points at the
	        	// record beside the loading page.
	        	boolean previous = SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode());
	        	if (previous) {
	        		receiptMasterVO.gotoNextServerPageIndex();
	        		receiptMasterVO.setCurrentRecIndex(0);
	        	} else {
	        		receiptMasterVO.gotoPreviousServerPageIndex();
	        		receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
	        	}

 				String errorMsg = handlerMsg.getData().getString("errorMsg");
 				showAlertDialog(BetHistoryResultActivity.this,R.string.alert_dialog_title, errorMsg);

	        	// Lets the pager re-query its count and pages now that the server page index is
	        	// restored, before it moves off the dummy page.
	        	viewPager.getAdapter().notifyDataSetChanged();
				// The pager sits on the dummy page that started the load. This moves it one
				// position onto a record.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + (previous ? 1 : -1));
 			}
 		}
 	};

 	/**
 	 * Builds the request for the current criteria and server page. The URL-encoded date goes under
 	 * dd when the date mode is DRAW_DATE and under bd otherwise; the search text goes under pn for
 	 * page and bet-detail searches and under sms for every other mode. It runs on worker threads
 	 * and reads idx at call time, so callers step the server page index before starting the
 	 * thread.
 	 */
 	private Map<String, String> constructPerformSearchParam() {
 		BetHistorySearchCriteriaVO betHistorySearchCriteriaVO = receiptMasterVO.getSearchCriteriaVO();
 		
 		Map<String, String> targParamMap = new HashMap<String, String>();
 		targParamMap.put("pid", betHistorySearchCriteriaVO.getSelectedUserName());

 		if ("DRAW_DATE".equals(betHistorySearchCriteriaVO.getSelectedDrawBetDateMode())) {
			targParamMap.put("dd", StringUtil.urlEncode(betHistorySearchCriteriaVO.getSelectedDrawBetDate()));
		} else {
			targParamMap.put("bd", StringUtil.urlEncode(betHistorySearchCriteriaVO.getSelectedDrawBetDate()));
		}
 		
 		if (PAGE_SEARCH_MODE.equals(betHistorySearchCriteriaVO.getSearchMode())) {
			targParamMap.put("pn", betHistorySearchCriteriaVO.getSearchText());
		} else if (BET_DETAIL_SEARCH_MODE.equals(betHistorySearchCriteriaVO.getSearchMode())) {
			targParamMap.put("pn", betHistorySearchCriteriaVO.getSearchText());
		} else {
 			targParamMap.put("sms", betHistorySearchCriteriaVO.getSearchText());
		}
 		
 		targParamMap.put("vr", "1");
 		targParamMap.put("crc", betHistorySearchCriteriaVO.getSelectedCurrency());
 		targParamMap.put("idx", String.valueOf(receiptMasterVO.getCurrentServerPageIndex()));

 		return targParamMap;
 	}
 	
 	/**
 	 * The request runs on a worker thread. The outcome reaches betHistoryResultHandler through
 	 * performSearch.
 	 */
 	public void performHistorySearch() {
 		ProgressDialogUtil.show(this, "", this.getResources().getString(R.string.label_waiting));

 		new Thread(new Runnable() {
 		    public void run() {
 				performSearch(receiptMasterVO.getSearchCriteriaVO().getSearchMode(), constructPerformSearchParam());
 				ProgressDialogUtil.hide();
 		    }
 		  }).start(); 		
 	}
 	
 	/**
 	 * Reads the current receipt on the UI thread before the worker starts, so a page swipe during
 	 * the request does not change which receipt is rebought. The record index must point at a
 	 * loaded receipt.
 	 */
 	public void performRebuy() {
		ProgressDialogUtil.show(this, "", this.getResources().getString(R.string.label_waiting));
 		
 		ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
		final String currency = receiptVO.getCurrency();
		final String betContent = receiptVO.getBetContent();   		
		final String username = receiptVO.getUsername();    		
 		
 		new Thread(new Runnable() {
 		    public void run() {
    			performRebuy(BetHistoryResultActivity.this, username, betContent, currency);
 				ProgressDialogUtil.hide();
 		    }
 		  }).start(); 
 	}
	
 	/**
 	 * Captures the receipt and the content view of the primary page before the worker starts, and
 	 * hands both to the five-argument performVoid. currentView must already have been set by the
 	 * adapter.
 	 */
 	public void performVoid() {
		ProgressDialogUtil.show(this, "", this.getResources().getString(R.string.label_waiting));
 		
 		final ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
		final TextView contentView = (TextView) currentView.findViewById(R.id.textView_content);
		final String username = receiptVO.getUsername();
		final String betOrderId = receiptVO.getBetOrderId();
 		
 		new Thread(new Runnable() {
 		    public void run() {
    			performVoid(BetHistoryResultActivity.this, receiptVO ,contentView, username, betOrderId);
 				ProgressDialogUtil.hide();
 		    }
 		  }).start(); 
	
 	}
 	

 	private void initParams() {
 		// The launching intent must carry a ReceiptMasterVO under receiptMasterVO; the cast is
 		// unchecked and initComponent dereferences the result at once.
 		receiptMasterVO = (ReceiptMasterVO<BetHistorySearchCriteriaVO>) getIntent().getSerializableExtra("receiptMasterVO");
 	}

 	private void initComponent() {
		 txtSms = (EditText) findViewById(R.id.txt_sms);
		 btnSms = (Button) findViewById(R.id.btn_send);
		 imgBtnContact = (ImageButton) findViewById(R.id.imgContactButton);
 		 lblPage = (TextView) findViewById(R.id.lbl_page);
 		
	 	  // The page label shows only when there is at least one record; it starts at 1 because
	 	  // the pager opens on the first record.
	 	  if (receiptMasterVO.getMaxRecIndex() > 0) {
	 		 lblPage.setText(" 1 / " + String.valueOf(receiptMasterVO.getTotalPage()));
	 		 lblPage.setVisibility(TextView.VISIBLE);
	 	   }
	 	  
	 	 // Registered before the page listener is attached, since any page selection can start a
	 	 // search that posts to this handler.
	 	 setHandler(betHistoryResultHandler);

	 	CustomPagerAdapter adapter = new CustomPagerAdapter();
	 	viewPager = (ViewPager) findViewById(R.id.vpg_panel);
	 	viewPager.setAdapter(adapter);
	 	// Opens on the first record, skipping the dummy first page if there is one.
	 	viewPager.setCurrentItem(receiptMasterVO.hasDummyFirstPage() ? 1 : 0);
	 	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// The dummy first and last pages load the previous or next server page
				if (receiptMasterVO.isIndexDummyFirstPage(page)) {
		        	receiptMasterVO.setSearchActionMode(SearchActionMode.PREVIOUS);
		        	// The index is stepped before the thread starts because
		        	// constructPerformSearchParam reads it on the worker thread.
		        	receiptMasterVO.gotoPreviousServerPageIndex();

					lblPage.setVisibility(TextView.INVISIBLE);
					ProgressDialogUtil.show(BetHistoryResultActivity.this, "", BetHistoryResultActivity.this.getResources().getString(R.string.label_waiting));
					
			 		new Thread(new Runnable() {
						public void run() {
							try {
								// Waits two seconds before sending the request; an interrupt only
								// prints the stack trace and the search still runs.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							performSearch(receiptMasterVO.getSearchCriteriaVO().getSearchMode(), constructPerformSearchParam());
			 				ProgressDialogUtil.hide();
			 		    }
			 	  }).start(); 
				} else if (receiptMasterVO.isIndexDummyLastPage(page)) {
		        	receiptMasterVO.setSearchActionMode(SearchActionMode.NEXT);
		        	receiptMasterVO.gotoNextServerPageIndex();
					lblPage.setVisibility(TextView.INVISIBLE);
					ProgressDialogUtil.show(BetHistoryResultActivity.this, "" , BetHistoryResultActivity.this.getResources().getString(R.string.label_waiting));
			 		// Refreshes the pager after the index change; the request is then sent without
			 		// a delay.
			 		viewPager.getAdapter().notifyDataSetChanged();
					
			 		new Thread(new Runnable() {
						public void run() {
							performSearch(receiptMasterVO.getSearchCriteriaVO().getSearchMode(), constructPerformSearchParam());
			 				ProgressDialogUtil.hide();
			 		    }
			 	  }).start(); 

				} else {
		        	receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);
		        	// Maps pager position to record index. Example: with a dummy first page,
		        	// position 3 is record 2; without one, position 3 is record 3.
		        	int pageOffset = receiptMasterVO.hasDummyFirstPage() ? 1 : 0;
		        	receiptMasterVO.setCurrentRecIndex(page - pageOffset);
					lblPage.setText(String.valueOf(receiptMasterVO.getCurrentDisplayPage()) + " / " + String.valueOf(receiptMasterVO.getTotalPage()));
					lblPage.setVisibility(TextView.VISIBLE);

		        	supportInvalidateOptionsMenu();
				}
			}
        });

 		initActionBar();
 	}

 	private void initComponentListener() {
		// Opens the contacts picker with request code 1001 from a worker thread; onActivityResult
		// receives the chosen contact.
		imgBtnContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
  				ProgressDialogUtil.show(BetHistoryResultActivity.this, "" , BetHistoryResultActivity.this.getResources().getString(R.string.label_waiting));
  				
  				new Thread(new Runnable() {
  	  				public void run() {
	  					Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(in, 1001);
		  				ProgressDialogUtil.hide();
  	  				}
  	  			}).start();
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phoneNoStr = txtSms.getText().toString();
				
				// Whitespace-only input counts as empty and only shows an alert.
				if (phoneNoStr.trim().equals("")) {
					showAlertDialog(BetHistoryResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_phoneNo);
				} else {
					ProgressDialogUtil.show(BetHistoryResultActivity.this, "" , BetHistoryResultActivity.this.getResources().getString(R.string.label_waiting));
					
					new Thread(new Runnable() {
		  				public void run() {
		  					// The receipt is looked up when the worker runs, so it is the one in
		  					// view at that moment, and the number is read from the field again
		  					// rather than taken from phoneNoStr.
		  					ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
		  					
		  					// Leading whitespace is stripped before wrapping, the same preparation
		  					// used for display, print, share and copy.
		  					ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
		  					
		  					sendSms(BetHistoryResultActivity.this, txtSms.getText().toString(), receiptHolderVO.getDisplayReceiptContent());
            				ProgressDialogUtil.hide();
		  				}
		  			}).start();	
				}
			}
		});
    }

 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
        case (1001) : 
            if (resultCode == Activity.RESULT_OK) {
                // The last path segment of the picked contact URI is its id, which is looked up
                // for a mobile number; a blank result leaves the field as it was.
                Uri contactData = data.getData();
                String contact = contactData.getLastPathSegment();
                
      			final String phoneNo = PhoneNumberUtil.getContactPhoneNumber(this, contact, Phone.TYPE_MOBILE);
      			
      			if (StringUtils.isNotBlank(phoneNo)) {
      				txtSms.setText(phoneNo);
      			}
            }
            break;
        // Any other request code is ignored.
        default:
            break;
	    }	
 	}
	
 	@Override 	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_result);
        setTitle(R.string.view_bet_history);
        // Order matters: the layout must be set before views are found, and initParams must run
        // before initComponent reads receiptMasterVO; listeners attach once the views exist.
        initParams();
        initComponent();
        initComponentListener();
    }

 	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The menu is rebuilt from scratch on each invalidation, so it is cleared first.
		menu.clear();
		 		
		// Previous is enabled past the first server page or when the pager is not at position 0.
		// Example: server page 1 at position 0 disables it; server page 1 at position 2 enables
		// it.
		if (receiptMasterVO.getCurrentServerPageIndex() > 1 || viewPager.getCurrentItem() > 0)	{
			menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, Menu.FIRST, R.string.menu_previous).setIcon(R.drawable.arrow_previous_enabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	 	} else {
			menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, Menu.FIRST, R.string.menu_previous).setIcon(R.drawable.arrow_previous_disabled).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	 	}

		// Next is always enabled; moving onto a dummy last page starts the next load.
		menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_NEXT, Menu.FIRST + 1, R.string.menu_next).setIcon(R.drawable.arrow_next_enabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		SubMenu overflowSubMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.FIRST + 2, this.getResources().getString(R.string.menu_title_exit));
		
		// The record at the current index decides the rebuy and void items; void is offered only
		// for a receipt that is not voided.
		ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
		
		if (receiptVO != null) {
			overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, Menu.FIRST + 3, this.getResources().getString(R.string.menu_rebuy)).setIcon(R.drawable.rebuy);	
		}

		if (receiptVO != null && !receiptVO.isVoided()) {
			overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, Menu.FIRST + 4, this.getResources().getString(R.string.menu_void)).setIcon(R.drawable.trash_can);
		}
		
		overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, Menu.FIRST + 5, this.getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, Menu.FIRST + 6, this.getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, Menu.FIRST + 7, this.getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);
		overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, Menu.FIRST + 8, this.getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		
		// Adds the shared items from the base class after this screen's own.
		super.addMenuItems(overflowSubMenu);
		
		// Kept so onKeyUp can open the overflow submenu.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

 	/**
	 * Opens the overflow menu when the hardware menu key is released.
	 */	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (optionsMenu != null)) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);

			// Returning true consumes the key, so the default handling is skipped.
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
 	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
   		switch (item.getItemId()) {
   		case OPTION_MENU_ITEM_PREVIOUS :
  			// Moves one page; onPageSelected then updates the record index, or starts a load if
  			// the new position is a dummy page.
  			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
   			break;
  		case OPTION_MENU_ITEM_NEXT :
  			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
   			break;   			
   		case android.R.id.home:
   			onBackPressed();
   			break;
    	case OPTION_MENU_ITEM_REBUY :
    		performRebuy();
 	 		break;
   		case OPTION_MENU_ITEM_VOID :
  			// Only opens a confirmation dialog; the void is not started here.
  			new VoidPromtDialog(this, R.string.confirm_dialog_title, R.string.label_confirm_void_order).show();
   			break;
   		case OPTION_MENU_ITEM_PRINT :
   	 		// Print, share and copy all prepare the current receipt the way the pager shows it:
   	 		// leading whitespace stripped, then the ReceiptHolderVO display text.
   	 		ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
   	 		String receiptContent = StringUtils.stripStart(receiptVO.getReceiptContent(), null);
	   		ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(receiptContent);
	   		print(this, receiptHolderVO.getDisplayReceiptContent());		
			break;
   		case OPTION_MENU_ITEM_SHARE :			
   	 		receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
   	 		receiptContent = StringUtils.stripStart(receiptVO.getReceiptContent(), null);
	   		receiptHolderVO = new ReceiptHolderVO(receiptContent);
			sendShare(receiptHolderVO.getDisplayReceiptContent());
			break;
   		case OPTION_MENU_ITEM_COPY :
   	 		receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
   	 		receiptContent = StringUtils.stripStart(receiptVO.getReceiptContent(), null);
	   		receiptHolderVO = new ReceiptHolderVO(receiptContent);
			setClipboard(this, receiptHolderVO.getDisplayReceiptContent());			
			break;
		case OPTION_MENU_ITEM_MENU :
			startActivity(new Intent(this, MenuActivity.class));
			// Finishes this screen after opening the main menu, so Back does not return to it.
			finish();
			break;
   		}
   		
   		// Every item, including an id this switch does not match, is reported as handled.
   		return true;
	}

	
 	/**
 	 * Builds pages on demand from receiptMasterVO. Positions include the dummy pages, so record
 	 * positions shift by one when a dummy first page exists.
 	 */
 	private class CustomPagerAdapter extends PagerAdapter {  	

 		public CustomPagerAdapter() {}
 		
 		@Override
        public int getCount() {
 			// The count comes from receiptMasterVO, so notifyDataSetChanged or a new adapter is
 			// needed after it changes.
 			return receiptMasterVO.getPageAdapterCount();
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
        	LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
            View view = inflater.inflate(R.layout.textview_content, null);
            
     		TextView txtView = (TextView) view.findViewById(R.id.textView_content);
     		// Makes links in the receipt text clickable.
     		txtView.setMovementMethod(LinkMovementMethod.getInstance());
     		
     		// Dummy pages show only the loading label; selecting one is what starts a load.
     		if (receiptMasterVO.isIndexDummyFirstPage(position) || receiptMasterVO.isIndexDummyLastPage(position)) {
                Log.d(TAG, HtmlUtil.generateHtmlContent(BetHistoryResultActivity.this.getResources().getString(R.string.label_loading)));
				txtView.setText(BetHistoryResultActivity.this.getResources().getString(R.string.label_loading));
			} else {
				int pageOffset = receiptMasterVO.hasDummyFirstPage() ? 1 : 0;

				// Position minus the dummy offset gives the record. Example: position 1 is record
				// 0 when a dummy first page exists.
				ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(position - pageOffset);

	  			ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
	  			
	  			// Voided receipts are shown in red as plain text, without the spans applied to
	  			// active ones.
	  			if (receiptVO.isVoided()) {
		  			txtView.setTextColor(Color.RED);
	  				txtView.setText(receiptHolderVO.getDisplayReceiptContent());
				} else {
			  		applyReceiptSpans(receiptHolderVO, receiptVO, txtView, receiptVO.getUsername(), receiptVO.getBetOrderId());
				}
			}
     		
			txtView.refreshDrawableState();
			
			((ViewPager) collection).addView(view);
			
            // The view itself is the key object, which isViewFromObject compares by identity.
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
        
        @Override
        public Parcelable saveState() {
        	// No adapter state is saved.
        	return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        	// Tracks the page in view so performVoid reads the right content view.
        	BetHistoryResultActivity.this.currentView = (View) object;
        }
    }  	
}
