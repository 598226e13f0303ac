/*
 * Offers the printer font choices as a single-choice list and stores the tapped one. The names
 * array supplies the rows and the int array supplies the value saved for each row, matched by
 * index. The two resources must therefore have the same length and order. The home button returns
 * to SettingMenuActivity.
 */
package com.sk.activity.printer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;

/**
 * The printer's font type, the ESC ! value Printer sends before the text; kept in the preferences
 * that LoginActivity reads back and in ApplicationData.
 */
public class PrinterFontActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.submenu_title_printer_fontSetting);

		final int[] fontTypes = getResources().getIntArray(R.array.printer_font_types);
		final ListView listView = new ListView(this);
		// Single-choice mode moves the check mark on each tap, so only one row shows as selected.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.printer_font_names)));
		// Checks the row whose value equals the current font type; if none matches, no row starts
		// checked. For example, a current type equal to fontTypes[2] checks row 2.
		for (int i = 0; i < fontTypes.length; i++) {
			if (fontTypes[i] == ApplicationData.getInstance().getPrinterFontType()) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value goes to preferences and ApplicationData together, so the running
				// session and later starts see the same choice.
				getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("printerFontType", fontTypes[position]).commit();
				ApplicationData.getInstance().setPrinterFontType(fontTypes[position]);
			}
		});
		setContentView(listView);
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
