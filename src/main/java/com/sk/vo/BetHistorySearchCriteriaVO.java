package com.sk.vo;

import java.io.Serializable;

/**
 * What a bet history search asked for, kept to load its other server pages.
 */
public class BetHistorySearchCriteriaVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String selectedUserName;
	private String selectedCurrency;
	private String selectedDrawBetDate;
	private String selectedDrawBetDateMode;
	private String searchMode;
	private String searchText;

	public String getSelectedUserName() {
		return selectedUserName;
	}

	public void setSelectedUserName(String selectedUserName) {
		this.selectedUserName = selectedUserName;
	}

	public String getSelectedCurrency() {
		return selectedCurrency;
	}

	public void setSelectedCurrency(String selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
	}

	public String getSelectedDrawBetDate() {
		return selectedDrawBetDate;
	}

	public void setSelectedDrawBetDate(String selectedDrawBetDate) {
		this.selectedDrawBetDate = selectedDrawBetDate;
	}

	public String getSelectedDrawBetDateMode() {
		return selectedDrawBetDateMode;
	}

	public void setSelectedDrawBetDateMode(String selectedDrawBetDateMode) {
		this.selectedDrawBetDateMode = selectedDrawBetDateMode;
	}

	public String getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(String searchMode) {
		this.searchMode = searchMode;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
