/*
 * Carries the changes logged for one row of one table: the table key and name, the row's OID and
 * line number, an operation type, and a map of per-column changes. Each DataLogFieldDetail keeps
 * both the raw old and new values and their display forms, so a log can show either. DataLogDetail
 * itself is a mutable bean filled through setters, while its field details are fixed once
 * constructed.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.Map;

public class DataLogDetail {
    private Long sequence;
    private String tableKey;
    private String tableName;
    private Long dataOID;
    private String dataLineNo;
    private String optType;
    /**
     * The setter stores the map reference itself, so later changes to the caller's map show
     * through the getter; the key scheme is left to whoever fills it.
     */
    private Map<String, DataLogFieldDetail> logFieldDetailMap;

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public String getTableKey() {
        return tableKey;
    }

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getDataOID() {
        return dataOID;
    }

    public void setDataOID(Long dataOID) {
        this.dataOID = dataOID;
    }

    public String getDataLineNo() {
        return dataLineNo;
    }

    public void setDataLineNo(String dataLineNo) {
        this.dataLineNo = dataLineNo;
    }

    public Map<String, DataLogFieldDetail> getLogFieldDetailMap() {
        return logFieldDetailMap;
    }

    public void setLogFieldDetailMap(Map<String, DataLogFieldDetail> logFieldDetailMap) {
        this.logFieldDetailMap = logFieldDetailMap;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    /**
     * Static, so field details can be built on their own and put into any DataLogDetail's map.
     */
    public static class DataLogFieldDetail {
        private String columnKey;
        private String columnName;
        // 旧值
        private Object oldValue;
        // 新值
        private Object newValue;
        // 旧值显示值
        private Object oldValueDisplay;
        // 新值显示值
        private Object newValueDisplay;

        /**
         * All six values are stored exactly as passed, nulls included. There are no setters, so a
         * field detail cannot change after construction.
         */
        public DataLogFieldDetail(String columnKey, String columnName, Object oldValue, Object newValue,
                Object oldValueDisplay, Object newValueDisplay) {
            super();
            this.columnKey = columnKey;
            this.columnName = columnName;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.oldValueDisplay = oldValueDisplay;
            this.newValueDisplay = newValueDisplay;
        }

        public String getColumnKey() {
            return columnKey;
        }

        public String getColumnName() {
            return columnName;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }

        public Object getOldValueDisplay() {
            return oldValueDisplay;
        }

        public Object getNewValueDisplay() {
            return newValueDisplay;
        }
    }
}
