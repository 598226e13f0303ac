/*
 * Sets up a draw-result screen as a six-page ViewPager, each page inflated from the same layout,
 * and opens it on the second page. It also holds the parts of a winning-results search. setData
 * turns the date calendar and spinner choices into query values, performSearch sends them to the
 * server's winning endpoint and parses the semicolon-separated reply, and winningHandler receives
 * the outcome as a Message. onCreate runs only the pager setup.
 */
package com.sk.activity.result;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.DateUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.Calendar;
import java.util.List;

public class AdvanceDrawResultActivity extends BaseActivity {
	private static final String TAG = "WinningActivity";

	private Spinner cbbUser;

	private Spinner cbbCurrency;

	/**
	 * Holds the current date and time from when the activity is constructed.
	 */
	private Calendar drawDate = Calendar.getInstance();

	private String searchDrawDate;

	private String currency;

	private String selectedUsername;

	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;

	private EditText txtDrawDate;

	private String displayResult;

	private Button btnSubmit;

	/**
	 * Logs every message and takes no further action for any code.
	 */
	private Handler winningHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Report Activity Handler");
			int what = msg.what;
			switch (what) {
				case Constants.MESSAGE_CODE_SUCCESS:
				case Constants.MESSAGE_CODE_ERROR:
				default:
					break;
			}
		}
	};

	public void farLeftButtonClick(View v) {
		Toast.makeText(this, "Far Left Button Clicked", Toast.LENGTH_SHORT).show();
	}

	public void farRightButtonClick(View v) {
		Toast.makeText(this, "Far Right Elephant Button Clicked", Toast.LENGTH_SHORT).show();
	}

	private void initComponent() {
		MyPagerAdapter adapter = new MyPagerAdapter();
		ViewPager vpgPanel = (ViewPager) findViewById(R.id.vpg_panel);
		vpgPanel.setAdapter(adapter);
		// Index 1 is the second of the six pages.
		vpgPanel.setCurrentItem(1);
	}

	private void initComponentListener() {

	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every position gets the same layout and the position does not vary the content; the
			// view is inserted at index 0 of the pager.
			View view = inflater.inflate(R.layout.draw_result_pager, null);

			((ViewPager) container).addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	private void performSearch() {
		StringBuffer queryParamBuffer = new StringBuffer();
		// drawType is always sent empty. currency and id are appended as they are, while
		// searchDrawDate arrives already passed through urlEncode by setData.
		queryParamBuffer.append("drawDate=" + searchDrawDate).append("&drawType=").append("&currency=" + currency).append("&id=" + selectedUsername);
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(ApplicationData.getInstance().getUrl()).append("/sw/mobile/winning");

		String errorMsg = null;

		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		try {
			String response = NetworkManager.connect(urlBuffer.toString(), queryParamBuffer.toString());

			// If the first field is "1", the result is in the third field; if it is "0", an error
			// message is in the second. For example "1;x;text" sets displayResult to "text", and
			// "0;Closed" gives errorMsg "Closed". A "1" reply with fewer than three fields throws
			// inside the try and is reported as a network failure.
			List<String> responseList = StringUtil.parseToList(response, ";");
			if (responseList.size() > 0 && (responseList.get(0).equals("1") || responseList.get(0).equals("0"))) {
				if ("1".equals(responseList.get(0))) {
					displayResult = responseList.get(2);
				} else {
					errorMsg = responseList.get(1);
				}
			} else {
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		// what is set only on error; on success the message goes out with its obtained default and
		// an empty bundle.
		if (errorMsg != null) {
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", errorMsg);
		}

		message.setData(bundle);
		winningHandler.sendMessage(message);
	}

	private void setData() {
		// Formatted as yyyy/MM/dd and then passed through StringUtil.urlEncode before it goes into
		// the query.
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy/MM/dd"));

		// Position 0 means no currency filter only when the spinner has more than one entry; a
		// single-entry spinner sends its only item.
		if (cbbCurrency.getSelectedItemPosition() == 0 && cbbCurrency.getAdapter().getCount() > 1) {
			currency = "";
		} else {
			currency = cbbCurrency.getSelectedItem().toString();
		}

		selectedUsername = cbbUser.getSelectedItem().toString();
	}

	private void updateDrawDateLabel() {
		Log.d(TAG, "txtStartDate : " + txtDrawDate);
		// Uses DateUtil's default format, not the yyyy/MM/dd pattern sent to the server.
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advance_draw_result);

		initComponent();

	}
}
