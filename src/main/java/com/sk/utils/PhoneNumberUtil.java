package com.sk.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneNumberUtil {
	/**
	 * The contact's first number of the given phone type, or null when it has none.
	 */
	public static String getContactPhoneNumber(Context context, String contactId, int phoneType) {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + " = ? AND " + Phone.TYPE + " = ?", new String[] { contactId, String.valueOf(phoneType) }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
