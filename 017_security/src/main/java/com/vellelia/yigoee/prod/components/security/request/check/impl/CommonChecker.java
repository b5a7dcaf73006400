/*
 * Accepts a request for a LoadData or DealCondition function when the request's service and
 * command equal one of the service and command pairs returned for that function name; every other
 * function name is rejected. It supports every request, so as a delegate's fallback it handles
 * whatever the earlier checkers leave.
 */
package com.vellelia.yigoee.prod.components.security.request.check.impl;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.def.Cmd;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.util.FunctionSupportUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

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
		// The name comparison is exact and case-sensitive, so "loaddata" is rejected.
		if (!SUPPORT_FUNCTIONS.contains(function.getName())) {
			return false;
		}

		String functionName = function.getName();
		String service = yigoReq.getService();
		String cmdName = yigoReq.getCmd();

		List<Cmd> supportCmdList = FunctionSupportUtil.acquireSupportServiceAndCmd(functionName);

		for (Cmd cmd : supportCmdList) {
			String supportService = cmd.getService();
			// A match needs both the request's service and cmd (either may be null) to equal one
			// supported pair.
			if (Objects.equals(service, supportService)) {
				String supportCmdName = cmd.getName();
				if (Objects.equals(cmdName, supportCmdName)) {
					return true;
				}
			}
		}
		// Reached when no pair matched, including when the returned list is empty.
		return false;
	}

	@Override
	public boolean support(YigoReq yigoReq) {
		return true;
	}
}
