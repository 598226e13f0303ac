/*
 * Builds an OK/Cancel dialog that passes the typed text to a subclass's onOkClicked. Every
 * constructor sets the title and message, then calls init. init creates the input field and
 * registers this object as the listener for both buttons. dismiss is called only when onOkClicked
 * returns true, while Cancel always calls it.
 */
package com.sk.widget.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;

import com.sk.R;

public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	private EditText input;

	public PromptDialog(Context context, int title, int message) {
		super(context);
		initTitleAndMessage(title, message);
		init(context, -1, false);
	}

	public PromptDialog(Context context, int title, int message, int hintResource, boolean password) {
		super(context);
		initTitleAndMessage(title, message);
		init(context, hintResource, password);
	}

	public PromptDialog(Context context, int title, String message) {
		super(context);
		initTitleAndMessage(title, message);
		init(context, -1, false);
	}

	public PromptDialog(Context context, int title, String message, int hintResource, boolean password) {
		super(context);
		initTitleAndMessage(title, message);
		init(context, hintResource, password);
	}

	private void init(Context context, int hintResource, boolean password) {

		input = new EditText(context);

		Log.d("Dialog", "isPassword : " + password);

		// The input is attached to the view only for password dialogs. In other dialogs the field
		// still exists, and onOkClicked still reads its text.
		if (password) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The default hint is replaced by hintResource unless -1 is passed.
			input.setHint("Password");

			if (hintResource != -1) {
				input.setHint(hintResource);
			}

			setView(input);
		}

		setPositiveButton(R.string.alert_dialog_ok, this);
		setNegativeButton(R.string.alert_dialog_cancel, this);
	}

	private void initTitleAndMessage(int title, int message) {
		setTitle(title);
		setMessage(message);
	}

	private void initTitleAndMessage(int title, String message) {
		setTitle(title);
		setMessage(message);
	}

	/**
	 * Subclasses can override this to act on cancel. By default it only dismisses.
	 */
	public void onCancelClicked(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive goes to onCancelClicked.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (onOkClicked(input.getText().toString())) {
				dialog.dismiss();
			}
		} else {
			onCancelClicked(dialog);
		}
	}

	/**
	 * Receives the input text. Returning true makes onClick call dismiss.
	 */
	public abstract boolean onOkClicked(String input);
}
