/*
 * Base for ActionBarSherlock activities. On create it applies the user's chosen language, and it
 * also prints receipt text to the configured printer off the main thread and shows alert dialogs
 * through AlertDialogUtil.
 */
package com.sk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.sk.R;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.utils.Printer;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;

import java.util.Locale;

public class SherlockBaseActivity extends SherlockActivity {
	
	public static int SUCCESS = 0;
	public static int NETWORK_ERROR = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is set both as the JVM default and on the base context's resources, after
		// super.onCreate, so later resource lookups use the selected language.
		String language = ApplicationData.getInstance().getSelectedSystemLanguage();
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Printing runs on a new thread after the waiting dialog is shown; the dialog is hidden from
	 * that thread once print returns or fails, and a failure is told in an alert.
	 */
	public void print(final Activity activity, final String content) {
		ProgressDialogUtil.show(activity, "", getResources().getString(R.string.label_waiting));
		
    new Thread() {
      @Override
      public void run() {
        try {
          // Special receipt symbols are removed before printing.
          new Printer(activity, ApplicationData.getInstance().getPrinterAddress()).print(StringUtil.removeSpecialReceiptSymbol(content));
        } catch (Exception e) {
          // The failure alert is posted with runOnUiThread because this code runs on the worker
          // thread; the dialog is hidden afterwards whether printing succeeded or failed.
          activity.runOnUiThread(new Runnable() {
            public void run() {
              showAlertDialog(activity, R.string.alert_dialog_title, R.string.error_print_failed);
            }
          });
        }
        ProgressDialogUtil.hide();
      }
    }.start();
	}
	
	public void showAlertDialog(Activity activity, int title, int message){
		AlertDialogUtil.showAlertDialog(activity, title, message);
	}	
	
	public void showAlertDialog(Activity activity, int title, String message){
		AlertDialogUtil.showAlertDialog(activity, title, message);
	}
	
}
