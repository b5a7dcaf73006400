package com.vellelia.yigoee.components.yigobasis.accesslog.api.enums;

/**
 * API方法执行阶段
 *
 */
public enum ProcessStageEnum {
	/**
	 * 准备执行节点
	 */
	PRE,
	/**
	 * 完成执行节点
	 */
	POST,
	/**
	 * 发生异常抛出节点
	 */
	ERROR,
	/**
	 * 异常和完成共同需要的节点
	 */
	FINAL;
}
