package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedoLogService implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 页面重试记录
     * @param ctx 上下文
     */
    public static void retry(DefaultContext ctx) throws Throwable {
        final DataTable dt = ctx.getDocument().get("YBS_AccessLog_RedoLog");
        IStorageDBIO storageDBIO = AccessLogServiceUtil.getDBIOInstance();
        final DataTableMetaData metaData = dt.getMetaData();
        final int columnCount = metaData.getColumnCount();

        // Columns whose key starts with CustomField are collected once from the metadata, so any
        // number of them is copied without naming each one; every value keeps its column key as
        // its map key.
        List<String> customFieldColumnList = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            final ColumnInfo columnInfo = metaData.getColumnInfo(i);
            if (columnInfo.getColumnKey().startsWith("CustomField")) {
                customFieldColumnList.add(columnInfo.getColumnKey());
            }
        }

        final List<AccessLogVO> voList = new ArrayList<>();
        // Resets the cursor so the loop starts from the first row, wherever earlier code left it.
        dt.beforeFirst();
        while (dt.next()) {
            final Integer selectField = dt.getInt("SelectField");
            // Rows with any other SelectField value are skipped, and they are neither saved nor
            // confirmed.
            if (selectField == 1) {
                AccessLogVO vo = new AccessLogVO();
                vo.setOptTime(dt.getDateTime("optTime"));
                vo.setTraceId(dt.getString("TraceId"));
                vo.setSpanId(dt.getString("SpanId"));
                vo.setParentSpanId(dt.getString("ParentSpanId"));
                vo.setCostTime(dt.getLong("CostTime"));
                vo.setOperatorId(dt.getLong("OperatorID"));
                vo.setFormKey(dt.getString("FormKey"));
                vo.setOptType(dt.getString("OptType"));
                vo.setOptKey(dt.getString("OptKey"));
                vo.setOptName(dt.getString("OptName"));
                vo.setOptDesc(dt.getString("OptDesc"));
                vo.setServiceResult(dt.getInt("ServiceResult"));
                vo.setStatus(dt.getInt("Status"));
                vo.setDocVerId(dt.getInt("DocVERID"));
                vo.setDocIsNew(dt.getInt("DocIsNew"));
                vo.setDataKey(dt.getString("DataKey"));
                vo.setDataName(dt.getString("DataName"));
                vo.setService(dt.getString("Service"));
                vo.setServiceCmd(dt.getString("ServiceCmd"));
                vo.setServiceArgs(dt.getString("ServiceArgs"));
                vo.setDocOId(dt.getLong("DocOID"));
                vo.setErrorFile(dt.getString("ErrorFile"));
                vo.setClientIp(dt.getString("ClientIp"));
                vo.setUserAgent(dt.getString("UserAgent"));
                vo.setSource(dt.getInt("Source"));
                // Document status, business text, the relation flag and the document number go
                // into the record's business-field part rather than its top-level fields.
                vo.getBizFieldVO().setDocStatus(dt.getInt("DocStatus"));
                vo.getBizFieldVO().setBusinessDescribe(dt.getString("BusinessDescribe"));
                vo.getBizFieldVO().setBusinessRelated(dt.getInt("BusinessRelated"));
                vo.getBizFieldVO().setDocNo(dt.getString("DocNo"));
                Map<String,String> customFields = vo.getBizFieldVO().getCustomFields();

                for (String customFieldColumn : customFieldColumnList) {
                    customFields.put(customFieldColumn, dt.getString(customFieldColumn));
                }
                // Each record is saved as soon as it is built; if a save throws, the exception
                // leaves the method and confirm is never called, even for rows already saved.
                storageDBIO.saveLog(vo);
                voList.add(vo);
            }
        }
        // Confirm runs once after the loop, with an empty list when no row was selected.
        RedoLoggerUtils.confirm(voList);
    }
}
