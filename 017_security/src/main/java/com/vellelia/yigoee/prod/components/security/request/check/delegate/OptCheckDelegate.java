/*
 * Checks form operation requests. The candidate functions are those cached for the request's form
 * key, the OPERATION type and its operation key. They are judged by the macro checker when the
 * request is a macro evaluation, and by the common checker otherwise. A missing or mismatched form
 * key or a missing operation key fails before any checker runs.
 */
package com.vellelia.yigoee.prod.components.security.request.check.delegate;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.OptType;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.check.impl.CommonChecker;
import com.vellelia.yigoee.prod.components.security.request.check.impl.MacroChecker;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.FormKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.MisMatchedParamException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.prepare.FunctionCache;
import com.vellelia.yigoee.prod.components.security.request.util.YigoReqUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 表单操作的检查逻辑
 */
public class OptCheckDelegate extends AbstractCheckDelegate {

	/**
	 * MacroChecker must stay first: CommonChecker supports every request, so if it came first it
	 * would always be chosen and the macro checker would never be reached.
	 */
	private static final List<? extends IChecker> checkers = Arrays.asList(new MacroChecker(), new CommonChecker());

	@Override
	protected Set<FunctionDef> supportFunctions(YigoReq yigoReq) throws MisMatchedParamException, FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException {
		String formKey = acquireFormKeyFromReq(yigoReq);
		String optKey = YigoReqUtil.acquireOptKeyFromReq(yigoReq);
		return FunctionCache.acquireFunction(formKey, OptType.OPERATION, optKey);
	}

	@Override
	public List<? extends IChecker> getCheckers() {
		return checkers;
	}
}
