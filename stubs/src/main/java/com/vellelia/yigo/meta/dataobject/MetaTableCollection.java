package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the tables of a data object, the main table first.
 */
public class MetaTableCollection extends ArrayList<MetaTable> {
}
