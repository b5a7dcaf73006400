/*
 * Builds three lazily filled caches from a SecurityConfig and serves them to its callers: URL
 * rules grouped by content type, allow-list conditions parsed as JSON and keyed by code, and
 * lowercased blocked keywords keyed by code. Each cache is built under the lock on the first call
 * that finds its flag set. getChecker walks the deepest-first rule list for the request's content
 * type and takes the first rule whose wildcard URL matches. It creates that rule's checker class
 * by name through RuleCheckerFactory and initialises it with the rule's list and file settings.
 * The cache maps and flags are static, so every instance shares them.
 */
package com.vellelia.yigoee.prod.components.security.provider;

import com.vellelia.yigoee.prod.components.security.config.AllowWordsConfig;
import com.vellelia.yigoee.prod.components.security.config.BlockedWordsConfig;
import com.vellelia.yigoee.prod.components.security.config.KeyWordItem;
import com.vellelia.yigoee.prod.components.security.config.RuleCheckerSettingBean;
import com.vellelia.yigoee.prod.components.security.config.SecurityConfig;
import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.factory.RuleCheckerFactory;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.filter.struc.AllowListInfo;
import com.vellelia.yigoee.prod.components.security.filter.struc.BlockedListInfo;
import com.vellelia.yigoee.prod.components.security.filter.util.CacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jodd.util.Wildcard;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

public class DefaultRuleConfigProvider implements IRuleConfigProvider {

    /**
     * Must be set before the first getter call, because each cache reads it only while being
     * built.
     */
    private SecurityConfig securityConfig;

    public void setSecurityConfig(SecurityConfig securityConfig) {
        this.securityConfig = securityConfig;
    }

    /**
     * Serialises cache builds so concurrent first callers do not fill a map twice.
     */
    private ReentrantLock lock = new ReentrantLock();

    private static Map<String, AllowListInfo> allowResult = new ConcurrentHashMap<>();
    /**
     * True means the cache still has to be built; it is cleared once a build
     * finishes.
     */
    private static boolean allowCacheNotInited = true;

    private static Map<String, List<BlockedListInfo>> blockedResult = new ConcurrentHashMap<>();
    /**
     * Same meaning as allowCacheNotInited, for the blocked-keyword cache.
     */
    private static boolean blockedCacheNotInited = true;

    private static Map<String, List<RuleCheckerSettingBean>> checkerConfigResult = new ConcurrentHashMap<>();
    private static boolean checkerConfigNotInited = true;

    /**
     * 获取规则的配置信息，按contentType分类缓存
     */
    private Map<String, List<RuleCheckerSettingBean>> getCheckerConfigCache() {
        // 获取规则的配置信息
        if (checkerConfigNotInited) {
            lock.lock();
            try {
                // A non-empty map means a build already finished, so it is returned without
                // rebuilding.
                if (checkerConfigResult.size() > 0) {
                    return checkerConfigResult;
                }
                List<RuleCheckerSettingBean> totalRuleCheckerSettingBeans = securityConfig.getUrlRulesConfig();

                // 按url层级深度从深到浅排序
                Collections.sort(totalRuleCheckerSettingBeans, (c1, c2) -> {
                    // Subtracting c1's depth from c2's gives descending order: a pattern of depth
                    // 3 sorts before one of depth 1. Collections.sort is stable, so equal depths
                    // keep their configured order.
                    return CacheUtil.calculateUrlSplitDepth(c2.getUrl()) - CacheUtil.calculateUrlSplitDepth(c1.getUrl());
                });

                // 根据contentType分类
                for (RuleCheckerSettingBean ruleCheckerSettingBean : totalRuleCheckerSettingBeans) {
                    // contentType must not be null, because ConcurrentHashMap throws
                    // NullPointerException on a null key.
                    String contentType = ruleCheckerSettingBean.getContentType();
                    // 添加到map中
                    List<RuleCheckerSettingBean> ruleCheckerSettingBeans = checkerConfigResult.get(contentType);
                    // Rules are appended in sorted order, so each content type's list stays
                    // deepest first.
                    if (null == ruleCheckerSettingBeans) {
                        ruleCheckerSettingBeans = new ArrayList<>();
                    }
                    ruleCheckerSettingBeans.add(ruleCheckerSettingBean);
                    // 添加到map中
                    checkerConfigResult.put(contentType, ruleCheckerSettingBeans);
                }
            } finally {
                lock.unlock();
            }
        }
        return checkerConfigResult;
    }


