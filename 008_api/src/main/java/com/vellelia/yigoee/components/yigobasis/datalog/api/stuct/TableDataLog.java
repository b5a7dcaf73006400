/*
 * Describes the logged change to one table row: the row's table, ids, sequence and operation type,
 * plus a map of per-field details. The outer class is a mutable bean, while the nested
 * DataLogFieldDetail receives every value except oid through a single constructor and exposes them
 * through getters only. Each detail pairs old and new values in four variants (value, display
 * value, text, display text) and carries a show type whose default comes from
 * YBSDataLogFormConfig.FieldShowType.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.Map;

/**
 * 表日志
 */
public class TableDataLog {

    /**
     * Boxed Long, so sequence and dataOID stay null until set rather than reading as 0.
     */
    private Long sequence;
    private String tableKey;
    private String tableName;
    private Long dataOID;
    private String dataLineNo;
    private String optType;
    /**
     * Field details are keyed by a String chosen by whoever fills the map; the bean stores the map
     * reference as given, and it starts null.
     */
    private Map<String, DataLogFieldDetail> logFieldDetailMap;

    public TableDataLog() {

    }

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
     * 字段日志
     */
    public static class DataLogFieldDetail {

        /**
         * Leaves every field null except showType, which keeps its default SHOW_TYPE_DISPLAY (10),
         * and the primitive oid, which is 0; no setters exist for the other fields, so such an
         * instance can only have its oid filled in later.
         */
        public DataLogFieldDetail() {

        }

        /**
         * Assigns the 13 arguments in order to the matching fields and overwrites the default
         * showType with the argument; oid is not a parameter and stays 0 until setOid is called.
         */
        public DataLogFieldDetail(String columnKey, String columnName, String componentKey, String componentName, Object oldValue, Object newValue, Object oldValueDisplay, Object newValueDisplay, String oldValueText, String newValueText, String oldValueDisplayText, String newValueDisplayText, int showType) {
            this.columnKey = columnKey;
            this.columnName = columnName;
            this.componentKey = componentKey;
            this.componentName = componentName;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.oldValueDisplay = oldValueDisplay;
            this.newValueDisplay = newValueDisplay;
            this.oldValueText = oldValueText;
            this.newValueText = newValueText;
            this.oldValueDisplayText = oldValueDisplayText;
            this.newValueDisplayText = newValueDisplayText;
            this.showType = showType;
        }

        /**
         * 表日志Oid
         */
        private long oid;

        /**
         * 表格字段名称
         */
        private String columnKey;

        /**
         * 表格字段标题
         */
        private String columnName;

        /**
         * 组件名称
         */
        private String componentKey;

        /**
         * 组件标题
         */
        private String componentName;

        /**
         * 旧值
         */
        private Object oldValue;

        /**
         * 新值
         */
        private Object newValue;

        /**
         * 旧显示值（对应的标识值）
         */
        private Object oldValueDisplay;

        /**
         * 新显示值（对应的标识值）
         */
        private Object newValueDisplay;

        /**
         * Set only through the full constructor; there is no setter, so it is null after the
         * no-argument constructor, as is newValueText.
         */
        private String oldValueText;

        private String newValueText;

        /**
         * 旧显示值（标准型）
         */
        private String oldValueDisplayText;

        /**
         * 新显示值（标准型）
         */
        private String newValueDisplayText;

        /**
         * 数据日志仅显示类型
         */
        private int showType = YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_DISPLAY;

        public String getColumnKey() {
            return columnKey;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getComponentKey() {
            return componentKey;
        }

        public String getComponentName() {
            return componentName;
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

        public String getOldValueDisplayText() {
            return oldValueDisplayText;
        }

        public String getNewValueDisplayText() {
            return newValueDisplayText;
        }

        public String getOldValueText() {
            return oldValueText;
        }

        public String getNewValueText() {
            return newValueText;
        }

        public int getShowType() {
            return showType;
        }

        public long getOid() {
            return oid;
        }

        /**
         * The only mutator of DataLogFieldDetail, so oid is the one value that can be assigned
         * after construction.
         */
        public void setOid(long oid) {
            this.oid = oid;
        }
    }

}
