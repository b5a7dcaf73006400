/*
 * Saves a log record synchronously, passing the context given at construction to DataLogSaveUtil;
 * both query methods return null for any ids.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.impl;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogSaveUtil;

public class SyncDataLogRDB implements IDataLogDBIO {

    private DefaultContext ctx;

    public SyncDataLogRDB(DefaultContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void saveLog(BasicDataLog logData) throws Throwable {
        // An exception from the write is not handled here and goes to the caller.
        DataLogSaveUtil.saveDataLog(ctx, logData);
    }

    public DataTable queryViewLog(String traceId, String spanId) {
        return null;
    }

    public DataTable queryLogDetail(String traceId, String spanId) {
        return null;
    }
}
