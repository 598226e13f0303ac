/*
 * Shows an alert dialog with a fixed icon, a title taken from a string resource, a message and a
 * single neutral OK button. The two overloads build the same dialog and differ only in whether the
 * message is a resource id or literal text.
 */
package com.sk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sk.R;

/**
 * AlertDialog utility.
 */
public class AlertDialogUtil {
	public static void showAlertDialog(Activity activity, int titleId, int msgId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(titleId);
		builder.setMessage(msgId);
		// The listener is empty; clicking the button just lets the dialog close by default.
		builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	public static void showAlertDialog(Activity activity, int titleId, String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(titleId);
		builder.setMessage(msg);
		builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
