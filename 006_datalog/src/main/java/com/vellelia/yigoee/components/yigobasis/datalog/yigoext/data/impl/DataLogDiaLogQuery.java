/*
 * Answers the data log dialog query. process turns the DocID, FormKey, ShowType and DataOIDs
 * parameters into a DataLogQueryCondition and fetches the logs through the DataLogDBIOProxy
 * singleton. hasMainTable decides whether the document ID may narrow the search. buildDT flattens
 * each log's tables and changed fields into a YBS_DataLog_Dialog table with one row per field.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.data.impl;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataLogDiaLogQuery implements IMidProcess<DefaultContext> {

	@Override
	public Object process(DefaultContext context) throws Throwable {

		long docOID = TypeConvertor.toLong(context.getPara("DocID"));
		String formKey = TypeConvertor.toString(context.getPara("FormKey"));
		Integer showType = TypeConvertor.toInteger(context.getPara("ShowType"));
		String dataOIDs = TypeConvertor.toString(context.getPara("DataOIDs"));

		DataLogQueryCondition queryCondition = new DataLogQueryCondition();
		// A ShowType of 0 leaves the condition's show type at its default.
		if (showType != 0)
			queryCondition.setShowType(showType);
		if (!StringUtil.isEmptyStr(formKey))
			queryCondition.setFormKey(formKey);
		// The document ID is used only when the form's data object declares a main table key and
		// the ID is non-zero; otherwise the condition carries no document ID.
		if (hasMainTable(context, formKey) && docOID != 0) {
			queryCondition.setDocID(docOID);
		}
		// 按逗号分隔的数据OID过滤
		if (!DataLogUtil.isBlankStr(dataOIDs)) {
			String dataOIDStrs[] = dataOIDs.split(",");
			// Each token must parse as a long. "101,102" gives [101, 102], while a token with
			// spaces such as " 102" makes parseLong throw NumberFormatException out of process.
			List<Long> dataOIDList = Arrays.stream(dataOIDStrs).map((g) -> Long.parseLong(g)).collect(Collectors.toList());
			queryCondition.setDataOIDs(dataOIDList);
		}

		List<BasicDataLog> result = DataLogDBIOProxy.getInstance().queryLogs(queryCondition);

		return buildDT(context, result);
	}

	private boolean hasMainTable(DefaultContext context, String formKey) throws Throwable {
		boolean main = false;
		// A missing form or data object leaves the result false; only a non-empty main table key
		// makes it true.
		MetaForm metaForm = context.getVE().getMetaFactory().getMetaForm(formKey);
		if (metaForm != null) {
			MetaDataObject dataObject = metaForm.getDataSource().getDataObject();
			if (dataObject != null) {
				main = !StringUtil.isEmptyStr(dataObject.getMainTableKey());
			}
		}
		return main;
	}

	private DataTable buildDT(DefaultContext context, List<BasicDataLog> vos) throws Throwable {
		DataTable dt = DataUtils.createEmptyDataTable(context, "YBS_DataLog_Dialog", "YBS_DataLog_Dialog");
		if (vos != null && !vos.isEmpty()) {
			for (BasicDataLog vo : vos) {
				// Each log must be a DocumentDataLog, or the cast throws ClassCastException.
				DocumentDataLog docLog = (DocumentDataLog) vo;
				List<TableDataLog> tableDataLogs = docLog.getTableList();
				if (tableDataLogs != null) {
					for (TableDataLog tableDataLog : tableDataLogs) {
						Map<String, TableDataLog.DataLogFieldDetail> detailMap = tableDataLog.getLogFieldDetailMap();
						if (detailMap != null) {
							for (Map.Entry<String, TableDataLog.DataLogFieldDetail> fieldDetailEntry : detailMap.entrySet()) {
								// One row is appended per field detail, and the log's time and
								// operator and the table's key, name and operation type repeat on
								// each row. A log with two tables of three changed fields each
								// gives six rows.
								dt.append();
								TableDataLog.DataLogFieldDetail fieldDetail = fieldDetailEntry.getValue();
								dt.setDateTime("LogTime", vo.getOptTime());
								dt.setLong("OperID", docLog.getOperID());
								dt.setString("TableKey", tableDataLog.getTableKey());
								dt.setString("TableName", tableDataLog.getTableName());
								dt.setString("ColumnName", fieldDetail.getColumnName());
								dt.setString("componentName", fieldDetail.getComponentName());
								dt.setString("OldValue", TypeConvertor.toString(fieldDetail.getOldValue()));
								dt.setString("NewValue", TypeConvertor.toString(fieldDetail.getNewValue()));
								dt.setString("OldValueDisplay", TypeConvertor.toString(fieldDetail.getOldValueDisplay()));
								dt.setString("NewValueDisplay", TypeConvertor.toString(fieldDetail.getNewValueDisplay()));
								dt.setString("OptType", TypeConvertor.toString(tableDataLog.getOptType()));
							}
						}
					}
				}
			}

		}
		return dt;
	}

}
