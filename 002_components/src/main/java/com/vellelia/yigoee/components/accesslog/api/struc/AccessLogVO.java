/*
 * Holds one access log entry as a mutable record: form, operation, service call, business data
 * object, tracing and client fields. Most string fields start as "" and most ids as -1 or 0, so a
 * partly filled record still reads cleanly. The nested BizFieldVO carries document number, status,
 * description, a related flag and free-form custom string fields. buildInfoString flattens every
 * non-blank text field of both objects into newline-separated text, turning known optType codes
 * into Chinese labels first, and the nested object adds its own lines at the end.
 */
package com.vellelia.yigoee.components.accesslog.api.struc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccessLogVO {

	/** 入口来源-调用服务处理 */
	public static final int SOURCE_FROM_SERVICE = 10;
	/** 入口来源-手工生成 */
	public static final int SOURCE_BY_MANUAL = 90;

	/**
	 * Completion codes 0, 1 and 2 for an entry; the status field is a plain int, so nothing here
	 * limits it to these values.
	 */
	public static final int COMPLETE_STATUS_UNCOMPLETE = 0;
	public static final int COMPLETE_STATUS_COMPLETE = 1;
	public static final int COMPLETE_STATUS_ERROR = 2;

	// 操作时间
	private Date optTime;
	// 操作人ID
	private long operatorId = -1L;
	// 表单标识
	private String formKey = "";
	// 表单描述
	private String formCaption = "";
	// 表单类型
	private String formType = "";
	// 操作标识
	private String optKey = "";
	// 操作类型
	private String optType = "";
	// 操作名称
	private String optName = "";
	// 操作描述
	private String optDesc = "";
	// 服务
	private String service = "";
	// 服务命令
	private String serviceCmd = "";
	// 服务输入参数
	private String serviceArgs = "";
	// 处理结果检查 0不成功 1成功
	private int serviceResult = 0;
	// 业务数据标识
	private String dataKey = "";
	// 业务数据描述
	private String dataName = "";
	// 入参业务数据标识
	private String requestDataObjectKey = "";
	// 数据对象OID
	private long docOId = -1L;
	// 数据对象版本号
	private int docVerId = 0;
	// 数据对象是否新增 0未新增 1新增
	private int docIsNew = 0;
	// 错误信息
	private String errorFile = "";
	// 应用系统标识
	private String sysIdentity = "";
	// 花费时间
	private long costTime = 0L;
	// traceID
	private String traceId = "";
	// spanID
	private String spanId = "";
	// 父spanID
	private String parentSpanId = "";
	// 入口路径
	private String entryPath = "";
	// 业务处理描述
	private String handleInfo;
	// 客户端ip
	private String clientIp;
	// 浏览器userAgent
	private String userAgent;
	// 日志来源
	private int source;
	// 操作日志业务状态
	private int status;
	// 业务信息
	BizFieldVO bizFieldVO = new BizFieldVO();

	public Date getOptTime() {
		return optTime;
	}

	public void setOptTime(Date optTime) {
		this.optTime = optTime;
	}

	/**
	 * Returns -1 until an operator id is set.
	 */
	public long getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(long operatorId) {
		this.operatorId = operatorId;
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

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getOptKey() {
		return optKey;
	}

	public void setOptKey(String optKey) {
		this.optKey = optKey;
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

	public String getServiceArgs() {
		return serviceArgs;
	}

	public void setServiceArgs(String serviceArgs) {
		this.serviceArgs = serviceArgs;
	}

	public int getServiceResult() {
		return serviceResult;
	}

	public void setServiceResult(int serviceResult) {
		this.serviceResult = serviceResult;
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

	public String getRequestDataObjectKey() {
		return requestDataObjectKey;
	}

	public void setRequestDataObjectKey(String requestDataObjectKey) {
		this.requestDataObjectKey = requestDataObjectKey;
	}

	/**
	 * Returns -1 until a document OID is set, and docVerId likewise stays 0.
	 */
	public long getDocOId() {
		return docOId;
	}

	public void setDocOId(long docOId) {
		this.docOId = docOId;
	}

	public int getDocVerId() {
		return docVerId;
	}

	public void setDocVerId(int docVerId) {
		this.docVerId = docVerId;
	}

	public int getDocIsNew() {
		return docIsNew;
	}

	public void setDocIsNew(int docIsNew) {
		this.docIsNew = docIsNew;
	}

	public String getErrorFile() {
		return errorFile;
	}

	public void setErrorFile(String errorFile) {
		this.errorFile = errorFile;
	}

	public String getSysIdentity() {
		return sysIdentity;
	}

	public void setSysIdentity(String sysIdentity) {
		this.sysIdentity = sysIdentity;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getParentSpanId() {
		return parentSpanId;
	}

	public void setParentSpanId(String parentSpanId) {
		this.parentSpanId = parentSpanId;
	}

	public String getSpanId() {
		return spanId;
	}

	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public String getEntryPath() {
		return entryPath;
	}

	public void setEntryPath(String entryPath) {
		this.entryPath = entryPath;
	}

	/**
	 * Unlike most string fields, handleInfo, clientIp and userAgent start as null rather than "".
	 */
	public String getHandleInfo() {
		return handleInfo;
	}

	public void setHandleInfo(String handleInfo) {
		this.handleInfo = handleInfo;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Starts as 0, which is neither SOURCE_FROM_SERVICE (10) nor SOURCE_BY_MANUAL (90), until a
	 * caller sets it.
	 */
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Starts as a fresh BizFieldVO, but the setter accepts null, so callers reading it may get
	 * null.
	 */
	public BizFieldVO getBizFieldVO() {
		return bizFieldVO;
	}

	public void setBizFieldVO(BizFieldVO bizFieldVO) {
		this.bizFieldVO = bizFieldVO;
	}

	/**
	 *  业务表信息
	 */
	public static class BizFieldVO {
		
		// 单据编号
		private String docNo = "";
		// 单据状态
		private int docStatus = 0;
		// 业务描述
		private String businessDescribe;
		// 业务相关变更，0不相关，1相关
		private Integer businessRelated;
		// 自定义字段
		private Map<String, String> customFields = new HashMap<>();

		public String getDocNo() {
			return docNo;
		}

		public void setDocNo(String docNo) {
			this.docNo = docNo;
		}

		public int getDocStatus() {
			return docStatus;
		}

		public void setDocStatus(int docStatus) {
			this.docStatus = docStatus;
		}

		/**
		 * Returns the internal map itself, and there is no setter, so callers add custom fields by
		 * putting entries into this map.
		 */
		public Map<String, String> getCustomFields() {
			return customFields;
		}

		public String getBusinessDescribe() {
			return businessDescribe;
		}

		public void setBusinessDescribe(String businessDescribe) {
			this.businessDescribe = businessDescribe;
		}

		/**
		 * Null until setBusinessRelated is called, which stores 1 for true and 0 for false.
		 */
		public Integer getBusinessRelated() {
			return businessRelated;
		}

		public void setBusinessRelated(boolean businessRelated) {
			this.businessRelated = businessRelated ? 1 : 0;
		}
		
		/**
		 * Lists docNo, then businessDescribe, then every custom field value, dropping blank ones.
		 * Custom values follow HashMap iteration order, which is not insertion order. Example:
		 * docNo "A1", blank description and customFields {k: "x"} give "A1\nx".
		 */
		public String buildInfoString() {
			List<String> infos = new ArrayList<>();
			appendInfo(infos, docNo, businessDescribe);
			Collection<String> custVals = customFields.values();
			// The shared zero-length TYPE_STRINGS array only fixes the element type; toArray
			// returns a new array sized to the map.
			appendInfo(infos, custVals.toArray(TYPE_STRINGS));
			return StringUtils.join(infos, "\n");
		}
	}

	/**
	 * optType codes Entry, Toolbar, Button, ValueChanged, DeleteRow, RowClick and RowDblClick map
	 * to Chinese labels, and any other non-blank code is kept as it is. A blank optType stays
	 * blank and appendInfo then drops it.
	 */
	public String buildInfoString() {
		String optTypeStr = optType;
		if (StringUtils.isNotBlank(optType)) {
			if ("Entry".equals(optType)) {
				optTypeStr = "菜单入口";
			} else if ("Toolbar".equals(optType)) {
				optTypeStr = "界面操作";
			} else if ("Button".equals(optType)) {
				optTypeStr = "按钮";
			} else if ("ValueChanged".equals(optType)) {
				optTypeStr = "值变化";
			} else if ("DeleteRow".equals(optType)) {
				optTypeStr = "行删除";
			} else if ("RowClick".equals(optType)) {
				optTypeStr = "行点击";
			} else if ("RowDblClick".equals(optType)) {
				optTypeStr = "行双击";
			} else {
				optTypeStr = optType;
			}
		}
		List<String> infos = new ArrayList<>();
		// Fields are joined in this fixed order, with the business text last. A null bizFieldVO
		// passes null, which appendInfo skips. Example: formKey "F", optType "Button", everything
		// else blank and an empty bizFieldVO give "F\n按钮".
		appendInfo(infos, formKey, formCaption, optTypeStr, optKey, optName, optDesc, service, serviceCmd, serviceArgs, dataKey, dataName,
				requestDataObjectKey, entryPath, clientIp, userAgent, null != bizFieldVO ? bizFieldVO.buildInfoString() : null);
		return StringUtils.join(infos, "\n");
	}

	/**
	 * Zero-length array passed to Collection.toArray so that it returns a String[].
	 */
	private static final String[] TYPE_STRINGS = new String[0];
	
	/**
	 * Appends only entries that StringUtils.isNotBlank accepts, so null, "" and whitespace-only
	 * values are skipped. The rest are kept untrimmed and in argument order.
	 */
	private static void appendInfo(List<String> infoList, String... infos) {
		for (int i = 0; i < infos.length; i++) {
			if (StringUtils.isNotBlank(infos[i])) {
				infoList.add(infos[i]);
			}
		}
	}
}
