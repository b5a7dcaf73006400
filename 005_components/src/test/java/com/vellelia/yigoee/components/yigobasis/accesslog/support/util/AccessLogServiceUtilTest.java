/*
 * Checks that the tryGet helpers read the first listed column the table has and fall back to the
 * given default when none is present.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;

import java.util.List;

import org.junit.jupiter.api.Test;

class AccessLogServiceUtilTest {
    @Test
    void readsTheFirstListedColumnTheTableHasTheFirstColumnIncluded() {
        DataTableMetaData meta = new DataTableMetaData();
        meta.addColumn(new ColumnInfo("No", 0));
        meta.addColumn(new ColumnInfo("Status", 0));
        DataTable table = new DataTable(meta);
        table.append();
        table.setObject("No", "SO-1");
        table.setObject("Status", 4);
        // "Code" is absent, so the lookup moves on to "No" and returns "SO-1".
        assertEquals("SO-1", AccessLogServiceUtil.tryGetStringValue(table, List.of("Code", "No"), ""));
        assertEquals(4, AccessLogServiceUtil.tryGetNumberValue(table, List.of("Status"), 0));
        // With no listed column present, the default "none" comes back.
        assertEquals("none", AccessLogServiceUtil.tryGetStringValue(table, List.of("Code"), "none"));
    }
}
