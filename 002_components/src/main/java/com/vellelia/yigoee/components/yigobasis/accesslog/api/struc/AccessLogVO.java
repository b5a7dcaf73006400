package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import com.vellelia.yigo.common.util.TypeConvertor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.json.JSONObject;

/**
 * 访问日志结构体对象
 *
 */
public class AccessLogVO implements Serializable {
	private static final long serialVersionUID = 4464569501597282167L;
	/**
	 * Source codes for the source field: 10 for entries produced by a service call and 90 for
	 * entries added by hand.
	 */
	public static final int SOURCE_FROM_SERVICE = 10;
	public static final int SOURCE_BY_MANUAL = 90;
	/**
	 * Values for status. A new instance starts at 0, which is COMPLETE_STATUS_UNCOMPLETE, until an
	 * outcome is recorded.
	 */
	public static final int COMPLETE_STATUS_UNCOMPLETE = 0;
	public static final int COMPLETE_STATUS_COMPLETE = 1;
	public static final int COMPLETE_STATUS_ERROR = 2;
	/**
	 * Maps Java field names to their Field objects. transQueryResult2AccessLogVO uses it to set
	 * columns that have no explicit case.
	 */
	private static final Map<String, Field> mappingCollect = getFieldMapping(AccessLogVO.class);
	/**
	 * 操作时间
	 */
	private Date optTime;
	/**
	 * 操作用户(OID)
	 */
	private long operatorId = -1L;
	/**
	 * 操作用户（姓名）
	 */
	private String operatorName = "";
	/**
	 * sessionId会话ID
	 */
	private String sessionId = "";
	/**
	 * 操作数据表（或认为是操作表单）
	 */
	private String formKey = "";
	/**
	 * 操作表单标签
	 */
	private String formCaption = "";
	/**
	 * 操作表单类型
	 */
	private String formType = "";
	/**
	 * 操作项
	 */
	private String optKey = "";
	/**
	 * 操作项类型
	 */
	private String optType = "";
	/**
	 * 操作项名称
	 */
	private String optName = "";
	/**
	 * 操作项描述
	 */
	private String optDesc = "";
	/**
	 * 处理操作服务
	 */
	private String service = "";
	/**
	 * 服务子命令
	 */
	private String serviceCmd = "";
	/**
	 * 服务请求JSON
	 */
	private String serviceArgs = "";
	/**
	 * 处理返回状态
	 */
	private int serviceResult = 0;
	/**
	 * 请求数据操作对象
	 */
	private String dataKey = "";
	/**
	 * 请求数据操作对象名称
	 */
	private String dataName = "";
	/**
	 * 实际请求的数据对象
	 */
	private String requestDataObjectKey = "";
	/**
	 * 单据OID
	 */
	private long docOId = -1L;
	/**
	 * 单据版本
	 */
	private int docVerId = 0;
	/**
	 * 单据是否新建
	 */
	private int docIsNew = 0;
	/**
	 * 异常响应文件
	 */
	private String errorFile = "";
	/**
	 * 系统标识
	 */
	private String sysIdentity = "";
	/**
	 * 耗时
	 */
	private long costTime = 0L;
	/**
	 * TraceId
	 */
	private String traceId = "";
	/**
	 * 操作日志的SpanId
	 */
	private String spanId = "";
	/**
	 * 操作日志的父SpanId
	 */
	private String parentSpanId = "";
	/**
	 * EntryPath
	 */
	private String entryPath = "";
	/**
	 * 链上操作组合描述
	 */
	private String handleInfo;
	/**
	 * 客户端IP
	 */
	private String clientIp;
	/**
	 * userAgent
	 */
	private String userAgent;
	/**
	 * 来源产生
	 */
	private int source;
	/**
	 * 完成状态
	 */
	private int status;
	/**
	 * 业务字段
	 */
	BizFieldVO bizFieldVO = new BizFieldVO();
	/**
	 * 平台名称
	 */
	private String instanceName;
	/**
	 * 客户机器名称
	 */
	private String hostName;
	/**
	 * IP地址
	 */
	private String ipAddr;
	/**
	 * 操作主表单
	 */
	private String formId;
	/**
	 * （打开第一张表单）父表单
	 */
	private String parentFormId;
	/**
	 * 主菜单
	 */
	private String rootFormId;
	/**
	 * tCode
	 */
	private String tCode;
	/**
	 * 操作标识
	 */
	private String activity;
	/**
	 * 操作表单标识
	 */
	private String optFormKey;	
	/**
	 * 操作表单标题
	 */
	private String optFormCaption;
	/**
	 * 单据标识
	 */
	private String Document;


