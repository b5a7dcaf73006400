package com.vellelia.yigo.meta.form.component.grid;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the rows of a grid in order.
 */
public class MetaGridRowCollection extends ArrayList<MetaGridRow> {
}
