/*
 * Base activity for history screens that runs a history search over the network and reports the
 * outcome to a Handler registered by a subclass. performSearch picks an endpoint from the search
 * mode, posts the parameters, keeps a successful reply in searchResult and sends a Message to that
 * Handler, adding an errorMsg string on failure. The network call runs on the calling thread, so
 * callers run it off the main thread and read searchResult in the handler.
 */
package com.sk.activity.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sk.R;
import com.sk.activity.ResultActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.List;
import java.util.Map;

public class HistoryActivity extends ResultActivity {
	public static final String PAGE_SEARCH_MODE = "PAGE_SEARCH_MODE";
	public static final String BET_DETAIL_SEARCH_MODE = "BET_DETAIL_SEARCH_MODE";
	public static final String SMS_SEARCH_MODE = "SMS_SEARCH_MODE";
	public static final String VIEW_BET_DETAIL_MODE = "VIEW_BET_DETAIL_MODE";
	public static final String VOID_HISTORY_SEARCH_MODE = "VOID_HISTORY_SEARCH_MODE";

	/**
	 * Target of every performSearch message; setHandler must be called before the first search.
	 */
	protected Handler handler;
	protected String searchText;
	protected String searchMode;
	protected String selectedDrawBetDate;
	protected String selectedDrawBetDateMode;
	protected String selectedCurrency;
	/**
	 * Full reply of the last successful search, written on the worker thread before the message is
	 * sent.
	 */
	protected String searchResult;
	protected String selectedUserName;
	protected String betOrderId;
	protected int pageIndex = 1;
	
	private static final String TAG = "HistoryActivity";

	protected void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	protected Handler getHandler()
	{
		return handler;
	}

    /**
     * The void history search, which has a mode of its own.
     */
    public void performSearch(Map<String, String> localData) {
		performSearch(VOID_HISTORY_SEARCH_MODE, localData);
	}

    public void performSearch(String searchCriteriaMode, Map<String, String> localData) {
		this.searchMode = searchCriteriaMode;

		// Only the exact page, bet-detail and void history mode strings pick their own endpoints.
		// Every other mode, including null, goes to the SMS search.
		String postUrl = "PAGE_SEARCH_MODE".equals(searchMode) ? "/sw/mobile/lastTicketV2" : "BET_DETAIL_SEARCH_MODE".equals(searchMode) ? "/sw/mobile/searchBetDetailV2"
				: VOID_HISTORY_SEARCH_MODE.equals(searchMode) ? Constants.SERVERURL_VOID_HISTORY : "/sw/mobile/searchBySmsV2";
		String errorMsg = null;
		Message handlerMsg = Message.obtain();
		Bundle handlerData = new Bundle();

		try {
			String url = ApplicationData.getInstance().getProcessUrl() + postUrl;
			String serverResult = NetworkManager.connect(url, localData);

			// The reply is parsed into fields with ; as separator. A first field of 1 is success;
			// 0 is a server error whose message is the second field. Any other first field, an
			// empty reply or a thrown exception gives the network failure message, and a 0 reply
			// with no second field also ends there through the catch.
			List<String> targetList = StringUtil.parseToList(serverResult, ";");

			if (targetList.size() > 0
					&& (targetList.get(0).equals("1") || targetList.get(0)
							.equals("0"))) {
				if ("1".equals(targetList.get(0))) {
					searchResult = serverResult;
					errorMsg = null;

				} else {
					errorMsg = targetList.get(1);
				}
			} else {
				errorMsg = this.getResources().getString(
						R.string.error_network_fail);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = this.getResources().getString(
					R.string.error_network_fail);
		}

		// what is set only on error; a success message keeps its initial what and has no errorMsg.
		if (errorMsg != null) {
			handlerMsg.what = Constants.MESSAGE_CODE_ERROR;
			handlerData.putString("errorMsg", errorMsg);
		}

		handlerMsg.setData(handlerData);

		getHandler().sendMessage(handlerMsg);
	}    
   
}
