/*
 * Wraps an Android Keyboard loaded from an XML layout and manages its bet-format keys. The
 * constructor attaches this keyboard to the activity's keyboard view and wraps seven of the
 * layout's keys in VirtualKey objects, which hold each key's enabled, disabled or pressed state
 * and its icon. The setAllow* methods choose a bet mode, and each mode enables a different set of
 * keys. Those setters, clear and disableBet all raise refreshKeyboard, which callers read with
 * isRefreshKeyboard and reset with setRefreshKeyboard. clone builds a fresh keyboard with the same
 * mode and, when asked, the same key states.
 */
package com.sk.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sk.R;

import java.io.Serializable;
import java.util.List;

public class BetKeyboard extends Keyboard implements Serializable, Cloneable {
	private static final long serialVersionUID = 7099338406517967927L;
	
	public CustomKeyboardView mKeyboardView;
	/**
	 * Kept for resource lookups. init casts it to Activity, so building with a non-Activity
	 * context throws ClassCastException.
	 */
	private Context mContext;

	public VirtualKey mBigKey;
	public VirtualKey mSmallKey;
	public VirtualKey m4AKey;
	public VirtualKey mAKey;
	public VirtualKey mCKey;
	public VirtualKey mBoxKey;
	public VirtualKey mIBoxKey;

	private Key keyBig;
	private Key keySmall;
	private Key key4A;
	private Key keyA;
	private Key keyC;
	private Key keyBox;
	private Key keyIBox;
	
	/**
	 * Each setter that turns a mode on clears the other two flags, so at most one of these three
	 * is true after such a call. clear and disableBet reset all three.
	 */
	private boolean allow_3d_bet = false;
	private boolean allow_4d_bet = false;
	private boolean allow_5d6d_bet = false;
	
	private boolean is_cancel = false;
	
	private boolean refreshKeyboard = false;
	
	/**
	 * When true, the next clone copies the status of the five bet-format keys. The clone itself
	 * starts with this flag false.
	 */
	private boolean cloneVirtualKeys = false;
	
