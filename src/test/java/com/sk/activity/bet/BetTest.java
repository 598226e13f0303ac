/*
 * Drives the bet screen through its own keyboard, pressing key codes straight into the
 * KeyboardView's action listener. It checks how each key edits the numbered entry boxes for the
 * chosen account and currency. press, type, box and betScreen are shared helpers, and ReceiptTest
 * builds its bets with them. Each test logs in as the agent first, because the screen reads its
 * accounts and formats from ApplicationData. Box 1 holds the draw date after a D, box 2 the draw
 * type after a #, and bet lines start at box 3.
 */
package com.sk.activity.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.login.LoginActivity;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BetTest extends AppTest {
	/**
	 * These are the codes the bet keyboard sends to onKey; digit keys are not listed, because type
	 * derives them.
	 */
	public static final int KEY_BIG = 0, KEY_SMALL = 1, KEY_A = 3, KEY_C = 5, KEY_DELETE = 67, KEY_BOX = 131, KEY_IBOX = 132, KEY_CLEAR = 133,
			KEY_NEXT_LINE = 134, KEY_HIDE = 135, KEY_SUBMIT = 136;
	// BetActivity's copy and paste menu items.
	static final int MENU_COPY = 2, MENU_PASTE = 3;

	/** Taps the bet keyboard's keys by their codes, through the listener the view calls. */
	public static void press(BetActivity bet, int... codes) throws Exception {
		// getOnKeyboardActionListener is protected in KeyboardView, so it is reached by
		// reflection.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		for (int code : codes) {
			((KeyboardView.OnKeyboardActionListener) listener.invoke(bet.findViewById(R.id.keyboard_view))).onKey(code, null);
		}
	}

	/** Taps digit keys. */
	public static void type(BetActivity bet, String digits) throws Exception {
		for (char digit : digits.toCharArray()) {
			// Digit codes start at 7 for 0, so '3' gives 7 + 51 - 48 = 10.
			press(bet, 7 + digit - '0');
		}
	}

	public static EditText box(BetActivity bet, int line) {
		// The line number indexes BetEntryIds' array of box ids; 50 is the last box the tests
		// reach.
		return (EditText) bet.findViewById(com.sk.utils.BetEntryIds.getBetEntries()[line]);
	}

	static BetActivity betScreen(String currency) {
		// The currency extra sets the title and decides which accounts the picker offers.
		return Robolectric.buildActivity(BetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BetActivity.class).putExtra("currency", currency)).setup().get();
	}

	@Test
	public void aBetTypedOnTheKeyboardBecomesAReceipt() throws Exception {
		loginAsAgent();
		BetActivity bet = betScreen("MYR");
		assertEquals("Bet (MYR)", bet.getTitle().toString());
		// Today's day of month goes after box 1's D, so the order is drawn today.
		type(bet, String.valueOf(LocalDate.now().getDayOfMonth()));
		press(bet, KEY_NEXT_LINE);
		type(bet, "1");
		press(bet, KEY_NEXT_LINE);
		type(bet, "1234");
		// member1's format is S-B-4A-A-C, so Big is the second place and Small stays empty, giving
		// 1234##2.
		press(bet, KEY_BIG);
		type(bet, "2");
		assertEquals("1234##2", box(bet, 3).getText().toString());
		press(bet, KEY_SUBMIT);
		BetResultActivity result = Robolectric.buildActivity(BetResultActivity.class, nextStarted(bet)).setup().get();
		String receipt = ((TextView) result.findViewById(R.id.tw_receipt)).getText().toString();
		assertTrue(receipt, receipt.contains("1234##2 = 2.00") && receipt.contains("Total MYR 2.00"));
		// The order is booked for 101, member1, the account the MYR picker starts on.
		assertEquals("101", server.orders.values().iterator().next().accountId);
	}

	@Test
	public void theAccountPickerFollowsTheUserTypeAndTheCurrency() throws Exception {
		loginAsAgent();
		// With SGD only member2 qualifies, and its label shows its bet format.
		Spinner agentAccounts = (Spinner) betScreen("SGD").findViewById(R.id.cbb_user);
		assertEquals(1, agentAccounts.getCount());
		assertEquals("member2 - (B-S-A-C-4A)", agentAccounts.getSelectedItem().toString());

		LoginActivity login = loginScreen();
		// A player's picker offers only the player's own account.
		fillAndLogin(login, "player1", "pass4", R.id.rd_en);
		nextStarted(login);
		Spinner playerAccounts = (Spinner) betScreen("MYR").findViewById(R.id.cbb_user);
		assertEquals(1, playerAccounts.getCount());
		assertEquals("player1 - (4A-B-S-A-C)", playerAccounts.getSelectedItem().toString());
	}

	@Test
	public void amountsFollowTheBetFormatOfTheChosenAccountInEachMode() throws Exception {
		loginAsAgent();
		// member1: S-B-4A-A-C. A 4-digit number takes every place, Small first.
		BetActivity bet = betScreen("MYR");
		// Two next-line presses move focus from box 1 to box 3.
		press(bet, KEY_NEXT_LINE, KEY_NEXT_LINE);
		type(bet, "1234");
		// Keys may come in any order, and each amount lands in its format place: Small's 3 goes
		// first and Big's 5 second.
		press(bet, KEY_SMALL);
		type(bet, "3");
		press(bet, KEY_BIG);
		type(bet, "5");
		assertEquals("1234#3#5", box(bet, 3).getText().toString());
		// A 3-digit number takes only A and C, in the format's order.
		press(bet, KEY_NEXT_LINE);
		type(bet, "123");
		// For 3 digits only A and C count, A before C as in the format, so C's 4 becomes the
		// second amount.
		press(bet, KEY_C);
		type(bet, "4");
		assertEquals("123##4", box(bet, 4).getText().toString());
		// member2: B-S-A-C-4A; a 5-digit number takes Big alone and Small stays off.
		BetActivity sgd = betScreen("SGD");
		press(sgd, KEY_NEXT_LINE, KEY_NEXT_LINE);
		type(sgd, "12345");
		// Small is ignored for 5 digits and leaves the box unchanged, while Big then takes the
		// first place.
		press(sgd, KEY_SMALL);
		assertEquals("12345", box(sgd, 3).getText().toString());
		press(sgd, KEY_BIG);
		type(sgd, "6");
		assertEquals("12345#6", box(sgd, 3).getText().toString());
	}

	@Test
	public void boxAndIBoxFollowTheBoxFormatOfTheChosenAccount() throws Exception {
		loginAsAgent();
		BetActivity doubleBox = betScreen("MYR");
		press(doubleBox, KEY_NEXT_LINE, KEY_NEXT_LINE);
		type(doubleBox, "1234");
		// member1's box format ** prefixes two stars, and IBOX then leaves one; member2's
		// single-star format gives one star for box.
		press(doubleBox, KEY_BOX);
		assertEquals("**1234", box(doubleBox, 3).getText().toString());
		press(doubleBox, KEY_IBOX);
		assertEquals("*1234", box(doubleBox, 3).getText().toString());

		BetActivity singleBox = betScreen("SGD");
		press(singleBox, KEY_NEXT_LINE, KEY_NEXT_LINE);
		type(singleBox, "1234");
		press(singleBox, KEY_BOX);
		assertEquals("*1234", box(singleBox, 3).getText().toString());
	}

	@Test
	public void deleteClearNextLineAndHideEditTheBoxes() throws Exception {
		loginAsAgent();
		BetActivity bet = betScreen("MYR");
		type(bet, "12");
		// Delete takes the last digit of D12; clear then keeps only the box's fixed D prefix, just
		// as it keeps # on box 2.
		press(bet, KEY_DELETE);
		assertEquals("D1", box(bet, 1).getText().toString());
		press(bet, KEY_CLEAR);
		assertEquals("D", box(bet, 1).getText().toString());
		press(bet, KEY_NEXT_LINE);
		type(bet, "12");
		press(bet, KEY_CLEAR);
		assertEquals("#", box(bet, 2).getText().toString());
		// The next-line key on the last box stays there.
		box(bet, 50).requestFocus();
		press(bet, KEY_NEXT_LINE);
		assertTrue(box(bet, 50).hasFocus());
		press(bet, KEY_HIDE);
		// Hide takes the keyboard view out of the layout rather than only making it invisible.
		assertEquals(View.GONE, bet.findViewById(R.id.keyboard_view).getVisibility());
	}

	@Test
	public void copyAndPasteTheBetLines() throws Exception {
		loginAsAgent();
		BetActivity bet = betScreen("MYR");
		box(bet, 3).setText("1234#1");
		box(bet, 4).setText("5678#2");
		tapMenuItem(bet, MENU_COPY);
		ClipboardManager clipboard = (ClipboardManager) bet.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy joins boxes 1 and 2 and the filled bet lines, each ended by a newline.
		assertEquals("D\n#\n1234#1\n5678#2\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		clipboard.setPrimaryClip(ClipData.newPlainText(null, "1111#1\n2222#2"));
		// Paste writes one clip line per box from the focused box down and leaves the boxes above
		// untouched.
		box(bet, 10).requestFocus();
		tapMenuItem(bet, MENU_PASTE);
		assertEquals("1111#1", box(bet, 10).getText().toString());
		assertEquals("2222#2", box(bet, 11).getText().toString());
		assertEquals("", box(bet, 9).getText().toString());

		// A clip of a link, with no text, pastes nothing.
		clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://com.android.contacts/contacts/7")));
		// A clip holding only a URI has no text, so paste leaves the boxes as they were.
		tapMenuItem(bet, MENU_PASTE);
		assertEquals("1111#1", box(bet, 10).getText().toString());
	}

	/** The contacts provider: contact 7 has the mobile number 0123456789. */
	public static class ContactsProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if ("7".equals(selectionArgs[0]) && String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).equals(selectionArgs[1])) {
				cursor.addRow(new Object[] { "0123456789" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Taps the screen's contact button and picks contact 7. */
	public static void pickContact(android.app.Activity activity, int buttonId) throws Exception {
		// Registered under the contacts authority, so the screen's phone lookup reaches this
		// provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		activity.findViewById(buttonId).performClick();
		Intent pick = nextStarted(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The worker thread that asked for the pick hides the waiting dialog once it is through.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The returned URI ends in 7, the contact the provider answers for.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
	}

	@Test
	public void theContactButtonFillsTheSmsNumber() throws Exception {
		loginAsAgent();
		BetActivity bet = betScreen("MYR");
		pickContact(bet, R.id.imgContactBtn);
		assertEquals("0123456789", ((EditText) bet.findViewById(R.id.txt_sms)).getText().toString());
	}

	@Test
	public void aBetTheServerCannotReadShowsItsMessage() throws Exception {
		loginAsAgent();
		BetActivity bet = betScreen("MYR");
		// Boxes 1 and 2 keep only D and #, so the server refuses the draw type and the screen
		// shows its message.
		box(bet, 3).setText("12#1");
		press(bet, KEY_SUBMIT);
		assertEquals("Invalid draw type #", alertMessage());
	}
}
