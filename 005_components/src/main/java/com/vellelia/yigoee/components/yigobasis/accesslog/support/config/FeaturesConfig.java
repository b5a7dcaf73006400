/*
 * Settings bean for access-log features: dictionary container form keys, a full-save switch, and
 * lists of column names for the default business fields.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

import java.util.List;

public class FeaturesConfig {

    /**
     * This list stays null until it is set, because no default list is created.
     */
    private List<String> dictContainerFormkeys;

    /**
     * 全量保存模式，
     */
    private boolean fullMode = true;

    /**
     * It starts as an empty nested config so the getter returns an object before any setter call,
     * unless setDefaultBizFields is later given null.
     */
    private DefaultBizFieldsConfig defaultBizFields = new DefaultBizFieldsConfig();

    public DefaultBizFieldsConfig getDefaultBizFields() {
        return defaultBizFields;
    }

    public void setDefaultBizFields(DefaultBizFieldsConfig defaultBizFields) {
        this.defaultBizFields = defaultBizFields;
    }

    /**
     * The value is true from the field initializer unless setFullMode changes it.
     */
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
     * Holds three independent column-name lists, each null until its setter stores the list
     * reference it is given.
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
