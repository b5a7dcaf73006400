/*
 * Persists a difference log as a new YBS_DataLog document. saveDataLog casts the incoming log to
 * DocumentDataLog, fills one head row from its fields and the current time, then passes the table
 * list to saveDetail, which appends one detail row per changed field. The finished document is
 * saved through SaveData under a new context built from the caller's. Callers must pass a
 * DocumentDataLog; any other BasicDataLog fails the cast before anything is written.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog.DataLogFieldDetail;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLogSaveUtil {

    private static final Logger logger = LoggerFactory.getLogger(DataLogSaveUtil.class);

    /**
     * @param ctx     上下文对象
     * @param logData 日志数据
     * @throws Throwable 异常对象
     */
    public static void saveDataLog(DefaultContext ctx, BasicDataLog logData) throws Throwable {
        DocumentDataLog dataLog = (DocumentDataLog)logData;
        logger.info("差异化日志数据写入数据库......");

        // Taken once per call and used only for the head row's LogTime; detail rows carry no time
        // column.
        Date currentTime = new Date();

        IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
        // The head and detail table keys used below, YBS_DataLogHead and YBS_DataLogDetail, must
        // match tables defined in this data object, because doc.get looks them up by name.
        MetaDataObject metaDataObject = metaFactory.getDataObject("YBS_DataLog");

        //创建差异化日志单据
        Document doc = DocumentUtil.newDocument(metaDataObject);
        //设置单据状态
        doc.setNew();

        // 设置头表表信息
        DataTable dt = doc.get("YBS_DataLogHead");
        // A new document's tables have no rows: the head row is added before it is filled.
        dt.append();
        dt.setLong("OperID", dataLog.getOperID());
        dt.setString("OperName", dataLog.getOperName());
        dt.setString("OperCode", dataLog.getOperCode());
        dt.setString("FormKey", dataLog.getFormKey());
        dt.setString("FormCaption", dataLog.getFormCaption());
        dt.setString("FormType", dataLog.getFormType());
        dt.setString("OptKey", dataLog.getOptKey());
        dt.setString("OptName", dataLog.getOptName());
        // The head's ModifyType takes the document-level operation type, while each detail row
        // stores its own table log's type in OptType.
        dt.setString("ModifyType", dataLog.getOptType());
        dt.setString("DocClusterID", dataLog.getDocClusterID());
        dt.setString("DataObjKey", dataLog.getDataObjKey());
        dt.setString("DataObjName", dataLog.getDataObjName());
        dt.setLong("DocID", dataLog.getDocID());
        dt.setString("DocNo", dataLog.getDocNo());
        dt.setDateTime("LogTime", currentTime);
        dt.setString("TraceId", dataLog.getTraceId());
        dt.setString("SpanId", dataLog.getSpanId());
        dt.setString("ParentSpanId", dataLog.getParentSpanId());
        dt.setInt("modifiedMark", dataLog.getModifiedMark());
        dt.setString("IpAddr", dataLog.getIpAddr());
        dt.setString("HostName", dataLog.getHostName());

        // 设置明细表信息
        DataTable dtl = doc.get("YBS_DataLogDetail");

        // Detail rows go into the same document, so the head and its details are written together
        // by the single save below.
        saveDetail(dataLog.getTableList(), dtl);

        SaveData saveData = new SaveData(metaDataObject, null, doc);

        // Any exception from the save propagates to the caller, so the success message below is
        // logged only after the save returns.
        saveData.save(new DefaultContext(ctx));

        // The count is the number of table logs, not detail rows. For example, two tables with
        // three changed fields each log 2, while six detail rows are written.
        logger.info("差异化日志数据成功入库,明细数据{}条......", dataLog.getTableList() != null ? dataLog.getTableList().size() : 0);
    }

    /**
     * 保存差异日志明细
     *
     * @param tableDataLogs 差异化日志明细数据
     * @param dtl           表格
     */
    private static void saveDetail(List<TableDataLog> tableDataLogs, DataTable dtl) {
        // A null or empty list leaves the detail table with no rows, but the head row is still
        // saved.
        if (CollectionUtils.isNotEmpty(tableDataLogs)) {

            for (TableDataLog dataLogDetail : tableDataLogs) {

                Map<String, DataLogFieldDetail> logFieldDetailMap = dataLogDetail.getLogFieldDetailMap();
                // A table log without a field map adds no rows.
                if (logFieldDetailMap != null) {
                    for (Map.Entry<String, DataLogFieldDetail> en : logFieldDetailMap.entrySet()) {
                        // Each changed field gets its own row, so the table-level columns
                        // Sequence, TableKey, TableName, DataOID and DataLineNo repeat on every
                        // row for that table.
                        dtl.append();
                        dtl.setLong("Sequence", dataLogDetail.getSequence());
                        dtl.setString("TableKey", dataLogDetail.getTableKey());
                        dtl.setString("TableName", dataLogDetail.getTableName());
                        dtl.setLong("DataOID", dataLogDetail.getDataOID());
                        dtl.setString("DataLineNo", dataLogDetail.getDataLineNo());

                        dtl.setString("ColumnKey", en.getValue().getColumnKey());
                        dtl.setString("ColumnName", en.getValue().getColumnName());
                        dtl.setString("componentKey", en.getValue().getComponentKey());
                        dtl.setString("componentName", en.getValue().getComponentName());

                        // setObject passes the raw value through with its own type, while the Text
                        // columns further down store string forms.
                        dtl.setObject("OldValue", en.getValue().getOldValue());
                        dtl.setObject("NewValue", en.getValue().getNewValue());
                        dtl.setString("OptType", dataLogDetail.getOptType());

                        dtl.setObject("OldValueDisplay", en.getValue().getOldValueDisplay());
                        dtl.setObject("NewValueDisplay", en.getValue().getNewValueDisplay());
                        dtl.setString("OldValueText", en.getValue().getOldValueText());
                        dtl.setString("NewValueText", en.getValue().getNewValueText());
                        dtl.setString("OldValueDisplayText", en.getValue().getOldValueDisplayText());
                        dtl.setString("NewValueDisplayText", en.getValue().getNewValueDisplayText());
                        dtl.setInt("ShowType",en.getValue().getShowType());
                    }
                }
            }
        }

    }
}
