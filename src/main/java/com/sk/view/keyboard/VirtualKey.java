/*
 * Tracks one keyboard key's state as disabled, enabled or pressed and swaps the wrapped
 * Keyboard.Key's icon to match. setEnable, setOnFocus and toggle change state and icon together.
 * setStatus changes only the state, so a caller that uses it must then call
 * changeIconBasedOnStatus. Sticky keys alternate between enabled and pressed on toggle; non-sticky
 * keys keep their state.
 */
package com.sk.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;

import java.io.Serializable;

public class VirtualKey implements Serializable {
	private static final long serialVersionUID = -1428091226968598250L;
	
	private static final String TAG = "VirtualKey";
	
	public static final int VIRTUAL_KEY_DISABLE_STATUS = -1;
	public static final int VIRTUAL_KEY_ENABLE_STATUS = 0;
	public static final int VIRTUAL_KEY_PRESSED_STATUS = 1;
	
	/**
	 * Key codes that BetKeyboard compares against; KEY_BIG through KEY_C identify the five
	 * bet-format keys.
	 */
	public static final int KEY_BIG = 0;
	public static final int KEY_SMALL = 1;
	public static final int KEY_4A = 2;
	public static final int KEY_A = 3;
	public static final int KEY_C = 5;
	
	public static final int KEY_DELETE = 67;
	public static final int KEY_BOX = 131;
	public static final int KEY_IBOX = 132;
	public static final int KEY_CLEAR_ALL = 133;
	public static final int KEY_NEXT_LINE = 134;
	public static final int KEY_HIDE_KEYBOARD = 135;
	public static final int KEY_SUBMIT = 136;
	
	private Keyboard.Key mKey;
	
	private Context mContext;
	
	private int normalIcon;
	private int disableIcon;
	private int pressedIcon;
	
	// By default, set to VIRTUAL_KEY_DISABLE_STATUS
	private int status = VIRTUAL_KEY_DISABLE_STATUS;
	
	/**
	 * Decides whether toggle may switch between enabled and pressed.
	 */
	private boolean stick;
	
	/**
	 * clear runs first, then every field except status is overwritten, so a new key starts
	 * disabled. Its icon stays untouched until a state method calls changeIcon.
	 */
	public VirtualKey(Context context, Keyboard.Key key, int normalIcon, int disableIcon, int pressedIcon, boolean stick) {
		clear();
		
		this.mContext = context;
		this.mKey = key;
		this.normalIcon = normalIcon;
		this.disableIcon = disableIcon;
		this.pressedIcon = pressedIcon;
		this.stick = stick;
	}
	
	private void clear() {
		mContext = null;
		mKey = null;
		setStatus(VIRTUAL_KEY_DISABLE_STATUS);
		stick = false;
	}
	
	/**
	 * The label is cleared so the key draws the icon instead of text. mContext and mKey must be
	 * non-null here.
	 */
	public void changeIcon(int resourceId) {
		Resources res = mContext.getResources();
		mKey.label = null;
		mKey.icon = res.getDrawable(resourceId);
	}
	
	/**
	 * Any status other than disabled or enabled, including a value outside the three constants,
	 * shows the pressed icon.
	 */
	public void changeIconBasedOnStatus() {
		if (getStatus() == VIRTUAL_KEY_DISABLE_STATUS) {
			changeIcon(disableIcon);
		} else {
			if (getStatus() == VIRTUAL_KEY_ENABLE_STATUS) {
				changeIcon(normalIcon);
			} else {
				changeIcon(pressedIcon);
			}
		}
	}
	
	public int getStatus() {
		return status;
	}

	public boolean isKeyDisabled() {
		if (getStatus() == VIRTUAL_KEY_DISABLE_STATUS) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isKeyPressed() {
		if (getStatus() == VIRTUAL_KEY_PRESSED_STATUS) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setEnable(boolean status) {
		if (status) {
			setStatus(VIRTUAL_KEY_ENABLE_STATUS);
			changeIcon(normalIcon);
		} else {
			setStatus(VIRTUAL_KEY_DISABLE_STATUS);
			changeIcon(disableIcon);
		}
	}
		
	public void setOnFocus() {
		setStatus(VIRTUAL_KEY_PRESSED_STATUS);
		changeIcon(pressedIcon);
	}

	/**
	 * Changes only the stored value; the icon is not updated.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A disabled key only repaints its disabled icon. A non-sticky key is left unchanged. For a
	 * sticky key, enabled becomes pressed, and pressed becomes enabled.
	 */
	public void toggle() {
		if (getStatus() == VIRTUAL_KEY_DISABLE_STATUS) {
			changeIcon(disableIcon);
		} else if (stick) {
			if (getStatus() == VIRTUAL_KEY_ENABLE_STATUS) {
				setStatus(VIRTUAL_KEY_PRESSED_STATUS);
				changeIcon(pressedIcon);
			} else {
				setStatus(VIRTUAL_KEY_ENABLE_STATUS);
				changeIcon(normalIcon);
			}
		}
	}
}
