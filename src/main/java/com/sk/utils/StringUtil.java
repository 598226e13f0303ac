package com.sk.utils;

import com.sk.vo.ReceiptHolderVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	/**
	 * Splits on the whole separator, keeping empty fields in their places; null gives an empty
	 * list. The list is an ArrayList that callers may change.
	 */
	public static List<String> parseToList(String text, CharSequence separator) {
		if (text == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparatorPreserveAllTokens(text, separator.toString())));
	}

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(StringUtils.defaultString(text), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String replace(String text, String searchString, String replacement) {
		return StringUtils.replace(text, searchString, replacement);
	}

	/**
	 * The receipt without its markup, as ReceiptHolderVO displays it.
	 */
	public static String removeSpecialReceiptSymbol(String receipt) {
		return receipt == null ? null : new ReceiptHolderVO(receipt).getDisplayReceiptContent();
	}
}
