package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the host platform: a table of a data object, its key (also its database table
 * name) and its columns in order, the system columns OID, SOID, POID, VERID and DVERID first,
 * and the column of its primary key; its caption, whether it is the head (the main table, one row
 * a document) and the filter its rows are loaded with. Every table of the stand-in is persisted.
 */
public class MetaTable extends ArrayList<MetaColumn> {
    private String key;
    private String primaryKey;
    private String caption;
    private boolean head;
    private MetaTableFilter tableFilter;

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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isHead() {
        return head;
    }

    public void setHead(boolean head) {
        this.head = head;
    }

    public MetaTableFilter getTableFilter() {
        return tableFilter;
    }

    public void setTableFilter(MetaTableFilter tableFilter) {
        this.tableFilter = tableFilter;
    }

    public boolean isPersist() {
        return true;
    }

    public String getBindingDBTableName() {
        return key;
    }

    /**
     * The column of that key (found without regard to case), null for none.
     */
    public MetaColumn get(String columnKey) {
        return stream().filter(c -> c.getKey().equalsIgnoreCase(columnKey)).findFirst().orElse(null);
    }

    public boolean containsKey(String columnKey) {
        return get(columnKey) != null;
    }

    public Collection<MetaColumn> items() {
        return this;
    }
}
