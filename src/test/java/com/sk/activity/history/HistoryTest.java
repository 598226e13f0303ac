/*
 * Drives the reprint, void, bet history and void history screens end to end under Robolectric,
 * against the stub server that AppTest exposes as server. Each test logs in, places orders through
 * placeOrder, fills a search form, takes the intent the form starts with nextStarted and builds
 * the result screen from it with open. It then checks receipt text, menu actions and the server's
 * order map. Text, colour and page labels that are not in place right after a tap are polled with
 * waitFor.
 */
package com.sk.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.BetTest;
import com.sk.activity.bet.ReceiptTest;
import com.sk.activity.bet.VoidActivity;
import com.sk.activity.bet.VoidResultActivity;
import com.sk.activity.login.LoginActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.activity.voidhistory.VoidHistoryActivity;
import com.sk.activity.voidhistory.VoidHistoryResultActivity;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTest {
	// The menu items of the reprint and void receipts, and of the bet history receipts.
	static final int RECEIPT_SHARE = 2, RECEIPT_COPY = 3, RECEIPT_VOID = 4, RECEIPT_REBUY = 5, HISTORY_VOID = 5;

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Builds whichever activity the intent names, taking the class from the intent's explicit
		// component, so an intent without one throws, and a class that is not an Activity fails in
		// asSubclass. T is not checked here: a caller assigning to the wrong activity type gets a
		// ClassCastException at that assignment. setup() takes the screen through its create,
		// start and resume steps so its views are ready.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Fills the ticket search form for member1 and the page, and submits it. */
	private static void searchTicket(ReprintActivity form, String page) {
		((Spinner) form.findViewById(R.id.cbb_user)).setSelection(1);
		((EditText) form.findViewById(R.id.txt_page)).setText(page);
		// The click either starts the result screen or shows an alert; callers read the outcome
		// with nextStarted or alertMessage.
		form.findViewById(R.id.btn_submit).performClick();
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the id is not a TextView; EditText and other TextView
		// subclasses are accepted.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reprintFindsTheTicketByAccountDateAndPage() throws Exception {
		loginAsAgent();
		// The second order is page 2 of the account, so the search below must show 5678#2 and not
		// 1234#1.
		placeOrder("101", "MYR", "1", "1234#1");
		placeOrder("101", "MYR", "1", "5678#2");
		ReprintActivity reprint = Robolectric.buildActivity(ReprintActivity.class).setup().get();
		searchTicket(reprint, "2");
		// open builds the result screen from the exact intent the form started.
		ReprintResultActivity result = open(nextStarted(reprint));
		assertTrue(text(result, R.id.tw_receipt).contains("Page 2"));
		assertTrue(text(result, R.id.tw_receipt).contains("5678#2 = 2.00"));
		assertTrue(result.isEnableVoidMenu());
		checkActions(result, text(result, R.id.tw_receipt), 1, 2, 3, 6);

		// The same form is reused: a page past the two orders starts no screen and shows this
		// alert instead.
		searchTicket(reprint, "9");
		assertEquals("No ticket found", alertMessage());
	}

	@Test
	public void theVoidScreenFindsTheTicketAndVoidsIt() throws Exception {
		loginAsAgent();
		String orderId = placeOrder("101", "MYR", "1", "1234#1");
		VoidActivity voidForm = Robolectric.buildActivity(VoidActivity.class).setup().get();
		assertEquals("Void", voidForm.getTitle().toString());
		// VoidActivity goes through searchTicket, which takes a ReprintActivity, so this compiles
		// only because it is a subclass; the title check above shows it is the void variant.
		searchTicket(voidForm, "1");
		Intent shown = nextStarted(voidForm);
		// Unlike the reprint form, the void form opens VoidResultActivity.
		assertEquals(VoidResultActivity.class.getName(), shown.getComponent().getClassName());
		VoidResultActivity result = open(shown);
		tapMenuItem(result, RECEIPT_VOID);
		// The void asks for the logged-in agent's password before it goes to the server.
		ReceiptTest.answerPasswordPrompt("pass1");
		// Both conditions are polled together: the server must mark the order with status 1 and
		// the receipt text must turn red.
		waitFor(() -> "1".equals(server.orders.get(orderId).status) && ((TextView) result.findViewById(R.id.tw_receipt)).getCurrentTextColor() == Color.RED);

		tapMenuItem(result, RECEIPT_REBUY);
		// The rebuy intent carries the account id, the currency and the order entry list; the bet
		// line sits at index 3 of that list.
		Intent rebuy = nextStarted(result);
		assertEquals("101", rebuy.getStringExtra("selectedUsername"));
		assertEquals("MYR", rebuy.getStringExtra("currency"));
		assertEquals("1234#1", rebuy.getStringArrayListExtra("orderEntryList").get(3));

		tapMenuItem(result, RECEIPT_SHARE);
		// Share starts a chooser, so the text is read from the wrapped intent in EXTRA_INTENT, not
		// from the started intent itself.
		assertTrue(((Intent) nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("1234#1 = 1.00"));
		tapMenuItem(result, RECEIPT_COPY);
		// Copy puts the receipt on the clipboard; the first item of the primary clip holds the
		// text.
		assertTrue(((ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString().contains("1234#1 = 1.00"));
	}

	@Test
	public void rebuyOpensTheBetScreenFilledWithTheOrderAndPlacesANewOne() throws Exception {
		loginAsAgent();
		// One order with two entries for account 102; the rebuy bet screen must show them in its
		// boxes.
		placeOrder("102", "SGD", "1", "1234#1#2", "*5678#3");
		// searchTicket is not used here because it picks member1; position 2 selects member2, the
		// owner of account 102.
		ReprintActivity reprint = Robolectric.buildActivity(ReprintActivity.class).setup().get();
		((Spinner) reprint.findViewById(R.id.cbb_user)).setSelection(2);
		((EditText) reprint.findViewById(R.id.txt_page)).setText("1");
		reprint.findViewById(R.id.btn_submit).performClick();
		ReprintResultActivity result = open(nextStarted(reprint));
		tapMenuItem(result, RECEIPT_REBUY);
		BetActivity bet = open(nextStarted(result));
		// The bet screen takes the order's currency into its title and its member into the
		// spinner.
		assertEquals("Bet (SGD)", bet.getTitle().toString());
		assertEquals("member2 - (B-S-A-C-4A)", ((Spinner) bet.findViewById(R.id.cbb_user)).getSelectedItem().toString());
		// Box 1 holds the draw date as D plus today's day of month, so on the 5th it reads D5.
		assertEquals("D" + LocalDate.now().getDayOfMonth(), BetTest.box(bet, 1).getText().toString());
		assertEquals("#1", BetTest.box(bet, 2).getText().toString());
		assertEquals("*5678#3", BetTest.box(bet, 4).getText().toString());
		BetTest.press(bet, BetTest.KEY_SUBMIT);
		// The started screen is only consumed; success is judged from the server, which must now
		// hold the original order plus the rebuy under id 1002.
		nextStarted(bet);
		assertEquals(2, server.orders.size());
		assertEquals("102", server.orders.get("1002").accountId);
	}

	@Test
	public void withTheHashBuyFormatTheRebuyDrawDateIsTheDefaultDrawDay() throws Exception {
		// Logs in as a player, so no member is chosen on the reprint form below.
		LoginActivity login = loginScreen();
		fillAndLogin(login, "player1", "pass4", R.id.rd_en);
		nextStarted(login);
		Map<String, String> bet = new HashMap<String, String>();
		bet.put("pid", "");
		bet.put("crc", "MYR");
		bet.put("ct", "#" + LocalDate.now().getDayOfMonth() + "\n+1\n1234#1\n");
		// The order goes through server.reply with content lines in the hash buy format: # plus
		// today's day, then +1, then the bet.
		server.reply("bet", bet);
		ReprintActivity reprint = Robolectric.buildActivity(ReprintActivity.class).setup().get();
		((EditText) reprint.findViewById(R.id.txt_page)).setText("1");
		reprint.findViewById(R.id.btn_submit).performClick();
		ReprintResultActivity result = open(nextStarted(reprint));
		tapMenuItem(result, RECEIPT_REBUY);
		BetActivity rebuy = open(nextStarted(result));
		// The rebuy keeps the order's # date line in the first box and +1 in the second.
		assertEquals("#" + LocalDate.now().getDayOfMonth(), BetTest.box(rebuy, 1).getText().toString());
		assertEquals("+1", BetTest.box(rebuy, 2).getText().toString());
	}

	@Test
	public void betHistoryPagesThroughTheServerPages() throws Exception {
		loginAsAgent();
		for (int i = 1; i <= 7; i++) {
			placeOrder("101", "MYR", "1", "123" + i + "#1");
		}
		BetHistoryActivity form = Robolectric.buildActivity(BetHistoryActivity.class).setup().get();
		// The page button searches without any field filled in.
		form.findViewById(R.id.btn_page).performClick();
		BetHistoryResultActivity history = open(nextStarted(form));
		ViewPager pager = (ViewPager) history.findViewById(R.id.vpg_panel);
		// The first label has a leading space, while labels set after paging do not, so the waits
		// below compare without it.
		assertEquals(" 1 / 7", text(history, R.id.lbl_page));
		// The asserted counts fit three receipts per server page plus one edge item toward each
		// neighbouring page: 3+1=4 here, 1+3+1=5 on the second page and 1+1=2 on the last.
		assertEquals(4, pager.getAdapter().getCount());

		// Item 3 is the edge item after receipt 3; moving onto it loads the next server page and
		// shows receipt 4.
		pager.setCurrentItem(3);
		waitFor(() -> "4 / 7".equals(text(history, R.id.lbl_page)));
		assertEquals(5, pager.getAdapter().getCount());
		// On the second page, item 4 is the trailing edge item, which loads the last page with
		// receipt 7.
		pager.setCurrentItem(4);
		waitFor(() -> "7 / 7".equals(text(history, R.id.lbl_page)));
		assertEquals(2, pager.getAdapter().getCount());

		// Back from the third server page lands on the last receipt of the second.
		pager.setCurrentItem(0);
		// On the second page, receipt 6 sits at item 3 after the leading edge item.
		waitFor(() -> "6 / 7".equals(text(history, R.id.lbl_page)));
		assertEquals(3, pager.getCurrentItem());
		// Going back from the second page gives receipt 3 at item 2, since the first page has no
		// leading edge item.
		pager.setCurrentItem(0);
		waitFor(() -> "3 / 7".equals(text(history, R.id.lbl_page)));
		assertEquals(2, pager.getCurrentItem());

		// With the server stopped, loading the next page fails: the alert shows and the pager
		// stays on receipt 3 at item 2.
		server.stop();
		pager.setCurrentItem(3);
		assertEquals(history.getString(R.string.error_network_fail), alertMessage());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void aFailedLoadOfThePreviousServerPageStaysOnThePageShown() throws Exception {
		loginAsAgent();
		// Each order is voided as it is placed, so the same four orders appear in both bet history
		// and void history.
		for (int i = 1; i <= 4; i++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("oi", placeOrder("101", "MYR", "1", "123" + i + "#1"));
			server.reply("void", params);
		}
		BetHistoryActivity betForm = Robolectric.buildActivity(BetHistoryActivity.class).setup().get();
		betForm.findViewById(R.id.btn_page).performClick();
		VoidHistoryActivity voidForm = Robolectric.buildActivity(VoidHistoryActivity.class).setup().get();
		voidForm.findViewById(R.id.btn_submit).performClick();
		// Both forms are submitted before either result screen is built; each nextStarted reads
		// the intent its own form started.
		Activity[] histories = { open(nextStarted(betForm)), open(nextStarted(voidForm)) };
		for (Activity history : histories) {
			((ViewPager) history.findViewById(R.id.vpg_panel)).setCurrentItem(3);
			// With four receipts, item 3 of the first page loads the second page, which holds only
			// receipt 4 after its leading edge item.
			waitFor(() -> "4 / 4".equals(text(history, R.id.lbl_page)));
		}
		server.stop();
		for (Activity history : histories) {
			ViewPager pager = (ViewPager) history.findViewById(R.id.vpg_panel);
			// Item 0 is that edge item; its failed load must put the pager back on item 1 and keep
			// the 4 / 4 label.
			pager.setCurrentItem(0);
			assertEquals(history.getString(R.string.error_network_fail), alertMessage());
			// Closes the alert so it is not still open when the next history screen is checked.
			ShadowDialog.getLatestDialog().dismiss();
			assertEquals(1, pager.getCurrentItem());
			assertEquals("4 / 4", text(history, R.id.lbl_page));
		}
	}

	@Test
	public void betHistoryFindsBySmsNumberAndVoidsTheReceiptOnScreen() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "1", "1234#1");
		// The second order carries an extra entry with the SMS number and a carriage return; the
		// search below must find only that order.
		String orderId = placeOrder("101", "MYR", "1", "5678#1", "0129990000\r");
		BetHistoryActivity form = Robolectric.buildActivity(BetHistoryActivity.class).setup().get();
		form.findViewById(R.id.btn_sms).performClick();
		// An empty search field gives this alert and starts nothing.
		assertEquals(form.getString(R.string.error_empty_sms), alertMessage());
		((EditText) form.findViewById(R.id.txt_search)).setText("0129990000");
		form.findViewById(R.id.btn_sms).performClick();
		BetHistoryResultActivity history = open(nextStarted(form));
		assertEquals(" 1 / 1", text(history, R.id.lbl_page));

		// History receipts use their own menu position for void.
		tapMenuItem(history, HISTORY_VOID);
		ReceiptTest.answerPasswordPrompt("pass1");
		waitFor(() -> "1".equals(server.orders.get(orderId).status));
		// The pager's first child is the page of the only receipt; its content view turns red once
		// the order is voided.
		TextView page = (TextView) ((ViewPager) history.findViewById(R.id.vpg_panel)).getChildAt(0).findViewById(R.id.textView_content);
		waitFor(() -> page.getCurrentTextColor() == Color.RED);
		// tapMenuItem is expected to fail with an AssertionError when the item is absent, so
		// catching it shows that a voided receipt no longer offers void.
		boolean voidOffered = true;
		try {
			tapMenuItem(history, HISTORY_VOID);
		} catch (AssertionError e) {
			voidOffered = false;
		}
		assertFalse(voidOffered);
		checkActions(history, page.getText().toString(), 6, 7, 8, 9);
	}

	@Test
	public void voidHistoryListsTheVoidedOrders() throws Exception {
		loginAsAgent();
		placeOrder("101", "MYR", "1", "1234#1");
		// Only the second order is voided, so the void history lists a single receipt.
		String voided = placeOrder("102", "SGD", "1", "5678#1");
		Map<String, String> params = new HashMap<String, String>();
		params.put("oi", voided);
		server.reply("void", params);
		VoidHistoryActivity form = Robolectric.buildActivity(VoidHistoryActivity.class).setup().get();
		form.findViewById(R.id.btn_submit).performClick();
		VoidHistoryResultActivity history = open(nextStarted(form));
		assertEquals(" 1 / 1", text(history, R.id.lbl_page));
		TextView page = (TextView) ((ViewPager) history.findViewById(R.id.vpg_panel)).getChildAt(0).findViewById(R.id.textView_content);
		// Voided receipts start with a VOIDED line.
		assertTrue(page.getText().toString().startsWith("VOIDED\n"));
		checkActions(history, page.getText().toString(), 4, 5, 6, 7);
	}
}
