package com.vellelia.yigoee.components.yigobasis.mail.yigo.ext;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigoee.components.yigobasis.mail.yigo.services.MailExtService;

/**
 * Exposes MailExtService as the single wrapper class under the service prefix "mail", so the
 * extension framework can find it by that prefix.
 */
public class MailExtServiceWrapperRegistery implements IExtServiceWrapperService {
    @Override
    public String getServicePrefix() {
        return "mail";
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        return new Class[]{MailExtService.class};
    }
}
