package com.vellelia.yigoee.components.accesslog.api.intf;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigoee.components.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;

import java.util.Map;

/**
 * Per-call state shared with match rules and business field providers. Only PRE, POST and ERROR
 * have an isXxxProcessStage check, so FINAL can only be detected by comparing getStage().
 */
public interface IAccessLogContext {

	/**
	 * 获取进程上下文
	 * 
	 * @return
	 */
	IServiceContext getServiceContext();

	/**
	 * 获取执行参数
	 * 
	 * @return
	 */
	Map<String, Object> getArgs();

	/**
	 * 获取操作日志上下文
	 * 
	 * @return
	 */
	AccessLogVO getAccessLogVO();

	/**
	 * 获取异常
	 * 
	 * @return
	 */
	Throwable getThrowable();

	/**
	 * 获取执行阶段
	 * 
	 * @return
	 */
	ProcessStageEnum getStage();

	/**
	 * 是否执行方法之前
	 * 
	 * @return
	 */
	boolean isPreProcessStage();

	/**
	 * 是否执行方法之后
	 * 
	 * @return
	 */
	boolean isPostProcessStage();

	/**
	 * 是否异常处理阶段
	 * 
	 * @return
	 */
	boolean isErrorProcessStage();

	/**
	 * 尝试设置上下文
	 * 
	 * @param key   上下文key
	 * @param value 值
	 * @return 是否设置成功
	 */
	boolean trySet(String key, Object value);

	/**
	 * 尝试获取上下文值
	 * 
	 * @param key
	 * @return
	 */
	Object tryGet(String key);

	/**
	 * 开始时间
	 * 
	 * @return
	 */
	long getBeginNanoTime();

	/**
	 * 判断是否被规则过滤
	 * 
	 * @return
	 */
	boolean isRuleMismatch();
}
