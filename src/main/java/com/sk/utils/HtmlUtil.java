/*
 * Builds a minimal HTML page from plain text, turning each TEXT_LINE_BREAK into HTML_LINE_BREAK.
 */
package com.sk.utils;

public class HtmlUtil {
	public static String convertToHtmlLineBreak(String text) {
		return StringUtil.replace(text, Constants.TEXT_LINE_BREAK, Constants.HTML_LINE_BREAK);
	}

	public static String generateHtmlContent(String text) {
		return "<html><body>" + convertToHtmlLineBreak(text) + "</body></html>";
	}
}
