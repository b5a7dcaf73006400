/*
 * Holds one summary log row as name-to-value properties; PROPERTY_NAMES lists the column names,
 * and lookups ignore case.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求操作日志（汇总）结构体对象，属性名不区分大小写
 *
 */
public class OptLogVO implements Serializable {
	private static final long serialVersionUID = 4200183626315512170L;
	/**
	 * 汇总日志的属性名（YBS_AccessLog_Summary的列）
	 */
	public static final String[] PROPERTY_NAMES = {"OPTTIME", "CREATETIME", "OPERATORID", "OPERATORNAME", "SESSIONID",
			"OPTTYPE", "OPTKEY", "OPTNAME", "OPTDESC", "OID", "SOID", "TRACEID", "OPTTIMESTAMP", "CLIENTIP", "USERAGENT",
			"SOURCE", "POID", "VERID", "DVERID", "STATUS", "HOSTNAME", "INSTANCENAME", "IPADDR", "TCODE", "OPTFORMKEY",
			"OPTFORMCAPTION"};
	/**
	 * 属性值
	 */
	private final Map<String, Object> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * The map is a TreeMap ordered by CASE_INSENSITIVE_ORDER, so "optTime" finds a value stored as
	 * "OPTTIME".
	 */
	public Object getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Names that differ only in case are one key, so setting "opttime" after "OPTTIME" replaces
	 * the value; a null name throws NullPointerException from the comparator.
	 */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
