package com.vellelia.yigo.meta.form.component.control;

/**
 * Stand-in for the host platform: the table and column a control or a grid cell shows.
 */
public class MetaDataBinding {
    private String tableKey;
    private String columnKey;

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }
}
