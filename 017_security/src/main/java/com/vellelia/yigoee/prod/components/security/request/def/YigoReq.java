/*
 * Holds the fields of one service request and compares requests field by field, where a "*" on
 * either side matches any value, so one rule object can be equal to many concrete requests. The
 * map constructor builds a request from the service's parameter map. It reuses the eight-argument
 * constructor and then sets formKey and macroKey itself. equals checks ten fields, and a null
 * matches only null or "*". hashCode mixes nine of them, leaving formKey out, and toString prints
 * all ten.
 */
package com.vellelia.yigoee.prod.components.security.request.def;

import java.util.Map;
import java.util.Objects;

/**
 * 请求匹配的数据对象，字段值为 * 时在 equals 中视为通配
 */
public class YigoReq {
	private String mode;
	private String metaFormKey;
	private String formKey; 
	
	/**
	 * 源表头
	 */
	private String headInfos;	
	private String service;
	/**
	 * The map constructor passes null here, so only the eight-argument constructor or setRange
	 * fill this field.
	 */
	private String range;
	private String cmd;
	
	
	private String entryPath;

	private String parameters;	
	private String macroKey;
	
	
	public YigoReq() {
		
	}

	/**
	 * Leaves every other field null, so in equals each of them matches only a null or "*" field on
	 * the other request.
	 */
	public YigoReq(String formKey, String service, String cmd) {
		this.formKey = formKey;
		this.service = service;
		this.cmd = cmd;
	}
	
	/**
	 * 由请求参数构造，range 不从参数中读取
	 * 
	 * @param params 请求参数
	 */
	public YigoReq(Map<String, Object> params) {
		// The head info is read under the lowercase key "headinfos", not "headInfos". Each value
		// is cast to String, so a non-String value throws ClassCastException, and a null map
		// throws NullPointerException.
		this((String) params.get("mode"),
				(String) params.get("metaFormKey"),
				(String) params.get("headinfos"),
				(String) params.get("service"),
				null,
				(String) params.get("cmd"),
				(String) params.get("entryPath"),
				(String) params.get("parameters"));
		
		// Overwrites the "*" set by the delegated constructor, so a map without "formKey" yields
		// null, which matches only null or "*" rather than everything.
		this.formKey =  (String) params.get("formKey");
		this.macroKey =  (String) params.get("macroKey");
	}	
	
	/**
	 * formKey defaults to "*", so such an object matches any form key until setFormKey is called,
	 * while macroKey stays null.
	 */
	public YigoReq(String mode, String metaFormKey, String headInfos, String service, String range, String cmd,
			String entryPath, String parameters) {
		super();
		this.mode = mode;
		this.metaFormKey = metaFormKey;
		this.headInfos = headInfos;
		this.service = service;
		this.range = range;
		this.cmd = cmd;
		this.entryPath = entryPath;
		this.parameters = parameters;
		this.formKey = "*";
	}
	
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getMetaFormKey() {
		return metaFormKey;
	}
	public void setMetaFormKey(String metaFormKey) {
		this.metaFormKey = metaFormKey;
	}
	public String getHeadInfos() {
		return headInfos;
	}
	public void setHeadInfos(String headInfos) {
		this.headInfos = headInfos;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getEntryPath() {
		return entryPath;
	}
	public void setEntryPath(String entryPath) {
		this.entryPath = entryPath;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getMacroKey() {
		return macroKey;
	}

	public void setMacroKey(String macroKey) {
		this.macroKey = macroKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof YigoReq))
			return false;
		YigoReq yigoReq = (YigoReq) o;
		
		// Each field passes when both values are equal, two nulls included, or when either one is
		// "*", and it fails only when they differ and neither side is the wildcard. Example: mode
		// "*" against "edit" passes, but cmd null against "save" returns false.
		if(!Objects.equals(this.mode, yigoReq.mode) && !("*".equals(this.mode) || "*".equals(yigoReq.mode))) return false;
		if(!Objects.equals(this.metaFormKey, yigoReq.metaFormKey) && !("*".equals(this.metaFormKey) || "*".equals(yigoReq.metaFormKey))) return false;
		if(!Objects.equals(this.formKey, yigoReq.formKey) && !("*".equals(this.formKey) || "*".equals(yigoReq.formKey))) return false;
		if(!Objects.equals(this.headInfos, yigoReq.headInfos) && !("*".equals(this.headInfos) || "*".equals(yigoReq.headInfos))) return false;
		if(!Objects.equals(this.service, yigoReq.service) && !("*".equals(this.service) || "*".equals(yigoReq.service))) return false;
		if(!Objects.equals(this.range, yigoReq.range) && !("*".equals(this.range) || "*".equals(yigoReq.range))) return false;
		if(!Objects.equals(this.cmd, yigoReq.cmd) && !("*".equals(this.cmd) || "*".equals(yigoReq.cmd))) return false;
		if(!Objects.equals(this.entryPath, yigoReq.entryPath) && !("*".equals(this.entryPath) || "*".equals(yigoReq.entryPath))) return false;
		if(!Objects.equals(this.macroKey, yigoReq.macroKey) && !("*".equals(this.macroKey) || "*".equals(yigoReq.macroKey))) return false;
		if(!Objects.equals(this.parameters, yigoReq.parameters) && !("*".equals(this.parameters) || "*".equals(yigoReq.parameters))) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// formKey is not mixed in, and each null field adds 0 before the running total is
		// multiplied by 31.
		int result = mode != null ? mode.hashCode() : 0;
		result = 31 * result + (metaFormKey != null ? metaFormKey.hashCode() : 0);
		result = 31 * result + (headInfos != null ? headInfos.hashCode() : 0);
		result = 31 * result + (service != null ? service.hashCode() : 0);
		result = 31 * result + (range != null ? range.hashCode() : 0);
		result = 31 * result + (cmd != null ? cmd.hashCode() : 0);
		result = 31 * result + (entryPath != null ? entryPath.hashCode() : 0);
		result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
		result = 31 * result + (macroKey != null ? macroKey.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return "YigoReq{" +
				"mode='" + mode + '\'' +
				", metaFormKey='" + metaFormKey + '\'' +
				", formKey='" + formKey + '\'' +
				", headInfos='" + headInfos + '\'' +
				", service='" + service + '\'' +
				", range='" + range + '\'' +
				", cmd='" + cmd + '\'' +
				", entryPath='" + entryPath + '\'' +
				", parameters='" + parameters + '\'' +
				", macroKey='" + macroKey + '\'' +
				'}';
	}
}
