/*
 * Two read states, unread and read, each mapped to its integer code.
 */
package com.vellelia.yigoee.components.message.api.enums;

public enum ReadStatus {
	/**
	 * 未读
	 */
	UNREAD(10),
	/**
	 * 已读
	 */
	READ(20);
	private Integer code;

	ReadStatus(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return this.code;
	}
}
