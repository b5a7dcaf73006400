/*
 * Holds the column names used to find a document's number and status, and the form keys treated as
 * dictionary containers, with fallbacks when configuration gives none. setFeaturesConfig must be
 * called before init, which copies the four lists from that config. Each getter replaces a null or
 * empty list with its built-in default; for example, an empty bill list becomes ["No"].
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.FeaturesConfig;

import java.util.Arrays;
import java.util.List;

/**
 * 获取基本信息工具类
 */
public class Feature4BasicBizInfoUtil {


    private static FeaturesConfig featuresConfig;

    private static final String[] DEFAULT_BILL_ORDER_NUMBER_FIELDS = {"No"};

    private static final String[] DEFAULT_DICT_ORDER_NUMBER_FIELDS = {"Code"};

    private static final String[] DEFAULT_ORDER_STATUS_FIELDS = {"Status"};

    private static final String[] DEFAULT_DICT_CONTAINER_FORMKEYS = {"DICTVIEW","DICTEDIT"};

    private static List<String> billDocNoColumns;

    private static List<String> dictDocNoColumns;

    private static List<String> docStatusColumns;

    private static List<String> dictContainerFormKeys;

    /**
     * Works before init too. The default list is cached in the field and returned by later calls
     * until init replaces it, and Arrays.asList gives a fixed-size list, so callers cannot add to
     * it.
     */
    public static List<String> getDictContainerFormKeys() {
        if (dictContainerFormKeys == null || dictContainerFormKeys.isEmpty()) {
            dictContainerFormKeys = Arrays.asList(DEFAULT_DICT_CONTAINER_FORMKEYS);
        }
        return dictContainerFormKeys;
    }

    public static List<String> getBillDocNoColumns() {
        if (null == billDocNoColumns || billDocNoColumns.isEmpty()) {
            billDocNoColumns = Arrays.asList(DEFAULT_BILL_ORDER_NUMBER_FIELDS);
        }

        return billDocNoColumns;
    }

    public static List<String> getDictDocNoColumns() {
        if (null == dictDocNoColumns || dictDocNoColumns.isEmpty()) {
            dictDocNoColumns = Arrays.asList(DEFAULT_DICT_ORDER_NUMBER_FIELDS);
        }
        return dictDocNoColumns;
    }

    public static List<String> getDocStatusColumns() {
        if (null == docStatusColumns || docStatusColumns.isEmpty()) {
            docStatusColumns = Arrays.asList(DEFAULT_ORDER_STATUS_FIELDS);
        }

        return docStatusColumns;
    }

    public static void setFeaturesConfig(FeaturesConfig featuresConfig) {
        Feature4BasicBizInfoUtil.featuresConfig = featuresConfig;
    }

    /**
     * 初始化单据相关字段
     */
    public static void init() {
        // A null featuresConfig here throws NullPointerException, as does a null
        // getDefaultBizFields result on the next line. Null or empty lists stored here cause no
        // error, because the getters fall back to defaults.
        Feature4BasicBizInfoUtil.dictContainerFormKeys = featuresConfig.getDictContainerFormkeys();
        FeaturesConfig.DefaultBizFieldsConfig bizFieldsConfig = featuresConfig.getDefaultBizFields();
        billDocNoColumns = bizFieldsConfig.getBillNoColumn();
        dictDocNoColumns = bizFieldsConfig.getDictNoColumn();
        docStatusColumns = bizFieldsConfig.getDocStatusColumn();

    }
}
