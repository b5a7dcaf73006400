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
 * when read or saved, MODIFIED when a NORMAL row is set).
 */
public class DataTable {
    public static final int NORMAL = 0;
    public static final int NEW = 1;
    public static final int MODIFIED = 2;

    private final DataTableMetaData metaData;
    private final List<Object[]> rows = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private int pos = -1;

    public DataTable(DataTableMetaData metaData) {
        this.metaData = metaData;
    }

    public DataTableMetaData getMetaData() {
        return metaData;
    }

    public int size() {
        return rows.size();
    }

    /**
     * Adds an empty row in the NEW state and moves the cursor onto it.
     */
    public int append() {
        rows.add(new Object[metaData.getColumnCount()]);
        states.add(NEW);
        pos = rows.size() - 1;
        return pos;
    }

    /**
     * Adds an empty row in the NEW state at that index and moves the cursor onto it.
     */
    public int insert(int index) {
        rows.add(index, new Object[metaData.getColumnCount()]);
        states.add(index, NEW);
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
        return states.get(row);
    }

    public void setState(int row, int state) {
        states.set(row, state);
    }

    public boolean first() {
        pos = rows.isEmpty() ? -1 : 0;
        return pos == 0;
    }

    public void beforeFirst() {
        pos = -1;
    }

    public boolean next() {
        if (pos + 1 < rows.size()) {
            pos++;
            return true;
        }
        pos = rows.size();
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
        return rows.get(row)[column];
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
        rows.get(row)[column] = DataTypes.convert(metaData.getColumnInfo(column).getDataType(), value);
        if (states.get(row) == NORMAL) {
            states.set(row, MODIFIED);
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
        for (Object[] row : rows) {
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
}
