package com.sk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * The format of the date labels on the search forms.
	 */
	public static final String LABEL_DATE_FORMAT = "dd/MM/yyyy";

	public static String convertDateToString(Date date) {
		return convertDateToString(date, LABEL_DATE_FORMAT);
	}

	public static String convertDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}
}
