package com.sk.vo;

/**
 * What a bet history search asked for, kept to load its other server pages: the void history's
 * criteria, and the search mode and text.
 */
public class BetHistorySearchCriteriaVO extends VoidHistorySearchCriteriaVO {
	private static final long serialVersionUID = 1L;

	private String searchMode;
	private String searchText;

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
