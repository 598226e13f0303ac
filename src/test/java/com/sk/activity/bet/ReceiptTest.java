package com.sk.activity.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.AppTest;
import com.sk.R;
import com.sk.utils.ApplicationData;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.SkServer;

public class ReceiptTest extends AppTest {
	// BetResultActivity's menu items.
	static final int MENU_VOID = 1, MENU_PRINT = 2, MENU_SHARE = 3, MENU_COPY = 4;

	/** Logs in as the agent and bets two lines for member1, through the bet screen's submit key. */
	private BetResultActivity placeBet(String smsNo) throws Exception {
		loginAsAgent();
		BetActivity bet = BetTest.betScreen("MYR");
		BetTest.box(bet, 1).setText("D" + LocalDate.now().getDayOfMonth());
		BetTest.box(bet, 2).setText("#1");
		BetTest.box(bet, 3).setText("1234#1#2");
		BetTest.box(bet, 4).setText("5678#3");
		((EditText) bet.findViewById(R.id.txt_sms)).setText(smsNo);
		BetTest.press(bet, BetTest.KEY_SUBMIT);
		return Robolectric.buildActivity(BetResultActivity.class, nextStarted(bet)).setup().get();
	}

	private static SmsManager sms() {
		return SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
	}

	private static TextView receipt(BetResultActivity result) {
		return (TextView) result.findViewById(R.id.tw_receipt);
	}

	private static ClickableSpan[] tapTargets(TextView view) {
		CharSequence text = view.getText();
		return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
	}

	/** Types the password into the prompt on screen and taps OK. */
	public static void answerPasswordPrompt(String password) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		findEditText(prompt.getWindow().getDecorView()).setText(password);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theReceiptOffersEachOpenNumberAsATapTargetUnlessTheSettingIsOff() throws Exception {
		BetResultActivity result = placeBet("");
		assertEquals(2, tapTargets(receipt(result)).length);
		Spanned text = (Spanned) receipt(result).getText();
		assertEquals("1234", text.subSequence(text.getSpanStart(tapTargets(receipt(result))[0]), text.getSpanEnd(tapTargets(receipt(result))[0])).toString());

		ApplicationData.getInstance().setEnableVoidSingleBetNumber("0");
		BetResultActivity again = Robolectric.buildActivity(BetResultActivity.class, result.getIntent()).setup().get();
		assertEquals(0, tapTargets(receipt(again)).length);
	}

	@Test
	public void smsRefusesAnEmptyNumberAndSendsTheReceiptAndReportsIt() throws Exception {
		BetResultActivity result = placeBet("");
		result.findViewById(R.id.btn_send).performClick();
		assertEquals(result.getString(R.string.error_empty_phoneNo), alertMessage());

		((EditText) result.findViewById(R.id.txt_sms)).setText("0129998888");
		result.findViewById(R.id.btn_send).performClick();
		assertEquals(result.getString(R.string.message_sms_sent), alertMessage());
		String sent = String.join("", shadowOf(sms()).getLastSentMultipartTextMessageParams().getParts());
		assertEquals("0129998888", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(receipt(result).getText().toString(), sent);
		assertEquals("0129998888", server.orders.get(result.getIntent().getStringExtra("orderId")).smsSentTo.get(0));
	}

	@Test
	public void aBetWithAnSmsNumberIsSentByItself() throws Exception {
		BetResultActivity result = placeBet("0127776666");
		assertEquals(result.getString(R.string.message_sms_sent), alertMessage());
		assertEquals("0127776666", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("0127776666", server.orders.get(result.getIntent().getStringExtra("orderId")).smsSentTo.get(0));

		// Recreated from its saved state, as after a rotation, the receipt is not sent again.
		Dialog sentAlert = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(BetResultActivity.class, result.getIntent()).setup(new Bundle());
		assertSame(sentAlert, ShadowDialog.getLatestDialog());
		assertEquals(1, server.orders.get(result.getIntent().getStringExtra("orderId")).smsSentTo.size());
	}

	@Test
	public void printWritesTheReceiptWithoutMarkupToThePrinter() throws Exception {
		BetResultActivity result = placeBet("");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ApplicationData.getInstance().setPrinterAddress("00:11:22:33:44:55");
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		tapMenuItem(result, MENU_PRINT);
		final InputStream printed = shadowOf(socket).getOutputStreamSink();
		waitFor(() -> printed.available() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		String text = new String(printed.readNBytes(printed.available()), "UTF-8");
		assertTrue(text, text.startsWith("\u001b!\u0000Page 1") && text.contains("\n1234#1#2 = 3.00\n"));
		assertFalse(text, text.contains("[0]"));
	}

	@Test
	public void aPrintWithNoPrinterChosenSaysItFailedAndHidesTheWaitingDialog() throws Exception {
		BetResultActivity result = placeBet("");
		assertEquals("", ApplicationData.getInstance().getPrinterAddress());
		tapMenuItem(result, MENU_PRINT);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		assertEquals(result.getString(R.string.error_print_failed), alertMessage());
		waitFor(() -> !waiting.isShowing());
	}

	@Test
	public void shareOpensTheChooserAndCopySetsTheClipboard() throws Exception {
		BetResultActivity result = placeBet("");
		tapMenuItem(result, MENU_SHARE);
		Intent chooser = nextStarted(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(receipt(result).getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

		tapMenuItem(result, MENU_COPY);
		ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(receipt(result).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void voidingTheOrderWantsThePasswordThenShowsItRed() throws Exception {
		BetResultActivity result = placeBet("");
		tapMenuItem(result, MENU_VOID);
		answerPasswordPrompt("wrong");
		assertEquals(result.getString(R.string.error_invalid_password), alertMessage());
		SkServer.Order order = server.orders.get(result.getIntent().getStringExtra("orderId"));
		assertEquals("0", order.status);

		tapMenuItem(result, MENU_VOID);
		answerPasswordPrompt("pass1");
		waitFor(() -> "1".equals(order.status) && receipt(result).getCurrentTextColor() == Color.RED);
		assertTrue(receipt(result).getText().toString().startsWith("VOIDED\n"));
	}

	@Test
	public void tappingANumberVoidsItAfterThePassword() throws Exception {
		BetResultActivity result = placeBet("");
		tapTargets(receipt(result))[1].onClick(receipt(result));
		answerPasswordPrompt("pass1");
		SkServer.Order order = server.orders.get(result.getIntent().getStringExtra("orderId"));
		waitFor(() -> order.lines.get(1).voided && tapTargets(receipt(result)).length == 1);
		Spanned text = (Spanned) receipt(result).getText();
		ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("5678#3 = 3.00", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
		assertTrue(text.toString().contains("Total MYR 3.00"));
	}
}
