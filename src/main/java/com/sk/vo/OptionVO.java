package com.sk.vo;

/**
 * A spinner choice: the value sent to the server and the text shown.
 */
public class OptionVO {
	private String value;
	private String text;

	public OptionVO(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}
