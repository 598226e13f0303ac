package com.sk.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The orders of one server page of a history search, with where the pager stands. The pager
 * shows the page's records, behind a loading page when an earlier server page exists and before
 * one when a later one does; reaching a loading page loads that server page.
 */
public class ReceiptMasterVO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum SearchActionMode {
		NORMAL, PREVIOUS, NEXT
	}

	private T searchCriteriaVO;
	private List<ReceiptVO> receiptVOList = new ArrayList<ReceiptVO>();
	private int totalRecords;
	private int recordsPerPage;
	private int currentRecIndex;
	private int currentServerPageIndex = 1;
	private SearchActionMode searchActionMode = SearchActionMode.NORMAL;

	public T getSearchCriteriaVO() {
		return searchCriteriaVO;
	}

	public void setSearchCriteriaVO(T searchCriteriaVO) {
		this.searchCriteriaVO = searchCriteriaVO;
	}

	public List<ReceiptVO> getReceiptVOList() {
		return receiptVOList;
	}

	/**
	 * Replaces the records with a server page's, and its counts of all the records and of a page.
	 */
	public void setPage(List<ReceiptVO> receiptVOList, int totalRecords, int recordsPerPage) {
		this.receiptVOList = receiptVOList;
		this.totalRecords = totalRecords;
		this.recordsPerPage = recordsPerPage;
	}

	public int getCurrentRecIndex() {
		return currentRecIndex;
	}

	public void setCurrentRecIndex(int currentRecIndex) {
		this.currentRecIndex = currentRecIndex;
	}

	/**
	 * The number of records on this server page.
	 */
	public int getMaxRecIndex() {
		return receiptVOList.size();
	}

	/**
	 * The number of records on all the server pages.
	 */
	public int getTotalPage() {
		return totalRecords;
	}

	/**
	 * The position, from 1, of the current record among all the records.
	 */
	public int getCurrentDisplayPage() {
		return (currentServerPageIndex - 1) * recordsPerPage + currentRecIndex + 1;
	}

	public int getCurrentServerPageIndex() {
		return currentServerPageIndex;
	}

	public void setCurrentServerPageIndex(int currentServerPageIndex) {
		this.currentServerPageIndex = currentServerPageIndex;
	}

	public void gotoPreviousServerPageIndex() {
		if (currentServerPageIndex > 1) {
			currentServerPageIndex--;
		}
	}

	public void gotoNextServerPageIndex() {
		currentServerPageIndex++;
	}

	public SearchActionMode getSearchActionMode() {
		return searchActionMode;
	}

	public void setSearchActionMode(SearchActionMode searchActionMode) {
		this.searchActionMode = searchActionMode;
	}

	public boolean hasDummyFirstPage() {
		return currentServerPageIndex > 1;
	}

	private boolean hasDummyLastPage() {
		return currentServerPageIndex * recordsPerPage < totalRecords;
	}

	public boolean isIndexDummyFirstPage(int index) {
		return hasDummyFirstPage() && index == 0;
	}

	public boolean isIndexDummyLastPage(int index) {
		return hasDummyLastPage() && index == getPageAdapterCount() - 1;
	}

	public int getPageAdapterCount() {
		return receiptVOList.size() + (hasDummyFirstPage() ? 1 : 0) + (hasDummyLastPage() ? 1 : 0);
	}
}
