package com.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.sk.activity.login.LoginActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.StringUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.SkServer;

/**
 * Runs the app under Robolectric against the stand-in server, started on a loopback port for each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SkServer server;

	@Before
	public void startServer() throws Exception {
		// ApplicationData keeps the preferences of the first Application in a static field; each
		// test has an Application of its own.
		Field prefs = ApplicationData.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		server = new SkServer(0, "stubs/accounts.txt").start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, while the screens' worker threads run. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another of the app's screens and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				while (next[0] != null && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next[0].getAction())) {
					next[0] = shadowOf(activity).getNextStartedActivity();
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for an alert (not the waiting dialog) and returns its message. */
	protected static String alertMessage() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Taps an options menu item as a person would: through the item's own listener, else on to the
	 * screen as the window passes a selection.
	 */
	protected static void tapMenuItem(final Activity activity, int id) {
		PopupMenu popupMenu = new PopupMenu(activity, activity.getWindow().getDecorView());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(android.view.MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}
		});
		Menu menu = popupMenu.getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(menu.performIdentifierAction(id, 0));
	}

	/**
	 * A receipt or result screen's actions on its text: SMS (an empty number refused), print, share,
	 * copy (none when copyId is 0) and the main menu.
	 */
	protected static void checkActions(Activity result, String text, int printId, int shareId, int copyId, int menuId) throws Exception {
		result.findViewById(R.id.btn_send).performClick();
		assertEquals(result.getString(R.string.error_empty_phoneNo), alertMessage());
		((EditText) result.findViewById(R.id.txt_sms)).setText("0125554444");
		result.findViewById(R.id.btn_send).performClick();
		assertEquals(result.getString(R.string.message_sms_sent), alertMessage());
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		assertEquals(text, String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts()));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ApplicationData.getInstance().setPrinterAddress("00:11:22:33:44:55");
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		tapMenuItem(result, printId);
		final InputStream printed = shadowOf(socket).getOutputStreamSink();
		waitFor(() -> printed.available() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		String printedText = new String(printed.readNBytes(printed.available()), "UTF-8");
		assertTrue(printedText, printedText.contains(StringUtil.removeSpecialReceiptSymbol(text)));

		tapMenuItem(result, shareId);
		assertEquals(text, ((Intent) nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		if (copyId > 0) {
			tapMenuItem(result, copyId);
			assertEquals(text, ((ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		}
		tapMenuItem(result, menuId);
		assertEquals(MenuActivity.class.getName(), nextStarted(result).getComponent().getClassName());
	}

	protected static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Fills the login form (empty PIN, the stand-in's URL) and taps login. */
	protected void fillAndLogin(LoginActivity login, String userName, String password, int languageId) {
		((EditText) login.findViewById(R.id.username)).setText(userName);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.pin)).setText("");
		((EditText) login.findViewById(R.id.url)).setText("127.0.0.1:" + server.getPort());
		((android.widget.RadioGroup) login.findViewById(R.id.rdg_lang)).check(languageId);
		login.findViewById(R.id.login).performClick();
	}

	/**
	 * Has the stand-in record an order drawn today, of the draw type digits, as the bet screen
	 * sends it; returns its id.
	 */
	protected String placeOrder(String accountId, String currency, String typeDigits, String... betLines) {
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		params.put("pid", accountId);
		params.put("crc", currency);
		params.put("ct", "D" + java.time.LocalDate.now().getDayOfMonth() + "\n#" + typeDigits + "\n" + String.join("\n", betLines) + "\n");
		return server.reply("bet", params).split(";")[1];
	}

	/** Logs in as the agent in English and returns the intent of the main menu. */
	protected Intent loginAsAgent() throws Exception {
		LoginActivity login = loginScreen();
		fillAndLogin(login, "agent1", "pass1", R.id.rd_en);
		Intent menu = nextStarted(login);
		assertEquals("com.sk.activity.MenuActivity", menu.getComponent().getClassName());
		return menu;
	}
}
