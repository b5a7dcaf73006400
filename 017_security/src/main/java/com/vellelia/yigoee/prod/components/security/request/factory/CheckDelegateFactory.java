/*
 * Chooses how a request is checked from its operation type string, handing back a fresh delegate
 * on every call.
 */
package com.vellelia.yigoee.prod.components.security.request.factory;

import com.vellelia.yigoee.prod.components.security.request.check.ICheckDelegate;
import com.vellelia.yigoee.prod.components.security.request.check.delegate.DoNothingCheckDelegate;
import com.vellelia.yigoee.prod.components.security.request.check.delegate.OptCheckDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDelegateFactory {
    private final static Logger logger = LoggerFactory.getLogger(CheckDelegateFactory.class);

    /**
     * Only the exact, case-sensitive "Toolbar" gets an OptCheckDelegate. Any other value, null
     * included, is logged at debug level and gets a DoNothingCheckDelegate.
     */
    public static ICheckDelegate acquireCheckDelegate(String type) {
        if ("Toolbar".equals(type)) {
            return new OptCheckDelegate();
        }
        logger.debug(String.format("非操作类型【%s】的请求来源处理", type));
        return new DoNothingCheckDelegate();
    }
}
