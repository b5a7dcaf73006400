package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

import java.util.Map;

/**
 * 业务字段提供者
 *
 */
public interface IBizFieldProvider {
	/**
	 * 构建业务字段
	 *
	 * @param ctx 访问日志上下文
	 * @return 业务字段
	 */
	Map<String, Object> buildBizFields(IAccessLogContext ctx);
}
