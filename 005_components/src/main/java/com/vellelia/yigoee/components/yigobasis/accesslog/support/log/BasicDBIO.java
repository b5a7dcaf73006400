/*
 * Persists and queries access-log records through the platform's document and SQL layers, and
 * rolls raw log rows up into one summary row per trace. The public entry points other than
 * queryLogSummaryData open a session context through SessionUtils. When the two-argument
 * constructor was used, they first swap in a DB manager built from the static DataSource. saveLog
 * writes a YBS_AccessLog document, while queryLogView and queryLogSummary build parameterised
 * WHERE clauses from a condition object, fetch up to five pages and return the first.
 * saveStatisticsAccessLog flags a batch of unsummarised rows and batch-inserts their merged values
 * into YBS_AccessLog_Summary.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.log;

import com.vellelia.distro.tech.bootsupport.starter.utils.DataSourceAwareDBManagerBuilder;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.ViewQueryCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.BizFieldUtil;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class BasicDBIO implements IStorageDBIO {

    /**
     * Shared formatter for getRequestNumber's time bounds, which are bound as text in this pattern
     * rather than as dates; FastDateFormat is thread-safe, so one static instance serves all
     * calls.
     */
    private static final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    private static final Logger log = LoggerFactory.getLogger(BasicDBIO.class);

    /**
     * Database type handed to DataSourceAwareDBManagerBuilder; the no-argument constructor leaves
     * it at 0.
     */
    private int dbType;

    /**
     * True only after the two-argument constructor. Each operation then replaces the context's DB
     * manager with one built on the static DataSource; otherwise the context's own manager is
     * used.
     */
    private boolean enableAnotherDB;

    /**
     * Static, so the two-argument constructor overwrites it for every instance: the DataSource
     * given to the most recently constructed instance is the one all instances use.
     */
    private static DataSource dataSource;

    public BasicDBIO(int dbType, DataSource dataSource) {
        this.dbType = dbType;
        this.enableAnotherDB = true;
        BasicDBIO.dataSource = dataSource;
    }

    /**
     * Leaves enableAnotherDB false and dbType 0, so every operation runs on the session context's
     * default DB manager.
     */
    public BasicDBIO() {
    }

    /**
     * Builds a new manager on each call from dbType and the static DataSource, and returns null
     * when that DataSource is null.
     */
    @Deprecated
    private IDBManager getDBManager() throws Throwable {
        if (dataSource != null) {
            return DataSourceAwareDBManagerBuilder.getDBManager(dbType, dataSource, Level.DEBUG, true, false);
        }
        return null;
    }

    /**
     * Writes one YBS_AccessLog row by creating a new document for that data object, filling its
     * single row from the VO and its BizFieldVO, and saving it through SaveData. The lambda's
     * string result is discarded.
     */
    @Override
    public void saveLog(AccessLogVO vo) {
        int realDocVerId;
        if ("Delete".equals(vo.getOptKey())) {
            //删除之后版本号+1
            realDocVerId = vo.getDocVerId() + 1;
        } else {
            realDocVerId = vo.getDocVerId();
        }
        // bizFieldVO supplies DocNo, DocStatus, BusinessRelated, BusinessDescribe and the custom
        // fields below, so the VO must carry one.
        final AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
        SessionUtils.processWithContext(null, ctx -> {
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            MetaDataObject metaDataObject = metaFactory.getDataObject("YBS_AccessLog");
            Document doc = DocumentUtil.newDocument(metaDataObject);
            doc.setNew();
            DataTable dt = doc.get("YBS_AccessLog");

            // Every setter below writes to the row appended here, so the document holds exactly
            // one log row.
            dt.append();
            dt.setLong("OperatorID", vo.getOperatorId());
            dt.setString("OperatorName", vo.getOperatorName());
            dt.setString("SessionId", vo.getSessionId());
            dt.setDateTime("OptTime", vo.getOptTime());
            dt.setString("FormKey", vo.getFormKey());
            dt.setString("FormCaption", vo.getFormCaption());
            dt.setString("OptType", vo.getOptType());
            dt.setString("OptKey", vo.getOptKey());
            dt.setString("OptName", vo.getOptName());
            dt.setString("OptDesc", vo.getOptDesc());
            dt.setString("DataKey", vo.getDataKey());
            dt.setString("DataName", vo.getDataName());
            dt.setLong("DocOID", vo.getDocOId());
            dt.setInt("DocVERID", realDocVerId);
            dt.setString("DocNo", bizFieldVO.getDocNo());
            dt.setInt("DocStatus", bizFieldVO.getDocStatus());
            dt.setInt("DocIsNew", vo.getDocIsNew());
            dt.setString("Service", vo.getService());
            dt.setString("ServiceCmd", vo.getServiceCmd());
            dt.setString("ServiceArgs", vo.getServiceArgs());
            dt.setInt("ServiceResult", vo.getServiceResult());
            dt.setString("ErrorFile", vo.getErrorFile());
            dt.setString("FormType", vo.getFormType());
            dt.setString("SysIdentity", vo.getSysIdentity());
            dt.setLong("CostTime", vo.getCostTime());
            dt.setString("TraceId", vo.getTraceId());
            dt.setString("SpanId", vo.getSpanId());
            dt.setString("ParentSpanId", vo.getParentSpanId());
            // CreateTime is the server time at save, not a value from the VO.
            dt.setDateTime("CreateTime", new Date());
            // OptTimeStamp stores OptTime's instant in epoch milliseconds, so the VO's OptTime
            // must be non-null; doSummary later requires this column before it summarises a trace.
            dt.setLong("OptTimeStamp", vo.getOptTime().getTime());
            dt.setString("HandleInfo", vo.getHandleInfo());
            dt.setString("ClientIp", vo.getClientIp());
            dt.setString("UserAgent", vo.getUserAgent());
            dt.setInt("Source", vo.getSource());
            dt.setInt("BusinessRelated", bizFieldVO.getBusinessRelated());
            dt.setString("BusinessDescribe", bizFieldVO.getBusinessDescribe());
            dt.setInt("Status", vo.getStatus());
            dt.setString("HostName", vo.getHostName());
            dt.setString("InstanceName", vo.getInstanceName());
            dt.setString("IpAddr", vo.getIpAddr());
            dt.setString("FormId", vo.getFormId());
            dt.setString("ParentFormId", vo.getParentFormId());
            dt.setString("RootFormId", vo.getRootFormId());
            dt.setString("TCode", vo.gettCode());
            dt.setString("Activity", vo.getActivity());
            dt.setString("OptFormKey", vo.getOptFormKey());
            dt.setString("OptFormCaption", vo.getOptFormCaption());
            dt.setString("InstanceName", vo.getInstanceName());

            // Custom business fields are written as strings with each key used directly as the
            // column name; they are set last, so a key equal to a standard column overwrites that
            // column's value.
            for (Map.Entry<String, String> bizFieldEntry : bizFieldVO.getCustomFields().entrySet()) {
                dt.setString(bizFieldEntry.getKey(), bizFieldEntry.getValue());
            }
            if (enableAnotherDB) {
                ctx.setDBManager(this.getDBManager());
            }
            new SaveData(metaDataObject, null, doc).save(ctx);
            return String.valueOf(true);
        });
    }

    /**
     * Opens a context for the caller's client ID, fetches rows through queryAccessLogData and
     * wraps them as one page. Example: startRow 20 and pageSize 10 give pageNo 3; if 50 rows come
     * back, the reported total is 70, so the caller sees that more pages exist, while only the
     * first 10 rows are returned. A pageSize of 0 throws in the division and surfaces, like any
     * other failure, as the RuntimeException below.
     */
    @Override
    public PagingSearchResult<List<AccessLogVO>> queryLogView(DefaultContext defaultContext, ViewQueryCondition condition) {
        try {
            return (PagingSearchResult<List<AccessLogVO>>) SessionUtils.processWithContext(defaultContext.getEnv().getClientID(), ctx -> {
                if (enableAnotherDB) {
                    ctx.setDBManager(this.getDBManager());
                }
                PagingSearchResult<List<AccessLogVO>> pageResult = null;
                List<AccessLogVO> vos = queryAccessLogData(ctx, condition);
                int pageNo = (condition.getStartRow() / condition.getPageSize()) + 1;
                pageResult = new PagingSearchResult<>(pageNo, condition.getPageSize(), condition.getStartRow() + vos.size());
                pageResult.setData(vos.subList(0, Math.min(condition.getPageSize(), vos.size())));
                return pageResult;
            });
        } catch (Throwable throwable) {
            throw new RuntimeException("accessLog query error:" + throwable.getMessage(), throwable);
        }

    }

    /**
     * Counts YBS_AccessLog rows with status above 0, optionally limited by CreateTime; either
     * bound may be null to leave that side open, and both bounds are exclusive.
     */
    public int getRequestNumber(Date startTime, Date endTime) {
        return (int) SessionUtils.processWithContext(null, ctx -> {
            List<Object> args = new ArrayList<>();
            // The status filter is always present, so each optional clause can start with AND; its
            // argument 0 goes in first to keep args in placeholder order.
            StringBuilder sqlBuilder = new StringBuilder("SELECT COUNT(1) count FROM YBS_AccessLog WHERE  status>? ");
            args.add(0);
            if (startTime != null) {
                sqlBuilder.append(" AND CreateTime > ?");
                args.add(sdf.format(startTime));
            }

            if (endTime != null) {
                sqlBuilder.append(" AND CreateTime < ?");
                args.add(sdf.format(endTime));
            }
            if (enableAnotherDB) {
                ctx.setDBManager(this.getDBManager());
            }
            // The count is read from the single result row under the alias count.
            return ctx.getDBManager().execPrepareQuery(sqlBuilder.toString(), args).getInt("count");
        });
    }


    /**
     * 查询AccessLog集合
     */
    private List<AccessLogVO> queryAccessLogData(DefaultContext ctx, ViewQueryCondition accessLogViewCondition) throws Throwable {
        // getHandleInfoCond runs after getQuerySql and its clause is appended last, so its
        // argument lands after all of getQuerySql's in args, matching placeholder order.
        List<Object> args = new ArrayList<>();
        String sql = getQuerySql(accessLogViewCondition, args);
        String handleInfoCond = getHandleInfoCond(accessLogViewCondition, args);
        sql += handleInfoCond;

        List<AccessLogVO> vos = new ArrayList<>();
        // Rows are ordered newest first, with OID as tie-breaker so rows with equal OptTime keep a
        // stable order. The bounds passed run from startRow to startRow plus five page sizes, so
        // up to five pages are read and queryLogView can report that later pages exist.
        DataTable currentTable = DataUtils.pageQuery(ctx, sql, "OptTime desc,OID desc", true, accessLogViewCondition.getStartRow(), accessLogViewCondition.getStartRow() + accessLogViewCondition.getPageSize() * 5, args);
        int tableSize = currentTable.size(), columnCount = currentTable.getMetaData().getColumnCount();

        for (int i = 0; i < tableSize; i++) {
            AccessLogVO vo = new AccessLogVO();
            AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
            for (int j = 0; j < columnCount; j++) {
                ColumnInfo columnInfo = currentTable.getMetaData().getColumnInfo(j);
                String columnName = columnInfo.getColumnKey();
                Object val = currentTable.getObject(i, j);
                // Null columns are skipped, leaving the VO's defaults. OPTTIME is converted to a
                // Date; columns BizFieldUtil recognises go into the custom-field map under the key
                // as returned; every other column is upper-cased and handed to the VO to map.
                if (null != val) {
                    if (columnName.equalsIgnoreCase("OPTTIME")) {
                        vo.setOptTime(TypeConvertor.toDate(val));
                    } else if (BizFieldUtil.hasFieldIgnoreCase(columnName)) {
                        bizFieldVO.getCustomFields().put(columnName, TypeConvertor.toString(val));
                    } else {
                        vo.transQueryResult2AccessLogVO(columnName.toUpperCase(), val);
                    }
                }
            }
            vos.add(vo);
        }
        return vos;
    }

    /**
     * Adds a contains match on handleInfo when the condition carries one; the caller appends the
     * returned clause at the end of the SQL to keep its argument aligned.
     */
    private String getHandleInfoCond(ViewQueryCondition accessLogViewCondition, List<Object> args) {
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getHandleInfo())) {
            args.add("%" + accessLogViewCondition.getHandleInfo() + "%");
            return " AND handleInfo like ?";
        }
        return "";
    }

    /**
     * Builds the YBS_AccessLog filter. Each optional clause appends its placeholder and adds its
     * argument in the same step, so args stays in placeholder order; moving one without the other
     * would bind values to the wrong columns. The constant 1=? with argument 1 lets every clause
     * start with AND, and status>0 is always applied.
     */
    private String getQuerySql(final ViewQueryCondition accessLogViewCondition, final List<Object> args) {
        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM YBS_AccessLog WHERE 1=? AND status>? ");
        args.add(1);
        args.add(0);

        if (null != accessLogViewCondition.getBeginTime()) {
            args.add(accessLogViewCondition.getBeginTime());
            queryBuilder.append(" AND OptTime > ?");
        }

        if (null != accessLogViewCondition.getEndTime()) {
            args.add(accessLogViewCondition.getEndTime());
            queryBuilder.append(" AND OptTime < ?");
        }

        // A comma-separated result list becomes an OR group: "0,1" yields ( ServiceResult=? OR
        // ServiceResult=?) with the strings "0" and "1" as arguments.
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getResult())) {
            queryBuilder.append(" AND (");
            String[] serviceResults = accessLogViewCondition.getResult().split(",");
            for (int i = 0; i < serviceResults.length; i++) {
                if (i > 0) {
                    queryBuilder.append(" OR ");
                }
                queryBuilder.append(" ServiceResult=?");
                args.add(serviceResults[i]);
            }
            queryBuilder.append(")");
        }

        // One trace value is matched against both TraceId and SpanId, so it is added twice, once
        // per placeholder.
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getTrace())) {
            args.add(accessLogViewCondition.getTrace());
            args.add(accessLogViewCondition.getTrace());
            queryBuilder.append(" AND (TraceId =? OR SpanId=?)");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getParentSpanId())) {
            // LIKE values are wrapped in % for a contains match; any % or _ inside the input also
            // acts as a wildcard.
            args.add("%" + accessLogViewCondition.getParentSpanId() + "%");
            queryBuilder.append(" AND ParentSpanId like ?");
        }

        List<String> operList = accessLogViewCondition.getOperaterIdList();
        if (null != operList && operList.size() > 0) {
            // One placeholder per list entry, so three operator IDs give IN (?,?,?); a null or
            // empty list adds no filter at all rather than an empty IN.
            queryBuilder.append(" AND OperatorID IN (").append(StringUtils.join(Collections.nCopies(operList.size(), "?"), ",")).append(")");
            args.addAll(operList);
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getFormKey())) {
            args.add(accessLogViewCondition.getFormKey());
            queryBuilder.append(" AND FormKey = ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getFormCaption())) {
            args.add("%" + accessLogViewCondition.getFormCaption() + "%");
            queryBuilder.append(" AND FormCaption like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDocNo())) {
            args.add("%" + accessLogViewCondition.getDocNo() + "%");
            queryBuilder.append(" AND DocNo like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptType())) {
            args.add(accessLogViewCondition.getOptType());
            queryBuilder.append(" AND OptType = ?");
        }


        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptName())) {
            args.add("%" + accessLogViewCondition.getOptName() + "%");
            queryBuilder.append(" AND OptName like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptDesc())) {
            args.add("%" + accessLogViewCondition.getOptDesc() + "%");
            queryBuilder.append(" AND OptDesc like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDataKey())) {
            args.add("%" + accessLogViewCondition.getDataKey() + "%");
            queryBuilder.append(" AND DataKey like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDataName())) {
            args.add("%" + accessLogViewCondition.getDataName() + "%");
            queryBuilder.append(" AND DataName like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getService())) {
            args.add("%" + accessLogViewCondition.getService() + "%");
            queryBuilder.append(" AND Service like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getServiceCmd())) {
            args.add("%" + accessLogViewCondition.getServiceCmd() + "%");
            queryBuilder.append(" AND ServiceCmd like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOperatorName())) {
            args.add("%" + accessLogViewCondition.getOperatorName() + "%");
            queryBuilder.append(" AND OperatorName like ?");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getHostName())) {
            args.add("%" + accessLogViewCondition.getHostName() + "%");
            queryBuilder.append(" AND HostName LIKE ? ");
        }

        List<String> clusterIps = accessLogViewCondition.getClusterIps();
        if (null != clusterIps && clusterIps.size() > 0) {
            queryBuilder.append(" AND IpAddr IN (").append(StringUtils.join(Collections.nCopies(clusterIps.size(), "?"), ",")).append(")");
            args.addAll(clusterIps);
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getInstanceName())) {
            args.add(accessLogViewCondition.getInstanceName());
            queryBuilder.append(" AND InstanceName =? ");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getOptFormKey())) {
            args.add(accessLogViewCondition.getOptFormKey());
            queryBuilder.append(" AND OptFormKey =? ");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getFormId())) {
            args.add(accessLogViewCondition.getFormId());
            queryBuilder.append(" AND FormId = ? ");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getRootFormId())) {
            args.add(accessLogViewCondition.getRootFormId());
            queryBuilder.append(" AND RootFormId = ? ");
        }

        // One value is matched exactly against both Service and ServiceCmd, hence two arguments.
        if (StringUtils.isNotBlank(accessLogViewCondition.getServiceOrCmd())) {
            args.add(accessLogViewCondition.getServiceOrCmd());
            args.add(accessLogViewCondition.getServiceOrCmd());
            queryBuilder.append(" AND (Service =? OR ServiceCmd=?)");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getOptFormCaption())) {
            args.add("%" + accessLogViewCondition.getOptFormCaption() + "%");
            queryBuilder.append(" AND OptFormCaption LIKE ? ");
        }

        if (StringUtils.isNotBlank(accessLogViewCondition.getTCode())) {
            args.add(accessLogViewCondition.getTCode());
            queryBuilder.append(" AND TCode = ? ");
        }
        // Activity uses the same IN expansion as the operator list.
        List<String> activityList = accessLogViewCondition.getActivityList();
        if (null != activityList && !activityList.isEmpty()) {
            queryBuilder.append(" AND Activity IN (").append(StringUtils.join(Collections.nCopies(activityList.size(), "?"), ",")).append(")");
            args.addAll(activityList);
        }
        return queryBuilder.toString();
    }

    /**
     * The column list and the placeholders both have 26 entries, and the parameter indexes in
     * doSummary follow this column order, so a new column needs its placeholder and setter index
     * in the same position.
     */
    private static final String INSERT_SUMMARY = "INSERT INTO YBS_AccessLog_Summary (\n" +
            "    OptTime, CreateTime, OperatorID, OperatorName, SessionId, OptType, OptKey, OptName, OptDesc, \n" +
            "    OID, SOID, TraceId, OptTimeStamp, ClientIp, UserAgent, Source, POID, VERID, DVERID, \n" +
            "    Status, HostName, InstanceName, IpAddr, TCode, OptFormKey, OptFormCaption\n" +
            ") VALUES (\n" +
            "    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\n" +
            ");";

    /**
     * Runs doSummary in a background context with an empty key, using the alternate DB manager
     * when configured, and returns the number of rows fetched for that batch.
     */
    @Override
    public int saveStatisticsAccessLog(int limit) {
        return (int) SessionUtils.processWithBackgroundContext("", ctx -> {
            if (enableAnotherDB) {
                ctx.setDBManager(this.getDBManager());
            }
            return doSummary(ctx, limit);
        });
    }

    /**
     * Takes up to pageSize unsummarised rows (SummaryFlag 0 or null) and groups them by TraceId.
     * It writes one YBS_AccessLog_Summary row per trace not yet summarised and returns the number
     * of rows fetched, not the number inserted. It returns 0 when nothing is pending.
     */
    private static int doSummary(DefaultContext context, int pageSize) throws Throwable {
        IDBManager db = context.getDBManager();
        List<Object> args = new ArrayList<>();
        args.add(0);
        DataTable dt = DataUtils.pageQuery(context, "SELECT * FROM YBS_AccessLog WHERE SummaryFlag=? OR SummaryFlag IS NULL", //
                null, false, 0, pageSize, args);
        // The batch is capped at pageSize rows and has no ORDER BY, so the database decides which
        // pending rows are taken and in which order they merge.
        int aggRow = dt.size();
        if (0 == aggRow) return aggRow;

        // Merges each trace's rows into one map in which, for every column, the first non-null,
        // non-blank value met wins. Example: if a trace's first row has a blank OptFormKey and its
        // second row has "F1", the merged map holds "F1", while OptName keeps the first row's
        // value if that row had one.
        Map<String, Map<String, Object>> trace2RowMap = new HashMap<>();
        dt.beforeFirst();
        DataTableMetaData metaData = dt.getMetaData();
        while (dt.next()) {
            String trace = dt.getString("TraceId");
            Map<String, Object> row = trace2RowMap.computeIfAbsent(trace, k -> new HashMap<>());
            int len = metaData.getColumnCount();
            for (int i = 0; i < len; i++) {
                String columnName = metaData.getColumnInfo(i).getColumnKey();
                Object val = dt.getObject(i);
                if (val instanceof String) {
                    if (StringUtils.isBlank((CharSequence) val)) {
                        continue;
                    }
                }
                if (val != null && !row.containsKey(columnName)) {
                    row.put(columnName, val);
                }
            }
        }
        List<String> traceList = new ArrayList<>(trace2RowMap.keySet());
        // trace2RowMap has at least one key because aggRow is above 0, so this IN list always has
        // at least one placeholder.
        String inSqlStm = IntStream.range(0, traceList.size()).mapToObj(i -> "?").collect(Collectors.joining(","));
        DataTable summary = db.execPrepareQuery("SELECT * FROM YBS_AccessLog_Summary WHERE TraceId in (" + inSqlStm + ")", traceList.toArray());
        // Traces that already have a summary row are collected so the insert loop can skip them.
        Set<String> existTraceSet = IntStream.range(0, summary.size()).mapToObj(row -> summary.getString(row, "TraceId")).collect(Collectors.toSet());

        // Every row of each trace in the batch is flagged, including rows beyond this batch.
        // Traces that are already summarised or filtered out below are flagged too, so none of
        // them is fetched again. The count logged can therefore exceed aggRow. Rows without a
        // trace are read as "", which IN cannot match, so they are flagged by IS NULL.
        int count = db.execPrepareUpdate("UPDATE YBS_AccessLog SET SummaryFlag=1 WHERE TraceId IN(" + inSqlStm + ")"
                + (traceList.contains("") ? " OR TraceId IS NULL" : ""), traceList.toArray());
        log.info("汇总YBS_AccessLog {} 行", count);

        // Rows are queued with addBatch and sent in one executeBatch; hasValue keeps an empty
        // batch from being executed when every trace was skipped or filtered.
        try (PreparedStatement ps = db.preparedUpdateStatement(INSERT_SUMMARY)) {
            boolean hasValue = false;
            for (String key : trace2RowMap.keySet()) {
                if (existTraceSet.contains(key)) { // 已汇总
                    continue;
                }
                Map<String, Object> row = trace2RowMap.get(key);
                Long operatorId = TypeConvertor.toLong(row.get("OperatorID"));
                String optFormKey = TypeConvertor.toString(row.get("OptFormKey"));
                String optName = TypeConvertor.toString(row.get("OptName"));
                Object optTime = row.get("OptTimeStamp");
                // A trace is summarised only if its merged row has a non-blank OptFormKey and
                // OptName, an OptTimeStamp, and an OperatorID above 0.
                if (!StringUtils.isNoneBlank(optFormKey, optName) || optTime == null || operatorId == null || operatorId <= 0) {
                    // 过滤数据
                    continue;
                }
                // The casts require OptTime and CreateTime in the merged row to be Date instances.
                ps.setTimestamp(1, new Timestamp(Date.class.cast(row.get("OptTime")).getTime())); // OptTime
                ps.setTimestamp(2, new Timestamp(Date.class.cast(row.get("CreateTime")).getTime())); // CreateTime
                ps.setLong(3, operatorId); // OperatorID
                ps.setString(4, TypeConvertor.toString(row.get("OperatorName"))); // OperatorName
                ps.setString(5, TypeConvertor.toString(row.get("SessionId"))); // SessionId
                ps.setString(6, TypeConvertor.toString(row.get("OptType"))); // OptType
                ps.setString(7, TypeConvertor.toString(row.get("OptKey"))); // OptKey
                ps.setString(8, optName); // OptName
                ps.setString(9, TypeConvertor.toString(row.get("OptDesc"))); // OptDesc
                // One new OID serves as both OID and SOID of the summary row; POID, VERID and
                // DVERID are fixed at 0.
                long id = context.applyNewOID();
                ps.setLong(10, id); // OID
                ps.setLong(11, id); // SOID
                ps.setString(12, TypeConvertor.toString(row.get("TraceId")));// TraceId
                ps.setLong(13, TypeConvertor.toLong(row.get("OptTimeStamp")));// OptTimeStamp
                ps.setString(14, TypeConvertor.toString(row.get("ClientIp"))); // ClientIp
                ps.setString(15, TypeConvertor.toString(row.get("UserAgent"))); // UserAgent
                ps.setInt(16, TypeConvertor.toInteger(row.get("Source"))); // Source
                ps.setLong(17, 0); // POID
                ps.setLong(18, 0); // VERID
                ps.setLong(19, 0); // DVERID
                ps.setInt(20, TypeConvertor.toInteger(row.get("Status"))); // Status
                ps.setString(21, TypeConvertor.toString(row.get("HostName")));
                ps.setString(22, TypeConvertor.toString(row.get("InstanceName"))); // InstanceName
                ps.setString(23, TypeConvertor.toString(row.get("IpAddr"))); // IpAddr
                ps.setString(24, TypeConvertor.toString(row.get("TCode"))); // TCode
                ps.setString(25, optFormKey); // OptFormKey
                ps.setString(26, TypeConvertor.toString(row.get("OptFormCaption"))); //OptFormCaption
                ps.addBatch();
                hasValue = true;
            }
            if (hasValue) {
                ps.executeBatch();
            }
        }
        return aggRow;
    }

    /**
     * Same paging as queryLogView, but reads YBS_AccessLog_Summary through queryLogSummaryData; a
     * pageSize of 0 fails in the page-number division and is rethrown as RuntimeException.
     */
    @Override
    public PagingSearchResult<List<OptLogVO>> queryLogSummary(DefaultContext context, OptLogCondition condition) {
        try {
            return (PagingSearchResult<List<OptLogVO>>) SessionUtils.processWithContext(context.getEnv().getClientID(), ctx -> {
                if (enableAnotherDB) {
                    ctx.setDBManager(this.getDBManager());
                }
                PagingSearchResult<List<OptLogVO>> pageResult = null;
                List<OptLogVO> vos = queryLogSummaryData(ctx, condition);
                int pageNo = (condition.getStartRow() / condition.getPageSize()) + 1;
                pageResult = new PagingSearchResult<>(pageNo, condition.getPageSize(), condition.getStartRow() + vos.size());
                // As in queryLogView, only the first page of the fetched rows is returned.
                pageResult.setData(vos.subList(0, Math.min(condition.getPageSize(), vos.size())));
                return pageResult;
            });
        } catch (Throwable throwable) {
            throw new RuntimeException("accessLogSummary query error:" + throwable.getMessage(), throwable);
        }

    }

    /**
     * Fetches up to five pages of summary rows from startRow, newest first with OID as
     * tie-breaker, and copies each non-null column into an OptLogVO under its column key as
     * returned, without upper-casing. It queries through the context as given, so the caller
     * decides which DB manager is used.
     */
    public List<OptLogVO> queryLogSummaryData(DefaultContext context, OptLogCondition condition) throws Throwable {
        List<Object> args = new ArrayList<>();
        String sql = getQuerySql(condition, args);
        List<OptLogVO> vos = new ArrayList<>();
        DataTable currentTable = DataUtils.pageQuery(context, sql, "OptTime desc,OID desc", true, condition.getStartRow(), condition.getStartRow() + condition.getPageSize() * 5, args);
        int tableSize = currentTable.size();
        int columnCount = currentTable.getMetaData().getColumnCount();
        for (int i = 0; i < tableSize; i++) {
            OptLogVO vo = new OptLogVO();
            for (int j = 0; j < columnCount; j++) {
                ColumnInfo columnInfo = currentTable.getMetaData().getColumnInfo(j);
                String columnName = columnInfo.getColumnKey();
                Object val = currentTable.getObject(i, j);
                if (null != val) {
                    vo.setProperty(columnName, val);
                }
            }
            vos.add(vo);
        }
        return vos;
    }


    /**
     * Builds the summary-table filter with the same placeholder-and-argument pairing as the
     * access-log query. Unlike that query, it has no status filter, matches TraceId exactly
     * instead of TraceId or SpanId, and supports fewer criteria.
     */
    private String getQuerySql(final OptLogCondition condition, final List<Object> args) {
        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM YBS_AccessLog_Summary WHERE 1=?");
        args.add(1);

        if (null != condition.getBeginTime()) {
            args.add(condition.getBeginTime());
            queryBuilder.append(" AND OptTime > ?");
        }

        if (null != condition.getEndTime()) {
            args.add(condition.getEndTime());
            queryBuilder.append(" AND OptTime < ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(condition.getTraceID())) {
            args.add(condition.getTraceID());
            queryBuilder.append(" AND TraceId =?");
        }

        List<String> operList = condition.getOperaterIdList();
        if (null != operList && operList.size() > 0) {
            queryBuilder.append(" AND OperatorID IN (").append(StringUtils.join(Collections.nCopies(operList.size(), "?"), ",")).append(")");
            args.addAll(operList);
        }

        if (!AccessLogServiceUtil.isBlankStr(condition.getOptType())) {
            args.add(condition.getOptType());
            queryBuilder.append(" AND OptType = ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(condition.getOptName())) {
            args.add("%" + condition.getOptName() + "%");
            queryBuilder.append(" AND OptName like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(condition.getOptDesc())) {
            args.add("%" + condition.getOptDesc() + "%");
            queryBuilder.append(" AND OptDesc like ?");
        }

        if (!AccessLogServiceUtil.isBlankStr(condition.getOperatorName())) {
            args.add("%" + condition.getOperatorName() + "%");
            queryBuilder.append(" AND OperatorName like ?");
        }

        if (StringUtils.isNotBlank(condition.getHostName())) {
            args.add("%" + condition.getHostName() + "%");
            queryBuilder.append(" AND HostName LIKE ? ");
        }

        List<String> clusterIps = condition.getClusterIps();
        if (null != clusterIps && clusterIps.size() > 0) {
            queryBuilder.append(" AND IpAddr IN (").append(StringUtils.join(Collections.nCopies(clusterIps.size(), "?"), ",")).append(")");
            args.addAll(clusterIps);
        }

        if (StringUtils.isNotBlank(condition.getInstanceName())) {
            args.add(condition.getInstanceName());
            queryBuilder.append(" AND InstanceName =? ");
        }

        if (StringUtils.isNotBlank(condition.getOptFormKey())) {
            args.add(condition.getOptFormKey());
            queryBuilder.append(" AND OptFormKey =? ");
        }

        if (StringUtils.isNotBlank(condition.getOptFormCaption())) {
            args.add("%" + condition.getOptFormCaption() + "%");
            queryBuilder.append(" AND OptFormCaption LIKE ? ");
        }

        if (StringUtils.isNotBlank(condition.getTCode())) {
            args.add(condition.getTCode());
            queryBuilder.append(" AND TCode = ? ");
        }
        return queryBuilder.toString();
    }


}
