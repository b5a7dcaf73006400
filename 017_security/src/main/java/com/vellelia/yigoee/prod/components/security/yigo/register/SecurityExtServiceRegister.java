/*
 * Registers FunctionCustomerExt with the ext-service wrapper framework under the service prefix
 * YC_SC.
 */
package com.vellelia.yigoee.prod.components.security.yigo.register;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigoee.prod.components.security.yigo.ext.FunctionCustomerExt;

/**
 * 安全相关功能的外展项目封装注册
 */
public class SecurityExtServiceRegister implements IExtServiceWrapperService {
    @Override
    public String getServicePrefix() {
        return "YC_SC";
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // The raw Class array is needed because Java cannot create a generic array of Class<?
        // extends IExtServiceWrapper>.
        return new Class[] {
                FunctionCustomerExt.class
        };
    }
}
