package com.vellelia.yigo.meta.form.component.control;

/**
 * Stand-in for the host platform: the table and column a control or a grid cell shows (the
 * stand-in's metadata gives a binding no default value, default formula or value-changed script).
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

    public String getTableKey() {
        return tableKey;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public String getDefaultValue() {
        return null;
    }

    public String getDefaultFormulaValue() {
        return null;
    }

    public String getValueChanged() {
        return null;
    }
}
