/*
 * Base activity for receipt screens that voids a whole order or a single bet number through the
 * server, sends a receipt by SMS, shares or copies it, and rebuilds an order for rebuy. Each
 * perform or send method stores the caller and target views in fields, builds a Bundle tagged with
 * an activityCode, and posts it as a Message to messageHandler. The handler then updates the
 * views, shows a toast or alert, or starts BetActivity. Server replies are split on ';': the first
 * field is "1" or "0", the second is an error message and the third is receipt content. On failure
 * a method sets message.what to the error code and puts errorMsg in the bundle.
 */
package com.sk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.R;
import com.sk.activity.bet.BetActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;
import com.sk.utils.HtmlUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.utils.sms.SMSManager;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptHolderVO.PositionReceiptHolderVO;
import com.sk.vo.ReceiptVO;
import com.sk.widget.custom.ReceiptClickableSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultActivity extends BaseActivity {
	private static final String TAG = "ResultActivity";
	
	/**
	 * Stored under "activityCode" in each Bundle so the handler can tell which operation produced
	 * the message, so the values must stay distinct.
	 */
	private static final int ACTIVITY_VOID = 1;
	private static final int ACTIVITY_VOID_VO = 2;
	private static final int ACTIVITY_REBUY = 3;
	private static final int ACTIVITY_SMS = 4;
	private static final int ACTIVITY_VOID_NUMBER = 5;
	
	/**
	 * The perform methods set these fields before posting, and the handler reads them; a later
	 * call overwrites them, so the handler updates whatever the most recent call stored.
	 */
	private ReceiptVO receiptVO;
	private TextView content;
	private TextView localTextView;
	private Activity caller;
	/**
	 * Cleared after a successful whole-order void just before the options menu is invalidated, so
	 * the rebuilt menu reads false through isEnableVoidMenu().
	 */
	private boolean isEnableVoidMenu = false;

	/**
	 * The Handler is created with no Looper argument, so it binds to the looper of the thread that
	 * constructs the activity, and handleMessage runs there even when a worker thread posts the
	 * message.
	 */
	@SuppressLint("ResourceType")
	Handler messageHandler = new Handler() {

		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle bundle = message.getData();
			int what = message.what;// 0 means successfully done something
			// Each sender puts this key; a missing key reads as 0, which matches no code and falls
			// through to the warning branch.
			int activityCode = bundle.getInt("activityCode");
			Log.d(TAG, message.what + " : activityCode : " + activityCode);

			if (what == Constants.MESSAGE_CODE_SUCCESS) {
				if (ACTIVITY_VOID == activityCode) {
					// Whole-order void: content is the TextView given to the first performVoid
					// overload, and its text is replaced with the server's voided receipt shown in
					// red.
					content.setTextColor(Color.parseColor(getResources().getString(R.color.red)));
					content.setText(bundle.getString("contentMsg"));
					setEnableVoidMenu(false);
					supportInvalidateOptionsMenu();
					Toast.makeText(caller, R.string.message_order_voided, Toast.LENGTH_SHORT).show();
				} else if (ACTIVITY_VOID_VO == activityCode) {
					// The ReceiptVO is marked voided and given the new content first, then
					// re-parsed with leading whitespace stripped, so the displayed text comes from
					// the server's reply.
					receiptVO.setVoided(true);
					receiptVO.setReceiptContent(bundle.getString("contentMsg"));
					ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
					localTextView.setTextColor(Color.RED);
					localTextView.setText(receiptHolderVO.getDisplayReceiptContent());
					localTextView.refreshDrawableState();
					supportInvalidateOptionsMenu();
					Toast.makeText(caller, R.string.message_order_voided, Toast.LENGTH_SHORT).show();
				} else if (ACTIVITY_SMS == activityCode) {					
					showAlertDialog(caller, R.string.alert_dialog_title, getResources().getString(R.string.message_sms_sent));
				} else if(ACTIVITY_REBUY == activityCode) {
					// The extra keys read here must match the ones performRebuy wrote into the
					// bundle; BetActivity receives the prepared entry lines, the user and the
					// currency.
					Intent intent = new Intent(caller, BetActivity.class);
					intent.putStringArrayListExtra("orderEntryList", bundle.getStringArrayList("orderEntryList"));
					intent.putExtra("selectedUsername", bundle.getString("selectedUsername"));
					intent.putExtra("currency", bundle.getString("orderCurrency"));
					startActivity(intent); // BetActivity completes the rebuy
				}else if(ACTIVITY_VOID_NUMBER == activityCode){
					// The returned receipt is re-rendered with spans, and the user and order id
					// are passed on so new void links can send further requests; receiptVO is null
					// when the short overload was used, so only the view is refreshed then.
					String selectedUserName = bundle.getString("selectedUserName");
					String orderId = bundle.getString("orderId");
					ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(bundle.getString("contentMsg"));
					applyReceiptSpans(receiptHolderVO, localTextView, selectedUserName, orderId);
					
					if (receiptVO != null) {
						receiptVO.setReceiptContent(bundle.getString("contentMsg"));
					}
					Toast.makeText(caller, R.string.message_number_voided, Toast.LENGTH_SHORT).show();
				} else {
					Log.w(TAG, "No Activity Found for Activity Code : " + activityCode);
				}
			} else {
				// Any message whose what is not the success code shows its errorMsg, whatever the
				// activity code.
				showAlertDialog(caller, R.string.alert_dialog_title, message.getData().getString("errorMsg"));
			}
		}
	};

	/**
	 * Passes no ReceiptVO, so every ReceiptClickableSpan created holds null for it.
	 */
	protected void applyReceiptSpans(ReceiptHolderVO receiptHolderVO, TextView textView, String selectedUserName, String orderId) {
		applyReceiptSpans(receiptHolderVO, null, textView, selectedUserName, orderId);
	}
	
	protected void applyReceiptSpans(ReceiptHolderVO receiptHolderVO,
			ReceiptVO vo, TextView textView, String selectedUserName,
			String orderId) {
		// Spans use offsets supplied by each position record, and those offsets must fall inside
		// getDisplayReceiptContent() or setSpan throws.
		SpannableString spannableString = new SpannableString(receiptHolderVO.getDisplayReceiptContent());
		// The feature is on for any setting other than the exact string "0", including null.
		boolean isEnableVoidNumberFunction = !("0".equals(ApplicationData.getInstance().getEnableVoidSingleBetNumber()));
		Iterator<PositionReceiptHolderVO> positionIter = receiptHolderVO.getPositionReceiptHolderVOList().iterator();
		while (positionIter.hasNext()) {
			PositionReceiptHolderVO positionReceiptHolderVO = positionIter.next();
			if (positionReceiptHolderVO.isAllowedToCancelNumber() && isEnableVoidNumberFunction) {
			    ClickableSpan clickSpan = new ReceiptClickableSpan(positionReceiptHolderVO, vo, selectedUserName, orderId);
			    // SPAN_INCLUSIVE_INCLUSIVE makes the span widen to cover text inserted at either
			    // of its ends.
			    spannableString.setSpan(clickSpan, positionReceiptHolderVO.getVoidLinkStartPos(), positionReceiptHolderVO.getVoidLinkEndPos(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if (positionReceiptHolderVO.isDisplayFontInRed()) {
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), positionReceiptHolderVO.getStartPos(), positionReceiptHolderVO.getEndPos(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		textView.setText(spannableString, TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected String formatReceiptContent(String receiptContent) {
		return HtmlUtil.convertToHtmlLineBreak(receiptContent);
	}

	public boolean isEnableVoidMenu(){
		return isEnableVoidMenu;
	}
	
	// implementation for rebuy
	public void performRebuy(Activity caller, String selectedUserName, String previousActLastOrder, String currency) {

		// Splits the previous order into lines, inserts an empty SMS-number entry, normalises the
		// draw-date line and posts the list. Any exception, such as a short list or an empty
		// draw-date line failing substring, posts the rebuy-failed error instead.
		this.caller = caller;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("activityCode", ACTIVITY_REBUY);
		
		String drawDate = "";
		
		try {
			ArrayList<String> orderEntryList = (ArrayList<String>)StringUtil.parseToList(previousActLastOrder, "\n");
			// DRAW_DATE_INDEX is applied to the list after this insert.
			orderEntryList.add(BetActivity.SMS_NO_INDEX, "");
			
			// find draw date
			String drawDateTemp = orderEntryList.get(BetActivity.DRAW_DATE_INDEX).trim();
			String buyFormat = ApplicationData.getInstance().getBuyFormat();
			// A line starting with "#" becomes "#" plus the day of month of the default draw date
			// when the buy format is "#" (a default date on the 7th gives "#7"), or "1" otherwise;
			// any other line has "D" replaced with "".
			if(drawDateTemp.substring(0, 1).equals("#")){
				if(buyFormat.equals("#")){
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(ApplicationData.getInstance().getDefaultDrawDate());
					drawDate = "#" + calendar.get(Calendar.DAY_OF_MONTH);
				}else{
					drawDate = "1";
				}
			}else{
				drawDate = StringUtil.replace(drawDateTemp, "D", "");
			}
			
			orderEntryList.set(BetActivity.DRAW_DATE_INDEX, drawDate);
			bundle.putStringArrayList("orderEntryList", orderEntryList);
			bundle.putString("selectedUsername", selectedUserName);
			bundle.putString("orderCurrency", currency);
			
			Log.d(TAG, "orderEntryList : " + orderEntryList);
			message.setData(bundle);
			messageHandler.sendMessage(message);
			
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", getResources().getString(R.string.error_rebuy_failed));
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
	}
	

	/**
	 * Perform Void Order
	 * 
	 * @param caller
	 * @param contentTextView
	 * @param selectedUserName
	 * @param orderId
	 */
	public void performVoid(Activity caller, TextView contentTextView,
			String selectedUserName, String orderId) {
		// Calls the void endpoint on the calling thread with pid and oi, then posts the outcome.
		// For example "0;Order closed" posts errorMsg "Order closed", while an unrecognised first
		// field or any exception posts the network-fail text.
		this.caller = caller;
		this.content = contentTextView;

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pid", selectedUserName);
		requestParams.put("oi", orderId);

		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("activityCode", ACTIVITY_VOID);
		String errorMessage = null;
		
		try {
			List<String> resultList = StringUtil.parseToList(NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/void", requestParams), ";");
			Log.d(TAG, "resultList : " + resultList);		
			
			// server replies "1" on success, "0" on failure
			if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if ("1".equals(resultList.get(0))) {
					errorMessage = null;
					// A "1" reply with fewer than three fields throws here and is reported as a
					// network failure.
					bundle.putString("contentMsg", StringUtil.removeSpecialReceiptSymbol(resultList.get(2)));		
				} else {
					errorMessage = resultList.get(1);
				}
			} else {
				errorMessage = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		} 
		
		// A successful call leaves message.what at the 0 that Message.obtain() gives, and the
		// handler compares that against the success code.
		if(errorMessage != null){
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", errorMessage);
		}
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Perform Void Order
	 * @param caller
	 * @param receiptVO
	 * @param textView
	 * @param selectedUserName
	 * @param orderId
	 */
	public void performVoid(Activity caller, ReceiptVO receiptVO, TextView textView, String selectedUserName, String orderId) {
		// Sends the same request and handles the reply the same way as the TextView overload, but
		// is tagged ACTIVITY_VOID_VO so the handler updates the ReceiptVO and renders it into
		// localTextView.
		this.caller = caller;
		this.receiptVO = receiptVO;
		this.localTextView = textView;
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pid", selectedUserName);
		requestParams.put("oi", orderId);

		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("activityCode", ACTIVITY_VOID_VO);
		String errorMessage = null;
		
		try {
			List<String> resultList = StringUtil.parseToList(NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/void", requestParams), ";");
			Log.d(TAG, "resultList : " + resultList);
			
			if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if ("1".equals(resultList.get(0))) {
					errorMessage = null;
					bundle.putString("contentMsg", StringUtil.removeSpecialReceiptSymbol(resultList.get(2)));
				} else {
					errorMessage = resultList.get(1);
				}
			} else {
				errorMessage = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		} 
		
		if(errorMessage != null){
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", errorMessage);
		}
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Passes no ReceiptVO, so on success the handler refreshes only the view.
	 */
	public void performVoidSingleBetNumber(final TextView view, ReceiptHolderVO.PositionReceiptHolderVO receiptLine, String selectedUserName, String orderId) {
		performVoidSingleBetNumber(view, receiptLine, null, selectedUserName, orderId);
	}

	/**
	 * Void Single Bet Number 
	 * @param view
	 * @param receiptLine
	 * @param receiptVO
	 * @param selectedUserName
	 * @param orderId
	 */
	public void performVoidSingleBetNumber(final TextView view, final ReceiptHolderVO.PositionReceiptHolderVO receiptLine, final ReceiptVO receiptVO, final String selectedUserName, final String orderId) {
		// The cast expects the view's context to be an Activity. The dialog is shown on the
		// caller's thread, the request runs on a new thread, and that thread hides the dialog
		// after the result message is posted.
		ProgressDialogUtil.show((Activity)view.getContext(), "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			public void run() {		
				performVoidSingleBetNumberOperation(view, receiptLine, receiptVO, selectedUserName, orderId);
				ProgressDialogUtil.hide();
			}
		}).start();
	}

	private void performVoidSingleBetNumberOperation(TextView textView, ReceiptHolderVO.PositionReceiptHolderVO receiptLine, ReceiptVO receiptVO, String selectedUserName, String orderId) {
		// Runs on the worker thread and only sets fields and builds the message; all view changes
		// happen later in messageHandler.
		this.caller = (Activity)textView.getContext();
		this.localTextView = textView;
		this.receiptVO = receiptVO;
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pid", selectedUserName);
		requestParams.put("oi", orderId);
		// The tapped line's server-form content is sent as vrp, along with the user and order.
		requestParams.put("vrp", receiptLine.getServerReceiptLineContent());

		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		bundle.putInt("activityCode", ACTIVITY_VOID_NUMBER);
		// Carried so the handler can build void links for the refreshed receipt.
		bundle.putString("selectedUserName", selectedUserName);
		bundle.putString("orderId", orderId);
		
		try {
			List<String> resultList = StringUtil.parseToList(NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/voidNumber", requestParams), ";");
			Log.d(TAG, "resultList : " + resultList);
			
			if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				
				if ("1".equals(resultList.get(0))) {
					errorMessage = null;
					// Unlike the whole-order voids, this content is not passed through
					// removeSpecialReceiptSymbol before the handler parses it.
					bundle.putString("contentMsg", resultList.get(2));
				} else {
					errorMessage = resultList.get(1);
				}
			} else {
				errorMessage = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		} 
		
		if(errorMessage != null){
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", errorMessage);
		}
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Prepare for sendShare the message
	 * 
	 * @param message
	 */
	public void sendShare(String message) {
		
		// Opens the system chooser for a plain-text ACTION_SEND so the user picks the target app.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.label_share_via)));
	}
	
	/**
	 * Only an SMSManager result of "1" counts as failure. Otherwise the server is sent the order
	 * id and number, and an error from that call is only logged, so the user still sees success.
	 */
	public void sendSms(final Activity caller, String smsNo, String orderId, final String smsMsg) {
		this.caller = caller;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		bundle.putInt("activityCode", ACTIVITY_SMS);
		String smsErrorResponseCode = SMSManager.sendSms(smsNo, smsMsg);
		
		// "1" means sending failed; otherwise the sent SMS is reported to the server
		if ("1".equals(smsErrorResponseCode)){
			errorMessage = getResources().getString(R.string.error_sms_failed);
		}else{
			try{
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("oi", orderId);
				requestParams.put("so", smsNo);
				NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/sms", requestParams);
			}catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		if(errorMessage != null){
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", errorMessage);
		}
		
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	
	public void sendSms(final Activity caller, String smsNo, String smsMsg) {
		this.caller = caller;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		bundle.putInt("activityCode", ACTIVITY_SMS);
		
		// Special receipt symbols are stripped before sending, and nothing is reported to the
		// server.
		String smsErrorResponseCode = SMSManager.sendSms(smsNo, StringUtil.removeSpecialReceiptSymbol(smsMsg));
		
		if ("1".equals(smsErrorResponseCode)) {
			// The code is only a flag here; the message posted is the localized SMS-failed text.
			errorMessage = smsErrorResponseCode;
		}

		if(errorMessage != null){
			message.what = Constants.MESSAGE_CODE_ERROR;
			bundle.putString("errorMsg", getResources().getString(R.string.error_sms_failed));
		}
		
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	
	public void setEnableVoidMenu(boolean isEnableVoidMenu){
		this.isEnableVoidMenu = isEnableVoidMenu;
	}
	
	   /**
	    * Puts the text on the system clipboard as plain text labelled "Copied Text" and confirms
	    * with a toast.
	    */
	   public void setClipboard(Context context, String text) {
	          ClipboardManager clipboard = 
	              (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
	          ClipData clip = ClipData.newPlainText("Copied Text", text);
	          
	          clipboard.setPrimaryClip(clip);

  		Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();

	   }

}
