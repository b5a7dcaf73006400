/*
 * Single-method contract that takes one AccessLogVO to save and returns nothing.
 */
package com.vellelia.yigoee.components.accesslog.api.intf;

import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;

public interface IAsyncSaveAccessLog {

	void asyncSaveLog(AccessLogVO accessLogVO);
}
