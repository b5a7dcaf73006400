package com.vellelia.yigo.struct.datatable;

/**
 * Stand-in for the host platform: one column of a DataTable, its key and data type code (see
 * DataTypes in the stand-in host).
 */
public class ColumnInfo {
    private final String columnKey;
    private final int dataType;

    public ColumnInfo(String columnKey, int dataType) {
        this.columnKey = columnKey;
        this.dataType = dataType;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public int getDataType() {
        return dataType;
    }
}
