/*
 * Groups the form operations, each of which works on the document held by the context given at
 * construction. Row operations come in pairs: the Long overload narrows the row index to int and
 * calls the int overload, which passes the context and row to GanttTask4YigoUtil and returns the
 * resulting DataTable. The cache methods key on the document's OID. The JSON getters first map
 * that OID to a project ID through GanttTask4YigoUtil.getProjectId, then ask GanttTaks4PicUtil for
 * the chart data.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task.GanttTaks4PicUtil;
import com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task.GanttTask4YigoUtil;

import java.math.BigDecimal;

/**
 * 
 * 一组服务操作：对应前台多个按钮。
 * 
 */
public class ProjectService4GanttProject {
    
    /**
     * Every method reads the current document from this context when it is called, so the context
     * must hold a document before any call.
     */
    private DefaultContext ctx;
    
    public ProjectService4GanttProject(DefaultContext ctx) {
        this.ctx = ctx;
    }
    
    public String getErrMsg() {
        Document doc = ctx.getDocument();
        return GanttTask4YigoUtil.findDocErrMsg(doc.getOID());
    }
    
    public DataTable refreashProjectDtl() {
        Document doc = ctx.getDocument();
        // The detail grid is fetched by its table key and passed on together with the document and
        // its OID.
        DataTable dt = doc.get("Bill_ProjectPlanDetail");
        long docID = doc.getOID();
        return GanttTask4YigoUtil.refreashProjectDtl(doc, dt, docID);
    }
    
    public DataTable moveUp(final Long curRow) throws Throwable {
        // curRow is unboxed, so a null value throws NullPointerException. intValue keeps only the
        // low 32 bits: 5L gives 5, and 4294967301L (2^32 + 5) also gives 5.
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.moveUp(curRow_Int);
    }
    
    /**
     * The int overload does the work. Every other row operation below follows the same Long-to-int
     * pattern.
     */
    public DataTable moveUp(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.moveUp(this.ctx, curRow);
    }
    
    public DataTable moveDown(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.moveDown(curRow_Int);
    }
    
    public DataTable moveDown(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.moveDown(this.ctx, curRow);
    }
    
    public DataTable indent(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.indent(curRow_Int);
    }
    
    public DataTable indent(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.indent(this.ctx, curRow);
    }
    
    public DataTable unindent(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.unindent(curRow_Int);
    }
    
    public DataTable unindent(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.unindent(this.ctx, curRow);
    }
    
    public DataTable setParent(final Long curRow, final BigDecimal parentRow) throws Throwable {
        // Only the current row is narrowed. parentRow stays a BigDecimal and is passed through
        // unchanged.
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.setParent(curRow_Int, parentRow);
    }
    
    public DataTable setParent(final int curRow, final BigDecimal parentRow) throws Throwable {
        return GanttTask4YigoUtil.setParent(this.ctx, curRow, parentRow);
    }
    
    public DataTable add(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.add(curRow_Int);
    }
    
    /**
     * add does not create a blank row; it forwards the current row to copyTask.
     */
    public DataTable add(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.copyTask(this.ctx, curRow);
    }
    
    public DataTable delete(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.delete(curRow_Int);
    }
    
    public DataTable delete(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.deleteTask(this.ctx, curRow);
    }
    
    public DataTable recalcuate(final Long curRow) throws Throwable {
        int curRow_Int = Long.valueOf(curRow).intValue();
        return this.recalcuate(curRow_Int);
    }
    
    public DataTable recalcuate(final int curRow) throws Throwable {
        return GanttTask4YigoUtil.recalcuate(this.ctx, curRow);
    }
    
    public void removeTasksCache() throws Throwable {
        Document doc = ctx.getDocument();
        long docID = doc.getOID();
        // Has the same effect as ProjectMidFun.removeTasks, reached through the service call
        // instead of a formula.
        GanttTask4YigoUtil.removeProjectCache(docID);
    }
    
    public void initTasksCache() throws Throwable {
        // Uses the same delegate as ProjectMidFun.initTasks.
        GanttTask4YigoUtil.initProject(this.ctx);
    }
    
    public String getTaskCollectJsonString() {
        String result = "";
        Document doc = ctx.getDocument();
        long docID = doc.getOID();
        // The OID is converted to a project ID first, because GanttTaks4PicUtil looks tasks up by
        // project ID, not by document ID.
        result = GanttTaks4PicUtil.getTaskCollectJsonString(GanttTask4YigoUtil.getProjectId(docID));
        return result;
    }
    
    public String getTaskDependLinksJsonString() {
        String result = "";
        Document doc = ctx.getDocument();
        long docID = doc.getOID();
        result = GanttTaks4PicUtil.getTaskDependLinksJsonString(GanttTask4YigoUtil.getProjectId(docID));
        return result;
    }
    
    public DataTable setWorkDaysOrHolidays() throws Throwable {
        Document doc = ctx.getDocument();
        return GanttTask4YigoUtil.setWorkDaysOrHolidays(ctx, doc);
    }
    
}