	public BetKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);

		mContext = context;
		
		init();
	}
	
	private void init() {
		Activity activity = (Activity) mContext;
		
		// Setting this keyboard on the view and attaching a new listener makes the most recently
		// built BetKeyboard, clones included, the one the view shows and reports to.
		mKeyboardView = (CustomKeyboardView) activity.findViewById(R.id.keyboard_view);
		mKeyboardView.setKeyboard(this);
		mKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(activity, mKeyboardView, this));

		// Keys are picked by their position in the layout's key list, so reordering the XML
		// changes which key each VirtualKey controls. The layout needs at least 14 keys or get(13)
		// throws.
		List<Key> list = getKeys();
		keyBig = list.get(0);
		keySmall = list.get(1);
		key4A = list.get(2);
		keyA = list.get(3);
		keyC = list.get(4);
		keyBox = list.get(8);
		keyIBox = list.get(13);

		// The five bet-format keys are sticky, so toggle flips them between enabled and pressed.
		// Each starts disabled because the VirtualKey constructor leaves its status at the
		// disabled value.
		mBigKey = new VirtualKey(mContext, keyBig, R.drawable.sym_keyboard_big_n_en, R.drawable.sym_keyboard_big_d_en, R.drawable.sym_keyboard_big_f_en, true);
		mSmallKey = new VirtualKey(mContext, keySmall, R.drawable.sym_keyboard_small_n_en, R.drawable.sym_keyboard_small_d_en, R.drawable.sym_keyboard_small_f_en, true);
		
		m4AKey = new VirtualKey(mContext, key4A, R.drawable.sym_keyboard_4a_n_en, R.drawable.sym_keyboard_4a_d_en, R.drawable.sym_keyboard_4a_f_en, true);
		mAKey = new VirtualKey(mContext, keyA, R.drawable.sym_keyboard_a_n_en, R.drawable.sym_keyboard_a_d_en, R.drawable.sym_keyboard_a_f_en, true);
		
		mCKey = new VirtualKey(mContext, keyC, R.drawable.sym_keyboard_c_n_en, R.drawable.sym_keyboard_c_d_en, R.drawable.sym_keyboard_c_f_en, true);
		
		// Box keys are not sticky and reuse the normal icon as their pressed icon, so toggle never
		// changes their state.
		mBoxKey = new VirtualKey(mContext, keyBox, R.drawable.sym_keyboard_box_n_en, R.drawable.sym_keyboard_box_d_en, R.drawable.sym_keyboard_box_n_en, false);
		mIBoxKey = new VirtualKey(mContext, keyIBox, R.drawable.sym_keyboard_ibox_n_en, R.drawable.sym_keyboard_ibox_d_en, R.drawable.sym_keyboard_ibox_n_en, false);
	}
	
	/**
	 * Resets only the flags; the keys' enabled states and icons are left as they are.
	 */
	public void clear() {
		allow_5d6d_bet = false;
		allow_4d_bet = false;
		allow_3d_bet = false;
		refreshKeyboard = true;
		this.setCancel(false);
	}
	
	@Override
	public BetKeyboard clone()  {
		// Always built from R.xml.keyboard. Its init rebinds the shared view to the new instance.
		BetKeyboard keyboard = new BetKeyboard(mContext, R.xml.keyboard);
		
		keyboard.allow_3d_bet = this.allow_3d_bet;
		keyboard.allow_4d_bet = this.allow_4d_bet;
		keyboard.allow_5d6d_bet = this.allow_5d6d_bet;
		
		keyboard.is_cancel = this.is_cancel;
		
		// The flags are copied first, then the matching setter is rerun to set the keys' enabled
		// states. The order 4d, 3d, 5d6d decides which mode wins if several flags are true. For
		// example, with only allow_3d_bet true, setAllow3dBet(true) enables A, C, Box and IBox and
		// disables Big, Small and 4A.
		if (allow_4d_bet) {
			keyboard.setAllow4dBet(allow_4d_bet);
		} else if (allow_3d_bet) {
			keyboard.setAllow3dBet(allow_3d_bet);
		} else if (allow_5d6d_bet) {
			keyboard.setAllow5d6dBet(allow_5d6d_bet);
		} else {
			keyboard.disableBet();
		}
		
		// setStatus does not repaint, so each copied status is followed by
		// changeIconBasedOnStatus. Box and IBox are not copied and keep the state set by the
		// setter above.
		if (this.isCloneVirtualKeys()) {
			keyboard.m4AKey.setStatus(this.m4AKey.getStatus());
			keyboard.m4AKey.changeIconBasedOnStatus();
			keyboard.mBigKey.setStatus(this.mBigKey.getStatus());
			keyboard.mBigKey.changeIconBasedOnStatus();
			keyboard.mAKey.setStatus(this.mAKey.getStatus());
			keyboard.mAKey.changeIconBasedOnStatus();
			keyboard.mCKey.setStatus(this.mCKey.getStatus());
			keyboard.mCKey.changeIconBasedOnStatus();
			keyboard.mSmallKey.setStatus(this.mSmallKey.getStatus());
			keyboard.mSmallKey.changeIconBasedOnStatus();
			
			keyboard.setCloneVirtualKeys(false);
		}
		
		// The setters above raised this flag; the fresh copy is marked as needing no refresh.
		keyboard.refreshKeyboard = false;
		
		return keyboard;
	}
	
	public void disableBet() {
		allow_3d_bet = false;
		allow_4d_bet = false;
		allow_5d6d_bet = false;
		mBigKey.setEnable(false);
		mSmallKey.setEnable(false);
		m4AKey.setEnable(false);
		mAKey.setEnable(false);
		mCKey.setEnable(false);
		mBoxKey.setEnable(false);
		mIBoxKey.setEnable(false);
		refreshKeyboard = true;
	}
	
	/**
	 * Returns null for any other code, including KEY_BOX and KEY_IBOX.
	 */
	public VirtualKey getBetFormatVirtualKeyByKeyCode(int keyCode) {
		if (keyCode == VirtualKey.KEY_BIG) {
			return mBigKey;
		} else if (keyCode == VirtualKey.KEY_SMALL) {
			return mSmallKey;
		} else if (keyCode == VirtualKey.KEY_4A) {
			return m4AKey;
		} else if (keyCode == VirtualKey.KEY_A) {
			return mAKey;
		} else if (keyCode == VirtualKey.KEY_C) {
			return mCKey;
		} else {
			return null;
		}
	}
	
	public void hide() {
		if (mKeyboardView.getVisibility() != View.GONE) mKeyboardView.setVisibility(View.GONE);
	}
	
	public boolean isAllow3dBet() {
		return allow_3d_bet;
	}
	
	public boolean isAllow4dBet() {
		return allow_4d_bet;
	}
	
	public boolean isAllow5d6dBet() {
		return allow_5d6d_bet;
	}
	
	public boolean isBetFormatKeyCode(int keyCode) {
		if (
			keyCode == VirtualKey.KEY_BIG
			|| keyCode == VirtualKey.KEY_SMALL
			|| keyCode == VirtualKey.KEY_4A
			|| keyCode == VirtualKey.KEY_A
			|| keyCode == VirtualKey.KEY_C
		) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when any of the five bet-format keys is pressed. Box keys are not checked.
	 */
	public boolean isBetModeOn() {
		if (
			mBigKey.getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS
			|| mSmallKey.getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS
			|| m4AKey.getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS
			|| mAKey.getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS
			|| mCKey.getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS 
		) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCancel() {
		return is_cancel;
	}
	
	public boolean isCloneVirtualKeys() {
		return cloneVirtualKeys;
	}

	/**
	 * Only GONE counts as hidden; an INVISIBLE view reports false.
	 */
	public boolean isHide() {
		if (mKeyboardView.getVisibility() == View.GONE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRefreshKeyboard() {
		return refreshKeyboard;
	}

	/**
	 * With false, only A, C, Box and IBox are disabled. Big, Small, 4A and the other two flags
	 * keep their state.
	 */
	public void setAllow3dBet(boolean allow) {
		allow_3d_bet = allow;
		
		if (allow) {
			allow_4d_bet = false;
			allow_5d6d_bet = false;
			mBigKey.setEnable(false);
			mSmallKey.setEnable(false);
			m4AKey.setEnable(false);
		}
		
		mAKey.setEnable(allow);
		mCKey.setEnable(allow);
		mBoxKey.setEnable(allow);
		mIBoxKey.setEnable(allow);
		
		refreshKeyboard = true;
	}
	
	/**
	 * Enables or disables all seven keys. With false, the other flags are left untouched.
	 */
	public void setAllow4dBet(boolean allow) {
		allow_4d_bet = allow;
		
		if (allow) {
			allow_3d_bet = false;
			allow_5d6d_bet = false;
		}
		
		mBigKey.setEnable(allow);
		mSmallKey.setEnable(allow);
		m4AKey.setEnable(allow);
		mAKey.setEnable(allow);
		mCKey.setEnable(allow);
		mBoxKey.setEnable(allow);
		mIBoxKey.setEnable(allow);
		
		refreshKeyboard = true;
	}
	
	/**
	 * Only the Big key follows the argument; the other six keys are disabled either way.
	 */
	public void setAllow5d6dBet(boolean allow5d6dBet) {
		allow_5d6d_bet = allow5d6dBet;
		
		if (allow_5d6d_bet) {
			allow_3d_bet = false;
			allow_4d_bet = false;
		}
		
		mBigKey.setEnable(allow5d6dBet);
		mSmallKey.setEnable(false);
		m4AKey.setEnable(false);
		mAKey.setEnable(false);
		mCKey.setEnable(false);
		mBoxKey.setEnable(false);
		mIBoxKey.setEnable(false);
		
		refreshKeyboard = true;
	}
	
	public void setCancel(boolean set) {
		is_cancel = set;
	}
	
	public void setCloneVirtualKeys(boolean set) {
		cloneVirtualKeys = set;
	}
	
	public void setRefreshKeyboard(boolean refreshKeyboard) {
		this.refreshKeyboard = refreshKeyboard;
	}
	
	public void show() {
		// Slides in only from GONE. A view that is already visible or INVISIBLE is left unchanged.
		if (mKeyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
			mKeyboardView.showWithAnimation(animation);
		}
	}
}
