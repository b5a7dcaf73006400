package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the tables of a data object, the main table first.
 */
public class MetaTableCollection extends ArrayList<MetaTable> {

    /**
     * The table of that key (found without regard to case), null for none.
     */
    public MetaTable get(String tableKey) {
        return stream().filter(t -> t.getKey().equalsIgnoreCase(tableKey)).findFirst().orElse(null);
    }
}
