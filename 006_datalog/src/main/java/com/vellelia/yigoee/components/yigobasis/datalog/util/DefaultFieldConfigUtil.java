/*
 * Holds the ordered column names that DataLogUtil.getDefaultNoKey tries when looking for a
 * document number. initDefaultFieldsConfig must run first: it puts the configured names ahead of
 * the built-in ones, once for dictionaries and once for bills. getDefaultNoColumns then returns
 * the set that matches.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 默认的字段信息
 *
 */
public class DefaultFieldConfigUtil {
    private static final String[] DEFAULT_DICT_ORDER_NUMBER_FIELDS = new String[]{
            "UseCode", "Code",
    };

    private static final String[] DEFAULT_BILL_ORDER_NUMBER_FIELDS = new String[]{
            "DocumentNumber", "No",
    };

    /**
     * Both sets stay null until initDefaultFieldsConfig runs.
     */
    private static Set<String> dictNoColumns;
    private static Set<String> billNoColumns;

    /**
     * 初始化默认字典信息，框架内置指定字段信息，考虑拓展性可自行配置
     *
     * @param dictNoColumn 字典配置的单号字段集合
     * @param billNoColumn 单据配置的单号字段集合
     */
    public static void initDefaultFieldsConfig(List<String> dictNoColumn, List<String> billNoColumn) {
        // Configured names go in first, and the LinkedHashSet keeps that order, so they are tried
        // before the built-in ones; repeated names collapse into one entry.
        if (dictNoColumn != null) {
            dictNoColumns = new LinkedHashSet<>(dictNoColumn);
        } else {
            dictNoColumns = new LinkedHashSet<>();
        }
        if (billNoColumn != null) {
            billNoColumns = new LinkedHashSet<>(billNoColumn);
        } else {
            billNoColumns = new LinkedHashSet<>();
        }
        dictNoColumns.addAll(Arrays.asList(DEFAULT_DICT_ORDER_NUMBER_FIELDS));
        billNoColumns.addAll(Arrays.asList(DEFAULT_BILL_ORDER_NUMBER_FIELDS));
    }

    public static Set<String> getDefaultNoColumns(Boolean isDict) {
        // isDict is unboxed, so it must not be null; the live set is returned and not a copy.
        if (isDict) {
            return dictNoColumns;
        } else {
            return billNoColumns;
        }
    }
}
