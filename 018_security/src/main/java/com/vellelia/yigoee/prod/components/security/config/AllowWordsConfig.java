package com.vellelia.yigoee.prod.components.security.config;

import java.util.List;

/**
 * 允许字配置
 */
public class AllowWordsConfig {

    /**
     * Entries that share a code are merged into one allow list by the provider.
     */
    private String code;
    /**
     * Each a JSON object, see AllowListInfo.
     */
    private List<String> conditions;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getConditions() {
        return conditions;
    }

    public void setConditions(List<String> conditions) {
        this.conditions = conditions;
    }
}
