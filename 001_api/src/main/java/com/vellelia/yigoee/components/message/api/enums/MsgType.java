/*
 * Maps each message kind to the integer code MessageVo stores as its type.
 */
package com.vellelia.yigoee.components.message.api.enums;

public enum MsgType {
	/**
	 * 普通消息
	 */
	COMMON(10),
	/**
	 * 通知消息
	 */
	NOTICE(20);
	private Integer code;

	MsgType(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return this.code;
	}
}