	/**
	 * @return 操作时间
	 */
	public Date getOptTime() {
		return optTime;
	}
	/**
	 * 操作时间
	 *
	 * @param optTime the optTime to set
	 */
	public void setOptTime(Date optTime) {
		this.optTime = optTime;
	}
	/**
	 * @return 操作用户(OID)
	 */
	public long getOperatorId() {
		return operatorId;
	}
	/**
	 * 操作用户(OID)
	 *
	 * @param operatorId the operatorId to set
	 */
	public void setOperatorId(long operatorId) {
		this.operatorId = operatorId;
	}
	/**
	 * @return 操作用户（姓名）
	 */
	public String getOperatorName() {
		return operatorName;
	}
	/**
	 * 操作用户（姓名）
	 *
	 * @param operatorName the operatorName to set
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	/**
	 * @return sessionId会话ID
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * sessionId会话ID
	 *
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return 操作数据表（或认为是操作表单）
	 */
	public String getFormKey() {
		return formKey;
	}
	/**
	 * 操作数据表（或认为是操作表单）
	 *
	 * @param formKey the formKey to set
	 */
	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}
	/**
	 * @return 操作表单标签
	 */
	public String getFormCaption() {
		return formCaption;
	}
	/**
	 * 操作表单标签
	 *
	 * @param formCaption the formCaption to set
	 */
	public void setFormCaption(String formCaption) {
		this.formCaption = formCaption;
	}
	/**
	 * @return 操作表单类型
	 */
	public String getFormType() {
		return formType;
	}
	/**
	 * 操作表单类型
	 *
	 * @param formType the formType to set
	 */
	public void setFormType(String formType) {
		this.formType = formType;
	}
	/**
	 * @return 操作项
	 */
	public String getOptKey() {
		return optKey;
	}
	/**
	 * 操作项
	 *
	 * @param optKey the optKey to set
	 */
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
	/**
	 * @return 操作项类型
	 */
	public String getOptType() {
		return optType;
	}
	/**
	 * 操作项类型
	 *
	 * @param optType the optType to set
	 */
	public void setOptType(String optType) {
		this.optType = optType;
	}
	/**
	 * @return 操作项名称
	 */
	public String getOptName() {
		return optName;
	}
	/**
	 * 操作项名称
	 *
	 * @param optName the optName to set
	 */
	public void setOptName(String optName) {
		this.optName = optName;
	}
	/**
	 * @return 操作项描述
	 */
	public String getOptDesc() {
		return optDesc;
	}
	/**
	 * 操作项描述
	 *
	 * @param optDesc the optDesc to set
	 */
	public void setOptDesc(String optDesc) {
		this.optDesc = optDesc;
	}
	/**
	 * @return 处理操作服务
	 */
	public String getService() {
		return service;
	}
	/**
	 * 处理操作服务
	 *
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}
	/**
	 * @return 服务子命令
	 */
	public String getServiceCmd() {
		return serviceCmd;
	}
	/**
	 * 服务子命令
	 *
	 * @param serviceCmd the serviceCmd to set
	 */
	public void setServiceCmd(String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}
	/**
	 * @return 服务请求JSON
	 */
	public String getServiceArgs() {
		return serviceArgs;
	}
	/**
	 * 服务请求JSON
	 *
	 * @param serviceArgs the serviceArgs to set
	 */
	public void setServiceArgs(String serviceArgs) {
		this.serviceArgs = serviceArgs;
	}
	/**
	 * @return 处理返回状态
	 */
	public int getServiceResult() {
		return serviceResult;
	}
	/**
	 * 处理返回状态
	 *
	 * @param serviceResult the serviceResult to set
	 */
	public void setServiceResult(int serviceResult) {
		this.serviceResult = serviceResult;
	}
	/**
	 * @return 请求数据操作对象
	 */
	public String getDataKey() {
		return dataKey;
	}
	/**
	 * 请求数据操作对象
	 *
	 * @param dataKey the dataKey to set
	 */
	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
	/**
	 * @return 请求数据操作对象名称
	 */
	public String getDataName() {
		return dataName;
	}
	/**
	 * 请求数据操作对象名称
	 *
	 * @param dataName the dataName to set
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	/**
	 * @return 实际请求的数据对象
	 */
	public String getRequestDataObjectKey() {
		return requestDataObjectKey;
	}
	/**
	 * @param requestDataObjectKey the requestDataObjectKey to set
	 */
	public void setRequestDataObjectKey(String requestDataObjectKey) {
		this.requestDataObjectKey = requestDataObjectKey;
	}
	/**
	 * @return 单据OID
	 */
	public long getDocOId() {
		return docOId;
	}
	/**
	 * 单据OID
	 *
	 * @param docOId the docOId to set
	 */
	public void setDocOId(long docOId) {
		this.docOId = docOId;
	}
	/**
	 * @return 单据版本
	 */
	public int getDocVerId() {
		return docVerId;
	}
	/**
	 * 单据版本
	 *
	 * @param docVerId the docVerId to set
	 */
	public void setDocVerId(int docVerId) {
		this.docVerId = docVerId;
	}
	/**
	 * @return 单据是否新建
	 */
	public int getDocIsNew() {
		return docIsNew;
	}
	/**
	 * 单据是否新建
	 *
	 * @param docIsNew the docIsNew to set
	 */
	public void setDocIsNew(int docIsNew) {
		this.docIsNew = docIsNew;
	}
	/**
	 * @return 异常响应文件
	 */
	public String getErrorFile() {
		return errorFile;
	}
	/**
	 * 异常响应文件
	 *
	 * @param errorFile the errorFile to set
	 */
	public void setErrorFile(String errorFile) {
		this.errorFile = errorFile;
	}
	/**
	 * @return 系统标识
	 */
	public String getSysIdentity() {
		return sysIdentity;
	}
	/**
	 * 系统标识
	 *
	 * @param sysIdentity the sysIdentity to set
	 */
	public void setSysIdentity(String sysIdentity) {
		this.sysIdentity = sysIdentity;
	}
	/**
	 * @return TraceId
	 */
	public String getTraceId() {
		return traceId;
	}
	/**
	 * TraceId
	 *
	 * @param traceId the traceId to set
	 */
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	/**
	 * @return 操作日志的父SpanId
	 */
	public String getParentSpanId() {
		return parentSpanId;
	}
	/**
	 * 操作日志的父SpanId
	 *
	 * @param parentSpanId the parentSpanId to set
	 */
	public void setParentSpanId(String parentSpanId) {
		this.parentSpanId = parentSpanId;
	}
	/**
	 * @return 操作日志的SpanId
	 */
	public String getSpanId() {
		return spanId;
	}
	/**
	 * 操作日志的SpanId
	 *
	 * @param spanId the spanId to set
	 */
	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}
	/**
	 * @return 耗时
	 */
	public long getCostTime() {
		return costTime;
	}
	/**
	 * 耗时
	 *
	 * @param costTime the costTime to set
	 */
	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
	/**
	 * @return EntryPath
	 */
	public String getEntryPath() {
		return entryPath;
	}
	/**
	 * EntryPath
	 *
	 * @param entryPath the entryPath to set
	 */
	public void setEntryPath(String entryPath) {
		this.entryPath = entryPath;
	}
	/**
	 * @return 链上操作组合描述
	 */
	public String getHandleInfo() {
		return handleInfo;
	}
	/**
	 * 链上操作组合描述
	 *
	 * @param handleInfo the handleInfo to set
	 */
	public void setHandleInfo(String handleInfo) {
		this.handleInfo = handleInfo;
	}
	/**
	 * @return 客户端IP
	 */
	public String getClientIp() {
		return clientIp;
	}
	/**
	 * 客户端IP
	 *
	 * @param clientIp the clientIp to set
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	/**
	 * @return 客户端信息
	 */
	public String getUserAgent() {
		return userAgent;
	}
	/**
	 * 客户端信息
	 *
	 * @param userAgent the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	/**
	 * @return 来源产生
	 */
	public int getSource() {
		return source;
	}
	/**
	 * 来源产生
	 *
	 * @param source the source to set
	 */
	public void setSource(int source) {
		this.source = source;
	}
	/**
	 * @return 完成状态
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * 完成状态
	 *
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return 业务字段
	 */
	public BizFieldVO getBizFieldVO() {
		return bizFieldVO;
	}
	/**
	 * 业务字段
	 *
	 * @param bizFieldVO the bizFieldVO to set
	 */
	public void setBizFieldVO(BizFieldVO bizFieldVO) {
		this.bizFieldVO = bizFieldVO;
	}
	/**
	 * @return 客户机器名称
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * 客户机器名称
	 *
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	/**
	 * @return IP地址
	 */
	public String getIpAddr() {
		return ipAddr;
	}
	/**
	 * IP地址
	 *
	 * @param ipAddr the ipAddr to set
	 */
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	/**
	 * @return the instanceName
	 */
	public String getInstanceName() {
		return instanceName;
	}
	/**
	 * @param instanceName the instanceName to set
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	/**
	 * @return the formId
	 */
	public String getFormId() {
		return formId;
	}
	/**
	 * @param formId the formId to set
	 */
	public void setFormId(String formId) {
		this.formId = formId;
	}
	/**
	 * @return the parentFormId
	 */
	public String getParentFormId() {
		return parentFormId;
	}
	/**
	 * @param parentFormId the parentFormId to set
	 */
	public void setParentFormId(String parentFormId) {
		this.parentFormId = parentFormId;
	}
	/**
	 * @return the rootFormId
	 */
	public String getRootFormId() {
		return rootFormId;
	}
	/**
	 * @param rootFormId the rootFormId to set
	 */
	public void setRootFormId(String rootFormId) {
		this.rootFormId = rootFormId;
	}
	/**
	 * @return the tCode
	 */
	public String gettCode() {
		return tCode;
	}
	/**
	 * @param tCode the tCode to set
	 */
	public void settCode(String tCode) {
		this.tCode = tCode;
	}
	/**
	 * @return the activity
	 */
	public String getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}
	/**
	 * @return the optFormKey
	 */
	public String getOptFormKey() {
		return optFormKey;
	}
	/**
	 * @param optFormKey the optFormKey to set
	 */
	public void setOptFormKey(String optFormKey) {
		this.optFormKey = optFormKey;
	}
	/**
	 * @return the optFormCaption
	 */
	public String getOptFormCaption() {
		return optFormCaption;
	}
	/**
	 * @param optFormCaption the optFormCaption to set
	 */
	public void setOptFormCaption(String optFormCaption) {
		this.optFormCaption = optFormCaption;
	}
	/**
	 * @return the document
	 */
	public String getDocument() {
		return Document;
	}
	/**
	 * @param document the document to set
	 */
	public void setDocument(String document) {
		Document = document;
	}
	/**
	 * Business fields of one log entry. Named fields are set directly, and any other name ends up
	 * in customFields.
	 */
	public static class BizFieldVO implements Serializable {
		private static final long serialVersionUID = -1595629439580228835L;
		/**
		 * Built from BizFieldVO's own non-static fields only, so names used by the outer class
		 * never reach this map.
		 */
		private static final Map<String, Field> mappingCollect = getFieldMapping(BizFieldVO.class);
		/**
		 * 业务单据编号
		 */
		private String docNo = "";
		/**
		 * 业务单据状态（目前暂只定义0或1）
		 */
		private int docStatus = 0;
		/**
		 *单据内容描述
		 */
		private String businessDescribe ;
		/**
		 *单据是否为目标单据
		 */
		private Integer businessRelated ;
		/**
		 * 自定义业务字段
		 */
		private Map<String, String> customFields = new HashMap<>();
		/**
		 * @return 业务单据编号
		 */
		public String getDocNo() {
			return docNo;
		}
		/**
		 * 业务单据编号
		 *
		 * @param docNo the docNo to set
		 */
		public void setDocNo(String docNo) {
			this.docNo = docNo;
		}
		/**
		 * @return 业务单据状态（目前暂只定义0或1）
		 */
		public int getDocStatus() {
			return docStatus;
		}
		/**
		 * 业务单据状态（目前暂只定义0或1）
		 *
		 * @param docStatus the docStatus to set
		 */
		public void setDocStatus(int docStatus) {
			this.docStatus = docStatus;
		}
		/**
		 * @return 自定义业务字段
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

		public Integer getBusinessRelated() {
			return businessRelated;
		}

		/**
		 * The flag is stored as 1 for true and 0 for false, the same values the BUSINESSRELATED
		 * column carries.
		 */
		public void setBusinessRelated(boolean businessRelated) {
			this.businessRelated = businessRelated ? 1 : 0;
		}
		/**
		 * Stores the number as given, without limiting it to 0 or 1.
		 */
		public void setBusinessRelated(int businessRelated) {
			this.businessRelated = businessRelated;
		}

		/**
		 * Lists docNo, businessDescribe and the custom values, keeping only the non-blank ones,
		 * one per line. The text carries no labels.
		 */
		public String buildInfoString(){
			List<String> infos = new ArrayList<>();
			appendInfo(infos, this.docNo, this.businessDescribe);
			Collection<String> custVals = this.customFields.values();
			// customFields is a HashMap, so the order of these lines is not guaranteed to match
			// insertion order.
			appendInfo(infos, custVals.toArray(TYPE_STRINGS));
			return StringUtils.join(infos, "\n");
		}
		public void setProperty(String name, Object value) throws IllegalAccessException {
			Field f = mappingCollect.get(name);
			if(f != null){
				// The value must fit the field's type, for example an Integer for the int
				// docStatus. A mismatched type is rejected by Field.set with an
				// IllegalArgumentException.
				f.set(this, value);
			}else {
				// Names that are not BizFieldVO fields are kept as text in customFields. A
				// repeated name overwrites the earlier value, and a null value is stored as the
				// string "null".
				this.customFields.put(name, Objects.toString(value));
			}
		}
	}
	/**
	 * Builds a newline-separated text made of the non-blank descriptive fields, with nested
	 * business fields appended last. Only the optType values listed below get a display name; any
	 * other type is kept as it is.
	 */
	public String buildInfoString(){
		String optTypeStr = this.optType;
		// A blank optType is passed on unchanged, and appendInfo then drops it.
		if(StringUtils.isNotBlank(this.optType)){
			if("Entry".equals(this.optType)){
				optTypeStr = "菜单入口";
			}else if("Toolbar".equals(this.optType)){
				optTypeStr = "界面操作";
			}else if("Button".equals(this.optType)){
				optTypeStr = "按钮";
			}else if("ValueChanged".equals(this.optType)){
				optTypeStr = "值变化";
			}else if("DeleteRow".equals(this.optType)){
				optTypeStr = "行删除";
			}else if("RowClick".equals(this.optType)){
				optTypeStr = "行点击";
			}else if("RowDblClick".equals(this.optType)){
				optTypeStr = "行双击";
			}else{
				optTypeStr = this.optType;
			}
		}
		List<String> infos = new ArrayList<>();
		appendInfo(infos,
				this.formKey, this.formCaption, optTypeStr, this.optKey,
				this.optName, this.optDesc, this.service, this.serviceCmd, this.serviceArgs,
				this.dataKey, this.dataName, this.requestDataObjectKey, this.entryPath,
				this.clientIp, this.userAgent, null != this.bizFieldVO ? this.bizFieldVO.buildInfoString() : null);
		return StringUtils.join(infos, "\n");
	}

	/**
	 * An empty typed array passed to toArray makes the result a String[], which the String varargs
	 * of appendInfo require.
	 */
	private static final String[] TYPE_STRINGS = {};
	/**
	 * Null, empty and whitespace-only values are skipped, so the joined text never contains blank
	 * lines.
	 */
	private static void appendInfo(List<String> infoList, String... infos){
		for(int i = 0; i < infos.length; i++){
			if(StringUtils.isNotBlank(infos[i])){
				infoList.add(infos[i]);
			}
		}
	}
	/**
	 * 转化为AccessLogVO对象
	 *
	 * @param columnName 查询结果的列名
	 * @param value 列值
	 */
	public void transQueryResult2AccessLogVO(String columnName, Object value) throws IllegalAccessException {
		// columnName must not be null, because a switch on a null String throws a
		// NullPointerException. Names are expected in upper case, as transJsonStr2AccessLogVO
		// supplies them.
		switch(columnName) {
			case "DOCOID":
				this.setDocOId(TypeConvertor.toLong(value));
				break;
			case "OPERATORID":
				this.setOperatorId(TypeConvertor.toLong(value));
				break;
			case "COSTTIME":
				//单位从纳秒转换为毫秒
				this.setCostTime(TypeConvertor.toLong(value) / 1000 / 1000);
				break;
			case "SOURCE":
				this.setSource(TypeConvertor.toInteger(value));
				break;
			case "STATUS":
				this.setStatus(TypeConvertor.toInteger(value));
				break;
			case "BUSINESSRELATED":
				// 转化为是否相关
				Integer related = TypeConvertor.toInteger(value);
				// Only 1 and 0 change businessRelated. Any other number leaves it as it was, which
				// is null on a new instance.
				if(1 == related){
					this.bizFieldVO.setBusinessRelated(true);
				}else if(0 == related) {
					this.bizFieldVO.setBusinessRelated(false);
				}
				break;
			// The column name is matched exactly as spelled here, so it must equal the name the
			// stored data uses.
			case "DOCSTATUS":
				this.bizFieldVO.setDocStatus(TypeConvertor.toInteger(value));
				break;
			case "SERVICERESULT":
				this.setServiceResult(TypeConvertor.toInteger(value));
				break;
			case "DOCISNEW":
				this.setDocIsNew(TypeConvertor.toInteger(value));
				break;
			case "DOCVERID":
				this.setDocVerId(TypeConvertor.toInteger(value));
				break;
			case "ACTIVITY":
				this.setActivity(TypeConvertor.toString(value));
				break;
			case "OPTTIME":
				this.setOptTime(TypeConvertor.toDate(value));
				break;
			default:
				// This lookup matches when the column name equals a Java field name, case aside. A
				// hit is always written as a String, so it fits only String-typed fields. Names with
				// no matching field fall through to bizFieldVO, which keeps the same rule and then
				// falls back to customFields.
				Field field = mappingCollect.get(columnName);
				if(null != field) {
					field.set(this, TypeConvertor.toString(value));
				}else {
					this.bizFieldVO.setProperty(columnName, value);
				}
		}
	}
	/**
	 * 从yigo json数据结构中还原访问日志的结构对象
	 *
	 * @param jsonStr json字符串
	 * @return 访问日志的结构对象
	 */
	public static AccessLogVO transJsonStr2AccessLogVO(String jsonStr) throws IllegalAccessException {
		AccessLogVO vo = new AccessLogVO();
		// Malformed JSON makes JSONObject throw before any field is set. Each key is applied once,
		// in the object's own key order; a JSON null is applied as null, as a database null is.
		JSONObject jsonObject = new JSONObject(jsonStr);
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()){
			String key = iterator.next();
			Object value = jsonObject.isNull(key) ? null : jsonObject.get(key);
			// Keys are upper-cased so the switch cases match whatever case the JSON used. The
			// default branch then looks up fields by that upper-cased name.
			vo.transQueryResult2AccessLogVO(key.toUpperCase(), value);
		}
		return vo;
	}
	private static Map<String, Field> getFieldMapping(Class cls) {
		// Keys are matched without regard to case, so the upper-cased column names find their
		// fields.
		Map<String, Field> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// getAllFieldsList also returns inherited fields. Static ones are left out so that
		// constants and the mapping itself can never be set by name.
		for (Field field: FieldUtils.getAllFieldsList(cls)) {
			if(!Modifier.isStatic(field.getModifiers())){
				map.put(field.getName(), field);
			}
		}

		// The map is built once per class at class initialisation and shared by every instance, so
		// it is made read-only.
		return Collections.unmodifiableMap(map);
	}

}
