package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;

/**
 * 保存访问日志任务类
 *
 */
public interface ISaveTask {
	/**
	 * 保存访问日志
	 *
	 * @param vo 访问日志数据包
	 */
	void saveLog(AccessLogVO vo);
}
