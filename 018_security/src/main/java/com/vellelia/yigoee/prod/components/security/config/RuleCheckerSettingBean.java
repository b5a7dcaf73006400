/*
 * Describes one URL rule. The provider groups rules by contentType, matches url as a wildcard
 * pattern against request URLs, and creates checker by its class name. It passes blockedList,
 * allowList and ruleFile to that checker's init under the keys BlockedList, AllowList and
 * RuleFile.
 */
package com.vellelia.yigoee.prod.components.security.config;

/**
 * 规则检查器配置类
 *
 */
public class RuleCheckerSettingBean {

    private String contentType;
    /**
     * Rules are sorted by the depth CacheUtil computes from this pattern, deepest first, so deeper
     * patterns take precedence.
     */
    private String url;
    private String checker;
    private String blockedList;
    private String allowList;
    private String ruleFile;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChecker() {
        return checker;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }

    public String getBlockedList() {
        return blockedList;
    }

    public void setBlockedList(String blockedList) {
        this.blockedList = blockedList;
    }

    public String getAllowList() {
        return allowList;
    }

    public void setAllowList(String allowList) {
        this.allowList = allowList;
    }

    public String getRuleFile() {
        return ruleFile;
    }

    public void setRuleFile(String ruleFile) {
        this.ruleFile = ruleFile;
    }
}
