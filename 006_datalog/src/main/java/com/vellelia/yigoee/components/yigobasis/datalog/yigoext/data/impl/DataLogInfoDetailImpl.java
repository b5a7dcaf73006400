/*
 * Builds the field-level detail table for one data log named by the DATALOG_OID parameter. process
 * queries with the display show type and keeps only the first log returned. buildDT then writes
 * one YBS_DataLogDetail row per changed field of every table in that log, carrying raw, display
 * and text forms of the old and new values.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.data.impl;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;

import java.util.List;
import java.util.Map;

/**
 * 查询数据-根据日志OID查询，详情
 *
 */
public class DataLogInfoDetailImpl implements IMidProcess<DefaultContext> {

	@Override
	public Object process(DefaultContext context) throws Throwable {
		Long dataLogOID = TypeConvertor.toLong(context.getPara("DATALOG_OID"));

		DataLogQueryCondition queryCondition = new DataLogQueryCondition();
		queryCondition.setDataLogOID(dataLogOID);

		// The show type is fixed to SHOW_TYPE_DISPLAY, and no request parameter changes it.
		queryCondition.setShowType(YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_DISPLAY);

		List<BasicDataLog> dataLogs = DataLogDBIOProxy.getInstance().queryLogs(queryCondition);
		DocumentDataLog documentDataLog = null;
		// Only the first log is used. If nothing matches, documentDataLog stays null and buildDT
		// returns an empty table, not null.
		if (dataLogs != null && !dataLogs.isEmpty()) {
			documentDataLog = (DocumentDataLog) dataLogs.get(0);
		}

		return buildDT(context, documentDataLog);
	}

	private DataTable buildDT(DefaultContext context, DocumentDataLog dataLog) {
		// 若 dataLog 参数为null，则返回空表格。
		DataTable dt = DataUtils.createEmptyDataTable(context, "YBS_DataLog", "YBS_DataLogDetail");
		if (dataLog == null) {
			return dt;
		}

		List<TableDataLog> tableDataLogs = dataLog.getTableList();
		if (tableDataLogs != null && !tableDataLogs.isEmpty()) {
			for (TableDataLog tableDataLog : tableDataLogs) {
				Map<String, TableDataLog.DataLogFieldDetail> detailMap = tableDataLog.getLogFieldDetailMap();
				// Each TableDataLog must carry a non-null detail map, since entrySet is called on
				// it directly.
				for (Map.Entry<String, TableDataLog.DataLogFieldDetail> detailEntry : detailMap.entrySet()) {
					dt.append();
					TableDataLog.DataLogFieldDetail fieldDetail = detailEntry.getValue();
					// Table-level values repeat on every field row of that table. For example, a
					// table with four changed fields gives four rows that share the same Sequence,
					// TableKey and DataOID.
					dt.setLong("Sequence", tableDataLog.getSequence());
					dt.setString("TableKey", tableDataLog.getTableKey());
					dt.setString("TableName", tableDataLog.getTableName());
					// DataOID is stored as text through TypeConvertor, while Sequence is stored as
					// a long.
					dt.setString("DataOID", TypeConvertor.toString(tableDataLog.getDataOID()));
					dt.setString("DataLineNo", tableDataLog.getDataLineNo());

					dt.setString("OptType", tableDataLog.getOptType());
					dt.setString("ColumnKey", fieldDetail.getColumnKey());
					dt.setString("ColumnName", fieldDetail.getColumnName());
					dt.setString("OldValue", TypeConvertor.toString(fieldDetail.getOldValue()));

					dt.setString("NewValue", TypeConvertor.toString(fieldDetail.getNewValue()));

					dt.setString("OldValueDisplay", TypeConvertor.toString(fieldDetail.getOldValueDisplay()));

					dt.setString("NewValueDisplay", TypeConvertor.toString(fieldDetail.getNewValueDisplay()));

					dt.setString("componentKey", fieldDetail.getComponentKey());
					dt.setString("componentName", fieldDetail.getComponentName());

					// The display-text and plain-text values are copied as they are, beside the
					// converted raw and display values, so each side of the change appears in four
					// columns.
					dt.setString("OldValueDisplayText", fieldDetail.getOldValueDisplayText());

					dt.setString("NewValueDisplayText", fieldDetail.getNewValueDisplayText());

					dt.setString("OldValueText", fieldDetail.getOldValueText());

					dt.setString("NewValueText", fieldDetail.getNewValueText());
					// ShowType comes from each field detail, not from the value set on the
					// condition.
					dt.setInt("ShowType", fieldDetail.getShowType());
				}
			}
		}

		return dt;
	}
}
