/*
 * Fixed priority levels, each holding the integer code its constant name shows, from 10 to 99.
 */
package com.vellelia.yigoee.components.message.api.enums;

public enum PriorityEnum {
	PRIORITY_10(10),
	PRIORITY_20(20),
	PRIORITY_30(30),
	PRIORITY_40(40),
	PRIORITY_99(99);
	private Integer code;

	PriorityEnum(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return this.code;
	}
}
