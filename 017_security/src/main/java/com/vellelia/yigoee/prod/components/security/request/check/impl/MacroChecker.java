/*
 * Accepts macro-evaluation requests, meaning those to the RichDocument service with the
 * RichDocumentEvalMacro command and a non-blank macro key, when the macro key names the candidate
 * function. Cancel and RefreshDictView functions also pass for the Macro_LoadObject macro,
 * whatever their function type.
 */
package com.vellelia.yigoee.prod.components.security.request.check.impl;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;

import org.apache.commons.lang3.StringUtils;

/**
 * 宏的检查器，请求的宏 key 与宏类型的 function 名称一致时校验通过
 *
 */
public class MacroChecker implements IChecker {

	// 宏请求固定的服务名与命令名
	private static final String MACRO_SERVICE_NAME = "RichDocument";
	private static final String MACRO_CMD_NAME = "RichDocumentEvalMacro";

	@Override
	public boolean check(FunctionDef function, YigoReq yigoReq) {
		// Running support first also guarantees that getMacroKey is non-null below, since a null
		// key counts as blank.
		if (!support(yigoReq)) {
			return false;
		}

		// Example: function "cancel" with macro key "MACRO_LOADOBJECT" passes, since both tests
		// ignore case.
		boolean isCancelFunction = function.getName().equalsIgnoreCase("Cancel");
		boolean isRefreshDictView = function.getName().equalsIgnoreCase("RefreshDictView");
		boolean macroIsLoadObject = yigoReq.getMacroKey().equalsIgnoreCase("Macro_LoadObject");
		if ((isRefreshDictView || isCancelFunction) && macroIsLoadObject) {
			return true;
		}

		if (!function.getFunctionType().equals(FunctionType.MACRO)) {
			return false;
		}
		String name = function.getName();
		// Unlike the special case above, this comparison is case-sensitive: macro key "save" does
		// not match function "Save".
		return yigoReq.getMacroKey().equals(name);
	}

	@Override
	public boolean support(YigoReq yigoReq) {
		String reqService = yigoReq.getService();
		String reqCmd = yigoReq.getCmd();
		if (!MACRO_SERVICE_NAME.equals(reqService)) {
			return false;
		}
		if (!MACRO_CMD_NAME.equals(reqCmd)) {
			return false;
		}
		String macroKey = yigoReq.getMacroKey();
		return !StringUtils.isBlank(macroKey);
	}
}
