/*
 * Lists the members as "name (status)" rows; when opened for account management, a tap opens that
 * member in AccountManagementActivity. onCreate shows the list held in ApplicationData when there
 * is one. Otherwise a worker thread runs performSearch, which parses the reply, stores the list in
 * ApplicationData and signals memberHandler. The handler then draws the list from that store on
 * the main thread.
 */
package com.sk.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.activity.account.AccountManagementActivity;
import com.sk.activity.model.MemberStatus;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The members from the server; with the target process of account management, a tap opens that
 * member in AccountManagementActivity. The list is cached in ApplicationData until a member is
 * saved.
 */
public class MemberActivity extends BaseActivity {
	/**
	 * This value is also used when the starting Intent has no targetProcess extra.
	 */
	public static final int TARGET_PROCESS_ACCOUNT_MANAGEMENT = 1;

	private ListView listView;
	private int targetProcess;

	private Handler memberHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_CODE_SUCCESS) {
				// Reads the list back from ApplicationData rather than from the message, so
				// performSearch must store it before sending.
				showMembers(ApplicationData.getInstance().getMemberStatusList());
			} else {
				showAlertDialog(MemberActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * members is captured by the click listener, so a row's position indexes the same list its
	 * label came from.
	 */
	private void showMembers(final List<MemberStatus> members) {
		List<String> labels = new ArrayList<String>();
		for (MemberStatus member : members) {
			labels.add(member.getDisplayUserLabel() + " (" + getStatusLabel(member.getStatus()) + ")");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (targetProcess == TARGET_PROCESS_ACCOUNT_MANAGEMENT) {
					Intent intent = new Intent(MemberActivity.this, AccountManagementActivity.class);
					intent.putExtra("MemberActivity.selectedMember", members.get(position));
					startActivity(intent);
					// This screen finishes after starting the next one, so the list leaves the
					// back stack.
					finish();
				}
			}
		});
	}

	private String getStatusLabel(String status) {
		if (Constants.USER_STATUS_ACTIVE.equals(status)) {
			return getResources().getString(R.string.label_status_active);
		} else if (Constants.USER_STATUS_SUSPENDED.equals(status)) {
			return getResources().getString(R.string.label_status_suspended);
		}
		// Any status other than the active or suspended constant, null included, is shown as
		// closed.
		return getResources().getString(R.string.label_status_closed);
	}

	/**
	 * Runs on a worker thread. The reply: 1;id,user name,status;... one field a member.
	 */
	private void performSearch() {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		// Asking for one field means a reply of just 1 succeeds with no members. That empty list
		// is still cached, so later openings show it without asking again.
		List<String> results = postToServer(Constants.SERVERURL_MEMBER, new HashMap<String, String>(), 1, data);
		if (results != null) {
			List<MemberStatus> members = new ArrayList<MemberStatus>();
			for (String member : results.subList(1, results.size())) {
				// Each member field splits on commas into id, user name and status, in that order;
				// for example, u1,name,A gives the id u1. Each entry needs at least three parts.
				List<String> fields = StringUtil.parseToList(member, ",");
				members.add(new MemberStatus(fields.get(0), fields.get(1), fields.get(2)));
			}
			ApplicationData.getInstance().setMemberStatusList(members);
		} else {
			message.what = Constants.MESSAGE_CODE_ERROR;
		}
		message.setData(data);
		memberHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		setTitle(R.string.submenu_title_account_management);
		// Any other value leaves taps without effect, because the click listener acts only for
		// account management.
		targetProcess = getIntent().getIntExtra("MemberActivity.targetProcess", TARGET_PROCESS_ACCOUNT_MANAGEMENT);
		initActionBar();

		// A non-null cached list skips the request entirely, even when it is empty.
		if (ApplicationData.getInstance().getMemberStatusList() != null) {
			showMembers(ApplicationData.getInstance().getMemberStatusList());
		} else {
			ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
			new Thread(new Runnable() {
				public void run() {
					performSearch();
					ProgressDialogUtil.hide();
				}
			}).start();
		}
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
