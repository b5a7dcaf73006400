/*
 * Shared string constants: the context parameter key under which the stack of data logs is kept,
 * the key of the configuration form, and the two operation type values.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.constant;

public class DataLogConst {

	/**
	 * 上下文Id
	 */
	public final static String CTX_DATA_LOG_ID = "CTX_DATA_LOG";
	/**
	 * 组件配置FormKey
	 */
	public final static String INN_FORM_KEY = "YBS_DataLogConfig";

	/**
	 * 选择保存
	 */
	public final static String OPT_TYPE_SAVE = "save";
	/**
	 * 选择删除
	 */
	public final static String OPT_TYPE_DELETE = "delete";
}
