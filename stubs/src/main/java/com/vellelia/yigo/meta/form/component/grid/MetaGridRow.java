package com.vellelia.yigo.meta.form.component.grid;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: a grid row, its cells in column order.
 */
public class MetaGridRow extends ArrayList<MetaGridCell> {
}
