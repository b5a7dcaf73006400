/*
 * Declares one validation step for a YigoReq. The step returns normally when the request passes
 * and reports each failure through its own checked exception: a missing form key, head info or opt
 * key, a mismatched parameter, or an unsupported request.
 */
package com.vellelia.yigoee.prod.components.security.request.check;

import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.FormKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.MisMatchedParamException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.RequestUnSupportException;

public interface ICheckDelegate {
    /**
     * 检查请求是否合法
     * @param req 请求
     */
    void check(YigoReq req) throws FormKeyNotFoundException, HeadInfoNotFoundException, OptKeyNotFoundException, MisMatchedParamException, RequestUnSupportException;
}
