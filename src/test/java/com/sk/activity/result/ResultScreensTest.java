/*
 * Checks the result and report screens: draw results, winning lists, jackpot winnings, the report,
 * bet and account statistics, and the means screen. Tests place orders for account 101, then
 * either submit a form with submit or open a screen that loads on its own. They compare the
 * receipt text with draw numbers from SkServer.drawNumbers and with TODAY. Screens that load on
 * opening are polled with waitFor before their text is read, and each result's actions are checked
 * last with checkActions.
 */
package com.sk.activity.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.hlJackpotWinning.HLJackpotWinningActivity;
import com.sk.activity.means.MeansActivity;
import com.sk.activity.report.ReportActivity;
import com.sk.activity.statistic.AccountStatisticResultActivity;
import com.sk.activity.statistic.BetStatisticActivity;
import com.sk.activity.winning.WinningActivity;
import com.sk.activity.wnJackpotWinning.WNJackpotWinningActivity;
import com.sk.utils.DateUtil;

import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.SkServer;

public class ResultScreensTest extends AppTest {
	/**
	 * Formatted as ISO yyyy-MM-dd and computed once, when the class loads.
	 */
	private static final String TODAY = LocalDate.now().toString();

	private static String content(Activity activity) {
		// Every result screen here shows its text in the same tw_receipt view.
		return ((TextView) activity.findViewById(R.id.tw_receipt)).getText().toString();
	}

	/** Submits a search form and opens the result screen it starts. */
	private static Activity submit(Activity form) throws Exception {
		form.findViewById(R.id.btn_submit).performClick();
		Intent result = nextStarted(form);
		// The started intent must name its activity class explicitly; that class is built with the
		// same intent, so the screen gets the search it was started with.
		return Robolectric.buildActivity(Class.forName(result.getComponent().getClassName()).asSubclass(Activity.class), result).setup().get();
	}



