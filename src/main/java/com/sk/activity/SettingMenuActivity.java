/*
 * Supplies the settings menu to MenuActivity through getMenuModels, where each entry pairs a
 * localized title and description with an icon and the activity class it opens. onCreate sets the
 * screen title after super.onCreate and then calls initMenu. The action-bar home item goes back to
 * MenuActivity and finishes this screen.
 */
package com.sk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.about.AboutActivity;
import com.sk.activity.profile.MemberActivity;
import com.sk.activity.means.MeansActivity;
import com.sk.activity.model.MenuModel;
import com.sk.activity.printer.DiscoverDevicesActivity;
import com.sk.activity.printer.PrinterFontActivity;
import com.sk.activity.profile.BetCustomizeActivity;
import com.sk.activity.profile.ChangePasswordActivity;
import com.sk.activity.profile.UserSettingActivity;
import com.sk.activity.statistic.AccountStatisticResultActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuActivity extends MenuActivity {

	@Override
	protected List<MenuModel> getMenuModels() {
		// Entries keep the order in which they are added here.
		List<MenuModel> menuModels = new ArrayList<MenuModel>();
		
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_printerSetting), getResources().getString(R.string.submenu_desc_printerSetting), R.drawable.printer, DiscoverDevicesActivity.class));
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_printer_fontSetting), getResources().getString(R.string.submenu_desc_printer_fontSetting), R.drawable.printer_1, PrinterFontActivity.class));
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_change_password), getResources().getString(R.string.submenu_desc_change_password), R.drawable.lock, ChangePasswordActivity.class));
		// The bet-customize entry is the only one built with the five-argument MenuModel
		// constructor, passing false.
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_betCustomize), getResources().getString(R.string.submenu_desc_betCustomize), R.drawable.save, BetCustomizeActivity.class, false));
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_account_management), getResources().getString(R.string.submenu_desc_account_management), R.drawable.smile, MemberActivity.class));
		menuModels.add(new MenuModel(getResources().getString(R.string.submenu_title_user_settting), getResources().getString(R.string.submenu_desc_user_settting), R.drawable.user_settings, UserSettingActivity.class));
		menuModels.add(new MenuModel(getResources().getString(R.string.menu_title_accountStatistics), getResources().getString(R.string.menu_desc_accountStatistics), R.drawable.portfolio, AccountStatisticResultActivity.class));
		
		menuModels.add(new MenuModel(getResources().getString(R.string.menu_title_means), getResources().getString(R.string.menu_desc_means), R.drawable.means, MeansActivity.class));
		menuModels.add(new MenuModel(getResources().getString(R.string.menu_title_about), getResources().getString(R.string.menu_desc_about), R.drawable.info, AboutActivity.class));
		
		return menuModels;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_setting_menu);
		initMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, but true is returned for every item, so no selection
		// reaches default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing after starting MenuActivity replaces this screen instead of leaving it on
			// the back stack.
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}
		return true;
	}
}
