package com.vellelia.yigo.struct.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for the host platform: a document of a data object, one DataTable per table (found by
 * key without regard to case), its OID (-1 until given one), its version, whether it is new, and the
 * total row counts a paged query recorded for its tables. Its state (getState) tells whether it is
 * new, changed or deleted since it was read.
 */
public class Document {
    private final MetaDataObject metaDataObject;
    private final Map<String, DataTable> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Integer> totalRowCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private long oid = -1L;
    private int verid;
    private boolean isNew;
    private boolean modified;
    private boolean deleted;

    public Document(MetaDataObject metaDataObject) {
        this.metaDataObject = metaDataObject;
    }

    public MetaDataObject getMetaDataObject() {
        return metaDataObject;
    }

    public DataTable get(String tableKey) {
        return tables.get(tableKey);
    }

    public void put(String tableKey, DataTable table) {
        tables.put(tableKey, table);
    }

    public long getOID() {
        return oid;
    }

    public void setOID(long oid) {
        this.oid = oid;
    }

    public int getVERID() {
        return verid;
    }

    public void setNew() {
        this.isNew = true;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNormal() {
        this.isNew = false;
        this.modified = false;
        this.deleted = false;
    }

    public void setTotalRowCount(String tableKey, int totalRowCount) {
        totalRowCounts.put(tableKey, totalRowCount);
    }

    /**
     * {"oid", "verid", "isNew", "tables": {key: table JSON with "totalRowCount" where one was recorded}}.
     */
    public JSONObject toJSON(boolean withMeta) {
        JSONObject jsonTables = new JSONObject();
        tables.forEach((key, table) -> {
            JSONObject jsonTable = table.toJSON(withMeta);
            if (totalRowCounts.containsKey(key)) {
                jsonTable.put("totalRowCount", totalRowCounts.get(key));
            }
            jsonTables.put(key, jsonTable);
        });
        return new JSONObject().put("oid", oid).put("verid", verid).put("isNew", isNew).put("tables", jsonTables);
    }

    /**
     * Reads the OID, version, whether it is new and rows of a JSON made by toJSON into this (empty) document.
     */
    public void readJSON(JSONObject json) {
        oid = json.optLong("oid", -1L);
        verid = json.optInt("verid", 0);
        isNew = json.optBoolean("isNew");
        JSONObject jsonTables = json.optJSONObject("tables");
        tables.forEach((key, table) -> {
            if (jsonTables != null && jsonTables.has(key)) {
                table.appendJSON(jsonTables.getJSONObject(key));
            }
        });
    }

    public void setModified() {
        this.modified = true;
    }

    public void setDelete() {
        this.deleted = true;
    }

    /**
     * 3 once deleted, 1 while new, 2 once changed, else 0.
     */
    public int getState() {
        return deleted ? 3 : isNew ? 1 : modified ? 2 : 0;
    }

    public String getObjectKey() {
        return metaDataObject.getKey();
    }
}
