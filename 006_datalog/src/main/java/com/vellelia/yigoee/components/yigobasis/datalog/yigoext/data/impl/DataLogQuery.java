/*
 * Runs the paged list query over data logs. Request parameters fill a DataLogQueryCondition, and
 * DataLogDBIOProxy returns one page of logs along with a total record count. The count is recorded
 * on the current document against the grid named by the tableKey parameter, starting at startRow.
 * buildDT then writes one YBS_DataLogHead summary row per log of the page.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.data.impl;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yes.struct.document.TotalRowCountUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询数据-根据查询条件生成分页数据，列表概要信息展示
 *
 */
public class DataLogQuery implements IMidProcess<DefaultContext> {

	@Override
	public Object process(DefaultContext context) throws Throwable {

		// maxRows becomes the page size, and startRow becomes the offset of the page's first row.
		int pageSize = TypeConvertor.toInteger(context.getPara("maxRows"));
		int startRow = TypeConvertor.toInteger(context.getPara("startRow"));
		String formKey = TypeConvertor.toString(context.getPara("FormKey"));
		String formCaption = TypeConvertor.toString(context.getPara("FormCaption"));
		String operCode = TypeConvertor.toString(context.getPara("OperCode"));
		String operName = TypeConvertor.toString(context.getPara("OperName"));
		Date logTimeBegin = TypeConvertor.toDate(context.getPara("LogTimeBegin"));
		Date logTimeEnd = TypeConvertor.toDate(context.getPara("LogTimeEnd"));
		long docID = TypeConvertor.toLong(context.getPara("DocID"));
		String docNo = TypeConvertor.toString(context.getPara("DocNo"));
		String fieldName = TypeConvertor.toString(context.getPara("FieldName"));
		// A blank OperID becomes 0L; any other value is converted by TypeConvertor, so the
		// condition always gets a long.
		long operID = DataLogUtil
				.isBlankStr(TypeConvertor.toString(context.getPara("OperID"))) ? 0L : TypeConvertor.toLong(context.getPara("OperID"));
		List<String> clusterIps = new ArrayList<String>();
		String clusterIpStr = TypeConvertor.toString(context.getPara("clusterIps"));
		// The tokens are not trimmed. A parameter of "n1,n2" gives two entries, and an empty
		// parameter leaves the list empty.
		if (StringUtils.isNotEmpty(clusterIpStr)) {
			for (String clusterIp : clusterIpStr.split(",")) {
				clusterIps.add(clusterIp);
			}
		}
		// Every field is set without checks, so empty strings, null dates and zero IDs reach the
		// condition as they are.
		DataLogQueryCondition queryCondition = new DataLogQueryCondition();
		queryCondition.setPageSize(pageSize);
		queryCondition.setStartRow(startRow);
		queryCondition.setFormKey(formKey);
		queryCondition.setFormCaption(formCaption);
		queryCondition.setOperCode(operCode);
		queryCondition.setOperName(operName);
		queryCondition.setLogTimeBegin(logTimeBegin);
		queryCondition.setLogTimeEnd(logTimeEnd);
		queryCondition.setDocID(docID);
		queryCondition.setDocNo(docNo);
		queryCondition.setFieldName(fieldName);
		queryCondition.setOperID(operID);
		queryCondition.setClusterIps(clusterIps);

		Document doc = context.getDocument();
		// The tableKey parameter must be present, since toString is called on it directly; it
		// names the grid whose row count is recorded below.
		String tableKey = context.getPara("tableKey").toString();
		// Example for the count below: with startRow 40 and 95 total records, 55 rows are recorded
		// from row 40 on.
		PagingSearchResult<List<BasicDataLog>> pageResult = DataLogDBIOProxy.getInstance().pageQueryLogs(queryCondition);
		// The rows from startRow on are recorded, narrowed to int, so the count holds only up to
		// Integer.MAX_VALUE.
		TotalRowCountUtil.setRowCount(doc, tableKey, queryCondition.getStartRow(), (int) (pageResult.getTotalRecords() - queryCondition.getStartRow()));

		return buildDT(context, pageResult.getData());
	}

	private DataTable buildDT(DefaultContext context, List<BasicDataLog> vos) throws Throwable {
		DataTable dt = DataUtils.createEmptyDataTable(context, "YBS_DataLog_View", "YBS_DataLogHead");
		// Each log must be a DocumentDataLog. It becomes one summary row with its OID, and no
		// per-field details are read here.
		for (BasicDataLog vo : vos) {
			dt.append();
			DocumentDataLog dataLog = (DocumentDataLog) vo;
			dt.setLong("OID", dataLog.getOid());
			dt.setString("OperCode", dataLog.getOperCode());
			dt.setString("OperName", dataLog.getOperName());
			dt.setDateTime("LogTime", dataLog.getOptTime());
			dt.setString("FormKey", dataLog.getFormKey());
			dt.setString("FormCaption", dataLog.getFormCaption());
			dt.setString("DataObjKey", dataLog.getDataObjKey());
			dt.setString("DataObjName", dataLog.getDataObjName());
			dt.setLong("DocID", dataLog.getDocID());
			dt.setString("DocClusterID", dataLog.getDocClusterID());
			dt.setString("DocNo", dataLog.getDocNo());
			dt.setLong("OperID", dataLog.getOperID());
			dt.setInt("modifiedMark", dataLog.getModifiedMark());
		}
		return dt;
	}
}
