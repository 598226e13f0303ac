/*
 * Shows an order's receipt and offers, through an overflow menu, to print, share or copy it, void
 * the order after a confirmation dialog, rebuy it, or go to the main menu. The receipt text and
 * order details come from the launching intent in onCreate and are the state every menu action
 * reads. Rebuy runs on a worker thread behind a progress dialog.
 */
package com.sk.activity.bet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ProgressDialogUtil;

public class VoidResultActivity extends ReprintResultActivity {

	private static final String TAG = "VoidResultActivity";
	
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_COPY = 3;
	private static final int OPTION_MENU_ITEM_VOID = 4;
	private static final int OPTION_MENU_ITEM_REBUY = 5;
	private static final int OPTION_MENU_ITEM_MENU = 6;
	
	/**
	 * Receipt text from the "receiptContent" extra, which the print, share and copy actions all
	 * use; it is null if the extra is absent.
	 */
	private String receipt;
	
	/**
	 * Order details from the intent: orderStatus decides whether voiding is allowed, and the other
	 * three are passed to the rebuy call.
	 */
	private String orderCurrency;
	private String orderStatus;
	private String orderEntry;
	private String selectedUsername;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent's setup runs first and the extras are read after it, so these fields are
		// still null while the parent is being created.
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "Inside Void Result");
		receipt = (String)getIntent().getSerializableExtra("receiptContent");
		orderStatus = (String)getIntent().getSerializableExtra("orderStatus");
		orderEntry = (String)getIntent().getSerializableExtra("orderEntry");
		selectedUsername = (String)getIntent().getSerializableExtra("selectedUsername");
		orderCurrency = (String)getIntent().getSerializableExtra("currency");
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Rebuilds the menu on each call with one overflow submenu (id 0, titled with the exit
    	// string) holding six items whose ids also serve as their order values, so print, share,
    	// copy, void, rebuy and menu appear in that sequence.
    	menu.clear();
    	SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
	        
    	MenuItem menuPrint = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print));
    	menuPrint.setIcon(R.drawable.print);
    	MenuItem menuShare = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share));
    	menuShare.setIcon(R.drawable.share);
    	MenuItem subMenuCopy = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY, OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy));
    	subMenuCopy.setIcon(R.drawable.copy);
    	MenuItem menuVoid = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, OPTION_MENU_ITEM_VOID, getResources().getString(R.string.menu_void));
    	menuVoid.setIcon(R.drawable.trash_can);
    	MenuItem menuRebuy = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, OPTION_MENU_ITEM_REBUY, getResources().getString(R.string.menu_rebuy));
    	menuRebuy.setIcon(R.drawable.rebuy);
    	MenuItem menuMenu = overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu));
    	menuMenu.setIcon(R.drawable.menu);
    	
    	addMenuItems(overflowMenu);
        
    	// Stored in the inherited optionsMenu field; returning true lets the menu be shown.
    	optionsMenu = menu;
    	return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every branch returns true, including unknown ids, so any selection counts as handled.
    	switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		case OPTION_MENU_ITEM_PRINT:
    		print(this, receipt);
	    	break;
		case OPTION_MENU_ITEM_SHARE:
    		sendShare(receipt);
	    	break;
		case OPTION_MENU_ITEM_COPY:
    		setClipboard(this, receipt);
	    	break;
		case OPTION_MENU_ITEM_VOID:
			// An alert refuses the void only when the trimmed status is exactly "3"; a null or any
			// other status opens the confirmation dialog.
			if (orderStatus != null && orderStatus.trim().equals("3")) {
				AlertDialogUtil.showAlertDialog(this, R.string.alert_dialog_title, R.string.error_cannot_void);
			} else {
				new VoidPromtDialog(this, R.string.confirm_dialog_title, R.string.label_confirm_void_order).show();
			}
	    	break;
		case OPTION_MENU_ITEM_REBUY:
    		performRebuy();
	    	break;
		case OPTION_MENU_ITEM_MENU:
			// finish() takes this screen off the back stack, so going back from the menu does not
			// return here.
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
	    default:
	        break;
    	}
	      
	    return true;
    }
    
    @Override
    public void performRebuy() {
    	// Shows the progress dialog on the UI thread, then runs the inherited four-argument
    	// performRebuy on a worker thread with the values read in onCreate, and hides the dialog
    	// once that call returns.
    	ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
    	
		new Thread(new Runnable() {
		    public void run() {
				performRebuy(VoidResultActivity.this, selectedUsername, orderEntry, orderCurrency);
				ProgressDialogUtil.hide();
		    }
		}).start();
    }
}
