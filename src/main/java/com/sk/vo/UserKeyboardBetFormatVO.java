package com.sk.vo;

import org.apache.commons.lang3.StringUtils;

/**
 * One position of a bet line's amounts: its bet format key (B, S, 4A, A, C) and the amount typed.
 */
public class UserKeyboardBetFormatVO {
	private String key;
	private String value;

	public UserKeyboardBetFormatVO(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isHasValue() {
		return StringUtils.isNotEmpty(value);
	}
}
