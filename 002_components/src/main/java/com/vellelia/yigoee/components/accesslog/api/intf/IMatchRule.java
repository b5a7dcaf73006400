/*
 * Two boolean checks on an access log context, the second also given a throwable.
 */
package com.vellelia.yigoee.components.accesslog.api.intf;

public interface IMatchRule {

	boolean matchLog(IAccessLogContext accessLogContext);

	boolean matchLogError(IAccessLogContext accessLogContext, Throwable throwable);
}
