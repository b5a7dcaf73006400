package com.vellelia.yigo.struct.datatable;

import com.vellelia.distro.tech.bootsupport.starter.host.DataTypes;
import com.vellelia.yigo.common.util.TypeConvertor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host platform: an in-memory table. Columns are found by key without regard to
 * case, a value is converted to its column's data type when set, the getters and setters without a
 * row index work on the row under the cursor, and each row has a state (NEW when appended, NORMAL
 * when read or saved, MODIFIED when a NORMAL row is set, DELETE once deleted). A row keeps its
 * original values, those it had when it was last read or saved. Deleted rows are shown only after
 * setShowDeleted(true). The key of a table made for a metadata table is that table's.
 */
public class DataTable {
    public static final int NORMAL = 0;
    public static final int NEW = 1;
    public static final int MODIFIED = 2;
    public static final int DELETE = 3;

    private final DataTableMetaData metaData;
    private final List<Object[]> rows = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private int pos = -1;
    private final List<Object[]> originals = new ArrayList<>();
    private int deleted;
    private boolean showDeleted;
    private String key;

    public DataTable(DataTableMetaData metaData) {
        this.metaData = metaData;
    }

    public DataTable() {
        this(new DataTableMetaData());
    }

    public DataTableMetaData getMetaData() {
        return metaData;
    }

    public int size() {
        return showDeleted ? rows.size() : rows.size() - deleted;
    }

    /**
     * Adds an empty row in the NEW state and moves the cursor onto it.
     */
    public int append() {
        rows.add(new Object[metaData.getColumnCount()]);
        states.add(NEW);
        originals.add(null);
        pos = size() - 1;
        return pos;
    }

    /**
     * Adds an empty row in the NEW state at that index and moves the cursor onto it.
     */
    public int insert(int index) {
        rows.add(index, new Object[metaData.getColumnCount()]);
        states.add(index, NEW);
        originals.add(index, null);
        pos = index;
        return pos;
    }

    /**
     * A table of the same columns without rows.
     */
    public DataTable cloneEmpty() {
        return new DataTable(metaData);
    }

    /**
     * Ends a batch of changes; the stand-in applies each change when it is set, so none is left.
     */
    public void batchUpdate() {
    }

    public int getState(int row) {
        return states.get(at(row));
    }

    /**
     * A row set NORMAL keeps its values as its original ones.
     */
    public void setState(int row, int state) {
        int i = at(row);
        deleted += (state == DELETE ? 1 : 0) - (states.get(i) == DELETE ? 1 : 0);
        states.set(i, state);
        if (state == NORMAL) {
            originals.set(i, rows.get(i).clone());
        }
    }

    public boolean first() {
        pos = size() == 0 ? -1 : 0;
        return pos == 0;
    }

    public void beforeFirst() {
        pos = -1;
    }

    public boolean next() {
        if (pos + 1 < size()) {
            pos++;
            return true;
        }
        pos = size();
        return false;
    }

