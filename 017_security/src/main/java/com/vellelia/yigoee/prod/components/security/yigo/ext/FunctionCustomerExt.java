/*
 * Exposes two static lookups on form metadata, caption and version, each taking the MetaForm for a
 * key from the global MetaFactory. SecurityExtServiceRegister lists this class under the YC_SC
 * prefix.
 */
package com.vellelia.yigoee.prod.components.security.yigo.ext;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;

/**
 * 服务外展项目
 */
public class FunctionCustomerExt implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 获取表单的标题
     * @param formKey 表单Key
     * @return 标题
     */
    public static String getFormCaptionByFormKey(String formKey) throws Throwable {
        // Failures while loading the form's metadata reach the caller through the Throwable
        // clause.
        MetaForm metaForm = MetaFactory.getGlobalInstance().getMetaForm(formKey);
        return metaForm.getCaption();
    }

    /**
     * 获取表单的版本号
     * @param formKey 表单Key
     * @return 表单版本号
     */
    public static Integer getFormVersionByFormKey(String formKey) throws Throwable {
        MetaForm metaForm = MetaFactory.getGlobalInstance().getMetaForm(formKey);
        return metaForm.getVersion();
    }
}
