package com.sk.view.keyboard;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;

/**
 * Turns a key of the bet keyboard into a key event on the focused view, whose key listener does
 * the work. A bet format key toggles its virtual key first; hide hides the keyboard.
 */
public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	private Activity activity;
	private CustomKeyboardView keyboardView;
	private BetKeyboard betKeyboard;

	public BasicOnKeyboardActionListener(Activity activity, CustomKeyboardView keyboardView, BetKeyboard betKeyboard) {
		this.activity = activity;
		this.keyboardView = keyboardView;
		this.betKeyboard = betKeyboard;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (primaryCode == VirtualKey.KEY_HIDE_KEYBOARD) {
			betKeyboard.hide();
			return;
		}
		if (betKeyboard.isBetFormatKeyCode(primaryCode)) {
			betKeyboard.getBetFormatVirtualKeyByKeyCode(primaryCode).toggle();
		}
		View focusView = activity.getWindow().getDecorView().findFocus();
		if (focusView != null) {
			focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
			focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
		}
		keyboardView.invalidateAllKeys();
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
