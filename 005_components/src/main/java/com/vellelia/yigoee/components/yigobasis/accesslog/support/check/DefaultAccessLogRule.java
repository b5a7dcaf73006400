/*
 * Match rule that accepts everything: matchLog and matchLogError both return true whatever context
 * or error they get, so nothing is filtered out.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.check;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IMatchRule;

/**
 * 默认访问日志过滤规则
 */
public class DefaultAccessLogRule implements IMatchRule {
    @Override
    public boolean matchLog(IAccessLogContext accessLogContext) {
        return true;
    }

    @Override
    public boolean matchLogError(IAccessLogContext accessLogContext, Throwable error) {
        return true;
    }


}
