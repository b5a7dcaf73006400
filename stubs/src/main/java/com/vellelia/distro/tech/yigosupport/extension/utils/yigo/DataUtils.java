package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.tools.document.DataTableUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the host platform: queries and tables for ext services and mid processes.
 */
public class DataUtils {
    /**
     * Rows start (inclusive) to end (exclusive) of the query, ordered by orderBy when ordered is
     * set, on the context's database manager.
     */
    public static DataTable pageQuery(DefaultContext ctx, String sql, String orderBy, boolean ordered, int start, int end, List<?> args) throws Throwable {
        List<Object> pageArgs = new ArrayList<>(args);
        pageArgs.add(end - start);
        pageArgs.add(start);
        String order = ordered && StringUtils.isNotBlank(orderBy) ? " ORDER BY " + orderBy : "";
        return ctx.getDBManager().execPrepareQuery(sql + order + " LIMIT ? OFFSET ?", pageArgs);
    }

    /**
     * An empty table shaped like the table tableKey of the form's data object.
     */
    public static DataTable createEmptyDataTable(DefaultContext ctx, String formKey, String tableKey) {
        return DataTableUtil.newEmptyDataTable(ctx.getVE().getMetaFactory().getMetaForm(formKey).getDataSource().getDataObject().getTable(tableKey));
    }
}
