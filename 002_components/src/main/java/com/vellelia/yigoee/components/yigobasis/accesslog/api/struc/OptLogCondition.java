/*
 * Carries the filters for querying the summary operation log: a time range, paging by start row
 * and page size, and optional matches on operator, operation, host, cluster, instance, form, tCode
 * and trace id. Every field is a plain getter and setter pair, and a new object has null
 * references and zero paging values until set. ViewQueryCondition extends it with view-only
 * filters and replaces what getTrace returns.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import java.util.Date;
import java.util.List;

/**
 * 请求操作日志（汇总）的查询条件
 */
public class OptLogCondition {
	/**
	 * 起始时间
	 */
	private Date beginTime;
	/**
	 * 结束时间
	 */
	private Date endTime;
	/**
	 * 分页起始行
	 */
	private int startRow;
	/**
	 * 分页大小
	 */
	private int pageSize;
	/**
	 * 操作员ID列表
	 */
	private List<String> operaterIdList;
	/**
	 * 操作员名称
	 */
	private String operatorName;
	/**
	 * 操作项类型
	 */
	private String optType;
	/**
	 * 操作项名称
	 */
	private String optName;
	/**
	 * 操作项描述
	 */
	private String optDesc;
	/**
	 * 客户机器名称
	 */
	private String hostName;
	/**
	 * 集群IP列表
	 */
	private List<String> clusterIps;
	/**
	 * 平台名称
	 */
	private String instanceName;
	/**
	 * 操作表单标识
	 */
	private String optFormKey;
	/**
	 * 操作表单标题
	 */
	private String optFormCaption;
	/**
	 * tCode
	 */
	private String tCode;
	/**
	 * TraceId
	 */
	private String traceID;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Row offset of the first result; an unset value stays 0.
	 */
	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Operator ids to match; the list is stored and returned as given, so later changes by the
	 * caller show through.
	 */
	public List<String> getOperaterIdList() {
		return operaterIdList;
	}

	public void setOperaterIdList(List<String> operaterIdList) {
		this.operaterIdList = operaterIdList;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public String getOptDesc() {
		return optDesc;
	}

	public void setOptDesc(String optDesc) {
		this.optDesc = optDesc;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Also a list held by reference, like the operator ids.
	 */
	public List<String> getClusterIps() {
		return clusterIps;
	}

	public void setClusterIps(List<String> clusterIps) {
		this.clusterIps = clusterIps;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getOptFormKey() {
		return optFormKey;
	}

	public void setOptFormKey(String optFormKey) {
		this.optFormKey = optFormKey;
	}

	public String getOptFormCaption() {
		return optFormCaption;
	}

	public void setOptFormCaption(String optFormCaption) {
		this.optFormCaption = optFormCaption;
	}

	public String getTCode() {
		return tCode;
	}

	public void setTCode(String tCode) {
		this.tCode = tCode;
	}

	/**
	 * 链路查询读取的即是TraceID条件
	 */
	public String getTrace() {
		// For a plain condition the trace filter is the TraceID value, so setTraceID also sets
		// what getTrace reads; ViewQueryCondition overrides getTrace to return its own trace
		// field, which setTraceID does not touch.
		return traceID;
	}

	public String getTraceID() {
		return traceID;
	}

	public void setTraceID(String traceID) {
		this.traceID = traceID;
	}
}
