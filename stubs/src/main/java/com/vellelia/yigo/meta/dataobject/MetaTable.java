package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: a table of a data object, its key (also its database table
 * name) and its columns in order, the system columns OID, SOID, POID, VERID and DVERID first,
 * and the column of its primary key.
 */
public class MetaTable extends ArrayList<MetaColumn> {
    private String key;
    private String primaryKey;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
