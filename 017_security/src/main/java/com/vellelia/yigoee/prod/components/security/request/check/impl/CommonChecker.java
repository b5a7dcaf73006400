package com.vellelia.yigoee.prod.components.security.request.check.impl;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.def.Cmd;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.util.FunctionSupportUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 默认的检查实现
 */
public class CommonChecker implements IChecker {

	private static final List<String> SUPPORT_FUNCTIONS = Arrays.asList("LoadData", "DealCondition");

	@Override
	public boolean check(FunctionDef function, YigoReq yigoReq) {
		if (!support(yigoReq)) {
			return false;
		}
		// Only LoadData and DealCondition can pass here. Any other function name is rejected
		// without looking at the service or cmd.
		if (!SUPPORT_FUNCTIONS.contains(function.getName())) {
			return false;
		}

		String functionName = function.getName();
		String service = yigoReq.getService();
		String cmdName = yigoReq.getCmd();

		List<Cmd> supportCmdList = FunctionSupportUtil.acquireSupportServiceAndCmd(functionName);

		for (Cmd cmd : supportCmdList) {
			String supportService = cmd.getService();
			// The request's service and cmd are dereferenced here, so both must be non-null. A
			// match needs both to equal one supported pair.
			if (service.equals(supportService)) {
				String supportCmdName = cmd.getName();
				if (cmdName.equals(supportCmdName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean support(YigoReq yigoReq) {
		// This checker accepts every request, so it only acts as a fallback when listed after more
		// specific checkers.
		return true;
	}
}
