package com.vellelia.yigoee.prod.components.security.filter.struc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 允许名单: its conditions, each a JSON object whose "url", "param" and "keyword" (wildcard
 * patterns, each optional) name what may hold a blocked word; a condition allows a finding that
 * matches all it names.
 */
public class AllowListInfo {

    private final List<JSONObject> conditions = new ArrayList<>();

    public List<JSONObject> getConditions() {
        return conditions;
    }
}
