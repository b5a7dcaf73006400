package com.vellelia.yigo.tools.document;

import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;

/**
 * Stand-in for the host platform: DataTables shaped by the metadata.
 */
public class DataTableUtil {
    /**
     * An empty table with the columns of the metadata table, in order, keyed as that table.
     */
    public static DataTable newEmptyDataTable(MetaTable metaTable) {
        DataTableMetaData metaData = new DataTableMetaData();
        for (MetaColumn column : metaTable) {
            metaData.addColumn(new ColumnInfo(column.getKey(), column.getDataType()));
        }
        DataTable table = new DataTable(metaData);
        table.setKey(metaTable.getKey());
        return table;
    }
}
