/*
 * Parses a marked-up receipt once, in the constructor, into two results: the plain display text
 * and a list of spans over that text. Each span is either a highlight or one bet line with its
 * void state, the number to cancel and the raw server line. Every span position is an offset into
 * the display text after the markup is removed, so it applies to that text directly.
 */
package com.sk.vo;

import com.sk.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server receipt read for display. Its markup: a bet line may start with its void state in
 * brackets, [0] (ALLOWED_TO_VOID_RECEIPT: its number can be voided), [1] (RECEIPT_VOIDED: shown
 * red) or [2] (NOT_ALLOWED_TO_VOID_RECEIPT); text between HIGHLIGHT_TAG_OPEN and
 * HIGHLIGHT_TAG_CLOSE is shown red. The display content is the receipt without this markup.
 */
public class ReceiptHolderVO {
	/**
	 * Anchored at the line start; captures the one state character inside the brackets.
	 */
	private static final Pattern LINE_STATE = Pattern.compile("^\\[([" + Constants.ALLOWED_TO_VOID_RECEIPT + Constants.RECEIPT_VOIDED + Constants.NOT_ALLOWED_TO_VOID_RECEIPT + "])\\]");

	private String displayReceiptContent;
	private List<PositionReceiptHolderVO> positionReceiptHolderVOList = new ArrayList<PositionReceiptHolderVO>();

	public ReceiptHolderVO(String serverReceipt) {
		StringBuilder display = new StringBuilder();
		if (serverReceipt != null) {
			// Display offset where an open highlight began, or -1; it is kept across lines, so a
			// highlight may span a line break.
			int highlightStart = -1;
			// The -1 limit keeps trailing empty lines, so the display has as many lines as the
			// receipt.
			String[] lines = serverReceipt.split("\n", -1);
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					display.append('\n');
				}
				int lineStart = display.length();
				String line = lines[i];
				Matcher matcher = LINE_STATE.matcher(line);
				String state = matcher.find() ? matcher.group(1) : null;
				// Text starts after the state marker, which is dropped from the display.
				int pos = state == null ? 0 : matcher.end();
				while (pos < line.length()) {
					// Looks for an open tag outside a highlight and for a close tag inside one.
					String tag = highlightStart < 0 ? Constants.HIGHLIGHT_TAG_OPEN : Constants.HIGHLIGHT_TAG_CLOSE;
					int tagPos = line.indexOf(tag, pos);
					display.append(line, pos, tagPos < 0 ? line.length() : tagPos);
					if (tagPos < 0) {
						break;
					}
					if (highlightStart < 0) {
						highlightStart = display.length();
					} else {
						// Highlight spans are red and carry no cancel number or link.
						positionReceiptHolderVOList.add(new PositionReceiptHolderVO(highlightStart, display.length(), true, false, -1, -1, null, null));
						highlightStart = -1;
					}
					pos = tagPos + tag.length();
				}
				if (state != null) {
					String lineText = display.substring(lineStart);
					int hash = lineText.indexOf('#');
					// For the line [0] 123 # 5, the display line is " 123 # 5", the text before #
					// trims to 123, and numberStart is lineStart + 1, so the link covers 123.
					String cancelNumber = (hash < 0 ? lineText : lineText.substring(0, hash)).trim();
					int numberStart = lineStart + lineText.indexOf(cancelNumber);
					// Only a voided line is red and only an allowed line can be cancelled; the raw
					// line keeps its markup.
					positionReceiptHolderVOList.add(new PositionReceiptHolderVO(lineStart, display.length(), Constants.RECEIPT_VOIDED.equals(state),
							Constants.ALLOWED_TO_VOID_RECEIPT.equals(state), numberStart, numberStart + cancelNumber.length(), cancelNumber, line));
				}
			}
		}
		displayReceiptContent = display.toString();
	}

	public String getDisplayReceiptContent() {
		return displayReceiptContent;
	}

	public List<PositionReceiptHolderVO> getPositionReceiptHolderVOList() {
		return positionReceiptHolderVOList;
	}

	/**
	 * A marked part of the display content: a bet line with its void state, or a highlight.
	 */
	public static class PositionReceiptHolderVO {
		private int startPos;
		private int endPos;
		private boolean displayFontInRed;
		private boolean allowedToCancelNumber;
		private int voidLinkStartPos;
		private int voidLinkEndPos;
		private String cancelNumber;
		private String serverReceiptLineContent;

		PositionReceiptHolderVO(int startPos, int endPos, boolean displayFontInRed, boolean allowedToCancelNumber, int voidLinkStartPos,
				int voidLinkEndPos, String cancelNumber, String serverReceiptLineContent) {
			this.startPos = startPos;
			this.endPos = endPos;
			this.displayFontInRed = displayFontInRed;
			this.allowedToCancelNumber = allowedToCancelNumber;
			this.voidLinkStartPos = voidLinkStartPos;
			this.voidLinkEndPos = voidLinkEndPos;
			this.cancelNumber = cancelNumber;
			this.serverReceiptLineContent = serverReceiptLineContent;
		}

		public int getStartPos() {
			return startPos;
		}

		public int getEndPos() {
			return endPos;
		}

		public boolean isDisplayFontInRed() {
			return displayFontInRed;
		}

		public boolean isAllowedToCancelNumber() {
			return allowedToCancelNumber;
		}

		public int getVoidLinkStartPos() {
			return voidLinkStartPos;
		}

		public int getVoidLinkEndPos() {
			return voidLinkEndPos;
		}

		public String getCancelNumber() {
			return cancelNumber;
		}

		public String getServerReceiptLineContent() {
			return serverReceiptLineContent;
		}
	}
}
