/*
 * Holds the form key, caption and type that describe which form a logged service call touched,
 * filled through four static factories that look metadata up via the context's meta factory. The
 * setters are private, so only these factories write the fields. Each factory returns a new
 * instance even when the lookup finds nothing, leaving unresolved fields null or, in the key-array
 * variant, empty strings. Exceptions from the metadata lookups propagate to the caller.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.struc;

import com.vellelia.yigo.common.def.DataObjectPrimaryType;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.Feature4BasicBizInfoUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  用于描述访问Service的formInfo表单信息
 */
public class FormInfo {
	/**
	 * Used to warn when a key array has more than two parts.
	 */
	private static final Logger log = LoggerFactory.getLogger(FormInfo.class);
	/**
	 * 属性信息
	 */
	private String formKey;
	private String formCaption;
	/**
	 * Type text comes from FormType for forms and from DataObjectPrimaryType for data objects, so
	 * its vocabulary depends on which factory built the instance.
	 */
	private String formType;

	public String getFormKey() {
		return formKey;
	}

	private void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFormCaption() {
		return formCaption;
	}

	private void setFormCaption(String formCaption) {
		this.formCaption = formCaption;
	}

	public String getFormType() {
		return formType;
	}

	private void setFormType(String formType) {
		this.formType = formType;
	}

	/**
	 * 基于xml form 的formKey方式创建FormInfo
	 *
	 * @param ctx    服务上下文信息
	 * @param formKey formKey
	 * @return formInfo
	 */
	public static FormInfo buildFromFormKey(DefaultContext ctx, String formKey) throws Throwable {
		FormInfo formInfo = new FormInfo();

		// A missing form leaves all three fields null, formKey included, even though a key was
		// supplied.
		MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
		if (null != metaForm) {
			String formCaption = metaForm.getCaption();
			String formType = FormType.toString(metaForm.getFormType());

			formInfo.setFormKey(formKey);
			formInfo.setFormCaption(formCaption);
			formInfo.setFormType(formType);
		}

		return formInfo;
	}

	/**
	 * 基于xml form 的formKeyArr方式创建FormInfo
	 *
	 * @param ctx        服务上下文信息
	 * @param formKey    formKey
	 * @param formKeyArr formKeyArr
	 * @return formInfo
	 */
	public static FormInfo buildFromFormKeyArray(DefaultContext ctx, String formKey, String[] formKeyArr) throws Throwable {

		FormInfo formInfo = new FormInfo();

		String formCaption = "";
		String formType = "";
		// With two parts the captions are joined, e.g. captions A and B give "A/B", and the type
		// comes from the first form only; if the first form is missing the result is "/B" with an
		// empty type.
		if (formKeyArr.length == 2) {

			MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKeyArr[0]);
			if (null != metaForm) {
				formCaption = metaForm.getCaption();
				formType = FormType.toString(metaForm.getFormType());
			}

			metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKeyArr[1]);
			if (null != metaForm) {
				formCaption += "/" + metaForm.getCaption();
			}
		} else if (formKeyArr.length > 2) {
			log.warn("当前请求的formKey:{}超出预期", formKey);
			formCaption += "|" + formKey;
		}

		// The given formKey is kept in every case here, unlike buildFromFormKey.
		formInfo.setFormKey(formKey);
		formInfo.setFormCaption(formCaption);
		formInfo.setFormType(formType);

		return formInfo;
	}

	/**
	 * 基于dataObject的方式构建的formInfo
	 *
	 * @param ctx           服务上下文信息
	 * @param dataObjectKey dataObject的key
	 * @return formInfo
	 */
	public static FormInfo buildFromDataObjectKey(DefaultContext ctx, String dataObjectKey) throws Throwable {

		FormInfo formInfo = new FormInfo();

		// Data objects carry no form key, so formKey stays null on this path.
		MetaDataObject dataObject = ctx.getVE().getMetaFactory().getDataObject(dataObjectKey);
		if (null != dataObject) {
			String formCaption = dataObject.getCaption();
			String formType = DataObjectPrimaryType.toString(dataObject.getPrimaryType());
			formInfo.setFormCaption(formCaption);
			formInfo.setFormType(formType);
		}

		return formInfo;
	}

	/**
	 * 基于entryPath构建formInfo信息
	 *
	 * @param ctx       服务上下文信息
	 * @param entryPath entryPath信息
	 * @return formInfo
	 */
	public static FormInfo buildFromEntryPath(DefaultContext ctx, String entryPath) throws Throwable {
		FormInfo formInfo = new FormInfo();

		MetaEntryItem metaEntryItem = ctx.getVE().getMetaFactory().getMetaEntryItem(entryPath);
		if (null != metaEntryItem) {

			String formKey = metaEntryItem.getFormKey();
			String formCaption = metaEntryItem.getCaption();

			// Only entries whose upper-cased form key is in the set from Feature4BasicBizInfoUtil
			// get their key and caption rewritten from the entry parameters.
			if (Feature4BasicBizInfoUtil.getDictContainerFormKeys().contains(formKey.toUpperCase())) {
				MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(metaEntryItem.getFormKey());
				if (null != metaForm) {
					formCaption = metaForm.getCaption();
				}

				// Parameters are parsed as semicolon-separated name=value pairs with a
				// case-insensitive name, e.g. "formkey=D1;x=2" turns key C into "C/D1" and appends
				// "/" plus D1's caption.
				String[] parameterParagraphs = metaEntryItem.getParameters().split(";");

				for (String parameterParagraph : parameterParagraphs) {
					String[] parameterInfo = parameterParagraph.split("=");
					if ("FORMKEY".equals(parameterInfo[0].toUpperCase())) {
						formKey = metaEntryItem.getFormKey() + "/" + parameterInfo[1];
						MetaForm dictForm = ctx.getVE().getMetaFactory().getMetaForm(parameterInfo[1]);
						if (null != dictForm) {
							formCaption += "/" + dictForm.getCaption();
						}
						// Only the first FORMKEY parameter is used.
						break;
					}
				}
			}

			// formType is never set on this path, so it stays null.
			formInfo.setFormKey(formKey);
			formInfo.setFormCaption(formCaption);
		}

		return formInfo;
	}


}
