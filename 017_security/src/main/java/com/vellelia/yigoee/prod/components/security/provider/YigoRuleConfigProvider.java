/*
 * Loads the security filter's settings from database tables and serves them through three shared
 * SqlQueryCache instances: rule checkers per content type and URL, allow-list conditions per code,
 * and blocked keywords per code. Each public method first checks that YigoInstanceManager reports
 * READY and returns null if it does not. Each query goes through basicQuery with two lambdas. The
 * first reads the rows into a fresh ConcurrentHashMap and the second is applied to the built data.
 * getChecker reads the checker map through getCheckerOptionCache and returns the checker of the
 * first option whose URL pattern matches.
 */
package com.vellelia.yigoee.prod.components.security.provider;

import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;
import com.vellelia.distro.tech.yigosupport.extension.cache.SqlQueryCache;
import com.vellelia.yigoee.prod.components.security.factory.SqlQueryCacheFactory;
import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.factory.RuleCheckerFactory;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.filter.struc.AllowListInfo;
import com.vellelia.yigoee.prod.components.security.filter.struc.BlockedListInfo;
import com.vellelia.yigoee.prod.components.security.filter.util.CacheUtil;
import com.vellelia.yigoee.prod.components.security.struc.CheckerOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jodd.util.Wildcard;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

public class YigoRuleConfigProvider implements IRuleConfigProvider {
    /**
     * These are fetched once, when the class loads, so all instances of the provider share the
     * same three cache objects.
     */
    private static SqlQueryCache allowCache = SqlQueryCacheFactory.getAllowListCache();
    private static SqlQueryCache blockedCache = SqlQueryCacheFactory.getBlockedListCache();
    private static SqlQueryCache ruleCheckerCache = SqlQueryCacheFactory.getRuleCheckerCache();
    /**
     * Used only to gate each public method on the instance reaching READY.
     */
    private YigoInstanceManager yigoInstanceManager;

    public YigoRuleConfigProvider(YigoInstanceManager yigoInstanceManager) {
        this.yigoInstanceManager = yigoInstanceManager;
    }

    /**
     * Groups the enabled SecurityCheckRule rows by contentType. Each row becomes one
     * CheckerOption, holding the row's URL pattern and a checker built and initialised from that
     * row.
     */
    private Map<String, List<CheckerOption>> getCheckerOptionCache() {
        String sql = "select contentType,checker,url,paramKey1,paramKey2,paramValue1,paramValue2 from SecurityCheckRule where Enable = ?";
        Object[] params = new Object[]{1};
        // This map is created on every call and captured by both lambdas below.
        Map<String, List<CheckerOption>> result = new ConcurrentHashMap<>();
        return (Map<String, List<CheckerOption>>) ruleCheckerCache.basicQuery(sql, params,
                (data) -> {
                    // Rewinds the cursor so the loop reads every row from the first one.
                    data.beforeFirst();
                    while (data.next()) {
                        String contentType = data.getString("contentType");
                        List<CheckerOption> checkerOptions = result.get(contentType);
                        // A new list goes into the map only at the put below, after its first
                        // option has been built.
                        if (null == checkerOptions) {
                            checkerOptions = new ArrayList<>();
                        }
                        Map<String, String> ruleParam = new HashMap<>();
                        // Each row supplies at most two checker parameters. If both keys are
                        // equal, the second value overwrites the first.
                        ruleParam.put(data.getString("paramKey1"), data.getString("paramValue1"));
                        ruleParam.put(data.getString("paramKey2"), data.getString("paramValue2"));
                        try {
                            // The checker is created by the name stored in the row. A
                            // ReflectiveOperationException is rethrown unchanged by
                            // ExceptionUtils.rethrow, so one bad row aborts the whole load.
                            IRuleChecker ruleChecker = RuleCheckerFactory.createChecker(data.getString("checker"));
                            ruleChecker.init(ruleParam);

                            CheckerOption checkerOption = new CheckerOption();
                            checkerOption.setContentType(contentType);
                            String url = data.getString("url");
                            checkerOption.setUrl(url);
                            checkerOption.setChecker(ruleChecker);
                            checkerOptions.add(checkerOption);
                            result.put(contentType, checkerOptions);

                        } catch (ReflectiveOperationException e) {
                            ExceptionUtils.rethrow(e);
                        }
                    }
                    return result;
                },
                (cacheData) -> {
                    for (String key : result.keySet()) {
                        List<CheckerOption> checkerOptions = result.get(key);
                        // Sorts each list by descending URL split depth, as computed by CacheUtil.
                        // For example, if c1 has depth 1 and c2 has depth 3, the comparator
                        // returns 3 - 1 = 2, so c2 comes first. Deeper patterns are therefore
                        // tried before shallower ones in getChecker.
                        Collections.sort(checkerOptions, (c1, c2) -> {
                            return CacheUtil.calculateUrlSplitDepth(c2.getUrl()) - CacheUtil.calculateUrlSplitDepth(c1.getUrl());
                        });
                    }
                    Collections.unmodifiableMap(result);
                    return cacheData;
                });
    }

