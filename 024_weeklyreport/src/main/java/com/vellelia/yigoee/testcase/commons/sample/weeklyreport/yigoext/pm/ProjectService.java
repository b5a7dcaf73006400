/*
 * Service entry point. getHandler builds a new ProjectService4GanttProject bound to the given
 * context on every call, so no handler state carries over between calls.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm;

import com.vellelia.distro.tech.yigosupport.extension.YigoInvokeServiceHandler;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * 
 * 服务入口。
 * <p>
 * 说明：
 * <br>具体操作由 ProjectService4GanttProject 处理。
 * 
 */
public class ProjectService extends YigoInvokeServiceHandler {
    
    @Override
    protected Object getHandler(DefaultContext ctx) {
        return new ProjectService4GanttProject(ctx);
    }

}
