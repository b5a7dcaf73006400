/*
 * A match rule that accepts everything: both the normal check and the error check return true for
 * any context and any error, so no call is filtered out.
 */
package com.vellelia.yigoee.components.accesslog.support.check;

import com.vellelia.yigoee.components.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.accesslog.api.intf.IMatchRule;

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
