package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a grid component, its columns and its rows of cells.
 */
public class MetaGrid extends MetaComponent {
    private final MetaGridColumnCollection columnCollection = new MetaGridColumnCollection();
    private final MetaGridRowCollection rowCollection = new MetaGridRowCollection();

    public MetaGridColumnCollection getColumnCollection() {
        return columnCollection;
    }

    public MetaGridRowCollection getRowCollection() {
        return rowCollection;
    }
}
