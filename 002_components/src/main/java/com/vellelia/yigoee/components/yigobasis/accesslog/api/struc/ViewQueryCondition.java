package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import java.util.Date;
import java.util.List;

/**
 * 访问日志视图的查询条件
 */
public class ViewQueryCondition {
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

	public String getHandleInfo() {
		return handleInfo;
	}

	public void setHandleInfo(String handleInfo) {
		this.handleInfo = handleInfo;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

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
