package com.vellelia.yigo.struct.datatable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host platform: the columns of a DataTable, found by key without regard to case.
 */
public class DataTableMetaData {
    private final List<ColumnInfo> columns = new ArrayList<>();
    private final Map<String, Integer> indexes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void addColumn(ColumnInfo column) {
        indexes.putIfAbsent(column.getColumnKey(), columns.size());
        columns.add(column);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnInfo getColumnInfo(int index) {
        return columns.get(index);
    }

    /**
     * @return the index of the column, -1 when there is none
     */
    public int findColumnIndexByKey(String key) {
        return indexes.getOrDefault(key, -1);
    }

    public boolean constains(String key) {
        return indexes.containsKey(key);
    }

    public ColumnInfo getColumnInfo(String key) {
        int index = findColumnIndexByKey(key);
        return index < 0 ? null : columns.get(index);
    }
}
