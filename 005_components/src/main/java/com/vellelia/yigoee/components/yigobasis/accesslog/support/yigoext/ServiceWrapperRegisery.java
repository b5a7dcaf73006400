/*
 * Supplies the extension framework, through IExtServiceWrapperService, with three access-log
 * service wrapper classes and the fixed prefix ACCESSLOG they are grouped under; the class holds
 * no state.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service.LogOperateService;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service.LogSummaryService;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service.RedoLogService;

public class ServiceWrapperRegisery implements IExtServiceWrapperService {
    @Override
    public String getServicePrefix() {
        return "ACCESSLOG";
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // The raw Class array is returned as the generic wrapper array type, so a new wrapper
        // class only takes effect once it is added here.
        return new Class[]{LogOperateService.class, RedoLogService.class, LogSummaryService.class};
    }
}
