/*
 * Checks requests that do not come from a form operation: it collects the form's macro functions
 * that are not tied to an operation and requires the macro checker to accept one of them.
 */
package com.vellelia.yigoee.prod.components.security.request.check.delegate;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.check.impl.MacroChecker;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.FormKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.MisMatchedParamException;
import com.vellelia.yigoee.prod.components.security.request.util.FunctionSupportUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 非操作来源请求的校验逻辑，仅按宏校验
 */
public class UnknownSourceCheckDelegate extends AbstractCheckDelegate {

	/**
	 * With only the macro checker in the list, any request that is not a RichDocument macro
	 * evaluation with a non-blank macro key fails while a checker is being chosen.
	 */
	private static final List<? extends IChecker> checkers = Collections.singletonList(new MacroChecker());

	@Override
	protected Set<FunctionDef> supportFunctions(YigoReq yigoReq) throws MisMatchedParamException, FormKeyNotFoundException {
		// 获取表单中非操作的所有Macro
		String formKey = acquireFormKeyFromReq(yigoReq);
		return FunctionSupportUtil.acquireMacroFunctionNotOpt(formKey);
	}

	@Override
	protected List<? extends IChecker> getCheckers() {
		return checkers;
	}
}
