/*
 * Supplies the base registry with the formula prefix "mail" and a one-element wrapper array
 * holding MailSupportFormula, the two hooks this subclass overrides.
 */
package com.vellelia.yigoee.components.yigobasis.mail.yigo.mid;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.yigoee.components.yigobasis.mail.yigo.eval.MailSupportFormula;

public class MailFuncRegistryService extends BaseStaticWrapperMidFuncRegistryService {

    @Override
    protected String getFormulaPrefix() {
        return "mail";
    }

    @Override
    protected Class<?>[] getWrappers() {
        return new Class[]{
                MailSupportFormula.class
        };
    }

}
