package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

/**
 * 匹配规则接口
 *
 */
public interface IMatchRule {
	/**
	 * 匹配是否需要纳入访问日志
	 *
	 * @param ctx 访问日志上下文
	 * @return 是否需要纳入访问日志
	 */
	boolean matchLog(IAccessLogContext ctx);
	/**
	 * 匹配访问日志实体，判断是否需要更新完成状态
	 *
	 * @param ctx 访问日志上下文
	 * @param throwable 发生的异常
	 * @return 是否需要更新完成状态
	 */
	boolean matchLogError(IAccessLogContext ctx, Throwable throwable);
}