    @Override
    public IRuleChecker getChecker(String contentType, String url) {
        // A null return means "no checker" to callers until the instance is ready.
        if (!this.yigoInstanceManager.getInstanceStatus().getStatus().equals(InstanceStatus.Status.READY)) {
            //实例还未初始化
            return null;
        }
        Map<String, List<CheckerOption>> checkerOptionCache = getCheckerOptionCache();
        List<CheckerOption> checkerOptions = checkerOptionCache.get(contentType);
        if (null != checkerOptions) {
            for (CheckerOption checkerOption : checkerOptions) {
                // jodd's Wildcard.matchPath tests the request URL against the stored pattern.
                // Because of the sort order, the first hit is the deepest matching pattern.
                if (Wildcard.matchPath(url, checkerOption.getUrl())) {
                    return checkerOption.getChecker();
                }
            }
        }
        // A null result covers both an unknown content type and a URL that matches no pattern.
        return null;
    }

    @Override
    public Map<String, AllowListInfo> getAllowListInfo() {
        if (!this.yigoInstanceManager.getInstanceStatus().getStatus().equals(InstanceStatus.Status.READY)) {
            //实例还未初始化
            return null;
        }
        // The left join keeps enabled headers that have no detail rows. Such a header gives one
        // row with a null condition, and its list allows nothing.
        String sql = "select h.code,d.condition from AllowList h left join AllowList_D d on h.oid = d.soid where h.Enable = 1";
        // No bind parameters are needed, because the Enable filter is written into the SQL.
        Object[] params = new Object[]{};
        Map<String, AllowListInfo> result = new ConcurrentHashMap<>();
        return (Map<String, AllowListInfo>) allowCache.basicQuery(sql, params,
                (data) -> {
                    data.beforeFirst();
                    while (data.next()) {
                        String code = data.getString("code");
                        // Rows are grouped by header code, so all detail rows of one list share a
                        // single AllowListInfo.
                        AllowListInfo allowListInfo = result.get(code);
                        if (null == allowListInfo) {
                            allowListInfo = new AllowListInfo();
                        }
                        List<JSONObject> conditions = allowListInfo.getConditions();
                        String condition = data.getString("condition");
                        // A null or empty condition is skipped, but the code still gets an entry.
                        // A non-empty value must be valid JSON, otherwise the JSONObject
                        // constructor throws.
                        if (StringUtils.isNotEmpty(condition)) {
                            JSONObject jsonObject = new JSONObject(condition);
                            conditions.add(jsonObject);
                        }
                        result.put(code, allowListInfo);
                    }
                    return result;
                },
                (cacheData -> {
                    // The built map is wrapped in an unmodifiable view, so callers cannot add or
                    // remove codes.
                    return Collections.unmodifiableMap(cacheData);
                }));
    }

    @Override
    public Map<String, List<BlockedListInfo>> getBlockedListInfo() {
        if (!this.yigoInstanceManager.getInstanceStatus().getStatus().equals(InstanceStatus.Status.READY)) {
            //实例还未初始化
            return null;
        }
        // Because of the left join, an enabled header with no detail rows still yields one row,
        // with null keyWord and itemName.
        String sql = "select h.code,d.keyWord,d.itemName from BlockedList h left join BlockedList_D d on h.oid = d.soid where h.Enable = 1";
        Object[] params = new Object[]{};
        Map<String, List<BlockedListInfo>> result = new ConcurrentHashMap<>();
        return (Map<String, List<BlockedListInfo>>) blockedCache.basicQuery(sql, params,
                (data) -> {
                    data.beforeFirst();

                    while (data.next()) {
                        String code = data.getString("code");
                        List<BlockedListInfo> blockedListInfos = result.get(code);
                        if (null == blockedListInfos) {
                            blockedListInfos = new ArrayList<>();
                        }
                        BlockedListInfo blockedListInfo = new BlockedListInfo();
                        // Keywords are stored lowercased, and a null keyword becomes an empty
                        // string. A header with no details therefore holds one entry with keyword
                        // "".
                        String keyWord = null == data.getString("keyWord") ? "" : data.getString("keyWord").toLowerCase();
                        blockedListInfo.setKeyWord(keyWord);
                        blockedListInfo.setItemName(data.getString("itemName"));
                        blockedListInfos.add(blockedListInfo);
                        // The list is put again for every row. This is harmless, because the same
                        // list object is reused after the first row of a code.
                        result.put(code, blockedListInfos);
                    }
                    return result;
                },
                (cacheData -> {
                    // As with the allow list, the result is wrapped so that callers get a
                    // read-only map.
                    return Collections.unmodifiableMap(cacheData);
                }));
    }
}
