/*
 * Names grid row, visibility, column and operation events as plain constants.
 */
package com.vellelia.yigoee.prod.components.security.def;

public enum EventType {

    GRID_ROW_CLICK,
    GRID_ROW_DBL_CLICK,
    GRID_ROW_DELETE,
    GRID_ROW_ON_DELETE,
    GRID_VISIBLE,
    GRID_COLUMN,
    GRID_ROW,

    OPERATION,

}