    /**
     * 获取请求对应检查器
     */
    @Override
    public IRuleChecker getChecker(String contentType, String url) {
        // 获取规则的配置信息
        Map<String, List<RuleCheckerSettingBean>> checkerConfigCache = getCheckerConfigCache();

        // A content type with no configured rules yields null, meaning no checker applies.
        List<RuleCheckerSettingBean> ruleCheckerSettingBeans = checkerConfigCache.get(contentType);
        if (null == ruleCheckerSettingBeans) {
            return null;
        }
        // 列表已按url深度排序，越底层的url路径优先级越高
        for (RuleCheckerSettingBean ruleCheckerSettingBean : ruleCheckerSettingBeans) {
            if (Wildcard.match(url, ruleCheckerSettingBean.getUrl())) {
                // 通过全限定类名指定ruleChecker的实现类，然后通过反射创建实例
                String checker = ruleCheckerSettingBean.getChecker();
                // 为ruleChecker指定一套初始化参数
                try {
                    // A fresh checker is created and initialised on every call. A missing setting
                    // goes in as a null map value.
                    Map<String, String> ruleParam = new HashMap<>();
                    ruleParam.put("BlockedList", ruleCheckerSettingBean.getBlockedList());
                    ruleParam.put("AllowList", ruleCheckerSettingBean.getAllowList());
                    ruleParam.put("RuleFile", ruleCheckerSettingBean.getRuleFile());
                    IRuleChecker ruleChecker = RuleCheckerFactory.createChecker(checker);
                    ruleChecker.init(ruleParam);
                    return ruleChecker;
                } catch (ReflectiveOperationException e) {
                    // ExceptionUtils.rethrow always throws, passing the checked exception up
                    // unchanged. As a result, the null below is returned only when no rule matches
                    // the URL.
                    ExceptionUtils.rethrow(e);
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, AllowListInfo> getAllowListInfo() {
        if (allowCacheNotInited) {
            lock.lock();
            try {
                // Another caller may have finished the build while this one waited for the lock.
                if (allowResult.size() > 0) {
                    return allowResult;
                }
                // No allow-list section configured: nothing is allowed.
                List<AllowWordsConfig> allowWordsConfigs = securityConfig.getAllowListConfig() == null
                        ? Collections.emptyList() : securityConfig.getAllowListConfig();

                // Conditions for a repeated code are appended to the same AllowListInfo. A code
                // with an empty conditions list gets no map entry, since the put happens in the
                // inner loop.
                for (AllowWordsConfig allowWordsConfig : allowWordsConfigs) {
                    String code = allowWordsConfig.getCode();
                    AllowListInfo allowListInfo = allowResult.get(code);
                    if (null == allowListInfo) {
                        allowListInfo = new AllowListInfo();
                    }
                    List<String> conditionConfigs = allowWordsConfig.getConditions();
                    for (String condition : conditionConfigs) {
                        // Each condition must be JSON object text; otherwise org.json throws
                        // JSONException to the caller.
                        JSONObject jsonObject = new JSONObject(condition);
                        List<JSONObject> conditions = allowListInfo.getConditions();
                        conditions.add(jsonObject);
                        // 添加到result中
                        allowResult.put(code, allowListInfo);
                    }
                }
                // Cleared only after every entry is processed, so a build that throws leaves the
                // flag set.
                allowCacheNotInited = false;
            } finally {
                lock.unlock();
            }
        }
        return allowResult;
    }

    @Override
    public Map<String, List<BlockedListInfo>> getBlockedListInfo() {
        if (blockedCacheNotInited) {
            lock.lock();
            try {
                if (blockedResult.size() > 0) {
                    return blockedResult;
                }
                List<BlockedWordsConfig> blockedList = securityConfig.getBlockedListConfig();
                for (BlockedWordsConfig blockedWordsConfig : blockedList) {
                    String code = blockedWordsConfig.getCode();
                    // Keyword items for a repeated code extend the same list.
                    List<BlockedListInfo> blockedListInfos = blockedResult.get(code);
                    if (null == blockedListInfos) {
                        blockedListInfos = new ArrayList<>();
                    }
                    List<KeyWordItem> keywords = blockedWordsConfig.getKeywords();
                    for (KeyWordItem keyWordItem : keywords) {
                        // A null keyword is stored as the empty string, and others in lower case,
                        // so a configured DROP is cached as drop.
                        String keyword = null == keyWordItem.getKeyword() ? "" : keyWordItem.getKeyword().toLowerCase();
                        String itemName = keyWordItem.getItemName();
                        BlockedListInfo blockedListInfo = new BlockedListInfo();
                        blockedListInfo.setKeyWord(keyword);
                        blockedListInfo.setItemName(itemName);
                        blockedListInfos.add(blockedListInfo);
                        // 添加到result中
                        blockedResult.put(code, blockedListInfos);
                    }
                }
                blockedCacheNotInited = false;
            } finally {
                lock.unlock();
            }
        }
        return blockedResult;
    }
}
