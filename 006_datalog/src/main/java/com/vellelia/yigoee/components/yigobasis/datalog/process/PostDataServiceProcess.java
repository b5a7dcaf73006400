/*
 * Saves one pending data-change log after an operation by taking the top entry of the Stack stored
 * under the CTX_DATA_LOG context parameter and passing it to DataLogSaveUtil.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.process;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceProcess;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogSaveUtil;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 修改数据日志保存处理
 *
 */
public class PostDataServiceProcess implements IServiceProcess<DefaultContext> {
	
	private static final Logger logger = LoggerFactory.getLogger(PostDataServiceProcess.class);

	@Override
	public void process(DefaultContext ctx) throws Throwable {
		Object o = ctx.getPara("CTX_DATA_LOG");
		// A missing or non-Stack parameter, or an empty stack, is an error and raises a
		// RuntimeException instead of being skipped.
		if (null != o && o instanceof Stack<?>) {
			@SuppressWarnings("unchecked")
			Stack<BasicDataLog> dataLogs = (Stack<BasicDataLog>) o;
			if (null != dataLogs && dataLogs.size() != 0) {
				// pop removes the entry, so each call consumes exactly one pushed log; a null
				// entry means the document had no changes and is only logged at debug level.
				BasicDataLog dataLog = dataLogs.pop();
				if (dataLog == null) {
					String dataObjectKey = "";
					Document document = ctx.getDocument();
					if (null != document) {
						dataObjectKey = document.getObjectKey();
					}
					logger.debug("当前dataObjectKey:{},不存在修改操作,跳过修改保存行为", dataObjectKey);
					return;
				}
				DataLogSaveUtil.saveDataLog(ctx, dataLog);
			}else {
				throw new RuntimeException("差异队列不应该为空");
			}
		}else {
			throw new RuntimeException("差异队列不存在");
		}
	}
}
