/*
 * Builds a bet keyboard on a Robolectric-created bet activity after an agent login. It then checks
 * which of seven bet keys each bet mode leaves enabled and what a clone carries over.
 */
package com.sk.view.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sk.AppTest;
import com.sk.R;
import com.sk.activity.bet.BetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BetKeyboardTest extends AppTest {

	/**
	 * Joins the names of the enabled keys with spaces, in the arrays' fixed order, so one string
	 * comparison covers all seven keys; with none enabled it gives an empty string.
	 */
	private static String enabledKeys(BetKeyboard keyboard) {
		VirtualKey[] keys = { keyboard.mBigKey, keyboard.mSmallKey, keyboard.m4AKey, keyboard.mAKey, keyboard.mCKey, keyboard.mBoxKey, keyboard.mIBoxKey };
		String[] names = { "B", "S", "4A", "A", "C", "Box", "IBox" };
		StringBuilder enabled = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			enabled.append(keys[i].isKeyDisabled() ? "" : names[i] + " ");
		}
		return enabled.toString().trim();
	}

	@Test
	public void eachModeEnablesItsKeys() throws Exception {
		loginAsAgent();
		BetKeyboard keyboard = new BetKeyboard(Robolectric.buildActivity(BetActivity.class).setup().get(), R.xml.keyboard);
		keyboard.setAllow3dBet(true);
		assertEquals("A C Box IBox", enabledKeys(keyboard));
		keyboard.setAllow4dBet(true);
		assertEquals("B S 4A A C Box IBox", enabledKeys(keyboard));
		// Switching to the 4D mode turns the 3D flag off.
		assertFalse(keyboard.isAllow3dBet());
		keyboard.setAllow5d6dBet(true);
		assertEquals("B", enabledKeys(keyboard));
		keyboard.disableBet();
		assertEquals("", enabledKeys(keyboard));
	}

	@Test
	public void aCloneKeepsTheModeAndThePressedKeys() throws Exception {
		loginAsAgent();
		BetKeyboard keyboard = new BetKeyboard(Robolectric.buildActivity(BetActivity.class).setup().get(), R.xml.keyboard);
		keyboard.setAllow4dBet(true);
		keyboard.mSmallKey.toggle();
		// With this flag set, the clone gets key objects of its own that still carry the pressed
		// state, as the assertions below check.
		keyboard.setCloneVirtualKeys(true);
		BetKeyboard clone = keyboard.clone();
		assertNotSame(keyboard.mSmallKey, clone.mSmallKey);
		assertTrue(clone.isAllow4dBet());
		assertTrue(clone.mSmallKey.isKeyPressed());
		assertFalse(clone.mBigKey.isKeyPressed());
		assertTrue(clone.isBetModeOn());
		assertFalse(clone.isRefreshKeyboard());
	}
}
