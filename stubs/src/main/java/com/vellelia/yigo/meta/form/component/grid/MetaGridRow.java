package com.vellelia.yigo.meta.form.component.grid;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: a grid row, its cells in column order; its type is 2, a detail
 * row (one per row of the grid's table), the only type of row the stand-in's grids have.
 */
public class MetaGridRow extends ArrayList<MetaGridCell> {

    public Integer getRowType() {
        return 2;
    }
}
