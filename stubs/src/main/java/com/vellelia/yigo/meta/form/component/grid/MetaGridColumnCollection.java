package com.vellelia.yigo.meta.form.component.grid;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the columns of a grid in order.
 */
public class MetaGridColumnCollection extends ArrayList<MetaGridColumn> {
}
