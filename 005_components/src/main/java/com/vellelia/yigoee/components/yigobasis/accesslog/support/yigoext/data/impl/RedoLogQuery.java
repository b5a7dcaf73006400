/*
 * Fills a data table for the redo-log view with every record that RedoLoggerUtils.queryAll
 * returns, with no paging or filters. process builds an empty table from the YBS_AccessLog_RedoLog
 * table of the context's data object. It then has AccessLogServiceUtil.buildDT copy the
 * AccessLogVO rows into that table and returns the same table.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.data.impl;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.tools.document.DataTableUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;

import java.util.List;

public class RedoLogQuery implements IMidProcess<DefaultContext> {
    @Override
    public Object process(DefaultContext ctx) throws Throwable {
        DataTable dt = buildEmptyDataTable(ctx);
        List<AccessLogVO> vos = RedoLoggerUtils.queryAll();
        // The return value of buildDT is not used; dt itself is returned once it has been filled.
        AccessLogServiceUtil.buildDT(vos,dt);
        return dt;
    }

    private static DataTable buildEmptyDataTable(DefaultContext ctx) throws Throwable {
        MetaDataObject metaDataObject = ctx.getDataObject();
        MetaTable metaTable = metaDataObject.getTable("YBS_AccessLog_RedoLog");
        return DataTableUtil.newEmptyDataTable(metaTable);
    }
}
