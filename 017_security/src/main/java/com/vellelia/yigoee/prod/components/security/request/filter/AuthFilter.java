/*
 * Service filter whose only active hook is preProcess. It builds a YigoReq from the request info
 * map and returns early when SkipChecker accepts it. Otherwise it looks up the request's operation
 * type, gets a check delegate for it from CheckDelegateFactory and runs it. Any Exception from the
 * skip check, the factory or the delegate goes to ExceptionHandlerFacade. The elapsed time is
 * logged at debug level once the try is entered. checkSecurity, postProcess, errorProcess and
 * finalProcess are empty.
 */
package com.vellelia.yigoee.prod.components.security.request.filter;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigoee.prod.components.security.request.check.ICheckDelegate;
import com.vellelia.yigoee.prod.components.security.request.check.SkipChecker;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.factory.CheckDelegateFactory;
import com.vellelia.yigoee.prod.components.security.request.strategy.ExceptionHandlerFacade;
import com.vellelia.yigoee.prod.components.security.request.util.YigoReqUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthFilter implements IServiceFilter {

	private static final Logger logger = LoggerFactory.getLogger(AuthFilter.class);

	@Override
	public void checkSecurity(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {
	}

	@Override
	public void preProcess(IServiceContext context, Map<String, Object> info) throws Throwable {
		Instant start = Instant.now();
		// Built before the try, so a ClassCastException from a non-String info value leaves
		// preProcess without reaching the handler facade or the timing log.
		YigoReq req = new YigoReq(info);
		try {
			SkipChecker skipChecker = new SkipChecker();
			if (skipChecker.check(req)) {
				return;
			}

			// 无法取得操作类型时按非操作类型处理
			String optType = null;
			// Only these two exceptions are swallowed, leaving optType null. Any other exception
			// from the lookup falls to the outer catch.
			try {
				optType = YigoReqUtil.acquireOptTypeFromReq(req);
			} catch (HeadInfoNotFoundException | OptKeyNotFoundException ignored) {
			}

			ICheckDelegate checkDelegate = CheckDelegateFactory.acquireCheckDelegate(optType);
			checkDelegate.check(req);
		} catch (Exception e) {
			// What happens to the request afterwards depends on what the facade does with the
			// exception.
			ExceptionHandlerFacade.handle(e);
		} finally {
			Instant end = Instant.now();
			logger.debug("拦截请求{},共耗时：{} 毫秒.", req, Duration.between(start, end).toMillis());
		}
	}

	@Override
	public void postProcess(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {

	}

	@Override
	public void errorProcess(IServiceContext iServiceContext, Map<String, Object> map, Throwable throwable)
			throws Throwable {

	}

	@Override
	public void finalProcess(IServiceContext iServiceContext, Map<String, Object> info) throws Throwable {

	}

}
