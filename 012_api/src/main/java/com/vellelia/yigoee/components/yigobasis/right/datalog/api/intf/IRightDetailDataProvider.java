/*
 * Supplies log detail as category keys built from a log context, each of which can be turned into
 * a description.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf;

import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.List;

public interface IRightDetailDataProvider {
    /**
     * 构建详情 categoryKey
     */
    List<String> buildCategoryKeys(IRightDataLogContext context) throws Throwable;

    /**
     * 构建 categoryKey 对应的详情描述
     */
    String buildCategoryDesc(DefaultContext context, String categoryKey);
}
