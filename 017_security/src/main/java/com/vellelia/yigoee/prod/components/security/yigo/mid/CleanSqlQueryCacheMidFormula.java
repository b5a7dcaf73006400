/*
 * Each static method clears one cache kept by SqlQueryCacheFactory: rule checker, blocked list or
 * allow list. SecurityMidFuncRegister registers the class under the "security" formula prefix.
 */
package com.vellelia.yigoee.prod.components.security.yigo.mid;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.prod.components.security.factory.SqlQueryCacheFactory;

/**
 * 清理sql查询缓存的中间层项目
 */
public class CleanSqlQueryCacheMidFormula {

    /**
     * 清理规则校验器的缓存
     */
    public static void cleanRuleCheckerCache(DefaultContext context) {
        SqlQueryCacheFactory.cleanRuleCheckerCache();
    }

    /**
     * 清理封锁名单的缓存
     */
    public static void cleanBlockedListCache(DefaultContext context) {
        SqlQueryCacheFactory.cleanBlockedListCache();
    }

    /**
     * 清理允许名单的缓存
     */
    public static void cleanAllowListCache(DefaultContext context) {
        SqlQueryCacheFactory.cleanAllowListCache();
    }
}
