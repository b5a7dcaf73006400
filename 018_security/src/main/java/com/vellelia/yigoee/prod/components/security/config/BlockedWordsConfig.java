/*
 * Holds one configured blocked-word group: a code and its keyword items, which
 * DefaultRuleConfigProvider lowercases and caches under that code.
 */
package com.vellelia.yigoee.prod.components.security.config;

import java.util.List;

/**
 * 禁止字配置
 */
public class BlockedWordsConfig {

    private String code;
    private List<KeyWordItem> keywords;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<KeyWordItem> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<KeyWordItem> keywords) {
        this.keywords = keywords;
    }
}
