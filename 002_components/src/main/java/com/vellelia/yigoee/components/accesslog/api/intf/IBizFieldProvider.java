/*
 * Builds a map of named business field values from an access log context.
 */
package com.vellelia.yigoee.components.accesslog.api.intf;

import java.util.Map;

public interface IBizFieldProvider {

	Map<String, Object> buildBizFields(IAccessLogContext accessLogContext);
}
