package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;

import java.util.Map;

/**
 * 访问日志上下文环境
 *
 */
public interface IAccessLogContext {
	/**
	 * @return 服务上下文
	 */
	IServiceContext getServiceContext();
	/**
	 * The same context type is handed out at every stage of ProcessStageEnum. Callers check
	 * getStage() before relying on stage-specific values such as getThrowable(). FINAL has no
	 * isXxx helper and can only be seen through getStage().
	 */
	public Map<String, Object> getArgs();
	/**
	 * @return AccessLog数据包
	 */
	AccessLogVO getAccessLogVO();
	/**
	 * @return 异常对象
	 */
	Throwable getThrowable();
	/**
	 * @return 当前执行位置
	 */
	ProcessStageEnum getStage();
	/**
	 * @return 是否是执行前
	 */
	boolean isPreProcessStage();
	/**
	 * @return 是否是执行后
	 */
	boolean isPostProcessStage();
	/**
	 * @return 是否是异常执行抛出
	 */
	boolean isErrorProcessStage();
	/**
	 * 尝试设置值，可覆盖
	 *
	 * @param name 属性名
	 * @param value 属性值
	 * @return 是否成功
	 */
	boolean trySet(String name, Object value);
	/**
	 * 尝试获取属性值
	 *
	 * @param name 属性名
	 * @return 属性值
	 */
	Object tryGet(String name);
	/**
	 * @return 调用开始时间
	 */
	long getBeginNanoTime();
	/**
	 * @return 是否防止调用此方法和上次的规则实例匹配不同
	 */
	boolean isRuleMismatch();
}
