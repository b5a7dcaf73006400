/*
 * Extends the summary-log condition with filters for the access log view: chain handle
 * description, result status, trace or span id, parent span, form, document number, root menu,
 * data object, service and command, and activity keys. It inherits the time, paging and operator
 * filters unchanged and redefines only getTrace. Code that reads the trace filter through the base
 * type therefore gets this class's trace field.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import java.util.List;

/**
 * 访问日志视图的查询条件：时间、分页、操作员等汇总的条件之外，还有以下条件
 */
public class ViewQueryCondition extends OptLogCondition {
	/**
	 * 链上操作组合描述
	 */
	private String handleInfo;
	/**
	 * 处理返回状态，多个以逗号分隔
	 */
	private String result;
	/**
	 * TraceId或SpanId
	 */
	private String trace;
	/**
	 * 父SpanId
	 */
	private String parentSpanId;
	/**
	 * 操作表单
	 */
	private String formKey;
	/**
	 * 操作表单标签
	 */
	private String formCaption;
	/**
	 * 业务单据编号
	 */
	private String docNo;
	/**
	 * 操作主表单
	 */
	private String formId;
	/**
	 * 主菜单
	 */
	private String rootFormId;
	/**
	 * 请求数据操作对象
	 */
	private String dataKey;
	/**
	 * 请求数据操作对象名称
	 */
	private String dataName;
	/**
	 * 处理操作服务
	 */
	private String service;
	/**
	 * 服务子命令
	 */
	private String serviceCmd;
	/**
	 * 服务或服务子命令
	 */
	private String serviceOrCmd;
	/**
	 * 操作标识列表
	 */
	private List<String> activityList;

	public String getHandleInfo() {
		return handleInfo;
	}

	public void setHandleInfo(String handleInfo) {
		this.handleInfo = handleInfo;
	}

	/**
	 * Status values kept as one string such as "a,b"; nothing here splits it.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Returns the view's own trace field, which may hold a TraceId or a SpanId, and ignores the
	 * inherited TraceID; a condition given only setTraceID has a null trace here.
	 */
	@Override
	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getParentSpanId() {
		return parentSpanId;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFormCaption() {
		return formCaption;
	}

	public void setFormCaption(String formCaption) {
		this.formCaption = formCaption;
	}

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getRootFormId() {
		return rootFormId;
	}

	public void setRootFormId(String rootFormId) {
		this.rootFormId = rootFormId;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public void setServiceCmd(String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}

	public String getServiceOrCmd() {
		return serviceOrCmd;
	}

	public List<String> getActivityList() {
		return activityList;
	}
}
