package com.vellelia.yigo.meta.dataobject;

/**
 * Stand-in for the host platform: the filter of a table, the ITableFilterBuilder class that gives
 * the condition its rows are loaded with (the table's Filter in the metadata).
 */
public class MetaTableFilter {
    private final String builderClass;

    public MetaTableFilter(String builderClass) {
        this.builderClass = builderClass;
    }

    public String getBuilderClass() {
        return builderClass;
    }
}
