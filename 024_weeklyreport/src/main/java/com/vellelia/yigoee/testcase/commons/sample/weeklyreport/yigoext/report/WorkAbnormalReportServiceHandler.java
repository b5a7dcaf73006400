/*
 * Finds team members whose workload deviates from full saturation by at least a given percentage.
 * Selected week nodes arrive as JSON objects with an oid; each is expanded through the Dic_Week
 * parent-child tree into leaf week ids that filter one aggregate SQL query.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.report;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkAbnormalReportServiceHandler {
    private DefaultContext ctx;
    public WorkAbnormalReportServiceHandler(DefaultContext ctx) {
        this.ctx = ctx;
    }
    
    public DataTable getDataTable(Object weekcond, BigDecimal Range_Cond)throws Throwable {
        // 如果查询报表个人饱和度数据
        DataTable result = null;
        JSONArray json = null;
        String weekQueryCond="";

        // A JSONArray is used directly; any other non-null value must render via toString as JSON
        // array text. A null or empty selection leaves weekQueryCond empty, so all weeks count.
        if(null != weekcond) {
            if(weekcond instanceof JSONArray) {
                json = (JSONArray)weekcond;
            }
            else {
                json = new JSONArray(weekcond.toString());
            }
        }
        
        if(null != json && json.length() > 0) {
            String dicOid = "";
            List<Object> list = new ArrayList<>();
            
            for(int i = 0; i < json.length(); i++){

                JSONObject jsonObj = json.getJSONObject(i);

                long oid = jsonObj.getLong("oid");
                // Appends into the shared list; overlapping selections add an id twice, which the
                // IN list tolerates.
                list = getChildrenNode(oid,list);
                
            }
             // For example, selected node 10 whose children 11 and 12 have no children yields
             // "WHERE A.WEEK IN (11,12)".
             dicOid=StringUtils.join(list,",");
             //Sql里week的数据条件
             weekQueryCond="WHERE A.WEEK IN ("+dicOid+")";
        }

        // Planned hours from WR_TWWork and actual hours from WR_LWWork are summed per member and
        // week, then divided by Dic_Week hours; 36 planned over 40 gives Saturation 90, kept when
        // Range_Cond is at most 10.
        String sql="Select MemberID,Saturation,ActSaturation From "
                +" (Select MemberID,Sum(A.WorkHours)/Sum(B.WorkHours)*100 As Saturation,Sum(A.ActWorkHours)/Sum(B.WorkHours)*100 As ActSaturation From"
                +"	(Select MemberID,Week,Sum(WorkHours) As WorkHours,Sum(ActWorkHours) As ActWorkHours From "
                +" (Select B.MemberID,A.Week,ifnull(B.WorkHours,0) As WorkHours,0 As ActWorkHours From "
                +" WR_WeeklyReport A Join WR_TWWork B On A.SOID=B.SOID"
                +"	Union All"
                +" Select B.MemberID,A.Week,0 As WorkHours,ifnull(B.ActualWorkHours,0) As ActWorkHours From "
                +" WR_WeeklyReport A Join WR_LWWork B On A.SOID=B.HSourceID) A "+weekQueryCond
                +"	Group By A.MemberID,A.Week) A "
                +" Left Join Dic_Week B On A.Week=B.SOID Group By A.MemberID) A Where ABS(100-Saturation)>=?";
        List<Object> args = new ArrayList<>();
        args.add(Range_Cond);
        result = ctx.getDBManager().execPrepareQuery(sql, args);
        return result;

    }

    /**
     * Adds oid itself if it has no children, otherwise its leaf descendants depth-first, and
     * returns the same list.
     */
    private  List<Object> getChildrenNode(long oid, List<Object> list)throws Throwable   {
        IDBManager dbManager = ctx.getDBManager();
        String sql = "select oid from Dic_Week where parentid=?";

        DataTable data = dbManager.execPrepareQuery(sql, new Object[] { oid });

        // 没有子节点时记录当前节点
        if (!data.first()) {
            list.add(oid);
        }

        // first() already moved onto row one, so without this reset next() would skip that child.
        data.beforeFirst();
        while (data.next()) {

            getChildrenNode(data.getLong("oid"), list);
        }
        return list;

    }

}
