/*
 * Request check that accepts every request: check only writes a debug log line with the request
 * and returns without throwing, so no candidate functions or checkers are consulted.
 */
package com.vellelia.yigoee.prod.components.security.request.check.delegate;

import com.vellelia.yigoee.prod.components.security.request.check.ICheckDelegate;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.FormKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.MisMatchedParamException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoNothingCheckDelegate implements ICheckDelegate {

	private static final Logger logger = LoggerFactory.getLogger(DoNothingCheckDelegate.class);

	@Override
	public void check(YigoReq yigoReq) throws FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException, MisMatchedParamException {
		// The request is passed as a log argument, so its string form is built only when debug
		// logging is enabled.
		logger.debug("正在校验{},当前代理 不做任何校验.....", yigoReq);
	}
}
