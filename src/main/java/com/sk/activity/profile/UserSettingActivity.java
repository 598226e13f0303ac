/*
 * Shows one checkbox for the void single bet number option and keeps it in step with both the
 * shared preferences and the in-memory ApplicationData value, so a change takes effect at once and
 * is still there after a restart.
 */
package com.sk.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;

/**
 * The void single bet number switch, kept in the preferences that LoginActivity reads back.
 */
public class UserSettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		setTitle(R.string.submenu_title_user_settting);

		CheckBox chkVoidSingleBetNumber = (CheckBox) findViewById(R.id.chk_void_single_bet_number);
		// Any stored value other than Constants.FALSE, null included, shows as checked, so the
		// option is on by default.
		chkVoidSingleBetNumber.setChecked(!Constants.FALSE.equals(ApplicationData.getInstance().getEnableVoidSingleBetNumber()));
		// The listener is added after setChecked, so setting the starting state does not write it
		// back.
		chkVoidSingleBetNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String enabled = isChecked ? Constants.TRUE : Constants.FALSE;
				// commit writes synchronously, before the in-memory value changes.
				getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("enabledVoidSingleBetNumber", enabled).commit();
				ApplicationData.getInstance().setEnableVoidSingleBetNumber(enabled);
			}
		});
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, SettingMenuActivity.class));
			finish();
		}
		return true;
	}
}
