/*
 * Answers a paged query of the operation-log summary view, following the same steps as the
 * detailed access-log query but with fewer filters. process builds an OptLogCondition from the
 * time window, the operator ids, the cluster IPs and the operation, form, host and trace filters.
 * It passes the condition to queryLogSummary on the DBIO instance from AccessLogServiceUtil and
 * sets the grid's row count in the document from the total. It then returns the page of OptLogVO
 * rows copied into a new data table. No fields are kept between calls.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.data.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yes.struct.document.TotalRowCountUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SummaryLogOperatorQuery implements IMidProcess<DefaultContext> {
    @Override
    public Object process(DefaultContext context) throws Throwable {
        String tableKey = context.getPara("tableKey").toString();

        int pageSize = TypeConvertor.toInteger(context.getPara("maxRows"));
        int startRow = TypeConvertor.toInteger(context.getPara("startRow"));
        //查询参数
        Date beginTime = null;
        Date endTime = null;
        //过了时间范围
        Integer lastTimeRange = TypeConvertor.toInteger(context.getPara("lastTimeRange"));
        // A value of null, 0 or -1 selects the explicit BeginTime and EndTime parameters; any
        // other lastTimeRange is a number of minutes counted back from now by buildDatesByRange.
        if (null == lastTimeRange || lastTimeRange == 0 || lastTimeRange == -1) {
            //起始时间
            beginTime = TypeConvertor.toDate(context.getPara("BeginTime"));
            //结束时间
            endTime = TypeConvertor.toDate(context.getPara("EndTime"));
        } else {
            Date[] dates = buildDatesByRange(lastTimeRange);
            beginTime = dates[0];
            endTime = dates[1];
        }
        // Unlike the detail query, the trace filter is read from TraceID, and the HandleInfo,
        // result, DocNo, form id and data filters are not read.
        String operID = TypeConvertor.toString(context.getPara("OperID"));
        String optType = TypeConvertor.toString(context.getPara("OptType"));
        String optName = TypeConvertor.toString(context.getPara("OptName"));
        String optDesc = TypeConvertor.toString(context.getPara("OptDesc"));
        String instanceName = TypeConvertor.toString(context.getPara("InstanceName"));
        String hostName = TypeConvertor.toString(context.getPara("HostName"));
        String traceID = TypeConvertor.toString(context.getPara("TraceID"));
        String optFormKey = TypeConvertor.toString(context.getPara("OptFormKey"));
        String optFormCaption = TypeConvertor.toString(context.getPara("OptFormCaption"));
        String operatorName = TypeConvertor.toString(context.getPara("OperatorName"));
        String clusterIps = TypeConvertor.toString(context.getPara("ClusterIps"));
        String tCode = TypeConvertor.toString(context.getPara("TCode"));
        List<String> clusterIpList = new ArrayList<>();
        List<String> operList = new ArrayList<>();
        //对operID的换算
        if (!AccessLogServiceUtil.isBlankStr(operID) && !operID.equals("0")) {
            if (operID.trim().startsWith("[")) {//说明是json listOper="[{oid:1},{oid:2}]";
                JSONArray jsonArray = JSON.parseArray(operID);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String oid = jsonObject.getString("oid");
                    operList.add(oid);
                }
            } else {
                String[] operIDs = operID.split(",");
                for (String operIdVal : operIDs) {
                    operList.add(operIdVal);
                }
            }
        }

        // A blank ClusterIps leaves the list empty; otherwise each comma-separated part is added
        // untrimmed.
        if (!AccessLogServiceUtil.isBlankStr(clusterIps)) {
            for (String clusterIp : clusterIps.split(",")) {
                clusterIpList.add(clusterIp);
            }
        }
        Document doc = context.getDocument();
        OptLogCondition condition = new OptLogCondition();
        condition.setBeginTime(beginTime);
        condition.setEndTime(endTime);
        condition.setTraceID(traceID);
        //paging
        condition.setPageSize(pageSize);
        condition.setStartRow(startRow);
        condition.setOperaterIdList(operList);
        condition.setHostName(hostName);
        condition.setInstanceName(instanceName);
        condition.setOptFormKey(optFormKey);
        condition.setOptFormCaption(optFormCaption);
        condition.setTCode(tCode);
        condition.setOptType(optType);
        condition.setOptName(optName);
        condition.setOptDesc(optDesc);
        condition.setOperatorName(operatorName);
        condition.setClusterIps(clusterIpList);
        //查询操作
        PagingSearchResult<List<OptLogVO>> pageResult = AccessLogServiceUtil.getDBIOInstance().queryLogSummary(context, condition);
        //设置表格RowCount
        TotalRowCountUtil.setRowCount(doc, tableKey, condition.getStartRow(), (int) (pageResult.getTotalRecords() - condition.getStartRow()));
        // The row count set above is the total minus startRow, so 40 matches with startRow 20
        // gives 20 rows from row 20 onward. Only the current page's OptLogVO rows are returned.
        return buildDT(context, pageResult.getData());
    }

    /**
     * Because this method is protected, a subclass can point the result at a different view and
     * table; buildDT takes its empty table from here.
     */
    protected DataTable createDT(DefaultContext context) {
        return DataUtils.createEmptyDataTable(context, "V_YBS_AccessLog_Summary_View", "YBS_AccessLog_Summary");
    }

    /**
     * Fills the empty table from createDT through AccessLogServiceUtil.buildOptLogVODT and returns
     * that call's result.
     */
    private DataTable buildDT(DefaultContext context, List<OptLogVO> vos) throws Throwable {
        DataTable dt = createDT(context);
        return AccessLogServiceUtil.buildOptLogVODT(vos, dt);
    }

    /**
     * end is the current time and begin is range minutes earlier, so a range of 60 taken at 14:15
     * gives 13:15 to 14:15.
     */
    private Date[] buildDatesByRange(Integer range) {
        Date[] dates = new Date[2];
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        dates[1] = currentDate;
        // Calculate the start time by subtracting the range from current time.
        calendar.add(Calendar.MINUTE, -range);
        dates[0] = calendar.getTime();
        return dates;
    }
}
