package com.sk.utils.sms;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.util.Log;

public class SMSManager {
	private static final String TAG = "SMSManager";

	/**
	 * Sends the text, in as many parts as it needs; returns "1" when sending failed, "0" otherwise.
	 */
	public static String sendSms(String number, String text) {
		try {
			SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
			smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
			return "0";
		} catch (Exception e) {
			Log.e(TAG, "sendSms", e);
			return "1";
		}
	}
}
