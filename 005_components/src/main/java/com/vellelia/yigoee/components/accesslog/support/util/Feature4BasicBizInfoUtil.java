/*
 * Supplies the column names used to find a document's number and status, and the form keys of
 * dictionary container forms. setFeaturesConfig must come before init, which copies the lists from
 * that config. Each getter falls back to a built-in default when its list is null or empty, and
 * caches that default in the field. A later init replaces any cached defaults.
 */
package com.vellelia.yigoee.components.accesslog.support.util;

import com.vellelia.yigoee.components.accesslog.support.config.FeaturesConfig;

import java.util.Arrays;
import java.util.List;

public class Feature4BasicBizInfoUtil {

    private static FeaturesConfig featuresConfig;

    private static final String[] DEFAULT_BILL_ORDER_NUMBER_FIELDS = new String[]{
            "No"
    };
    private static final String[] DEFAULT_DICT_ORDER_NUMBER_FIELDS  = new String[]{
            "Code"
    };
    private static final String[] DEFAULT_ORDER_STATUS_FIELDS = new String[]{
            "Status"
    };

    private static final String[] DEFAULT_DICT_CONTAINER_FORMKEYS = new String[]{
            "DICTVIEW","DICTEDIT"
    };

    private static List<String> billDocNoColumns;
    private static List<String> dictDocNoColumns;
    private static List<String> docStatusColumns;
    private static List<String> dictContainerFormKeys;

    /**
     * Arrays.asList gives a fixed-size list backed by the default array, so callers cannot add to
     * it or remove from it.
     */
    public static List<String> getDictContainerFormKeys() {
        if(dictContainerFormKeys == null || dictContainerFormKeys.isEmpty()){
            dictContainerFormKeys = Arrays.asList(DEFAULT_DICT_CONTAINER_FORMKEYS);
        }
        return dictContainerFormKeys;
    }

    public static List<String> getBillDocNoColumns() {
        if(null == billDocNoColumns || billDocNoColumns.isEmpty()){
            billDocNoColumns = Arrays.asList(DEFAULT_BILL_ORDER_NUMBER_FIELDS);
        }
        return billDocNoColumns;
    }

    public static List<String> getDictDocNoColumns() {
        if(null == dictDocNoColumns || dictDocNoColumns.isEmpty()){
            dictDocNoColumns = Arrays.asList(DEFAULT_DICT_ORDER_NUMBER_FIELDS);
        }
        return dictDocNoColumns;
    }

    public static List<String> getDocStatusColumns() {
        if(null == docStatusColumns || docStatusColumns.isEmpty()){
            docStatusColumns = Arrays.asList(DEFAULT_ORDER_STATUS_FIELDS);
        }
        return docStatusColumns;
    }

    public static void setFeaturesConfig(FeaturesConfig featuresConfig) {
        Feature4BasicBizInfoUtil.featuresConfig = featuresConfig;
    }

    /**
     * Needs featuresConfig and its default biz fields config to be non-null. The lists it copies
     * may be null or empty, and the getters then replace them with defaults.
     */
    public static void init(){
        //字典容器表单的 formKey 列表
        dictContainerFormKeys = featuresConfig.getDictContainerFormkeys();
       FeaturesConfig.DefaultBizFieldsConfig bizFieldsConfig = featuresConfig.getDefaultBizFields();
       billDocNoColumns = bizFieldsConfig.getBillNoColumn();
       dictDocNoColumns = bizFieldsConfig.getDictNoColumn();
       docStatusColumns = bizFieldsConfig.getDocStatusColumn();
    }
}
