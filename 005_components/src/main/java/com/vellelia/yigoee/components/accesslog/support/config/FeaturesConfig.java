/*
 * A bean for feature settings: the default business-field column lists, a full-mode flag that
 * defaults to true, and the dictionary container form keys. defaultBizFields is created eagerly,
 * so its getter is non-null unless it is replaced with null. dictContainerFormkeys stays null
 * until it is set.
 */
package com.vellelia.yigoee.components.accesslog.support.config;

import java.util.List;

/**
 * 特性设置
 */
public class FeaturesConfig {
    /**
     * 默认必定设置的字段
     */
    private DefaultBizFieldsConfig defaultBizFields = new DefaultBizFieldsConfig();

    /**
     * 是否全量获取字典
     */
    private boolean fullMode = true;

    /**
     * 字典容器FormKey集
     */
    private List<String> dictContainerFormkeys;

    public DefaultBizFieldsConfig getDefaultBizFields() {
        return defaultBizFields;
    }

    public void setDefaultBizFields(DefaultBizFieldsConfig defaultBizFields) {
        this.defaultBizFields = defaultBizFields;
    }

    public boolean isFullMode() {
        return fullMode;
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    public List<String> getDictContainerFormkeys() {
        return dictContainerFormkeys;
    }

    public void setDictContainerFormkeys(List<String> dictContainerFormkeys) {
        this.dictContainerFormkeys = dictContainerFormkeys;
    }

    /**
     * Holds the dictNoColumn, billNoColumn and docStatusColumn lists. None has a default, so each
     * is null until its setter runs, and readers must allow for that.
     */
    public static class DefaultBizFieldsConfig {
        private List<String> dictNoColumn;
        private List<String> billNoColumn;
        private List<String> docStatusColumn;

        public List<String> getDictNoColumn() {
            return dictNoColumn;
        }

        public void setDictNoColumn(List<String> dictNoColumn) {
            this.dictNoColumn = dictNoColumn;
        }

        public List<String> getBillNoColumn() {
            return billNoColumn;
        }

        public void setBillNoColumn(List<String> billNoColumn) {
            this.billNoColumn = billNoColumn;
        }

        public List<String> getDocStatusColumn() {
            return docStatusColumn;
        }

        public void setDocStatusColumn(List<String> docStatusColumn) {
            this.docStatusColumn = docStatusColumn;
        }
    }
}
