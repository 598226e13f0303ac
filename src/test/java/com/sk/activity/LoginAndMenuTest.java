/*
 * Logs in through the real login screen against the SkServer that AppTest starts for each test.
 * The tests then check what ApplicationData keeps from the reply, the form's refusals and
 * remembered values, and the language choice. They also check that the main menu, settings, about
 * and exit paths start the expected screens. Most tests begin with loginAsAgent, so agent1's
 * account and sub-members come from the server's accounts file.
 */
package com.sk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.about.AboutActivity;
import com.sk.activity.login.LoginActivity;
import com.sk.utils.ApplicationData;
import com.sk.vo.SubMemberVO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.SkServer;

public class LoginAndMenuTest extends AppTest {

	@Test
	public void agentLoginOpensTheMenuWithTheAccountsOfTheReply() throws Exception {
		loginAsAgent();
		ApplicationData appData = ApplicationData.getInstance();
		// The id, user type and currencies come from agent1's line in the accounts file the server
		// reads.
		assertEquals("100", appData.getCurrentUserId());
		assertEquals("AG", appData.getCurrentUserType());
		assertEquals(Arrays.asList("MYR", "SGD"), appData.getAvailableCurrencies());
		assertEquals("http://127.0.0.1:" + server.getPort(), appData.getProcessUrl());
		// Neither preference file may keep the password as the value of any entry.
		for (String preferences : new String[] { "tab88_PREF", "sk_1.0.0" }) {
			assertFalse(appData.getSharedPreferences(preferences, 0).getAll().containsValue("pass1"));
		}
		List<SubMemberVO> subMembers = appData.getSubMemberObjectList();
		assertEquals(2, subMembers.size());
		// The sub-members keep the reply's order: 101 comes first with box format **, and the
		// second has SGD alone.
		assertEquals("101", subMembers.get(0).getId());
		assertEquals("**", subMembers.get(0).getBoxFormat());
		assertEquals(Arrays.asList("SGD"), subMembers.get(1).getCurrencies());
		// The name list starts with the logged-in agent's own name.
		assertEquals("agent1", appData.getSubMemberList().get(0));
	}

	@Test
	public void aMemberWithNoFullNameLeavesTheAgentsLoginWorking() throws Exception {
		Path accounts = Files.createTempFile("accounts", ".txt");
		// The member line leaves its fourth field, the full name, empty; its seventh field holds
		// the agent's id 100.
		Files.write(accounts, Arrays.asList("100;agent1;pass1;Agent One;AG;1;;B-S-4A-C-A;D;*;MYR;D;*",
				"103;member3;pass5;;SP;1;100;B-S-4A-C-A;D;*;MYR;D;*"));
		// The server restarts on a new free port with only these two accounts; fillAndLogin reads
		// the port from the new server.
		server.stop();
		server = new SkServer(0, accounts.toString()).start();
		loginAsAgent();
		assertEquals(Arrays.asList("MYR"), ApplicationData.getInstance().getSubMemberObjectList().get(0).getCurrencies());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = loginScreen();
		fillAndLogin(login, "agent1", "wrong", R.id.rd_en);
		assertEquals("Invalid user name or password", alertMessage());
	}

	@Test
	public void emptyFieldsAreRefusedWithTheirOwnMessages() throws Exception {
		LoginActivity login = loginScreen();
		fillAndLogin(login, "", "pass1", R.id.rd_en);
		assertEquals(login.getString(R.string.error_empty_username), alertMessage());
		// A password of one space is refused as empty, so a blank password counts as empty.
		fillAndLogin(login, "agent1", " ", R.id.rd_en);
		assertEquals(login.getString(R.string.error_empty_password), alertMessage());
		((EditText) login.findViewById(R.id.password)).setText("pass1");
		((EditText) login.findViewById(R.id.url)).setText("");
		// fillAndLogin always fills the URL, so the fields are set by hand here to leave only the
		// URL empty.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.error_empty_url), alertMessage());
	}

	@Test
	public void theLoginFormIsRememberedWhenItReopens() throws Exception {
		loginAsAgent();
		LoginActivity login = loginScreen();
		assertEquals("agent1", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("127.0.0.1:" + server.getPort(), ((EditText) login.findViewById(R.id.url)).getText().toString());
		assertEquals(R.id.rd_en, ((RadioGroup) login.findViewById(R.id.rdg_lang)).getCheckedRadioButtonId());
	}

	@Test
	public void chineseAtLoginShowsTheNextScreensInChinese() throws Exception {
		LoginActivity login = loginScreen();
		((RadioGroup) login.findViewById(R.id.rdg_lang)).check(R.id.rd_en);
		// English was checked first, so this refusal shows that the switch to Chinese takes effect
		// at once, before any login.
		fillAndLogin(login, "", "pass1", R.id.rd_zh);
		assertEquals("请输入用户名。", alertMessage());
		fillAndLogin(login, "agent1", "pass1", R.id.rd_zh);
		// The menu is built from the intent that login started, so its title shows the language
		// carried over.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, nextStarted(login)).setup().get();
		assertEquals("菜单", menu.getTitle().toString());
	}

	/** Taps each entry of a menu screen; each opens its screen, which is then created. */
	private void openEveryEntry(Intent menuIntent, Class<? extends MenuActivity> menuClass, int entries) throws Exception {
		for (int i = 0; i < entries; i++) {
			// A fresh menu is built each round, because each tap leaves the previous menu having
			// started another screen.
			MenuActivity menu = Robolectric.buildActivity(menuClass, menuIntent).setup().get();
			ListView list = (ListView) ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
			shadowOf(list).populateItems();
			assertEquals(entries, list.getAdapter().getCount());
			list.performItemClick(list.getChildAt(i), i, i);
			// The bet entry asks for one of the two currencies first.
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing alert with a list is the currency picker; item 1 is the second of the
			// two currencies.
			if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
				shadowOf((AlertDialog) dialog).clickOnItem(1);
			}
			Intent screen = nextStarted(menu);
			// Creating the started screen from its intent checks that it sets up without throwing.
			Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(android.app.Activity.class), screen).setup();
		}
	}

	@Test
	public void theMenuOpensEveryScreen() throws Exception {
		openEveryEntry(loginAsAgent(), MenuActivity.class, 13);
	}

	@Test
	public void theSettingsMenuOpensItsNineScreens() throws Exception {
		openEveryEntry(loginAsAgent(), SettingMenuActivity.class, 9);
	}

	@Test
	public void aboutShowsTheVersionAndOkReturnsToTheMenu() throws Exception {
		loginAsAgent();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version : 1.3.16", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals("Release date : 9/12/2022", ((TextView) about.findViewById(R.id.textViewReleaseDate)).getText().toString());
		about.findViewById(R.id.btn_ok).performClick();
		assertEquals(MenuActivity.class.getName(), nextStarted(about).getComponent().getClassName());
	}

	@Test
	public void theCommonOverflowItemLeavesTheAppThroughLogin() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, loginAsAgent()).setup().get();
		tapMenuItem(menu, BaseActivity.OPTION_MENU_ITEM_EXIT);
		Intent exit = nextStarted(menu);
		// The exit intent carries app.exit. Both the menu and the login it reopens finish, and
		// login never builds its form, so its login button is absent.
		assertTrue(exit.getBooleanExtra("app.exit", false));
		assertTrue(menu.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, exit).setup().get();
		assertTrue(login.isFinishing());
		assertNull(login.findViewById(R.id.login));
	}
}
