/*
 * Supplies CleanSqlQueryCacheMidFormula and FunctionCustomerMid to the static-wrapper formula
 * registry base class under the prefix "security".
 */
package com.vellelia.yigoee.prod.components.security.yigo.register;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.yigoee.prod.components.security.yigo.mid.CleanSqlQueryCacheMidFormula;
import com.vellelia.yigoee.prod.components.security.yigo.mid.FunctionCustomerMid;

/**
 * 安全的公式的外展项目
 */
public class SecurityMidFuncRegister extends BaseStaticWrapperMidFuncRegistryService {
    @Override
    protected String getFormulaPrefix() {
        return "security";
    }

    @Override
    protected Class<?>[] getWrappers() {
        // A formula class missing from this array is not handed to the base registry service.
        return new Class[] {
                CleanSqlQueryCacheMidFormula.class,
                FunctionCustomerMid.class
        };
    }
}
