package com.vellelia.yigoee.prod.components.security.request.check;

import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;

/**
 * check is called only when support returned true for the same request.
 */
public interface IChecker {
    /**
     * 是否支持检查该请求
     * @param req 请求
     * @return 如果返回 true, 则还会调用 check 进行实际检查过程
     */
    boolean support(YigoReq req);

    /**
     * 检查请求是否合法
     * @param functionDef 功能定义
     * @param req 请求
     * @return 如果支持检查该请求，则返回请求是否合法
     */
    boolean check(FunctionDef functionDef, YigoReq req);
}
