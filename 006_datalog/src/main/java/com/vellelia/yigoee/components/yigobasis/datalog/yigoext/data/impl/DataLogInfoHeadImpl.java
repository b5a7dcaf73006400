/*
 * Builds the header table for one data log named by the DATALOG_OID parameter. process runs a
 * paged query with page size 1. If a log comes back, buildDT writes its form, document, operator,
 * tracing and host details into a single YBS_DataLogHead row. When nothing matches, process
 * returns null, not an empty table.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.data.impl;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;

import java.util.Collections;
import java.util.List;

/**
 * 查询数据-根据日志OID查询，表头
 *
 */
public class DataLogInfoHeadImpl implements IMidProcess<DefaultContext> {

	@Override
	public Object process(DefaultContext context) throws Throwable {

		Long dataLogOID = TypeConvertor.toLong(context.getPara("DATALOG_OID"));

		DataLogQueryCondition queryCondition = new DataLogQueryCondition();
		queryCondition.setDataLogOID(dataLogOID);
		// The page size of 1 asks for a single log; only the first entry of the page is used in
		// any case.
		queryCondition.setPageSize(1);

		PagingSearchResult<List<BasicDataLog>> result = DataLogDBIOProxy.getInstance().pageQueryLogs(queryCondition);
		List<BasicDataLog> dataLogs = result.getData();
		// A null or empty data list makes process return null, while the detail query returns an
		// empty table in that case.
		if (dataLogs != null && dataLogs.size() > 0) {
			BasicDataLog dataLog = dataLogs.get(0);
			return buildDT(context, Collections.singletonList(dataLog));
		}
		return null;
	}

	private DataTable buildDT(DefaultContext context, List<BasicDataLog> vos) throws Throwable {
		DataTable dt = DataUtils.createEmptyDataTable(context, "YBS_DataLog", "YBS_DataLogHead");
		for (BasicDataLog vo : vos) {
			dt.append();
			// The log must be a DocumentDataLog. Its operation type goes to the ModifyType column
			// and its OptTime to LogTime.
			DocumentDataLog dataLog = (DocumentDataLog) vo;
			dt.setString("FormKey", dataLog.getFormKey());
			dt.setString("FormCaption", dataLog.getFormCaption());
			dt.setString("OptKey", dataLog.getOptKey());
			dt.setString("DataObjKey", dataLog.getDataObjKey());
			dt.setString("DataObjName", dataLog.getDataObjName());
			dt.setString("DocNo", dataLog.getDocNo());
			dt.setString("ModifyType", dataLog.getOptType());
			dt.setString("FormType", dataLog.getFormType());

			// Trace, span, parent span and cluster IDs are copied as strings from the stored log.
			dt.setString("TraceId", dataLog.getTraceId());
			dt.setString("SpanId", dataLog.getSpanId());
			dt.setString("ParentSpanId", dataLog.getParentSpanId());
			dt.setString("DocClusterID", dataLog.getDocClusterID());
			dt.setLong("OperID", dataLog.getOperID());
			dt.setDateTime("LogTime", dataLog.getOptTime());
			dt.setString("OptName", dataLog.getOptName());
			dt.setString("OperCode", dataLog.getOperCode());
			dt.setString("OperName", dataLog.getOperName());
			dt.setInt("modifiedMark", dataLog.getModifiedMark());
			dt.setLong("DocID", dataLog.getDocID());
			dt.setString("HostName", dataLog.getHostName());
			dt.setString("IpAddr", dataLog.getIpAddr());
		}
		return dt;
	}
}
