/*
 * Holds the data-log component settings: an on/off switch, whether unchanged fields are recorded,
 * whether the default processing flow is used, and several lists of form keys and column names. It
 * is a plain bean with a getter and setter for each field.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.config;

import java.util.List;

/**
 * Fields keep their Java defaults: enabled and recordUnmodified start false, and the list fields
 * start null. The one exception is useDefaultSolution.
 */
public class DataLogConfig {

	// 是否启用
	private boolean enabled;

	// 是否记录未修改字段
	private boolean recordUnmodified;

	// 是否使用默认处理流程
	private boolean useDefaultSolution = true;

	// 外部忽略表单配置
	private List<String> externalIgnoreBills;

	// 系统字段配置
	private List<String> systemFields;

	// 包含编号单据配置
	private List<String> dictNoColumns;

	// 包含单据编号配置
	private List<String> billNoColumns;

	/**
	 * Reports true on an instance whose setter was never called, because the field is initialised
	 * to true.
	 */
	public boolean isUseDefaultSolution() {
		return useDefaultSolution;
	}

	public void setUseDefaultSolution(boolean useDefaultSolution) {
		this.useDefaultSolution = useDefaultSolution;
	}

	/**
	 * Returns the stored list object itself, so changes made through it show up in this config.
	 */
	public List<String> getExternalIgnoreBills() {
		return externalIgnoreBills;
	}

	public void setExternalIgnoreBills(List<String> externalIgnoreBills) {
		this.externalIgnoreBills = externalIgnoreBills;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRecordUnmodified() {
		return recordUnmodified;
	}

	public void setRecordUnmodified(boolean recordUnmodified) {
		this.recordUnmodified = recordUnmodified;
	}

	public List<String> getSystemFields() {
		return systemFields;
	}

	public void setSystemFields(List<String> systemFields) {
		this.systemFields = systemFields;
	}

	public List<String> getDictNoColumns() {
		return dictNoColumns;
	}

	public void setDictNoColumns(List<String> dictNoColumns) {
		this.dictNoColumns = dictNoColumns;
	}

	public List<String> getBillNoColumns() {
		return billNoColumns;
	}

	public void setBillNoColumns(List<String> billNoColumns) {
		this.billNoColumns = billNoColumns;
	}
}