    public boolean previous() {
        if (pos > 0) {
            pos--;
            return true;
        }
        pos = -1;
        return false;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    private int index(String key) {
        int index = metaData.findColumnIndexByKey(key);
        if (index < 0) {
            throw new IllegalArgumentException("No column '" + key + "' in the table");
        }
        return index;
    }

    public Object getObject(int row, int column) {
        return rows.get(at(row))[column];
    }

    public Object getObject(int column) {
        return getObject(pos, column);
    }

    public Object getObject(String key) {
        return getObject(pos, index(key));
    }

    public String getString(int row, String key) {
        return TypeConvertor.toString(getObject(row, index(key)));
    }

    public String getString(String key) {
        return getString(pos, key);
    }

    public Integer getInt(String key) {
        return TypeConvertor.toInteger(getObject(key));
    }

    public Integer getInt(int row, String key) {
        return TypeConvertor.toInteger(getObject(row, index(key)));
    }

    public Long getLong(String key) {
        return TypeConvertor.toLong(getObject(key));
    }

    public Date getDateTime(String key) {
        return TypeConvertor.toDate(getObject(key));
    }

    public void setObject(int row, int column, Object value) {
        int i = at(row);
        rows.get(i)[column] = DataTypes.convert(metaData.getColumnInfo(column).getDataType(), value);
        if (states.get(i) == NORMAL) {
            states.set(i, MODIFIED);
        }
    }

    public void setObject(int column, Object value) {
        setObject(pos, column, value);
    }

    public void setObject(String key, Object value) {
        setObject(pos, index(key), value);
    }

    public void setString(String key, String value) {
        setObject(key, value);
    }

    public void setInt(String key, Integer value) {
        setObject(key, value);
    }

    public void setLong(String key, Long value) {
        setObject(key, value);
    }

    public void setDateTime(String key, Date value) {
        setObject(key, value);
    }

    /**
     * The rows as objects keyed by column (dates as "yyyy-MM-dd HH:mm:ss"), with the columns and
     * their data type codes when withMeta is set.
     */
    public JSONObject toJSON(boolean withMeta) {
        JSONObject json = new JSONObject();
        JSONArray jsonRows = new JSONArray();
        for (int r = 0; r < size(); r++) {
            Object[] row = rows.get(at(r));
            JSONObject jsonRow = new JSONObject();
            for (int i = 0; i < row.length; i++) {
                Object value = row[i] instanceof Date ? TypeConvertor.toString(row[i]) : row[i];
                jsonRow.put(metaData.getColumnInfo(i).getColumnKey(), value == null ? JSONObject.NULL : value);
            }
            jsonRows.put(jsonRow);
        }
        json.put("rows", jsonRows);
        if (withMeta) {
            JSONArray columns = new JSONArray();
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                ColumnInfo column = metaData.getColumnInfo(i);
                columns.put(new JSONObject().put("key", column.getColumnKey()).put("dataType", column.getDataType()));
            }
            json.put("columns", columns);
        }
        return json;
    }

    /**
     * Appends the rows of a JSON made by toJSON; keys that name no column are left out.
     */
    public void appendJSON(JSONObject json) {
        JSONArray jsonRows = json.optJSONArray("rows");
        for (int r = 0; jsonRows != null && r < jsonRows.length(); r++) {
            JSONObject jsonRow = jsonRows.getJSONObject(r);
            append();
            for (String key : jsonRow.keySet()) {
                if (metaData.constains(key)) {
                    setObject(key, jsonRow.isNull(key) ? null : jsonRow.get(key));
                }
            }
        }
    }

    /**
     * The index in the list of rows of a row shown at that index.
     */
    private int at(int row) {
        int shown = -1;
        for (int i = 0; !showDeleted && deleted > 0 && i < rows.size(); i++) {
            if (states.get(i) != DELETE && ++shown == row) {
                return i;
            }
        }
        return showDeleted || deleted == 0 ? row : -1;
    }

    public void setShowDeleted(boolean showDeleted) {
        this.showDeleted = showDeleted;
    }

    /**
     * Marks the row DELETE; a row that is NEW (never saved) or already deleted is dropped.
     */
    public void delete(int row) {
        int i = at(row);
        if (states.get(i) == NEW || states.get(i) == DELETE) {
            deleted -= states.get(i) == DELETE ? 1 : 0;
            rows.remove(i);
            states.remove(i);
            originals.remove(i);
        } else {
            setState(row, DELETE);
        }
    }

    public Object getOriginalObject(int row, String key) {
        Object[] original = originals.get(at(row));
        return original == null ? null : original[index(key)];
    }

    public Object getObject(int row, String key) {
        return getObject(row, index(key));
    }

    public Long getLong(int row, String key) {
        return TypeConvertor.toLong(getObject(row, key));
    }

    public Boolean getBoolean(String key) {
        Object value = getObject(key);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : TypeConvertor.toInteger(value) != 0;
    }

    public void setLong(String key, long value) {
        setObject(key, value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Nothing to release: the rows are in memory.
     */
    public void close() {
    }
}
