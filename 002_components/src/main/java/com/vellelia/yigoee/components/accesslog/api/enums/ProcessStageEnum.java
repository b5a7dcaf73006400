package com.vellelia.yigoee.components.accesslog.api.enums;

/**
 * Stages of one logged call; IAccessLogContext reports the current stage.
 */
public enum ProcessStageEnum {

	/* 拦截之前 */
	PRE,

	/* 拦截之后 */
	POST,

	/* 异常处理阶段 */
	ERROR,
	
	/* 最终处理阶段 */
	FINAL;
}
