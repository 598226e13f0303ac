package com.sk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.login.LoginActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.List;
import java.util.Map;

/**
 * Super of every screen: the action bar set-up and the items common to every overflow submenu.
 */
public class BaseActivity extends SherlockBaseActivity {
	private static final String TAG = "BaseActivity";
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

	/**
	 * Posts to the server's endpoint; run it on a worker thread. Returns the reply's fields when
	 * the first is "1" and there are at least that many; otherwise puts the server's message, or
	 * the network failure text, under "errorMsg" in data and returns null.
	 */
	protected List<String> postToServer(String endpoint, Map<String, String> params, int fields, Bundle data) {
		String errorMsg;
		try {
			List<String> results = StringUtil.parseToList(NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + endpoint, params), ";");
			if (results.size() >= fields && Constants.SUCCESS.equals(results.get(0))) {
				return results;
			}
			errorMsg = results.size() > 1 && Constants.ERROR.equals(results.get(0)) ? results.get(1) : getResources().getString(R.string.error_network_fail);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		data.putString("errorMsg", errorMsg);
		return null;
	}
}
