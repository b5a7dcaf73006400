/*
 * Synchronous save task that writes one access log through the registered IStorageDBIO and
 * brackets the write with redo-log marks: one before, a completion mark after, and an error mark
 * on failure. Failures are logged and swallowed so the calling service carries on.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.task;

import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;

/**
 * 默认的访问日志保存对象
 */
public class DefaultSaveTask implements ISaveTask {

	@Override
	public void saveLog(AccessLogVO vo) {
		// 保存访问日志DBIO类
		IStorageDBIO storageDBIO = AccessLogServiceUtil.getDBIOInstance();
		try {
			//持久化前，预先写入一份准备持久化的数据
			RedoLoggerUtils.logFirst(vo);
			// If logFirst itself throws, the write is skipped and the error mark is recorded
			// instead.
			storageDBIO.saveLog(vo);
			//持久化之后，标记该数据已完成
			RedoLoggerUtils.logComplete(vo);
		} catch (Throwable throwable) {
			//持久化失败，记录错误
			RedoLoggerUtils.logError(vo);
			//不影响主程序
			LogSvr.getInstance().error("accesslog save log error:" + throwable.getMessage(), throwable);
		}
	}
}
