/*
 * Checks the settings screens end to end: printer choice and font, password change, bet format,
 * member status and the void single number switch. Most tests change a setting through its screen
 * and check the stored value in the app's shared preferences or in ApplicationData. They then
 * reset the in-memory value and open the login screen to show that the saved value is read back.
 * List screens are driven through list and tap, which take the screen's root ListView and click
 * rows by position.
 */
package com.sk.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.SettingMenuActivity;
import com.sk.activity.account.AccountManagementActivity;
import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.BetTest;
import com.sk.activity.login.LoginActivity;
import com.sk.activity.printer.DiscoverDevicesActivity;
import com.sk.activity.printer.PrinterFontActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Printer;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class SettingsTest extends AppTest {

	/**
	 * Opens the same private preferences file the app saves into, so tests can read stored values
	 * directly.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sk_1.0.0", Context.MODE_PRIVATE);
	}

	private static ListView list(Activity activity) {
		// The screens used here have a ListView as the first child of the content view; any other
		// root fails this cast.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// populateItems makes the list build its row views; without them getChildAt has no rows to
		// hand to the tap.
		shadowOf(list).populateItems();
		return list;
	}

	private static void tap(ListView list, int position) {
		// The row position is passed as the item id too.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void theChosenPrinterIsKeptAndReadBackAtLogin() throws Exception {
		loginAsAgent();
		// Reading bonded devices needs BLUETOOTH_CONNECT, so it is granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(first).setName("Counter printer");
		BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(second).setName("Back office printer");
		// The bonded devices are a HashSet, so their list order is not fixed, and the row to tap
		// is found by address below.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(first, second)));
		DiscoverDevicesActivity devices = Robolectric.buildActivity(DiscoverDevicesActivity.class).setup().get();
		ListView list = list(devices);
		assertEquals(2, list.getCount());
		int position = list.getItemAtPosition(0).toString().contains("66:77") ? 0 : 1;
		tap(list, position);
		assertEquals("66:77:88:99:AA:BB", ApplicationData.getInstance().getPrinterAddress());

		// Clearing the in-memory address and opening the login screen shows that both address and
		// name are read back from storage.
		ApplicationData.getInstance().setPrinterAddress("");
		loginScreen();
		assertEquals("66:77:88:99:AA:BB", ApplicationData.getInstance().getPrinterAddress());
		assertEquals("Back office printer", ApplicationData.getInstance().getPrinterName());
	}

	@Test
	public void theChosenPrinterFontIsKeptAndPrintedIn() throws Exception {
		loginAsAgent();
		PrinterFontActivity fonts = Robolectric.buildActivity(PrinterFontActivity.class).setup().get();
		// Row 3 of the font list is saved as font type 48.
		tap(list(fonts), 3);
		assertEquals(48, prefs().getInt("printerFontType", 0));
		// Resetting to 0 before the login screen shows that the 48 comes from the saved
		// preferences.
		ApplicationData.getInstance().setPrinterFontType(0);
		loginScreen();
		assertEquals(48, ApplicationData.getInstance().getPrinterFontType());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The socket is made for the printer's address with the standard Serial Port Profile UUID,
		// and its output sink is read after printing.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		new Printer(fonts, "00:11:22:33:44:55").print("abc");
		InputStream printed = shadowOf(socket).getOutputStreamSink();
		// The expected bytes are ESC and '!', then byte 48, which shows as the character 0 and
		// matches the saved font type, then the text and three line feeds. ISO-8859-1 maps each
		// byte to one character.
		assertEquals("\u001b!0abc\n\n\n", new String(printed.readNBytes(printed.available()), "ISO-8859-1"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndThenTheNewOneIsAskedFor() throws Exception {
		loginAsAgent();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.txt_old_password)).setText("nope");
		((EditText) change.findViewById(R.id.txt_new_password)).setText("secret9");
		((EditText) change.findViewById(R.id.txt_confirm_password)).setText("secret9");
		change.findViewById(R.id.btn_submit).performClick();
		// A wrong old password stops the change with this alert, even though the new and confirm
		// fields match.
		assertEquals("The old password is wrong", alertMessage());

		((EditText) change.findViewById(R.id.txt_old_password)).setText("pass1");
		((EditText) change.findViewById(R.id.txt_new_password)).setText("secret9");
		((EditText) change.findViewById(R.id.txt_confirm_password)).setText("secret9");
		change.findViewById(R.id.btn_submit).performClick();
		// ApplicationData keeps the hash rather than the text, so the new password is compared
		// through hashPassword.
		waitFor(() -> ApplicationData.getInstance().hashPassword("secret9").equals(ApplicationData.getInstance().getPassword()));

		LoginActivity login = loginScreen();
		fillAndLogin(login, "agent1", "pass1", R.id.rd_en);
		// After the change the old password is refused, and the new one starts the next screen.
		assertEquals("Invalid user name or password", alertMessage());
		fillAndLogin(login, "agent1", "secret9", R.id.rd_en);
		nextStarted(login);
	}

	@Test
	public void savedBetSettingsChangeHowTheKeyboardBuildsAmounts() throws Exception {
		// Logs in as a player, whose bet format starts out as 4A-B-S-A-C.
		LoginActivity login = loginScreen();
		fillAndLogin(login, "player1", "pass4", R.id.rd_en);
		nextStarted(login);
		BetCustomizeActivity customize = Robolectric.buildActivity(BetCustomizeActivity.class).setup().get();
		assertEquals("4A-B-S-A-C", ((Spinner) customize.findViewById(R.id.cbb_bet_format)).getSelectedItem());
		((Spinner) customize.findViewById(R.id.cbb_bet_format)).setSelection(0);
		((Spinner) customize.findViewById(R.id.cbb_box_format)).setSelection(1);
		// Position 0 of the bet format spinner and position 1 of the box spinner are saved as
		// B-S-4A-C-A and **.
		customize.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "B-S-4A-C-A".equals(ApplicationData.getInstance().getBetFormat())
				&& "**".equals(ApplicationData.getInstance().getBoxFormat()));

		BetActivity bet = Robolectric.buildActivity(BetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BetActivity.class).putExtra("currency", "MYR")).setup().get();
		// Two next-line presses move to box 3, where the number and the big amount are typed.
		BetTest.press(bet, BetTest.KEY_NEXT_LINE, BetTest.KEY_NEXT_LINE);
		BetTest.type(bet, "1234");
		BetTest.press(bet, BetTest.KEY_BIG);
		BetTest.type(bet, "2");
		// With the saved format, the big key appends # and the amount, giving 1234#2.
		assertEquals("1234#2", BetTest.box(bet, 3).getText().toString());
		BetTest.press(bet, BetTest.KEY_BOX);
		// The box key prefixes the saved box format ** to the line.
		assertEquals("**1234#2", BetTest.box(bet, 3).getText().toString());
	}

	@Test
	public void accountManagementChangesAMemberFromTheList() throws Exception {
		// loginAsAgent returns the intent the login started, which opens the settings menu.
		Intent menuIntent = loginAsAgent();
		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class, menuIntent).setup().get();
		// Row 4 of the settings menu starts the member list.
		tap(list(settings), 4);
		MemberActivity members = Robolectric.buildActivity(MemberActivity.class, nextStarted(settings)).setup().get();
		// The list is polled until both members are in it.
		waitFor(() -> list(members).getCount() == 2);
		assertEquals("member1 (Active)", list(members).getItemAtPosition(0));
		tap(list(members), 0);
		Intent manage = nextStarted(members);
		AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class, manage).setup().get();
		assertEquals("member1", ((EditText) account.findViewById(R.id.txt_username)).getText().toString());
		Spinner status = (Spinner) account.findViewById(R.id.cbb_account_status);
		// Position 0 is Active; position 2, chosen next, is sent as code -1.
		assertEquals(0, status.getSelectedItemPosition());
		status.setSelection(2);
		account.findViewById(R.id.btn_submit).performClick();
		// The member reply is split on semicolons into records of comma-separated fields; the
		// third field of the second segment holds member1's status code, which is polled until it
		// reads -1.
		waitFor(() -> "-1".equals(server.reply("member", new java.util.HashMap<String, String>()).split(";")[1].split(",")[2]));

		// Going back from the account screen starts a fresh member list, which must now show
		// member1 as Closed.
		account.onBackPressed();
		MemberActivity again = Robolectric.buildActivity(MemberActivity.class, nextStarted(account)).setup().get();
		waitFor(() -> list(again).getCount() == 2 && "member1 (Closed)".equals(list(again).getItemAtPosition(0)));

		LoginActivity login = loginScreen();
		fillAndLogin(login, "member1", "pass2", R.id.rd_en);
		// A closed member can no longer log in.
		assertEquals(login.getString(R.string.error_account_closed), alertMessage());
	}

	@Test
	public void theAccountStatusPositionsMapToTheServerCodes() throws Exception {
		loginAsAgent();
		// Spinner positions 0, 1 and 2 must send codes 1, 0 and -1.
		String[] codes = { "1", "0", "-1" };
		for (int position = 0; position < codes.length; position++) {
			// Each round starts member2 on the code of the next position, so the selection always
			// changes: for position 0 it starts on code 0 at position 1 and then sends 1.
			Intent manage = new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class)
					.putExtra("MemberActivity.selectedMember", new com.sk.activity.model.MemberStatus("102", "member2", codes[(position + 1) % 3]));
			AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class, manage).setup().get();
			Spinner status = (Spinner) account.findViewById(R.id.cbb_account_status);
			assertEquals((position + 1) % 3, status.getSelectedItemPosition());
			status.setSelection(position);
			account.findViewById(R.id.btn_submit).performClick();
			// Copied to a final local because the loop variable changes and so cannot be captured
			// by the lambda.
			final String code = codes[position];
			// member2 is the last record of the reply, so its code ends the string.
			waitFor(() -> server.reply("member", new java.util.HashMap<String, String>()).endsWith("member2," + code));
		}
	}

	@Test
	public void theVoidSingleNumberSwitchIsKeptAndReadBackAtLogin() throws Exception {
		loginAsAgent();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		CheckBox enabled = (CheckBox) settings.findViewById(R.id.chk_void_single_bet_number);
		// The switch starts on, and one click saves it as 0.
		assertTrue(enabled.isChecked());
		enabled.performClick();
		assertEquals("0", prefs().getString("enabledVoidSingleBetNumber", null));
		// Setting the in-memory value back to 1 before the login screen shows that the 0 is read
		// back from preferences.
		ApplicationData.getInstance().setEnableVoidSingleBetNumber("1");
		loginScreen();
		assertEquals("0", ApplicationData.getInstance().getEnableVoidSingleBetNumber());
	}
}
