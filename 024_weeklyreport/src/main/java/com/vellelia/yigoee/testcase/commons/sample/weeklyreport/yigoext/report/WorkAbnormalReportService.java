/*
 * Plugs the report handler into the Yigo service-invocation mechanism, building a new
 * WorkAbnormalReportServiceHandler bound to each call's context.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.report;

import com.vellelia.distro.tech.yigosupport.extension.YigoInvokeServiceHandler;
import com.vellelia.yigo.mid.base.DefaultContext;

public class WorkAbnormalReportService extends YigoInvokeServiceHandler {

    @Override
    protected Object getHandler(DefaultContext context) {
        return new WorkAbnormalReportServiceHandler(context);
    }
    
}
