/*
 * Single-method contract that takes one AccessLogVO record to store and returns nothing.
 */
package com.vellelia.yigoee.components.accesslog.api.intf;

import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;

public interface ISaveTask {

	/**
	 * 保存操作日志明细
	 * 
	 * @param operationDetailsVO
	 */
	void saveLog(AccessLogVO operationDetailsVO);
}
