/*
 * Saves an access-log entry synchronously through the configured storage DBIO; any Throwable,
 * including the one raised when no DBIO was set, is logged through LogSvr and swallowed, so the
 * caller never sees a failure.
 */
package com.vellelia.yigoee.components.accesslog.support.task;

import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yigoee.components.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;

public class DefaultSaveTask implements ISaveTask {
    @Override
    public void saveLog(AccessLogVO vo) {
        try{
            AccessLogServiceUtil.getDBIOInstance().saveLog(vo);
        }catch (Throwable throwable){
            LogSvr.getInstance().error("accesslog async save log error:" + throwable.getMessage(),throwable);
        }
    }
}