	@Test
	public void drawResultsShowTheTickedDrawTypesInTheirOrder() throws Exception {
		loginAsAgent();
		DrawResultActivity form = Robolectric.buildActivity(DrawResultActivity.class).setup().get();
		// The date field starts on today's date in DateUtil's format.
		assertEquals(DateUtil.convertDateToString(new Date()), ((TextView) form.findViewById(R.id.txt_drawbet_date)).getText().toString());
		int[] boxes = { R.id.chk_box_magnum, R.id.chk_box_pm, R.id.chk_box_toto, R.id.chk_box_s4, R.id.chk_box_l4, R.id.chk_box_st, R.id.chk_box_sc,
				R.id.chk_box_hl, R.id.chk_box_nl };
		for (int box : boxes) {
			((CheckBox) form.findViewById(box)).setChecked(false);
		}
		// With every draw type unticked, the submit shows an alert and starts nothing.
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.error_empty_drawType), alertMessage());

		((CheckBox) form.findViewById(R.id.chk_box_hl)).setChecked(true);
		((CheckBox) form.findViewById(R.id.chk_box_pm)).setChecked(true);
		// H is ticked before P, yet P comes first in the result, so the order follows the draw
		// types and not the order of ticking.
		Activity result = submit(form);
		String text = content(result);
		// The text must open with today's date, a blank line, the P heading and its first prize
		// number; the text itself is the assertion message, so a failure prints it.
		assertTrue(text, text.startsWith("Results " + TODAY + "\n\nP\n1st " + SkServer.drawNumbers(LocalDate.now(), 'P').get(0)));
		// M was unticked, so its section must be absent.
		assertTrue(text, text.contains("\n\nH\n") && !text.contains("\n\nM\n"));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void theAdvanceDrawResultPagerShowsItsPagesAndButtons() throws Exception {
		loginAsAgent();
		AdvanceDrawResultActivity pager = Robolectric.buildActivity(AdvanceDrawResultActivity.class).setup().get();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.vpg_panel);
		// The pager has six pages; the first child of the first page holds the two buttons clicked
		// below.
		assertEquals(6, viewPager.getAdapter().getCount());
		ViewGroup buttons = (ViewGroup) ((ViewGroup) viewPager.getChildAt(0)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertEquals("Far Left Button Clicked", ShadowToast.getTextOfLatestToast());
		buttons.getChildAt(1).performClick();
		assertEquals("Far Right Elephant Button Clicked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void winningShowsTheBetsThatMatchTheResults() throws Exception {
		loginAsAgent();
		// The first prize number of today's M draw: one order bets it directly and one as a ** box
		// bet on its digits reversed.
		String first = SkServer.drawNumbers(LocalDate.now(), 'M').get(0);
		placeOrder("101", "MYR", "1", first + "#1");
		placeOrder("101", "MYR", "1", "**" + new StringBuilder(first).reverse() + "#1");
		Activity result = submit(Robolectric.buildActivity(WinningActivity.class).setup().get());
		// Orders are numbered from 1001 in the order they were placed; the direct bet shows as
		// 1st, and the box bet keeps its ** prefix.
		assertTrue(content(result), content(result).contains("Order 1001 M " + first + "#1 1st"));
		assertTrue(content(result), content(result).contains("Order 1002 M **"));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void hlJackpotWinningShowsTheFirstPrizeBetsOfHl() throws Exception {
		loginAsAgent();
		// Both orders bet the same H first prize number and differ only in placeOrder's third
		// argument, 7 against 1; only the first, order 1001, may be listed.
		placeOrder("101", "MYR", "7", SkServer.drawNumbers(LocalDate.now(), 'H').get(0) + "#1");
		placeOrder("101", "MYR", "1", SkServer.drawNumbers(LocalDate.now(), 'H').get(0) + "#1");
		Activity result = submit(Robolectric.buildActivity(HLJackpotWinningActivity.class).setup().get());
		assertTrue(content(result), content(result).contains("Order 1001 "));
		assertFalse(content(result), content(result).contains("Order 1002 "));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void wnJackpotWinningShowsTheFirstPrizeBetsOfWn() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "5", SkServer.drawNumbers(LocalDate.now(), 'W').get(0) + "#2");
		Activity result = submit(Robolectric.buildActivity(WNJackpotWinningActivity.class).setup().get());
		// The text starts with the W jackpot heading and today's date.
		assertTrue(content(result), content(result).startsWith("W jackpot " + TODAY) && content(result).contains("Order 1001 "));
		checkActions(result, content(result), 1, 2, 0, 3);
	}

	@Test
	public void theReportAddsUpTheOrdersOfTheDates() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "1", "1234#1");
		placeOrder("101", "MYR", "12", "5678#2");
		Activity result = submit(Robolectric.buildActivity(ReportActivity.class).setup().get());
		// The whole report is compared: one line for the date range and one total line for
		// member1.
		assertEquals("Report " + TODAY + " - " + TODAY + "\nmember1 orders 2 voided 0 MYR 5.00", content(result));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void betStatisticsAddUpTheStakesByNumber() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "1", "1234#1");
		placeOrder("101", "MYR", "1", "*1234#2");
		Activity result = submit(Robolectric.buildActivity(BetStatisticActivity.class).setup().get());
		// The plain bet and the * bet on 1234 add up under one number: 1.00 plus 2.00 gives 3.00.
		assertEquals("Bet statistics " + TODAY + "\n1234 3.00", content(result));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void accountStatisticsLoadAsTheScreenOpens() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "1", "1234#1");
		AccountStatisticResultActivity result = Robolectric.buildActivity(AccountStatisticResultActivity.class).setup().get();
		// The screen loads on opening, so its text is polled until the heading appears.
		waitFor(() -> content(result).startsWith("Account statistics"));
		assertTrue(content(result), content(result).contains("\nmember1 orders 1 open 1 stakes 1.00"));
		checkActions(result, content(result), 1, 2, 3, 4);
	}

	@Test
	public void meansLoadAsTheScreenOpens() throws Exception {
		loginAsAgent();
		MeansActivity result = Robolectric.buildActivity(MeansActivity.class).setup().get();
		// The loaded text shows the bet format and the box format.
		waitFor(() -> content(result).startsWith("Bet format B-S-4A-C-A, box *"));
		checkActions(result, content(result), 1, 2, 3, 4);
	}
}
