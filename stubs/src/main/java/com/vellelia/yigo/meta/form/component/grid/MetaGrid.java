package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a grid component (type 217), its columns, its rows of cells and
 * the table its rows show.
 */
public class MetaGrid extends MetaComponent {
    private String tableKey;
    private final MetaGridColumnCollection columnCollection = new MetaGridColumnCollection();
    private final MetaGridRowCollection rowCollection = new MetaGridRowCollection();

    public MetaGrid() {
        setControlType(217);
    }

    public MetaGridColumnCollection getColumnCollection() {
        return columnCollection;
    }

    public MetaGridRowCollection getRowCollection() {
        return rowCollection;
    }

    public String getTableKey() {
        return tableKey;
    }

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    /**
     * The key of the grid this one details, "" for none (the stand-in's grids are not nested).
     */
    public String getParentGridKey() {
        return "";
    }
}
