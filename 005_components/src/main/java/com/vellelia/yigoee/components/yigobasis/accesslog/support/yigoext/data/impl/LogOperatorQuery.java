/*
 * Answers a paged query of the detailed access-log view from a form's parameters. process reads
 * the time window and the filters into a ViewQueryCondition. The window is either an explicit
 * BeginTime/EndTime pair or a relative lastTimeRange in minutes, and the filters include the text
 * fields, the operator ids and the cluster IPs. The condition goes to queryLogView on the DBIO
 * instance from AccessLogServiceUtil. Its total record count sets the row count of the target grid
 * in the context's document, and its page of AccessLogVO rows is copied into a new data table that
 * is returned. No fields are kept between calls.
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
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.ViewQueryCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogOperatorQuery implements IMidProcess<DefaultContext> {
    @Override
    public Object process(DefaultContext context) throws Throwable {
        // tableKey names the grid in the document whose row count is set after the query; it does
        // not choose the table that receives the rows.
        String tableKey = context.getPara("tableKey").toString();

        // maxRows and startRow are the grid's paging window and go unchanged into the condition;
        // startRow is also subtracted from the total when the row count is set.
        int pageSize = TypeConvertor.toInteger(context.getPara("maxRows"));
        int startRow = TypeConvertor.toInteger(context.getPara("startRow"));
        //查询参数
        Date beginTime = null;
        Date endTime = null;
        //过了时间范围
        Integer lastTimeRange = TypeConvertor.toInteger(context.getPara("lastTimeRange"));
        // A lastTimeRange of null, 0 or -1 means no relative window, so the explicit BeginTime and
        // EndTime parameters are used as given; any other value is a number of minutes counted
        // back from now.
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
        // Each filter is read as a string and copied into the condition unchanged; how an empty
        // value narrows the search is left to queryLogView.
        String handleInfo = TypeConvertor.toString(context.getPara("HandleInfo"));
        String operID = TypeConvertor.toString(context.getPara("OperID"));
        String optType = TypeConvertor.toString(context.getPara("OptType"));
        String optName = TypeConvertor.toString(context.getPara("OptName"));
        String optDesc = TypeConvertor.toString(context.getPara("OptDesc"));
        String instanceName = TypeConvertor.toString(context.getPara("InstanceName"));
        String hostName = TypeConvertor.toString(context.getPara("HostName"));
        String result = TypeConvertor.toString(context.getPara("result"));
        String docNo = TypeConvertor.toString(context.getPara("DocNo"));
        String trace = TypeConvertor.toString(context.getPara("Trace"));
        String formId = TypeConvertor.toString(context.getPara("FormId"));
        String formKey = TypeConvertor.toString(context.getPara("FormKey"));
        String formCaption = TypeConvertor.toString(context.getPara("FormCaption"));
        String optFormKey = TypeConvertor.toString(context.getPara("OptFormKey"));
        String optFormCaption = TypeConvertor.toString(context.getPara("OptFormCaption"));
        String rootFormId = TypeConvertor.toString(context.getPara("RootFormId"));
        String dataKey = TypeConvertor.toString(context.getPara("DataKey"));
        String dataName = TypeConvertor.toString(context.getPara("DataName"));
        String service = TypeConvertor.toString(context.getPara("Service"));
        String serviceCmd = TypeConvertor.toString(context.getPara("ServiceCmd"));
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

        // ClusterIps is split on commas the same way, with no trimming; a blank value leaves
        // clusterIpList empty.
        if (!AccessLogServiceUtil.isBlankStr(clusterIps)) {
            for (String clusterIp : clusterIps.split(",")) {
                clusterIpList.add(clusterIp);
            }
        }
        Document doc = context.getDocument();
        ViewQueryCondition condition = new ViewQueryCondition();
        condition.setBeginTime(beginTime);
        condition.setEndTime(endTime);
        condition.setHandleInfo(handleInfo);
        condition.setResult(result);
        condition.setTrace(trace);
        //paging
        condition.setPageSize(pageSize);
        condition.setStartRow(startRow);
        condition.setOperaterIdList(operList);
        condition.setFormKey(formKey);
        condition.setFormCaption(formCaption);
        condition.setDocNo(docNo);
        condition.setHostName(hostName);
        condition.setInstanceName(instanceName);
        condition.setFormId(formId);
        condition.setOptFormKey(optFormKey);
        condition.setOptFormCaption(optFormCaption);
        condition.setRootFormId(rootFormId);
        condition.setTCode(tCode);
        condition.setOptType(optType);
        condition.setOptName(optName);
        condition.setOptDesc(optDesc);
        condition.setDataKey(dataKey);
        condition.setDataName(dataName);
        condition.setService(service);
        condition.setServiceCmd(serviceCmd);
        condition.setOperatorName(operatorName);
        condition.setClusterIps(clusterIpList);
        //查询操作
        PagingSearchResult<List<AccessLogVO>> pageResult = AccessLogServiceUtil.getDBIOInstance().queryLogView(context, condition);
        //设置表格RowCount
        TotalRowCountUtil.setRowCount(doc, tableKey, condition.getStartRow(), (int) (pageResult.getTotalRecords() - condition.getStartRow()));
        // The row count set just above is the total from queryLogView minus startRow, which is the
        // number of rows from the current page onward. With 250 matches and startRow 100, the grid
        // gets 150 rows starting at row 100, while the returned table holds only the current page.
        return buildDT(context, pageResult.getData());
    }

    /**
     * Takes an empty table from DataUtils under the keys V_YBS_AccessLog_View and YBS_AccessLog,
     * lets AccessLogServiceUtil.buildDT fill it from the view objects, and returns that call's
     * result.
     */
    private DataTable buildDT(DefaultContext context, List<AccessLogVO> vos) throws Throwable {
        DataTable dt = DataUtils.createEmptyDataTable(context, "V_YBS_AccessLog_View", "YBS_AccessLog");
        return AccessLogServiceUtil.buildDT(vos, dt);
    }

    /**
     * Returns {begin, end}: end is the current time and begin is range minutes earlier, both read
     * from the same Calendar. A range of 30 taken at 10:00 gives 09:30 to 10:00.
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
