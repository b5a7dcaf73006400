package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;

/**
 * 异步保存访问日志接口
 *
 */
public interface IAsyncSaveAccessLog {
	/**
	 * 异步保存
	 *
	 * @param vo 访问日志数据包
	 */
	void asyncSaveLog(AccessLogVO vo);
}
