/*
 * Drives BlockWordsRuleParamChecker through its parameter path with mock requests. Each case puts
 * a provider into the checker's static field, creates a fresh checker for list codes B and A, and
 * asks whether one request parameter passes. The provider field is static and shared by every
 * checker, so each case sets it again before checking rather than relying on what an earlier case
 * left.
 */
package com.vellelia.yigoee.prod.components.security.filter.checker.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigoee.prod.components.security.config.BlockedWordsConfig;
import com.vellelia.yigoee.prod.components.security.config.KeyWordItem;
import com.vellelia.yigoee.prod.components.security.config.SecurityConfig;
import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.filter.struc.AllowListInfo;
import com.vellelia.yigoee.prod.components.security.filter.struc.BlockedListInfo;
import com.vellelia.yigoee.prod.components.security.provider.DefaultRuleConfigProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class BlockWordsRuleParamCheckerTest {

    /**
     * Whether a parameter passes the blocked list B (the word "select") and the allow list A of
     * that one condition.
     */
    private static boolean passes(String condition, String uri, String param, String value) throws IOException {
        // The word is already lower case, because checkValue lowercases only the request value and
        // compares it with the word as stored.
        BlockedListInfo select = new BlockedListInfo();
        select.setKeyWord("select");
        AllowListInfo allowList = new AllowListInfo();
        allowList.getConditions().add(new JSONObject(condition));
        // The provider builds new single-entry maps on each call. getChecker returns null because
        // the checker never calls it.
        BlockWordsRuleParamChecker.setRuleConfigProvider(new IRuleConfigProvider() {
            @Override
            public IRuleChecker getChecker(String contentType, String url) {
                return null;
            }

            @Override
            public Map<String, AllowListInfo> getAllowListInfo() {
                return Map.of("A", allowList);
            }

            @Override
            public Map<String, List<BlockedListInfo>> getBlockedListInfo() {
                return Map.of("B", List.of(select));
            }
        });
        BlockWordsRuleParamChecker checker = new BlockWordsRuleParamChecker();
        checker.init(Map.of("BlockedList", "B", "AllowList", "A"));
        MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
        request.addParameter(param, value);
        return checker.check(request);
    }

    @Test
    void aConditionAllowsABlockedWordWhereAllItNamesMatch() throws IOException {
        assertFalse(passes("{\"url\":\"/a/*\"}", "/b/x", "p", "SELECT 1"));
        // Here /a/x matches and the condition names nothing else, so the word found is allowed.
        assertTrue(passes("{\"url\":\"/a/*\"}", "/a/x", "p", "SELECT 1"));
        // A condition must match everything it names: the url fits, but q does not fit the
        // parameter p, so the request is blocked.
        assertFalse(passes("{\"url\":\"/a/*\",\"param\":\"q\"}", "/a/x", "p", "SELECT 1"));
        // The keyword pattern is lowercased before matching, so SEL* becomes sel* and matches the
        // found word select.
        assertTrue(passes("{\"keyword\":\"SEL*\"}", "/b/x", "p", "select 1"));
        // "selec t" does not contain "select", so no word is found and the condition that does not
        // match is never consulted.
        assertTrue(passes("{\"param\":\"q\"}", "/b/x", "p", "selec t"));
    }

    @Test
    void thePropertyRulesWithoutAnAllowListSectionBlockTheWord() throws IOException {
        // The word is given in mixed case while the value is lower case. The block asserted below
        // relies on the provider handing the checker a word that the lowered value contains.
        KeyWordItem select = new KeyWordItem();
        select.setKeyword("Select");
        BlockedWordsConfig blockedList = new BlockedWordsConfig();
        blockedList.setCode("B");
        blockedList.setKeywords(List.of(select));
        SecurityConfig config = new SecurityConfig();
        config.setBlockedListConfig(List.of(blockedList));
        DefaultRuleConfigProvider provider = new DefaultRuleConfigProvider();
        provider.setSecurityConfig(config);
        BlockWordsRuleParamChecker.setRuleConfigProvider(provider);
        BlockWordsRuleParamChecker checker = new BlockWordsRuleParamChecker();
        // The config defines no allow list, so code A is expected to resolve to nothing and the
        // found word cannot be allowed.
        checker.init(Map.of("BlockedList", "B", "AllowList", "A"));
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/b/x");
        request.addParameter("p", "select 1");
        assertFalse(checker.check(request));
    }
}
