/*
 * Static functions used as backend formulas. Each one is a thin pass-through to
 * GanttTask4YigoUtil, using either the current context or the OID of its document.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task.GanttTask4YigoUtil;

public class ProjectMidFun {
	
	public static void initTasks(DefaultContext ctx) throws Throwable {
		GanttTask4YigoUtil.initProject(ctx);
	}
	
	public static void removeTasks(DefaultContext ctx) {
		// The context must already hold a document, because its OID is the key passed on.
		Document doc = ctx.getDocument();
		long docID = doc.getOID();
		GanttTask4YigoUtil.removeProjectCache(docID);
	}
	
	public static void refreshPlannedWorkDaysCache(DefaultContext ctx) throws Throwable {
		// The true flag is passed to the holiday lookup and the return value is dropped, so the
		// call runs only for its effect.
		GanttTask4YigoUtil.getHolidaysByWorkPlan(ctx, true);
	}
	
}
