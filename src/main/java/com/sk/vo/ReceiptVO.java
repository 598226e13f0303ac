/*
 * Carries one order found by a history search: its id, owner, currency, bet text, receipt text and
 * voided flag, all set by the constructor. Only the receipt text and the voided flag can change
 * afterwards, through their setters; the other four fields keep their constructed values.
 */
package com.sk.vo;

import java.io.Serializable;

/**
 * One order of a history search.
 */
public class ReceiptVO implements Serializable {
	/**
	 * Fixed, so a serialized receipt still reads back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String betOrderId;
	private String username;
	private String currency;
	private String betContent;
	private String receiptContent;
	private boolean voided;

	public ReceiptVO(String betOrderId, String username, String currency, String betContent, String receiptContent, boolean voided) {
		this.betOrderId = betOrderId;
		this.username = username;
		this.currency = currency;
		this.betContent = betContent;
		this.receiptContent = receiptContent;
		this.voided = voided;
	}

	public String getBetOrderId() {
		return betOrderId;
	}

	public String getUsername() {
		return username;
	}

	public String getCurrency() {
		return currency;
	}

	public String getBetContent() {
		return betContent;
	}

	public String getReceiptContent() {
		return receiptContent;
	}

	public void setReceiptContent(String receiptContent) {
		this.receiptContent = receiptContent;
	}

	public boolean isVoided() {
		return voided;
	}

	public void setVoided(boolean voided) {
		this.voided = voided;
	}
}
