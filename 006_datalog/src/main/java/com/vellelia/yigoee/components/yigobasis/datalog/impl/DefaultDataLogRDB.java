/*
 * Saves data-change logs and reads them back from a relational database. Saving hands the log to
 * DataLogSaveUtil inside a session context. Every query builds one parameterized SQL statement
 * over YBS_DataLogHead from a DataLogQueryCondition and turns each head row into a
 * DocumentDataLog. It then attaches the matching YBS_DataLogDetail rows, grouped into one
 * TableDataLog per data row. The paged, plain and count queries all share buildQuerySql, which
 * fills an argument list in the same order as the placeholders it appends.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.impl;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.cache.SqlQueryCache;
import com.vellelia.distro.tech.yigosupport.extension.cache.SqlQueryCacheManager;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yes.mid.parameterizedsql.SqlString;
import com.vellelia.yes.mid.parameterizedsql.SqlStringUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogSaveUtil;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class DefaultDataLogRDB implements IDataLogDBIO {

    private static final SqlQueryCache sqlQueryCache = SqlQueryCacheManager.getCache(DefaultDataLogRDB.class);

    @Override
    public void saveLog(BasicDataLog logData) {
        SessionUtils.processWithContext(null, ctx -> {
            DataLogSaveUtil.saveDataLog(ctx, logData);
            return null;
        });
    }

    @Override
    public PagingSearchResult<List<BasicDataLog>> pageQueryLogs(DataLogQueryCondition queryCondition) {
        return pageQueryLogs(queryCondition, true);
    }

    /**
     * When queryCount is false the count query is skipped and the total stays 0. The page number
     * is derived as startRow / pageSize + 1: startRow 40 with pageSize 20 gives page 3, and
     * startRow 45 also gives page 3. A pageSize of 0 throws ArithmeticException, which is rethrown
     * below.
     */
    public static PagingSearchResult<List<BasicDataLog>> pageQueryLogs(DataLogQueryCondition queryCondition, boolean queryCount) {
        try {
            return (PagingSearchResult) SessionUtils.processWithContext(null, ctx -> {
                // 分页查询
                int count = 0;
                if (queryCount) {
                    // getCount opens its own processWithContext call, so the count runs outside
                    // this lambda's context and uses its own argument list.
                    count = getCount(queryCondition);
                }
                int pageNo = queryCondition.getStartRow() / queryCondition.getPageSize() + 1;
                PagingSearchResult<List<BasicDataLog>> pagingSearchResult = new PagingSearchResult(pageNo,
                        queryCondition.getPageSize(), count);
                List<Object> args = new ArrayList<>();
                String sql = buildQuerySql(queryCondition, args);
                // The page spans rows startRow up to startRow + pageSize, for example 40 to 60.
                // Sorting by OID after LogTime fixes the order of logs that share a timestamp, so
                // rows do not move between pages.
                DataTable dataTable = DataUtils.pageQuery(ctx, sql, "LogTime desc,OID desc", true,
                        queryCondition.getStartRow(), queryCondition.getStartRow() + queryCondition.getPageSize(),
                        args);
                List<BasicDataLog> list = transferDT2BasicDataLogs(dataTable);
                // Details are loaded with the same dataOIDs and showType filters that were used to
                // select the head rows.
                attachDetails(ctx, list, queryCondition);
                pagingSearchResult.setData(list);
                return pagingSearchResult;
            });
        } catch (Throwable e) {
            // ExceptionUtils.rethrow throws the Throwable unchecked, including checked exceptions
            // from the lambda; the return exists only to satisfy the compiler.
            return ExceptionUtils.rethrow(e);
        }
    }

    @Override
    public List<BasicDataLog> queryLogs(DataLogQueryCondition queryCondition) {
        try {
            return (List) SessionUtils.processWithContext(null, ctx -> {
                List<Object> args = new ArrayList<>();
                String sql = buildQuerySql(queryCondition, args);
                DataTable dataTable = ctx.getDBManager().execPrepareQuery(sql, args);
                List<BasicDataLog> list = transferDT2BasicDataLogs(dataTable);
                attachDetails(ctx, list, queryCondition);
                return list;
            });
        } catch (Throwable e) {
            return ExceptionUtils.rethrow(e);
        }
    }


    /**
     * The fixed "1=?" bound to 1 lets each optional condition start with And. Each branch must add
     * its argument in the same order as its placeholder, or values bind to the wrong column.
     */
    private static String buildQuerySql(DataLogQueryCondition queryCondition, List<Object> args) {
        StringBuilder queryBuilder = new StringBuilder("select * from YBS_DataLogHead where 1=? ");
        args.add(1);
        // 1.构建查询数据语句
        // 构建查询条件
        if (queryCondition.getDataLogOID() != null && queryCondition.getDataLogOID() != 0) {
            args.add(queryCondition.getDataLogOID());
            queryBuilder.append(" And OID = ?");
        }
        String formKey = queryCondition.getFormKey();
        if (!DataLogUtil.isBlankStr(formKey)) {
            args.add(formKey);
            queryBuilder.append(" And FormKey = ?");
        }
        String formCaption = queryCondition.getFormCaption();
        if (!DataLogUtil.isBlankStr(formCaption)) {
            // Caption, operator code, operator name and document number are contains-matches
            // wrapped in %; the form key, trace id and span id below are exact matches.
            args.add("%" + formCaption + "%");
            queryBuilder.append(" And FormCaption like ?");
        }
        String operCode = queryCondition.getOperCode();
        if (!DataLogUtil.isBlankStr(operCode)) {
            args.add("%" + operCode + "%");
            queryBuilder.append(" And OperCode like ?");
        }
        String operName = queryCondition.getOperName();
        if (!DataLogUtil.isBlankStr(operName)) {
            args.add("%" + operName + "%");
            queryBuilder.append(" And OperName like ?");
        }
        Date logTimeBegin = queryCondition.getLogTimeBegin();
        if (null != logTimeBegin) {
            args.add(logTimeBegin);
            queryBuilder.append(" AND LogTime >= ?");
        }
        Date logTimeEnd = queryCondition.getLogTimeEnd();
        if (null != logTimeEnd) {
            // The end bound becomes exclusive one second later. An end of 10:00:00 yields LogTime
            // < 10:00:01, so logs anywhere inside that last second are included.
            args.add(new Date(logTimeEnd.getTime() + 1000));
            queryBuilder.append(" And LogTime < ?");
        }
        long docID = queryCondition.getDocID();
        // A docID or operID of 0 is treated as unset.
        if (docID != 0) {
            args.add(docID);
            queryBuilder.append(" And DocID = ?");
        }
        String docNo = queryCondition.getDocNo();
        if (!DataLogUtil.isBlankStr(docNo)) {
            args.add("%" + docNo + "%");
            queryBuilder.append(" And DocNo like ?");
        }
        String fieldName = queryCondition.getFieldName();
        if (!DataLogUtil.isBlankStr(fieldName)) {
            args.add(fieldName);
            // Keeps heads that have at least one detail row with this ColumnKey; the head columns
            // themselves are not compared.
            queryBuilder.append(" And oid in (select soid from YBS_DataLogDetail where ColumnKey = ?)");
        }
        long operID = queryCondition.getOperID();
        if (operID != 0) {
            args.add(operID);
            queryBuilder.append(" And operId = ?");
        }
        int showType = queryCondition.getShowType();
        if (showType != 0) {
            List<Integer> showTypes = new ArrayList<>();
            showTypes.add(showType);
            // Asking for the display show type also matches show type 0. With that type the clause
            // becomes ShowType IN (?,?), bound to the display value and then 0. Any other non-zero
            // type yields a single placeholder.
            if (showType == YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_DISPLAY) {
                showTypes.add(0);
            }
            queryBuilder.append(" And oid in (select soid from YBS_DataLogDetail where ShowType IN (" + String.join(",", Collections.nCopies(showTypes.size(), "?")) + "))");
            for (Integer st : showTypes) {
                args.add(st);
            }
        }
        String traceId = queryCondition.getTraceId();
        if (!DataLogUtil.isBlankStr(traceId)) {
            args.add(traceId);
            queryBuilder.append(" And TraceId = ?");
        }

        String spanId = queryCondition.getSpanId();
        if (!DataLogUtil.isBlankStr(spanId)) {
            args.add(spanId);
            queryBuilder.append(" And SpanId = ?");
        }
        List<Long> dataOIDS = queryCondition.getDataOIDs();
        if (dataOIDS != null && !dataOIDS.isEmpty()) {
            // The OIDs are joined into a comma string, and genMultiParameters turns that string
            // into placeholder SQL plus a parameter list. Heads qualify if any of their detail
            // rows refers to one of these data rows.
            SqlString paras = SqlStringUtil.genMultiParameters(StringUtils.join(dataOIDS, ","));
            args.addAll(paras.getParameterList());
            queryBuilder.append(" And oid in (select soid from YBS_DataLogDetail where DataOID IN (" + paras.getSql() + "))");
        }
        return queryBuilder.toString();
    }

    /**
     * Requires every element to be a DocumentDataLog, as transferDT2BasicDataLogs produces,
     * because the cast below fails otherwise. Logs are keyed by OID, and a duplicate OID keeps
     * only the later object.
     */
    private static void attachDetails(DefaultContext context, List<BasicDataLog> dataLogs, DataLogQueryCondition queryCondition) throws Throwable {
        if (dataLogs == null || dataLogs.isEmpty()) {
            return;
        }
        Map<Long, DocumentDataLog> dataLogMap = new LinkedHashMap<>();
        for (BasicDataLog dataLog : dataLogs) {
            dataLogMap.put(dataLog.getOid(), (DocumentDataLog) dataLog);
        }
        Map<String, TableDataLog> tableDataLogMap =
                new LinkedHashMap<>();
        // 拼接查询
        SqlString logOIDCondSql = SqlStringUtil.genMultiParameters(StringUtils.join(dataLogMap.keySet(), ","));
        StringBuilder queryBuilder = new StringBuilder(
                "SELECT * FROM YBS_DataLogDetail WHERE SOID IN (" + logOIDCondSql.getSql() + ")");
        List<Object> ps = new ArrayList<>();
        ps.addAll(logOIDCondSql.getParameterList());
        List<Long> dataOIDsCond = queryCondition.getDataOIDs();
        // The head query only ensures that at least one detail row matches. Repeating the dataOID
        // and showType filters here keeps non-matching detail rows off the returned logs.
        if (dataOIDsCond != null && !dataOIDsCond.isEmpty()) {
            SqlString dataOIDsSql = SqlStringUtil.genMultiParameters(StringUtils.join(dataOIDsCond, ","));
            queryBuilder.append(" AND DataOID IN(" + dataOIDsSql.getSql() + ")");
            ps.addAll(dataOIDsSql.getParameterList());
        }
        int showTypeCond = queryCondition.getShowType();
        if (showTypeCond != 0) {
            List<Integer> showTypes = new ArrayList<>();
            showTypes.add(showTypeCond);
            if (showTypeCond == YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_DISPLAY) {
                showTypes.add(0);
            }
            queryBuilder.append(" And ShowType IN (" + String.join(",", Collections.nCopies(showTypes.size(), "?")) + ")");
            for (Integer st : showTypes) {
                ps.add(st);
            }
        }
        DataTable logDT = context.getDBManager().execPrepareQuery(queryBuilder.toString(), ps);
        if (logDT != null && logDT.size() > 0) {
            logDT.beforeFirst();
            // 构建data数据
            int cursor = 0;
            while (logDT.next()) {
                long soid = logDT.getLong("SOID");
                long dataOID = logDT.getLong("dataOID");
                // The lookup cannot miss, because every SOID returned comes from the IN list built
                // from dataLogMap's keys.
                DocumentDataLog dataLog = dataLogMap.get(soid);
                // Detail rows are grouped by log and data row, for example key 12_345 for log 12
                // and data row 345. The first detail row of a group sets the row-level fields and
                // appends the TableDataLog to the log's table list, so tables appear in the order
                // their first detail arrives.
                String rowPrimaryKey = soid + "_" + dataOID;
                TableDataLog tdl = tableDataLogMap.get(rowPrimaryKey);
                if (tdl == null) {
                    tdl = new TableDataLog();
                    tdl.setDataOID(dataOID);
                    tdl.setDataLineNo(logDT.getString("dataLineNo"));
                    tdl.setTableKey(logDT.getString("tableKey"));
                    tdl.setTableName(logDT.getString("tableName"));
                    tdl.setSequence(logDT.getLong("sequence"));
                    tdl.setOptType(logDT.getString("optType"));
                    tdl.setLogFieldDetailMap(new HashMap<>());
                    dataLog.getTableList().add(tdl);
                    tableDataLogMap.put(rowPrimaryKey, tdl);
                }
                // 表字段数据
                String columnKey = logDT.getString("columnKey");
                String columnName = logDT.getString("columnName");
                String componentKey = logDT.getString("componentKey");
                String componentName = logDT.getString("componentName");
                String oldValue = logDT.getString("oldValue");
                String newValue = logDT.getString("newValue");
                String oldValueDisplay = logDT.getString("oldValueDisplay");
                String newValueDisplay = logDT.getString("newValueDisplay");
                String oldValueText = logDT.getString("oldValueText");
                String newValueText = logDT.getString("newValueText");
                String oldValueDisplayText = logDT.getString("oldValueDisplayText");
                String newValueDisplayText = logDT.getString("newValueDisplayText");
                int showType = logDT.getInt("showType");
                TableDataLog.DataLogFieldDetail fieldDetail = new TableDataLog.DataLogFieldDetail(columnKey,
                        columnName, componentKey, componentName, oldValue, newValue, oldValueDisplay, newValueDisplay
                        , oldValueText, newValueText, oldValueDisplayText, newValueDisplayText, showType);
                fieldDetail.setOid(logDT.getLong("OID"));
                // A detail row with no column key gets a key made from the running cursor. The
                // cursor counts detail rows across the whole result, not per data row, so the
                // fourth row read becomes OID_3 and such entries do not overwrite one another. Two
                // rows with the same non-empty column key in one data row keep only the later one.
                if (StringUtils.isEmpty(columnKey)) {
                    columnKey = "OID_" + cursor;
                }
                tdl.getLogFieldDetailMap().put(columnKey, fieldDetail);
                cursor++;
            }
        }
        tableDataLogMap.clear();
    }

    private static int getCount(DataLogQueryCondition queryCondition) {
        List<Object> args = new ArrayList<>();
        // Wraps the full filtered query as a derived table, so the count uses exactly the same
        // conditions as the data query. It is built with a fresh argument list so it does not
        // disturb the caller's list.
        String sql = "SELECT COUNT(1) count FROM (" + buildQuerySql(queryCondition, args) + ") temp";
        return (int) SessionUtils.processWithContext(null, ctx -> ctx.getDBManager().execPrepareQuery(sql, args).getInt("count"));
    }

    /**
     * Maps each head row to a DocumentDataLog; the ModifyType column feeds optType. Each log
     * starts with an empty, mutable table list that attachDetails fills. A null or empty table
     * returns an empty list, and attachDetails then returns at once.
     */
    private static List<BasicDataLog> transferDT2BasicDataLogs(DataTable logDT) {
        List<BasicDataLog> dataLogs = new ArrayList<>();
        if (logDT == null || logDT.size() <= 0) {
            return dataLogs;
        }
        logDT.beforeFirst();
        while (logDT.next()) {
            long oid = logDT.getLong("OID");
            DocumentDataLog dataLog = new DocumentDataLog();
            dataLog.setOid(oid);
            dataLog.setDocID(logDT.getLong("DocID"));
            dataLog.setDocClusterID(logDT.getString("DocClusterID"));
            dataLog.setOperID(logDT.getLong("OperID"));
            dataLog.setOperCode(logDT.getString("OperCode"));
            dataLog.setOperName(logDT.getString("OperName"));
            dataLog.setModifiedMark(logDT.getInt("ModifiedMark"));
            dataLog.setOptType(logDT.getString("ModifyType"));
            dataLog.setOptTime(logDT.getDateTime("LogTime"));
            dataLog.setOptKey(logDT.getString("OptKey"));
            dataLog.setOptName(logDT.getString("OptName"));
            dataLog.setDataObjKey(logDT.getString("DataObjKey"));
            dataLog.setDataObjName(logDT.getString("DataObjName"));
            dataLog.setDocNo(logDT.getString("DocNo"));
            dataLog.setFormCaption(logDT.getString("FormCaption"));
            dataLog.setFormKey(logDT.getString("FormKey"));
            dataLog.setFormType(logDT.getString("FormType"));
            dataLog.setHostName(logDT.getString("HostName"));
            dataLog.setIpAddr(logDT.getString("IpAddr"));
            dataLog.setTraceId(logDT.getString("TraceId"));
            dataLog.setSpanId(logDT.getString("SpanId"));
            dataLog.setParentSpanId(logDT.getString("ParentSpanId"));
            dataLog.setTableList(new ArrayList<>());
            dataLogs.add(dataLog);
        }
        return dataLogs;
    }
}
