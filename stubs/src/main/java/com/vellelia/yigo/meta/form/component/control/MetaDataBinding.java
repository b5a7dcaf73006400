package com.vellelia.yigo.meta.form.component.control;

/**
 * Stand-in for the host platform: the table and column a control or a grid cell shows, and the
 * formulas of its value (ValueChanged, DefaultFormulaValue, CheckRule); the stand-in's metadata
 * gives a binding no default value.
 */
public class MetaDataBinding {
    private String tableKey;
    private String columnKey;
    private String valueChanged;
    private String defaultFormulaValue;
    private String checkRule;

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

    public String getValueChanged() {
        return valueChanged;
    }

    public void setValueChanged(String valueChanged) {
        this.valueChanged = valueChanged;
    }

    public String getDefaultFormulaValue() {
        return defaultFormulaValue;
    }

    public void setDefaultFormulaValue(String defaultFormulaValue) {
        this.defaultFormulaValue = defaultFormulaValue;
    }

    public String getCheckRule() {
        return checkRule;
    }

    public void setCheckRule(String checkRule) {
        this.checkRule = checkRule;
    }
}
