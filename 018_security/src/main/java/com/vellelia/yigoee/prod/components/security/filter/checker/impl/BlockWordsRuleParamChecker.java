package com.vellelia.yigoee.prod.components.security.filter.checker.impl;

import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.filter.struc.AllowListInfo;
import com.vellelia.yigoee.prod.components.security.filter.struc.BlockedListInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jodd.util.Wildcard;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 禁止字检查（请求参数）: blocks a request one of whose parameter values holds, in any case, a word of
 * the blocked list named by "BlockedList", unless a condition of the allow list named by
 * "AllowList" allows it. The lists are read from the provider at each check, so a list changed in
 * the provider applies at once.
 */
public class BlockWordsRuleParamChecker implements IRuleChecker {

    private static final Logger logger = LoggerFactory.getLogger(BlockWordsRuleParamChecker.class);

    private static IRuleConfigProvider ruleConfigProvider;

    private String blockedListCode;
    private String allowListCode;

    public static void setRuleConfigProvider(IRuleConfigProvider ruleConfigProvider) {
        BlockWordsRuleParamChecker.ruleConfigProvider = ruleConfigProvider;
    }

    @Override
    public void init(Map<String, String> params) {
        blockedListCode = params.get("BlockedList");
        allowListCode = params.get("AllowList");
    }

    @Override
    public boolean check(HttpServletRequest request) throws IOException {
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            for (String value : param.getValue()) {
                if (!checkValue(request.getRequestURI(), param.getKey(), value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param name the parameter that holds the value, null for the body
     */
    protected boolean checkValue(String url, String name, String value) {
        Map<String, List<BlockedListInfo>> blockedLists = ruleConfigProvider.getBlockedListInfo();
        List<BlockedListInfo> blockedList = blockedLists == null || blockedListCode == null ? null : blockedLists.get(blockedListCode);
        if (blockedList == null || value == null) {
            return true;
        }
        String text = value.toLowerCase();
        for (BlockedListInfo blocked : blockedList) {
            // An empty word stands for a list without words: it blocks nothing.
            String keyWord = blocked.getKeyWord();
            if (!keyWord.isEmpty() && text.contains(keyWord) && !allowed(url, name, keyWord)) {
                logger.warn("Blocked {} ({}): it holds the word '{}' of {}", url, name == null ? "body" : "parameter " + name, keyWord, blocked.getItemName());
                return false;
            }
        }
        return true;
    }

    private boolean allowed(String url, String name, String keyWord) {
        Map<String, AllowListInfo> allowLists = ruleConfigProvider.getAllowListInfo();
        AllowListInfo allowList = allowLists == null || allowListCode == null ? null : allowLists.get(allowListCode);
        if (allowList == null) {
            return false;
        }
        for (JSONObject condition : allowList.getConditions()) {
            if (matches(condition, "url", url) && matches(condition, "param", name) && matches(condition, "keyword", keyWord)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JSONObject condition, String key, String value) {
        return !condition.has(key) || value != null && Wildcard.match(value, "keyword".equals(key) ? condition.getString(key).toLowerCase() : condition.getString(key));
    }
}
