/*
 * Holds one sub-member from the login reply, filled field by field through setters after the
 * default constructor, and builds the text shown for it in the account picker. The user name and
 * full name have no getters and are read only by the label methods.
 */
package com.sk.vo;

import java.util.List;

/**
 * A sub-member from the login reply.
 */
public class SubMemberVO {
	private String id;
	private String userName;
	private String userFullName;
	private String betFormat;
	private String drawFormat;
	private String boxFormat;
	private List<String> currencies;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getBetFormat() {
		return betFormat;
	}

	public void setBetFormat(String betFormat) {
		this.betFormat = betFormat;
	}

	public void setDrawFormat(String drawFormat) {
		this.drawFormat = drawFormat;
	}

	public String getBoxFormat() {
		return boxFormat;
	}

	public void setBoxFormat(String boxFormat) {
		this.boxFormat = boxFormat;
	}

	public List<String> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(List<String> currencies) {
		this.currencies = currencies;
	}

	/**
	 * The label of the bet screen's account picker: the name and the bet format, like the user's
	 * own entry there.
	 */
	public String getDisplaySubMemberInfo() {
		return getDisplaySubMemberInfo(true);
	}

	/**
	 * True gives the name and the bet format, so member2 with B-S-A-C-4A gives "member2 -
	 * (B-S-A-C-4A)"; false gives the name and the full name. A field never set prints as "null",
	 * through string concatenation.
	 */
	public String getDisplaySubMemberInfo(boolean withBetFormat) {
		return withBetFormat ? userName + " - (" + betFormat + ")" : userName + " - " + userFullName;
	}
}
