package com.vellelia.yigoee.prod.components.security.filter.checker.intf;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 规则检查器: created by class name and initialised with the parameters of its rule (such as
 * "BlockedList" and "AllowList", the codes of the lists it reads), then asked by SecurityFilter
 * about each request its rule applies to.
 */
public interface IRuleChecker {

    void init(Map<String, String> params);

    /**
     * @return false when the request breaks the rule and is to be blocked
     */
    boolean check(HttpServletRequest request) throws IOException;
}
