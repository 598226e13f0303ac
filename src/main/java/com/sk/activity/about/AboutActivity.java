/*
 * Shows the app version and release date, and returns to the menu screen when OK is pressed.
 * onCreate inflates the layout, then initComponent fills the two labels from Constants and sets up
 * the action bar, and initComponentListener wires the OK button. The button shows a waiting dialog
 * and starts a thread that posts a message to aboutHandler, which opens MenuActivity, and then
 * hides the dialog.
 */
package com.sk.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;

public class AboutActivity extends BaseActivity {

	private TextView txtViewVersion;
	private TextView txtViewReleaseDate;
	
	private Button btnOk;

	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * builds the activity. handleMessage never reads msg.what, so any message it gets opens the
	 * menu.
	 */
	private Handler aboutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(AboutActivity.this, MenuActivity.class);
			startActivity(intent);		
		}
	};
	
	private void initComponent() {
		txtViewVersion = (TextView) findViewById(R.id.textViewVersion);
		txtViewReleaseDate = (TextView) findViewById(R.id.textViewReleaseDate);
	
		txtViewVersion.setText(getResources().getString(R.string.label_version) + " : " + Constants.APP_VERSION);
		txtViewReleaseDate.setText(getResources().getString(R.string.label_releaseDate) + " : " + Constants.APP_RELEASE_DATE);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		initActionBar();
	}
	
	private void initComponentListener() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(AboutActivity.this, "", getResources().getString(R.string.label_waiting));

				new Thread(new Runnable() {
					public void run() {
						aboutHandler.sendEmptyMessage(Constants.MESSAGE_CODE_SUCCESS);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.about);
        setTitle(R.string.view_about);
        
      	// Must follow initComponent, because the listener is attached to btnOk, which
      	// initComponent looks up.
      	initComponent();
      	initComponentListener();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Only the up (home) item is handled: it opens the menu and finishes this screen. The
		 // method returns true for every item, so every item counts as consumed.
		 switch (item.getItemId()) {
			    case android.R.id.home:
			    	Intent intent = new Intent(this, MenuActivity.class);	   
			    	startActivity(intent);   
			    	finish();
			    break;
		 }
		return true;
	}
	
}
