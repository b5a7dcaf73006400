/*
 * Checks an incoming request against the functions it may trigger, following a fixed template: an
 * optional pre-check hook, then candidate functions chosen by the subclass, then a checker that
 * must accept at least one candidate. Subclasses supply the candidates through supportFunctions
 * and an ordered checker list through getCheckers. The first checker whose support accepts the
 * request judges every candidate. A request passes by returning normally and fails by an
 * exception, whose type shows whether the macro checker or another checker rejected it.
 */
package com.vellelia.yigoee.prod.components.security.request.check.delegate;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.request.check.ICheckDelegate;
import com.vellelia.yigoee.prod.components.security.request.check.IChecker;
import com.vellelia.yigoee.prod.components.security.request.check.impl.MacroChecker;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.FormKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.MisMatchedParamException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.RequestIllegalArgumentException;
import com.vellelia.yigoee.prod.components.security.request.exception.RequestUnSupportException;

import java.util.List;
import java.util.Set;

/**
 * 检查逻辑的抽象
 */
public abstract class AbstractCheckDelegate implements ICheckDelegate {

	protected final IMetaFactory metaFactory = MetaFactory.getGlobalInstance();

	/**
	 * Runs the steps in order and stops at the first exception, so a failure in a subclass's
	 * doCheck means supportFunctions is never called, and candidate lookup failures are raised
	 * before any checker is chosen.
	 */
	@Override
	public void check(YigoReq yigoReq) throws FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException, MisMatchedParamException, RequestUnSupportException {
		// 可以做一些预处理检查
		doCheck(yigoReq);

		// 通用函数检查 ：
		//    1.先根据请求确定可能会触发的specialFunction，再对choseSpecialFunction进行逐一检查
		Set<FunctionDef> functionDefs = supportFunctions(yigoReq);
		functionCheck(functionDefs, yigoReq);
	}

	/**
	 * Empty hook that subclasses can override to reject a request before its candidate functions
	 * are looked up.
	 */
	protected void doCheck(YigoReq yigoReq) throws FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException, MisMatchedParamException, RequestUnSupportException {
		// 可以做一些预处理检查
	}

	/**
	 * 收集当前请求可能触发的 function
	 * @param yigoReq
	 * @return
	 * @throws MisMatchedParamException
	 * @throws FormKeyNotFoundException
	 * @throws HeadInfoNotFoundException
	 * @throws OptKeyNotFoundException
	 */
	protected abstract Set<FunctionDef> supportFunctions(YigoReq yigoReq) throws MisMatchedParamException, FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException;

	/**
	 * 允许提供 specialFunction 的子类，复写该方法，对选择结果进行校验
	 *
	 * @param functions 可能触发的 specialFunction 集合
	 * @throws RequestUnSupportException 非法请求
	 */
	protected void functionCheck(Set<FunctionDef> functions, YigoReq yigoReq) throws RequestUnSupportException {
		// The checker is chosen before the emptiness test, so a request that no checker supports
		// fails here with the no-checker message even when there are no candidates.
		IChecker iChecker = determineChecker(yigoReq);
		// throwException always throws, so a null set never reaches the loop below.
		if (functions == null || functions.isEmpty()) {
			throwException(yigoReq, iChecker);
		}
		int count = 0;
		int size = functions.size();
		// Passes on the first candidate the checker accepts and throws on the last iteration if
		// none was accepted; for example, with three candidates where only the second passes, the
		// loop returns on the second and the third is never checked.
		for (FunctionDef function : functions) {
			boolean isLastElement = ++count == size;
			boolean checked = iChecker.check(function, yigoReq);
			if (checked) {
				return;
			}
			if (isLastElement) {
				throwException(yigoReq, iChecker);
			}
		}
	}

	/**
	 * 从请求中获取表单 key，formKey 与 metaFormKey 都存在时须一致
	 * @param yigoReq
	 * @return
	 * @throws FormKeyNotFoundException
	 * @throws MisMatchedParamException
	 */
	public String acquireFormKeyFromReq(YigoReq yigoReq) throws FormKeyNotFoundException, MisMatchedParamException {
		String formKey = yigoReq.getFormKey();
		String metaFormKey = yigoReq.getMetaFormKey();

		// Example: formKey "A" with metaFormKey null returns "A"; null with "B" returns "B"; "A"
		// with "B" throws MisMatchedParamException, since the comparison is exact and
		// case-sensitive.
		if (formKey == null && metaFormKey == null) {
			throw new FormKeyNotFoundException("Can not find neither formKey or metaFormKey from params");
		}
		if (formKey != null && metaFormKey != null && !formKey.equals(metaFormKey)) {
			throw new MisMatchedParamException("formKey and metaFormKey can not matched.");
		}
		return formKey == null ? metaFormKey : formKey;
	}

	/**
	 * The failure type depends on the checker that ran: a rejection by the macro checker is
	 * reported as illegal arguments, and any other as an unmatched operation; the request's string
	 * form goes into the message.
	 */
	private static void throwException(YigoReq yigoReq, IChecker iChecker) throws RequestUnSupportException {
		if (iChecker instanceof MacroChecker) {
			throw new RequestIllegalArgumentException(String.format("请求【%s】校验失败，非法的请求参数。", yigoReq));
		}
		throw new RequestUnSupportException(String.format("请求【%s】校验失败，暂未能匹配出当前请求的操作", yigoReq));
	}

	/**
	 * 当前代理可用的校验器
	 *
	 * @return 校验器集合
	 */
	protected abstract List<? extends IChecker> getCheckers();


	/**
	 * 确定处理当前请求的校验器
	 *
	 * @return 当前 request 对应的 checker
	 */
	private IChecker determineChecker(YigoReq yigoReq) throws RequestUnSupportException {
		// The order of the list matters: the first checker whose support returns true wins, even
		// if a later one would also accept the request.
		List<? extends IChecker> checkers = getCheckers();
		for (IChecker checker : checkers) {
			boolean support = checker.support(yigoReq);
			if (support) {
				return checker;
			}
		}
		throw new RequestUnSupportException(String.format("权限校验：当前请求暂没有合适的校验器解析！request：【%s】", yigoReq));
	}
}
