/*
 * Writes access-log records into the YBS_AccessLog table and reads them back as paged lists,
 * filtered counts and time-range counts. Every database call runs inside
 * SessionUtils.processWithContext. When the instance was built with a data source, each call first
 * swaps the context's DB manager for one opened on that shared data source. Otherwise the
 * context's own manager is used. Query, count and page methods share one pair of builders,
 * getQuerySql and getHandleInfoCond. These add SQL fragments and their bind values to the same
 * list in the same order, so the placeholders and arguments stay aligned.
 */
package com.vellelia.yigoee.components.accesslog.support.log;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yes.mid.connection.dbmanager.DB2DBManager;
import com.vellelia.yes.mid.connection.dbmanager.DMDBManager;
import com.vellelia.yes.mid.connection.dbmanager.EsgynDBManager;
import com.vellelia.yes.mid.connection.dbmanager.GaussDBManager;
import com.vellelia.yes.mid.connection.dbmanager.HighGoDBManager;
import com.vellelia.yes.mid.connection.dbmanager.KingbaseManager;
import com.vellelia.yes.mid.connection.dbmanager.MyCatDBManager;
import com.vellelia.yes.mid.connection.dbmanager.MySqlClusterDBManager;
import com.vellelia.yes.mid.connection.dbmanager.MySqlDBManager;
import com.vellelia.yes.mid.connection.dbmanager.OracleDBManager;
import com.vellelia.yes.mid.connection.dbmanager.PostgreSQLDBManager;
import com.vellelia.yes.mid.connection.dbmanager.ShenTongDBManager;
import com.vellelia.yes.mid.connection.dbmanager.SqlServerDBManager;
import com.vellelia.yes.mid.connection.dbmanager.SqliteDBManager;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.vellelia.yigoee.components.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.api.struc.ViewQueryCondition;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.accesslog.support.util.BizFieldUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class BasicDBIO implements IStorageDBIO {
    /**
     * FastDateFormat is thread-safe, so one shared instance can format the time bounds used by
     * getRequestNumber.
     */
    private static final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Static, so each call to the two-argument constructor replaces the data source for every
     * instance of this class, including ones built earlier.
     */
    private static DataSource dataSource;
    private int dbType;
    /**
     * Only the two-argument constructor sets this to true. It decides whether each operation swaps
     * in a manager from dataSource or keeps the context's current manager.
     */
    private boolean enableAnotherDB;

    public BasicDBIO(int dbType, DataSource dataSource) {
        this.dbType = dbType;
        this.enableAnotherDB = true;
        BasicDBIO.dataSource = dataSource;
    }
    /**
     * Leaves dbType at 0, enableAnotherDB false and dataSource untouched, so all reads and writes
     * go through the manager the session context already has.
     */
    public BasicDBIO() {
    }

    @Deprecated
    private IDBManager getDBManager() throws Throwable {
        if (null != BasicDBIO.dataSource) {
            Connection connection = BasicDBIO.dataSource.getConnection();
            connection.setAutoCommit(false);

            switch (dbType) {
                case 1:
                    return new SqlServerDBManager(null, connection);
                case 2:
                    return new OracleDBManager(null, connection);
                case 3:
                    return new DB2DBManager(null, connection);
                case 4:
                    return new MySqlDBManager(null, connection);
                case 7:
                    return new SqliteDBManager(null, connection);
                case 9:
                    return new MyCatDBManager(null, connection);
                case 10:
                    return new PostgreSQLDBManager(null, connection);
                case 11:
                    return new HighGoDBManager(null, connection);
                case 12:
                    return new GaussDBManager(null, connection);
                case 13:
                    return new KingbaseManager(null, connection);
                case 14:
                    return new EsgynDBManager(null, connection);
                case 15:
                    return new ShenTongDBManager(null, connection);
                case 8:
                    return new DMDBManager(null, connection);
                default:
                    return new MySqlClusterDBManager(null, connection);
            }
        } else {
            return null;
        }
    }

    @Override
    public void saveLog(AccessLogVO vo) {
        int realDocVerId;
        // A delete stores the document version one higher than the value reported, for example
        // version 3 is logged as 4.
        if ("Delete".equals(vo.getOptKey())){
            realDocVerId = vo.getDocVerId() + 1;
        }
        else realDocVerId = vo.getDocVerId();
        AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();

        //内部使用默认的Context
        SessionUtils.processWithContext(null, ctx -> {
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            MetaDataObject metaDataObject = metaFactory.getDataObject("YBS_AccessLog");
            // Builds a new document of the YBS_AccessLog data object with a single appended row.
            // SaveData then persists it as an insert because the document is marked new.
            Document doc = DocumentUtil.newDocument(metaDataObject);
            doc.setNew();
            DataTable dt = doc.get("YBS_AccessLog");
            dt.append();
            dt.setLong("OperatorID", vo.getOperatorId());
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
            dt.setDateTime("CreateTime", new Date());

            //为排序特地加的一个时间戳字段
            dt.setLong("OptTimeStamp", vo.getOptTime().getTime());

            // 操作信息
            dt.setString("HandleInfo", vo.getHandleInfo());
            dt.setString("ClientIp", vo.getClientIp());
            dt.setString("UserAgent", vo.getUserAgent());
            dt.setInt("Source", vo.getSource());

            //业务审计字段相关
            dt.setInt("BusinessRelated", bizFieldVO.getBusinessRelated());
            dt.setString("BusinessDescribe", bizFieldVO.getBusinessDescribe());
            dt.setInt("Status", vo.getStatus());

            // Custom business fields are written after all fixed columns. A custom key that
            // matches a fixed column name would replace the value set above.
            for (Map.Entry<String, String> bizFieldEntry : bizFieldVO.getCustomFields().entrySet()) {
                dt.setString(bizFieldEntry.getKey(), bizFieldEntry.getValue());
            }
            // The manager is swapped only after the row is filled and right before the save, so
            // the insert goes to the separate data source when one is configured.
            if (this.enableAnotherDB){
                ctx.setDBManager(getDBManager());
            }
            new SaveData(metaDataObject, null, doc).save(ctx);
            // processWithContext needs a result from the callback; the string is returned only to
            // satisfy it and saveLog discards it.
            return String.valueOf(true);
        });

    }

    @Override
    public PagingSearchResult<List<AccessLogVO>> queryLogView(DefaultContext defaultContext, ViewQueryCondition condition) {
        try {
            //1.返回到前端page,注意设置参数pageno，2.返回到前端pagesize,3.返回到前端count信息
            return (PagingSearchResult<List<AccessLogVO>>) SessionUtils.processWithContext(
                    defaultContext.getEnv().getClientID(),
                    ctx -> {
                        if (this.enableAnotherDB){
                            ctx.setDBManager(getDBManager());
                        }
                        PagingSearchResult<List<AccessLogVO>> pageResult = null;
                        List<AccessLogVO> vos = queryAccessLogData(ctx, condition);
                        // Derives a 1-based page number from the row offset, for example startRow
                        // 40 with pageSize 20 gives page 3.
                        int pageNo = (int) (condition.getStartRow() / condition.getPageSize() + 1);
                        pageResult = new PagingSearchResult(pageNo, condition.getPageSize(), getCount(condition));
                        pageResult.setData(vos);
                        return pageResult;
                    });

        } catch (Throwable throwable) {
            throw new RuntimeException("accessLog query error:" + throwable.getMessage(), throwable);
        }
    }

    /**
     * 查询满足要求的总记录数
     *
     * @return 查询结果
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private int getCount(ViewQueryCondition condition) {
        List<Object> args = new ArrayList<>();
        String querySql = this.getQuerySql(condition, args);
        args.add(0);
        String sql = "SELECT COUNT(1) count FROM (" + querySql + ") t WHERE status>? " + this.getHandleInfoCond(condition, args);

        return (Integer)SessionUtils.processWithContext(null,ctx -> {
            if(this.enableAnotherDB){
                ctx.setDBManager(this.getDBManager());
            }
            // The COUNT column is aliased count so the first row's value can be read back by that
            // name.
            return ctx.getDBManager().execPrepareQuery(sql,args).getInt("count");
        });

    }


    /**
     * 获取在此时间段内访问记录的总数量
     *
     * @param startTime 起始时间，空不限
     * @param endTime   结束时间，空不限
     * @return 访问记录总数量
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public int getRequestNumber(Date startTime, Date endTime) {
        return (Integer)SessionUtils.processWithContext(null, ctx -> {
            List<Object> args = new ArrayList<>();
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
            // The manager is swapped after the SQL is built but before it runs, so the count reads
            // from the same store saveLog writes to.
            if(this.enableAnotherDB){
                ctx.setDBManager(this.getDBManager());
            }
            return ctx.getDBManager().execPrepareQuery(sqlBuilder.toString(), args).getInt("count");

        });
    }

    /**
     * Runs the filtered query for one page and maps each row to an AccessLogVO. Columns are
     * matched by reflection to the VO's own declared field names, relying on the row lookup
     * ignoring the case difference between column and field names. Fields with a null column value
     * keep their default.
     */
    private List<AccessLogVO> queryAccessLogData(DefaultContext ctx, ViewQueryCondition accessLogViewCondition) throws Throwable {
        List<Object> args = new ArrayList<>();
        String sql = this.getQuerySql(accessLogViewCondition, args);

        //加入日志关键词检索块
        String handleInfoCond = this.getHandleInfoCond(accessLogViewCondition, args);
        sql = sql + handleInfoCond;

        String fSql = sql;
        List<AccessLogVO> vos = new ArrayList<>();

        DataTable currentTable;
        // Rows are ordered by OptTime descending and fetched from startRow up to startRow +
        // pageSize, for example 40 to 60 for the third page of 20.
        currentTable = DataUtils.pageQuery(ctx, fSql, "OptTime desc",true, (int)accessLogViewCondition.getStartRow(), (int)(accessLogViewCondition.getStartRow() + accessLogViewCondition.getPageSize()),args);
        currentTable.beforeFirst();
        while (currentTable.next()) {
            AccessLogVO vo = new AccessLogVO();
            // Only fields declared directly in AccessLogVO are visited, not inherited ones. Static
            // fields and the nested bizFieldVO are skipped, and bizFieldVO is filled by hand
            // below.
            Field[] fields = vo.getClass().getDeclaredFields();
            for (Field field : fields) {
                if(Modifier.isStatic(field.getModifiers())){
                    continue;
                }
                //字段名
                String fieldName = field.getName();
                if (fieldName.equalsIgnoreCase("bizFieldVO")){
                    continue;
                }

                //注意内部数据库和实体字段的不同
                Object val = currentTable.getObject(fieldName);
                if (val != null) {
                    // 数据库以纳秒为单位，返回前端转换为毫秒
                    if ("CostTime".equalsIgnoreCase(fieldName)) {
                        // CostTime is stored in nanoseconds and divided twice by 1000 to give
                        // milliseconds, for example 5,000,000 becomes 5. The cast needs the column
                        // to come back as a Long.
                        vo.setCostTime((Long) val / 1000 / 1000);
                    } else if ("Status".equalsIgnoreCase(fieldName)){
                        // Status is parsed from its text form, so any numeric type the driver
                        // returns is accepted.
                        vo.setStatus(Integer.parseInt(val.toString()));
                    } else {
                        field.setAccessible(true);
                        field.set(vo, val);
                    }
                }
            }

            //业务扩展字段
            AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();

            //原有业务审计字段
            bizFieldVO.setDocNo(currentTable.getString("docNo"));
            bizFieldVO.setDocStatus(currentTable.getInt("docStatus"));
            // Only 1 and 0 are mapped to true and false. Any other stored value leaves
            // businessRelated at whatever the new VO held.
            int related = currentTable.getInt("businessRelated");
            if (related == 1){
                bizFieldVO.setBusinessRelated(true);
            }
            else if(related == 0){
                bizFieldVO.setBusinessRelated(false);
            }
            bizFieldVO.setBusinessDescribe(currentTable.getString("businessDescribe"));

            //自定义业务字段
            Map<String, String> customFields = bizFieldVO.getCustomFields();
            // Each configured custom field key is read as a column of the same name, and its value
            // must already be a String or null for the cast to succeed.
            for (String fieldKey : BizFieldUtil.getFieldKeys()) {
                customFields.put(fieldKey, (String)currentTable.getObject(fieldKey));
            }

            vos.add(vo);
        }
        return vos;
    }

    /**
     * 日志处理信息查询模块代码
     */
    private String getHandleInfoCond(ViewQueryCondition accessLogViewCondition, List<Object> args) {
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getHandleInfo())) {
            args.add("%" + accessLogViewCondition.getHandleInfo() + "%");
            return " AND handleInfo like ?";
        }
        return "";
    }

    /**
     * 构建满足输入条件的查询语句
     */
    private String getQuerySql(ViewQueryCondition accessLogViewCondition, final List<Object> args) {
        // The first two placeholders always take 1 and 0, so every query starts with those two
        // values in args. Each filter below then appends its value or values in the same order as
        // its clause.
        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM YBS_AccessLog WHERE 1=? AND status>? ");
        args.add(1);
        args.add(0);
        // 1.开始时间查询条件
        if (null != accessLogViewCondition.getBeginTime()) {
            //注意上下文问题
            args.add(accessLogViewCondition.getBeginTime());
            queryBuilder.append(" AND OptTime > ?");
        }
        // 2.结束时间查询条件
        if (null != accessLogViewCondition.getEndTime()) {
            //注意上下文问题
            args.add(accessLogViewCondition.getEndTime());
            queryBuilder.append(" AND OptTime < ?");
        }

        // 3.操作结果
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getResult())) {
            args.add(accessLogViewCondition.getResult());
            queryBuilder.append(" AND ServiceResult = ?");
        }

        // 4.按trace或span查询
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getTrace())) {
            args.add(accessLogViewCondition.getTrace());
            args.add(accessLogViewCondition.getTrace());
            // The same trace value is bound twice, so a row matches if it is either the trace id
            // or the span id.
            queryBuilder.append(" AND (TraceId =? OR SpanId=?)");
        }
        //链路关联
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getParentSpanId())) {
            args.add("%" + accessLogViewCondition.getParentSpanId() + "%");
            queryBuilder.append(" AND ParentSpanId like ?");
        }

        // 5.查询条件中有操作人列表
        List<String> operList = accessLogViewCondition.getOperaterIdList();
        if (null != operList && operList.size() > 0) {
            // One placeholder is made per operator id, for example three ids give IN (?,?,?). A
            // null or empty list adds no operator filter at all.
            queryBuilder.append(" AND OperatorID IN (").append(StringUtils.join(Collections.nCopies(operList.size(), "?"), ",")).append(")");
            args.addAll(operList);
        }

        // 6.FormKey
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getFormKey())) {
            // Text filters like this one wrap the input in % for a substring match. Only result
            // and OptType use exact equality.
            args.add("%" + accessLogViewCondition.getFormKey() + "%");
            queryBuilder.append(" AND FormKey like ?");
        }

        // 7.FormCaption
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getFormCaption())) {
            args.add("%" + accessLogViewCondition.getFormCaption() + "%");
            queryBuilder.append(" AND FormCaption like ?");
        }

        // 8.查询条件中有档号
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDocNo())) {
            args.add("%" + accessLogViewCondition.getDocNo() + "%");
            queryBuilder.append(" AND DocNo like ?");
        }
        // 9.OptType
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptType())) {
            args.add(accessLogViewCondition.getOptType());
            queryBuilder.append(" AND OptType = ?");
        }

        // 10.OptName
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptName())) {
            args.add("%" + accessLogViewCondition.getOptName() + "%");
            queryBuilder.append(" AND OptName like ?");
        }

        // 11.OptDesc
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getOptDesc())) {
            args.add("%" + accessLogViewCondition.getOptDesc() + "%");
            queryBuilder.append(" AND OptDesc like ?");
        }

        // 12.DataKey
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDataKey())) {
            args.add("%" + accessLogViewCondition.getDataKey() + "%");
            queryBuilder.append(" AND DataKey like ?");
        }

        // 13.DataName
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getDataName())) {
            args.add("%" + accessLogViewCondition.getDataName() + "%");
            queryBuilder.append(" AND DataName like ?");
        }
        // 14.Service
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getService())) {
            args.add("%" + accessLogViewCondition.getService() + "%");
            queryBuilder.append(" AND Service like ?");
        }

        // 15.ServiceCmd
        if (!AccessLogServiceUtil.isBlankStr(accessLogViewCondition.getServiceCmd())) {
            args.add("%" + accessLogViewCondition.getServiceCmd() + "%");
            queryBuilder.append(" AND ServiceCmd like ?");
        }

        // Returns the SQL without ORDER BY. Sorting is added by the page query, and the count
        // query uses this SQL as a subquery.
        return queryBuilder.toString();
    }

}
