/*
 * Builds the post-login menu from a fixed list of entries and shows each one as a two-line list
 * row. A tap starts that entry's screen, and the bet entry first asks for a currency when several
 * are available. getMenuModels supplies the entries and initMenu binds them to the list from
 * onCreate. The two open overloads turn a tap into an Intent that always carries a currency extra.
 * The overflow submenu holds only the shared items BaseActivity adds.
 */
package com.sk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.VoidActivity;
import com.sk.activity.history.BetHistoryActivity;
import com.sk.activity.hlJackpotWinning.HLJackpotWinningActivity;
import com.sk.activity.model.MenuModel;
import com.sk.activity.report.ReportActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.activity.result.AdvanceDrawResultActivity;
import com.sk.activity.result.DrawResultActivity;
import com.sk.activity.statistic.BetStatisticActivity;
import com.sk.activity.voidhistory.VoidHistoryActivity;
import com.sk.activity.winning.WinningActivity;
import com.sk.activity.wnJackpotWinning.WNJackpotWinningActivity;
import com.sk.utils.ApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu after login; a tap opens the entry's screen.
 */
public class MenuActivity extends BaseActivity {
	/**
	 * Id of the overflow submenu itself; it differs from BaseActivity's exit id 99, so the two
	 * never collide.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;

	/**
	 * The list order is the on-screen order, and initMenu's click listener indexes this same list
	 * by row position; a subclass can override it to offer other entries.
	 */
	protected List<MenuModel> getMenuModels() {
		List<MenuModel> menuModels = new ArrayList<MenuModel>();
		menuModels.add(model(R.string.view_bet, R.string.menu_desc_bet, R.drawable.save, BetActivity.class));
		menuModels.add(model(R.string.view_reprint, R.string.menu_desc_reprint, R.drawable.print, ReprintActivity.class));
		menuModels.add(model(R.string.view_void, R.string.menu_desc_void, R.drawable.trash_can, VoidActivity.class));
		menuModels.add(model(R.string.view_bet_history, R.string.menu_desc_bet_history, R.drawable.rebuy, BetHistoryActivity.class));
		menuModels.add(model(R.string.view_void_history, R.string.menu_desc_void_history, R.drawable.trash_can, VoidHistoryActivity.class));
		menuModels.add(model(R.string.view_drawResult, R.string.menu_desc_drawResult, R.drawable.info, DrawResultActivity.class));
		menuModels.add(model(R.string.view_advance_drawResult, R.string.menu_desc_advance_drawResult, R.drawable.info, AdvanceDrawResultActivity.class));
		menuModels.add(model(R.string.view_winning, R.string.menu_desc_winning, R.drawable.smile, WinningActivity.class));
		menuModels.add(model(R.string.view_hlJackpotWinning, R.string.menu_desc_hlJackpotWinning, R.drawable.smile, HLJackpotWinningActivity.class));
		menuModels.add(model(R.string.view_wnJackpotWinning, R.string.menu_desc_wnJackpotWinning, R.drawable.smile, WNJackpotWinningActivity.class));
		menuModels.add(model(R.string.view_report, R.string.menu_desc_report, R.drawable.portfolio, ReportActivity.class));
		menuModels.add(model(R.string.view_bet_statistic, R.string.menu_desc_bet_statistic, R.drawable.portfolio, BetStatisticActivity.class));
		menuModels.add(model(R.string.view_setting_menu, R.string.menu_desc_setting, R.drawable.user_settings, SettingMenuActivity.class));
		return menuModels;
	}

	/**
	 * Resolves the string resources once so the adapter works with plain text. The four-argument
	 * MenuModel constructor sets finishOnOpen to true, so every entry built here closes the menu
	 * after its screen starts.
	 */
	private MenuModel model(int title, int description, int icon, Class<?> target) {
		return new MenuModel(getResources().getString(title), getResources().getString(description), icon, target);
	}

	/**
	 * Shows the models as a list, each with its icon, title and description.
	 */
	protected void initMenu() {
		final List<MenuModel> menuModels = getMenuModels();
		ListView listView = new ListView(this);
		// simple_list_item_2 provides two text views. The adapter is given text1 so the base
		// getView can bind a row, and the override then replaces that text with the title and
		// fills text2.
		listView.setAdapter(new ArrayAdapter<MenuModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, menuModels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base class may hand back a recycled convertView, so every field below is
				// rewritten rather than left with the previous item's values.
				View view = super.getView(position, convertView, parent);
				MenuModel menuModel = getItem(position);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				title.setText(menuModel.getTitle());
				// The icon sits left of the title; the zeros leave the other three sides without a
				// drawable.
				title.setCompoundDrawablesWithIntrinsicBounds(menuModel.getIconResId(), 0, 0, 0);
				((TextView) view.findViewById(android.R.id.text2)).setText(menuModel.getDescription());
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same final list the adapter was built from, so the tapped
				// row and the opened entry stay matched.
				open(menuModels.get(position));
			}
		});
		setContentView(listView);
	}

	/**
	 * The bet screen needs a currency: with more than one available, the user picks it first.
	 */
	private void open(final MenuModel menuModel) {
		final List<String> currencies = ApplicationData.getInstance().getAvailableCurrencies();
		// Only the bet target with two or more currencies asks first. For example, ["USD","EUR"]
		// shows a dialog, while ["USD"] goes straight on with USD.
		if (menuModel.getTarget() == BetActivity.class && currencies != null && currencies.size() > 1) {
			new AlertDialog.Builder(this).setTitle(R.string.view_bet)
					.setItems(currencies.toArray(new String[currencies.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the picked row, and it is also the index into currencies
							// because the dialog items were built from that list in its order.
							open(menuModel, currencies.get(which));
						}
					}).show();
		} else {
			// Every other case passes the first currency, or null when the list is null or empty,
			// so the started screen always receives the extra, possibly null.
			open(menuModel, currencies == null || currencies.isEmpty() ? null : currencies.get(0));
		}
	}

	private void open(MenuModel menuModel, String currency) {
		Intent intent = new Intent(this, menuModel.getTarget());
		intent.putExtra("currency", currency);
		startActivity(intent);
		// For entries built by model() this is always true, so the menu leaves the back stack once
		// the target starts.
		if (menuModel.isFinishOnOpen()) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_menu);
		initMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every option item lives inside this single submenu, whose title is the exit title
		// string.
		SubMenu sub = menu.addSubMenu(0, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		addMenuItems(sub);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
}
