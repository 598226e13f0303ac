/*
 * Shows and dismisses a single indeterminate dialog, doing both on the main thread so a worker can
 * end a wait it began.
 */
package com.sk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The one waiting dialog; hide may be called from any thread.
 */
public class ProgressDialogUtil {
	/**
	 * Only the latest dialog is tracked; a second show replaces the reference.
	 */
	private static ProgressDialog progressDialog;

	public static void show(final Activity activity, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = ProgressDialog.show(activity, title, message, true);
			}
		});
	}

	public static void hide() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		});
	}
}
