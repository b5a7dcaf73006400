package com.vellelia.yigoee.prod.components.security.config;

import java.util.List;

/**
 * 安全规则配置
 *
 */
public class SecurityConfig {

    /**
     * The provider reads these lazily and sorts this list in place by URL depth; a null list here,
     * or in the blocked list below, throws on first read; a null allow list allows nothing.
     */
    private List<RuleCheckerSettingBean> urlRulesConfig;
    private List<BlockedWordsConfig> blockedListConfig;
    private List<AllowWordsConfig> allowListConfig;

    public List<RuleCheckerSettingBean> getUrlRulesConfig() {
        return urlRulesConfig;
    }

    public void setUrlRulesConfig(List<RuleCheckerSettingBean> urlRulesConfig) {
        this.urlRulesConfig = urlRulesConfig;
    }

    public List<BlockedWordsConfig> getBlockedListConfig() {
        return blockedListConfig;
    }

    public void setBlockedListConfig(List<BlockedWordsConfig> blockedListConfig) {
        this.blockedListConfig = blockedListConfig;
    }

    public List<AllowWordsConfig> getAllowListConfig() {
        return allowListConfig;
    }

    public void setAllowListConfig(List<AllowWordsConfig> allowListConfig) {
        this.allowListConfig = allowListConfig;
    }
}
