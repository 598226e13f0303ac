/*
 * Collects the old password, a new one and its confirmation, checks the new pair locally and sends
 * both passwords to the server on a worker thread. performSubmit posts them and, when the server
 * accepts, stores the new password in ApplicationData. changePasswordHandler then either clears
 * the three fields and shows a toast, or shows the error, on the main thread. The home button
 * returns to SettingMenuActivity.
 */
package com.sk.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the user's password on the server; the new one is then the password the void prompts
 * ask for.
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText txtOldPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;
	private Button btnSubmit;

	/**
	 * Runs on the main thread, where it was created. The fields are cleared only on success, so a
	 * failed attempt keeps what the user typed.
	 */
	private Handler changePasswordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				txtOldPassword.setText("");
				txtNewPassword.setText("");
				txtConfirmPassword.setText("");
				Toast.makeText(ChangePasswordActivity.this, R.string.message_password_changed, Toast.LENGTH_SHORT).show();
			} else {
				showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	private void initComponent() {
		txtOldPassword = (EditText) findViewById(R.id.txt_old_password);
		txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
		txtConfirmPassword = (EditText) findViewById(R.id.txt_confirm_password);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		initActionBar();
	}

	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String newPassword = txtNewPassword.getText().toString();
				// A blank or whitespace-only new password is refused. The old password is not
				// checked here and goes to the server as typed.
				if (newPassword.trim().equals("")) {
					showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, R.string.error_empty_password);
				} else if (!newPassword.equals(txtConfirmPassword.getText().toString())) {
					showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, R.string.error_password_mismatch);
				} else {
					final String oldPassword = txtOldPassword.getText().toString();
					ProgressDialogUtil.show(ChangePasswordActivity.this, "", getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						public void run() {
							performSubmit(oldPassword, newPassword);
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
	}

	private void performSubmit(String oldPassword, String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		// Both passwords are URL-encoded into the parameters opw and npw.
		params.put("opw", StringUtil.urlEncode(oldPassword));
		params.put("npw", StringUtil.urlEncode(newPassword));

		Message message = Message.obtain();
		Bundle data = new Bundle();
		if (postToServer(Constants.SERVERURL_CHANGE_PASSWORD, params, 1, data) != null) {
			// The stored password changes only after the server accepts, so it keeps matching the
			// server when the change fails.
			ApplicationData.getInstance().setPassword(newPassword);
		} else {
			// Only failure sets what; on success the message keeps the default what of an obtained
			// Message.
			message.what = Constants.MESSAGE_CODE_ERROR;
		}
		message.setData(data);
		changePasswordHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		setTitle(R.string.submenu_title_change_password);
		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, SettingMenuActivity.class));
			finish();
		}
		return true;
	}
}
