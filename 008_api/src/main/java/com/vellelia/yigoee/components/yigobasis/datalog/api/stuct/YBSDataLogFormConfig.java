/*
 * Models per-form data-log settings: a form key, a caption and a document-number field key, plus
 * TableConfig entries keyed by table key, each holding FieldConfig entries. TableConfig keeps its
 * fields twice, in a list and in a map keyed by field key, and only addFieldConfig writes to both.
 * FieldShowType supplies the show-type codes that FieldConfig and TableDataLog use as their
 * default.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.stuct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YBSDataLogFormConfig {

    /**
     * 表单Key
     */
    private String formKey;

    /**
     * 表单名称
     */
    private String formCaption;

    /**
     * 单据编号字段key
     */
    private String formNoKey;

    /**
     * key为表Key
     */
    private Map<String, TableConfig> tableConfigs;

    public YBSDataLogFormConfig() {

    }

    /**
     * 表配置
     */
    public static class TableConfig {
        public TableConfig() {
        }

        /**
         * 表Key
         */
        private String tableKey;

        /**
         * 是否主表
         */
        private boolean mainTabled;

        /**
         * 子表明细序号字段标识
         */
        private String sequenceField;

        /**
         * 表格内字段配置
         */
        private List<FieldConfig> fieldConfigs;

        /**
         * 字段配置Map集合
         */
        private Map<String, FieldConfig> fieldConfigsMap = new HashMap<>();

        public String getTableKey() {
            return tableKey;
        }

        public void setTableKey(String tableKey) {
            this.tableKey = tableKey;
        }

        public String getSequenceField() {
            return sequenceField;
        }

        public void setSequenceField(String sequenceField) {
            this.sequenceField = sequenceField;
        }

        public List<FieldConfig> getFieldConfigs() {
            return fieldConfigs;
        }

        /**
         * Does nothing while fieldConfigs is null, so setFieldConfigs must first supply a list
         * that accepts add. Each call appends to the list and puts into the map under fieldKey;
         * with a duplicate key the list keeps both entries but the map keeps only the latest. A
         * null argument is appended to the list before getFieldKey throws NullPointerException.
         */
        public void addFieldConfig(FieldConfig fieldConfig) {
            if (fieldConfigs != null) {
                fieldConfigs.add(fieldConfig);
                fieldConfigsMap.put(fieldConfig.getFieldKey(), fieldConfig);
            }
        }

        public Map<String, FieldConfig> getFieldConfigsMap() {
            return fieldConfigsMap;
        }

        /**
         * Replaces the list without touching fieldConfigsMap, so map lookups see only configs
         * added through addFieldConfig.
         */
        public void setFieldConfigs(List<FieldConfig> fieldConfigs) {
            this.fieldConfigs = fieldConfigs;
        }

        /**
         * Returns false until setMainTabled(true) is called.
         */
        public boolean mainTabled() {
            return mainTabled;
        }

        public void setMainTabled(boolean mainTabled) {
            this.mainTabled = mainTabled;
        }
    }

    /**
     * 字段配置
     */
    public static class FieldConfig {
        public FieldConfig() {
        }

        private String fieldKey;

        private String fieldName;

        /**
         * Boxed Booleans, so addDetail and deleteDetail read as null until set, and unboxing them
         * while unset throws NullPointerException.
         */
        private Boolean addDetail;

        private Boolean deleteDetail;

        /**
         * Starts at SHOW_TYPE_DISPLAY (10) unless setShowType changes it.
         */
        private int showType = FieldShowType.SHOW_TYPE_DISPLAY;

        public String getFieldKey() {
            return fieldKey;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public Boolean getAddDetail() {
            return addDetail;
        }

        public void setAddDetail(Boolean addDetail) {
            this.addDetail = addDetail;
        }

        public Boolean getDeleteDetail() {
            return deleteDetail;
        }

        public void setDeleteDetail(Boolean deleteDetail) {
            this.deleteDetail = deleteDetail;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }
    }

    /**
     * 数据日志仅显示类型
     */
    public static class FieldShowType {
        /**
         * Non-final static fields; FieldConfig and TableDataLog.DataLogFieldDetail copy
         * SHOW_TYPE_DISPLAY into their showType when each instance is created.
         */
        public static int SHOW_TYPE_DISPLAY = 10;
        public static int SHOW_TYPE_HIDE = 20;
    }

    public String getFormKey() {
        return formKey;
    }

    public String getFormNoKey() {
        return formNoKey;
    }

    /**
     * Null until setTableConfigs is called; the map reference is returned as stored.
     */
    public Map<String, TableConfig> getTableConfigs() {
        return tableConfigs;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public void setFormNoKey(String formNoKey) {
        this.formNoKey = formNoKey;
    }

    public void setTableConfigs(Map<String, TableConfig> tableConfigs) {
        this.tableConfigs = tableConfigs;
    }

    public String getFormCaption() {
        return formCaption;
    }

    public void setFormCaption(String formCaption) {
        this.formCaption = formCaption;
    }

}
