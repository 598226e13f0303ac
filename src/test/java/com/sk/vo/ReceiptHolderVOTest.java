/*
 * Checks how a server receipt in markup becomes display text and per-line position records. It
 * also checks that the text for printing and SMS comes out the same as the display text.
 */
package com.sk.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sk.utils.StringUtil;
import com.sk.vo.ReceiptHolderVO.PositionReceiptHolderVO;

import java.util.List;

import org.junit.Test;

public class ReceiptHolderVOTest {
	/**
	 * Highlight tags wrap the first line, and bet lines start with [0], [1] or [2]; the page and
	 * total lines carry no markup.
	 */
	private static final String SERVER_RECEIPT = "<r>VOIDED</r>\nPage 1\n[0]*1234#1 = 2.00\n[1]5678#2 = 2.00\n[2]999#1 = 1.00\nTotal";

	@Test
	public void linesAreReadWithTheirVoidStateAndPositions() {
		ReceiptHolderVO holder = new ReceiptHolderVO(SERVER_RECEIPT);
		String display = holder.getDisplayReceiptContent();
		assertEquals("VOIDED\nPage 1\n*1234#1 = 2.00\n5678#2 = 2.00\n999#1 = 1.00\nTotal", display);
		List<PositionReceiptHolderVO> positions = holder.getPositionReceiptHolderVOList();
		// One record for the highlight and one per bracket-prefixed line; the page and total lines
		// get none.
		assertEquals(4, positions.size());

		PositionReceiptHolderVO highlight = positions.get(0);
		assertEquals("VOIDED", display.substring(highlight.getStartPos(), highlight.getEndPos()));
		assertTrue(highlight.isDisplayFontInRed());
		assertFalse(highlight.isAllowedToCancelNumber());

		PositionReceiptHolderVO open = positions.get(1);
		assertTrue(open.isAllowedToCancelNumber());
		assertFalse(open.isDisplayFontInRed());
		assertEquals("*1234", open.getCancelNumber());
		// The void link spans just the number with its star prefix: after the 7-character lines
		// "VOIDED" and "Page 1", that is display indices 14 to 19.
		assertEquals("*1234", display.substring(open.getVoidLinkStartPos(), open.getVoidLinkEndPos()));
		assertEquals("[0]*1234#1 = 2.00", open.getServerReceiptLineContent());

		PositionReceiptHolderVO voided = positions.get(2);
		assertTrue(voided.isDisplayFontInRed());
		assertFalse(voided.isAllowedToCancelNumber());
		// A [1] line is shown in red and gets no void link.
		assertEquals("5678#2 = 2.00", display.substring(voided.getStartPos(), voided.getEndPos()));

		PositionReceiptHolderVO notAllowed = positions.get(3);
		// A [2] line gets a record but is neither red nor cancellable.
		assertFalse(notAllowed.isDisplayFontInRed() || notAllowed.isAllowedToCancelNumber());
	}

	@Test
	public void noReceiptReadsAsEmpty() {
		assertEquals("", new ReceiptHolderVO(null).getDisplayReceiptContent());
		assertTrue(new ReceiptHolderVO(null).getPositionReceiptHolderVOList().isEmpty());
	}

	@Test
	public void printAndSmsGetTheReceiptWithoutItsMarkup() {
		assertEquals(new ReceiptHolderVO(SERVER_RECEIPT).getDisplayReceiptContent(), StringUtil.removeSpecialReceiptSymbol(SERVER_RECEIPT));
		// A bracketed index inside a line, not at its start, stays in the text.
		assertEquals("a [1] b", StringUtil.removeSpecialReceiptSymbol("a [1] b"));
	}
}
