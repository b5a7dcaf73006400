package com.vellelia.yigoee.prod.components.security.filter.intf;

import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.struc.AllowListInfo;
import com.vellelia.yigoee.prod.components.security.filter.struc.BlockedListInfo;

import java.util.List;
import java.util.Map;

/**
 * 安全规则的提供者: the checker of a request and the allow and blocked lists, by code, that the
 * checkers read.
 */
public interface IRuleConfigProvider {

    /**
     * The checker of the first rule for this content type whose url pattern matches, or null when
     * no rule applies.
     */
    IRuleChecker getChecker(String contentType, String url);

    Map<String, AllowListInfo> getAllowListInfo();

    Map<String, List<BlockedListInfo>> getBlockedListInfo();
}
