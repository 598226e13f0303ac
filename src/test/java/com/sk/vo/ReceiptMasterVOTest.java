/*
 * Feeds hand-built search replies through the receipt transformer into a receipt master. It checks
 * the parsed order fields and where loading pages sit around each server page's records.
 */
package com.sk.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sk.transformer.ReceiptResultTransformer;

import org.junit.Test;

public class ReceiptMasterVOTest {
	/**
	 * Success flag, total order count, page size 3, then the records, all joined by semicolons.
	 */
	private static String reply(int total, String... records) {
		return "1;" + total + ";3" + (records.length == 0 ? "" : ";" + String.join(";", records));
	}

	/**
	 * Order id, account, currency, status (0 open, 1 voided), three bet-content lines, then the
	 * receipt; newlines but no semicolons inside.
	 */
	private static final String OPEN = "1001;101;MYR;0;D16\n#1\n1234#1;Page 1\n[0]1234#1 = 1.00";
	private static final String VOIDED = "1002;102;SGD;1;D16\n#1\n5678#2;<r>VOIDED</r>\n[1]5678#2 = 2.00";

	@Test
	public void theTransformerReadsOpenAndVoidedOrders() {
		ReceiptMasterVO<Object> master = new ReceiptMasterVO<Object>();
		new ReceiptResultTransformer().parseResult(master, reply(2, OPEN, VOIDED));
		assertEquals(2, master.getMaxRecIndex());
		ReceiptVO open = master.getReceiptVOList().get(0);
		assertEquals("1001", open.getBetOrderId());
		assertEquals("101", open.getUsername());
		assertEquals("MYR", open.getCurrency());
		assertEquals("D16\n#1\n1234#1", open.getBetContent());
		assertEquals("Page 1\n[0]1234#1 = 1.00", open.getReceiptContent());
		assertFalse(open.isVoided());
		assertTrue(master.getReceiptVOList().get(1).isVoided());
	}

	@Test
	public void loadingPagesStandWhereOtherServerPagesAre() {
		ReceiptMasterVO<Object> master = new ReceiptMasterVO<Object>();
		new ReceiptResultTransformer().parseResult(master, reply(7, OPEN, OPEN, OPEN));
		// First of three server pages: records, then a loading page.
		assertFalse(master.hasDummyFirstPage());
		assertEquals(4, master.getPageAdapterCount());
		assertTrue(master.isIndexDummyLastPage(3));
		assertFalse(master.isIndexDummyFirstPage(0));

		master.gotoNextServerPageIndex();
		master.setCurrentRecIndex(1);
		// Seven orders at three a page make three server pages, so the middle one has a loading
		// page on each side of its three records, five in all.
		assertEquals(5, master.getPageAdapterCount());
		assertTrue(master.isIndexDummyFirstPage(0));
		assertEquals(5, master.getCurrentDisplayPage());
		assertEquals(7, master.getTotalPage());

		master.gotoNextServerPageIndex();
		new ReceiptResultTransformer().parseResult(master, reply(7, OPEN));
		// The last server page holds the one remaining order after a leading loading page, with
		// none after it.
		assertEquals(2, master.getPageAdapterCount());
		assertFalse(master.isIndexDummyLastPage(1));

		master.gotoPreviousServerPageIndex();
		master.gotoPreviousServerPageIndex();
		master.gotoPreviousServerPageIndex();
		// Stepping back past the first server page leaves the index at 1.
		assertEquals(1, master.getCurrentServerPageIndex());
	}
}
