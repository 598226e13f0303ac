/*
 * A KeyboardView that can be made visible and slid in with an animation the caller gives.
 */
package com.sk.view.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * The bet keyboard's view, shown by sliding it in.
 */
public class CustomKeyboardView extends KeyboardView {

	public CustomKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showWithAnimation(Animation animation) {
		// Made visible first, so the animation has a view to draw.
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}
}
