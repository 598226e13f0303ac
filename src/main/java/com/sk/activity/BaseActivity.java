package com.sk.activity;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.login.LoginActivity;

/**
 * Super of every screen: the action bar set-up and the items common to every overflow submenu.
 */
public class BaseActivity extends SherlockBaseActivity {
	protected static final int OPTION_MENU_ITEM_EXIT = 99;

	/**
	 * The menu built last by onCreateOptionsMenu, kept so the menu key can open its overflow.
	 */
	protected Menu optionsMenu;

	protected void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Adds the exit item, which acts through its own listener: LoginActivity, brought to the top
	 * with the extra app.exit, finishes and so leaves the app.
	 */
	protected void addMenuItems(SubMenu subMenu) {
		subMenu.add(0, OPTION_MENU_ITEM_EXIT, OPTION_MENU_ITEM_EXIT, getResources().getString(R.string.menu_exit))
				.setIcon(R.drawable.exit)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("app.exit", true);
						startActivity(intent);
						finish();
						return true;
					}
				});
	}
}
