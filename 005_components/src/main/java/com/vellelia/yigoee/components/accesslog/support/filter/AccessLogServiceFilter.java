/*
 * Records one access-log entry per Yigo service call by hooking the service filter callbacks.
 * preProcess builds an AccessLogVO from trace ids, the HTTP request, the call arguments and form
 * metadata. It wraps that VO in a DefaultAccessLogContext kept in an instance field, which the
 * later callbacks read, so preProcess must run first on the same instance. postProcess and
 * errorProcess add document info and provider business fields, re-check the match rules and save.
 * finalProcess saves again, under stage FINAL, only a context still left at POST.
 */
package com.vellelia.yigoee.components.accesslog.support.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.trace.TraceUtil;
import com.vellelia.distro.tech.yigosupport.extension.exception.Misc;
import com.vellelia.yigo.common.def.DataObjectPrimaryType;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.ctx.DefaultAccessLogContext;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.accesslog.support.util.Feature4BasicBizInfoUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AccessLogServiceFilter implements IServiceFilter {
	
	private static final Logger log = LoggerFactory.getLogger(AccessLogServiceFilter.class);
	
	/**
	 * Argument keys copied into the "refs" part of serviceArgs when
	 * AccessLogServiceUtil.getNecessaryParams() returns null or an empty array.
	 */
	private static final String[] PARAM_REF_KEYS = new String[]{"oid","itemKey","itemData","objectKey","sql","extSvrName","OID","key","parameters"};
	private static final String DEFAULT_SYS_IDENTITY = "default";
	
	/**一次请求的上下文，并不是 {@link com.vellelia.yigo.mid.base.IRequestBaseContext}，仅满足本应用上下文内使用*/
	private DefaultAccessLogContext accessLogCtx;
	
	/**
	 * The VO is built before the rule check so the rules can inspect it; a mismatch here makes
	 * postProcess and finalProcess return early.
	 */
	@Override
	public void preProcess(IServiceContext c, Map<String, Object> args) {
		log.debug("[PRE-PROCESS], args " + args);
		
		AccessLogVO accessLogVO = this.buildAccessLogVO(c, args);
		accessLogCtx = new DefaultAccessLogContext(c, args, accessLogVO);
		accessLogCtx.setStage(ProcessStageEnum.PRE);
		if (!AccessLogServiceUtil.getMatchRuleInstance().matchLog(accessLogCtx)) {
			accessLogCtx.markRuleMismatch();
			return;
		}
	}

	/**
	 * Reads accessLogCtx without a null check, so it depends on preProcess having run. Rules are
	 * checked a second time at stage POST, now with document info and business fields present.
	 */
	@Override
	public void postProcess(IServiceContext c, Map<String, Object> args) {
		if (accessLogCtx.isRuleMismatch()) {
			return;
		}
		
		accessLogCtx.setStage(ProcessStageEnum.POST);
		// Fills the VO built in preProcess, using the context's OID and Document as they stand
		// after the service ran.
		makeupDocInfo(c, accessLogCtx.getOriginalAccessLogVO());
		applyBizFields(accessLogCtx);
		
		if (!AccessLogServiceUtil.getMatchRuleInstance().matchLog(accessLogCtx)) {
			accessLogCtx.markRuleMismatch();
			return;
		}
		
		//可以记录则先记录
		saveAccessLog(accessLogCtx);
	}
	
	/**
	 * Returns only when preProcess never ran; an earlier PRE mismatch is not checked here, because
	 * matchLogError decides anew with the thrown exception. A failure while logging is itself
	 * logged and folded into the message passed with the original exception to
	 * Misc.convertToYigoException.
	 */
	@Override
	public void errorProcess(IServiceContext c, Map<String, Object> args, Throwable ex) throws Throwable {
		if (null == accessLogCtx) {
			return;
		}

		try {
			// Setting ERROR also keeps finalProcess from saving this context, since it saves only
			// at stage POST.
			accessLogCtx.setStage(ProcessStageEnum.ERROR);
			accessLogCtx.setThrowable(ex);
			makeupDocInfo(c, accessLogCtx.getOriginalAccessLogVO());
			applyBizFields(accessLogCtx);
			
			if (!AccessLogServiceUtil.getMatchRuleInstance().matchLogError(accessLogCtx, ex)) {
				accessLogCtx.markRuleMismatch();
				return;
			}
			
			//可以记录则先记录
			saveAccessLog(accessLogCtx);
		} catch (Exception e) {
			log.error("access log errorProcess execute error!", e);		
			if (null != ex) {
				//将原异常包装成Yigo的异常
				String message = ex.getMessage() + "(本错误因 '" + ExceptionUtils.getRootCauseMessage(e) + "'无法记录)";
				Misc.convertToYigoException(ex, message);
			}
		}
	}

	@Override
	public void finalProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
		if (null == accessLogCtx) {
			return;
		}
		
		if (accessLogCtx.isRuleMismatch()) {
			return;
		}
		
		//只有停留在POST阶段的才在此处记录
		if (accessLogCtx.getStage() == ProcessStageEnum.POST) {
			accessLogCtx.setStage(ProcessStageEnum.FINAL);
			saveAccessLog(accessLogCtx);
		}
	}

	@Override
	public void checkSecurity(IServiceContext c, Map<String, Object> args) throws Throwable {
	}
	
	public int getOrder() {
		return 990; 
	}

	//依次应用各 IBizFieldProvider 提供的业务字段
	private static void applyBizFields(DefaultAccessLogContext accessLogCtx) {
		for (IBizFieldProvider provider : AccessLogServiceUtil.getAccessLogBizFieldProviders()) {
			Map<String, Object> fields = provider.buildBizFields(accessLogCtx);
			accessLogCtx.setBizFields(fields);
		}
	}

	private static void saveAccessLog(IAccessLogContext accessLogCtx) {
		AccessLogVO vo = AccessLogServiceUtil.buildFinalAccessLogVO(accessLogCtx);
		AccessLogServiceUtil.saveAccessLog(vo);
	}
	
	/**
	 * Needs a servlet request bound to the current thread: Spring's currentRequestAttributes
	 * throws IllegalStateException otherwise, and the cast assumes ServletRequestAttributes.
	 */
	private static AccessLogVO buildAccessLogVO(IServiceContext c, Map<String, Object> args) {
		AccessLogVO vo = new AccessLogVO();
		
		vo.setTraceId(TraceUtil.getTraceId());
		vo.setSpanId(TraceUtil.getSpanId());
		vo.setParentSpanId(TraceUtil.getParentSpanId());
		
		vo.setSource(10);
		
		//客户端IP 及 UserAgent
		RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
		HttpServletRequest currentRequest = ((ServletRequestAttributes) requestAttributes).getRequest();		
		String ipAddress = currentRequest.getRemoteAddr();
		vo.setClientIp(ipAddress);
		String userAgent = currentRequest.getHeader("User-Agent");
		vo.setUserAgent(userAgent);
		
		// Order matters: handleBaseInfo sets formKey from args, handleHeadInfos may then replace
		// it or prefix it with a container key, and may replace the trace id with Sys_Opt_ID.
		// handleCaptionInfo resolves captions from the result.
		handleBaseInfo(vo, args);	
		handleHeadInfos(vo, args);
		vo.setOperatorId(c.getVE().getEnv().getUserID());
		if(c instanceof DefaultContext) {
			DefaultContext ctx = (DefaultContext) c;
			handleCaptionInfo(ctx, vo);
		}
		
        // Built last so the info string reflects every field set above.
        vo.setHandleInfo(vo.buildInfoString());
		return vo;
	}
	
	/**
	 * The OID is taken only when positive, and it must be set before handleDocumentInfo, whose
	 * new-document test reads it.
	 */
	private static void makeupDocInfo(IServiceContext c, AccessLogVO vo) {
		if(c instanceof DefaultContext) {
			DefaultContext ctx = (DefaultContext) c;
			
			if (ctx.getOID() > 0) {
				vo.setDocOId(ctx.getOID());
			}

			handleDocumentInfo(vo, ctx);
		}	
		
		// Example: a Delete seen with VERID 3 is logged with DocVerId 4.
		if("Delete".equals(vo.getOptKey())) {
			//如果是删除操作，此处的 DocVerId 默认是操作前的值，需要增1，并保证其上一次操作的 DocVerId 是当前的值(如果不是删除操作，则此处值与Document一致)
			vo.setDocVerId(vo.getDocVerId()+1);
		}
	}
	
	/**
	 * The headinfos argument is parsed from its toString() as JSON; each present value is cast to
	 * String, so non-string values throw ClassCastException.
	 */
	private static void handleHeadInfos(AccessLogVO vo, Map<String, Object> args) {		
		if(null != args.get("headinfos")) {
			JSONObject headInfos = (JSONObject) JSONObject.parse(args.get("headinfos").toString());
			if(null != headInfos.get("Sys_Opt")) {
				vo.setOptKey((String) headInfos.get("Sys_Opt"));
			}
			if(null != headInfos.get("Sys_Opt_Type")) {
				vo.setOptType((String) headInfos.get("Sys_Opt_Type"));
			}
			if(null != headInfos.get("Sys_Opt_Caption")) {
				vo.setOptName((String) headInfos.get("Sys_Opt_Caption"));
			}
			if(null != headInfos.get("Sys_Opt_Desc")) {
				vo.setOptDesc((String) headInfos.get("Sys_Opt_Desc"));
			}
			if(null != headInfos.get("Sys_Opt_FormKey")) {	
				String sysOptFormKey = (String) headInfos.get("Sys_Opt_FormKey");
				// Example: container key "C" with formKey "F" already taken from args gives "C/F".
				if(StringUtils.isNotBlank(vo.getFormKey()) && isDictContainerForm(sysOptFormKey)) {
					//字典容器类型的form标识，拼接实际的字典FormKey
					sysOptFormKey = sysOptFormKey + "/" + vo.getFormKey();
				}
				vo.setFormKey(sysOptFormKey);
			}
			if(null != headInfos.get("Sys_Opt_FormCaption")) {
				vo.setFormCaption((String) headInfos.get("Sys_Opt_FormCaption"));
			}
			if(null != headInfos.get("Sys_Entry_Path")) {
				vo.setEntryPath((String) headInfos.get("Sys_Entry_Path"));
			}
			if(null != headInfos.get("Sys_Opt_ID")) {
				vo.setTraceId((String) headInfos.get("Sys_Opt_ID"));
			}
		}
	}
	
	/**
	 * Lookups run inside one catch-all, so metadata failures are logged and the VO is still
	 * returned. Caption and type come from the form only when no caption was supplied.
	 */
	private static void handleCaptionInfo(DefaultContext ctx, AccessLogVO vo) {
		//处理FormCaption和FormType
		String formKey = vo.getFormKey();
		String formCaption = vo.getFormCaption();
		try {
			if(StringUtils.isNotBlank(formKey)){
				// For a combined key such as "C/F" only "C" is looked up.
				String[] keyAry = formKey.split("/");//字典容器等，此处取路径中的第一个
				formKey = keyAry[0];
				MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
				if(StringUtils.isBlank(formCaption) && null != metaForm) {
					vo.setFormCaption(metaForm.getCaption());
					vo.setFormType(FormType.toString(metaForm.getFormType()));
				}
			}
			
			// An entry path overrides formKey and caption with the entry item's values.
			if(StringUtils.isNotBlank(vo.getEntryPath())){
				MetaEntryItem metaEntryItem = ctx.getVE().getMetaFactory().getMetaEntryItem(vo.getEntryPath());
				if(null != metaEntryItem) {
					vo.setFormKey(metaEntryItem.getFormKey());
					vo.setFormCaption(metaEntryItem.getCaption());
					
					//处理字典容器类型的表单，将里面的FormKey和Caption补上
					if(isDictContainerForm(vo.getFormKey())) {
						// Example: parameters "RequestDataObject=A;FormKey=B" under container "C"
						// give formKey "C/B" and caption "entryCaption/B's caption". A "FormKey"
						// segment with no '=' throws inside the outer try and is only logged.
						String [] parameterParagraphs = metaEntryItem.getParameters().split(";");
						for (String parameterParagraph : parameterParagraphs) {
							String[] parameterInfo =parameterParagraph.split("=");
							if("FORMKEY".equals(parameterInfo[0].toUpperCase())) {
								//入口参数形如 RequestDataObject=...;FormKey=...;，取其中的 FormKey 与容器的 FormKey 拼接
								vo.setFormKey(metaEntryItem.getFormKey() + "/" + parameterInfo[1]);
								
								MetaForm dictForm = ctx.getVE().getMetaFactory().getMetaForm(parameterInfo[1]);
								if(null != dictForm) {
									vo.setFormCaption(metaEntryItem.getCaption() + "/" + dictForm.getCaption());
								}
								break;
							}							
						}
					}
				}
			}
			
			// Here formKey is the local first path segment, not the entry item's key; the data
			// object lookup is the fallback when neither form nor entry is known.
			if(StringUtils.isBlank(formKey) && StringUtils.isBlank(vo.getEntryPath())) {
				String requestDataObjectKey = vo.getRequestDataObjectKey();
				MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject(requestDataObjectKey);
				if(StringUtils.isBlank(formCaption) && null != metaDataObject) {
					vo.setFormCaption(metaDataObject.getCaption());
					vo.setFormType(DataObjectPrimaryType.toString(metaDataObject.getPrimaryType()));
				}
			}
		} catch(Throwable e) {
			log.error("AccessLogService 通过 key '" + formKey + "' 获取 MetaForm Caption 及 Type 错误.", e);
		}
		
		//处理dataKey和dataName
		String dataKey = vo.getDataKey();
		String dataName = vo.getDataName();
		// Uses the global MetaFactory, not the context's, and only when a key exists but no name.
		if(StringUtils.isBlank(dataName) && StringUtils.isNotBlank(dataKey)){
			dataKey = dataKey.trim();
			try {
				MetaDataObject dataObj = MetaFactory.getGlobalInstance().getDataObject(dataKey);
				if(null != dataObj) {
					vo.setDataName(dataObj.getCaption());
				}
			}catch (Throwable e) {
				log.error("AccessLogService 通过 key '" + dataKey + "' 获取 DataObject Name 错误.", e);
			}
		}
	}
	
	//判断 所给定的 FormKey 是否是字典容器类型
	private static boolean isDictContainerForm(String formKey) {
		// The input is upper-cased before lookup, so the set must hold upper-case keys; a null
		// formKey throws NullPointerException.
		return Feature4BasicBizInfoUtil.getDictContainerFormKeys().contains(formKey.toUpperCase());
	}
	
	/**
	 * sysIdentity and optTime are set on every call; the string arguments are cast to String.
	 */
	private static void handleBaseInfo(AccessLogVO vo, Map<String, Object> args) {		
		vo.setSysIdentity(DEFAULT_SYS_IDENTITY);
		vo.setOptTime(new Date());
		if(null != args.get("service")) {
			vo.setService((String) args.get("service"));
		}
		if(null != args.get("cmd")) {
			vo.setServiceCmd((String) args.get("cmd"));
		}
		if(null != args.get("formKey")) {
			vo.setFormKey((String) args.get("formKey"));
		}
		
		String reqDataObjKey;
		if(StringUtils.isNotBlank(reqDataObjKey = (String) args.get("itemKey"))) {
			vo.setRequestDataObjectKey(reqDataObjKey);
		}
		// When both are non-blank, dataObjectKey wins over itemKey because it is applied second.
		if(StringUtils.isNotBlank(reqDataObjKey = (String) args.get("dataObjectKey"))) {
			vo.setRequestDataObjectKey(reqDataObjKey);
		}
		
		//收集参数信息
		Map<String, Object> paras = new HashMap<String, Object>();
		if(null != args.get("paras")) { 
			paras.put("paras", args.get("paras"));
		}
		//然后再收集一波kv
		Map<String, Object> refs = new HashMap<String, Object>();
		String[] necessaryParams = AccessLogServiceUtil.getNecessaryParams();
		if(null == necessaryParams || necessaryParams.length <= 0) {
			necessaryParams = PARAM_REF_KEYS;
		}
		for(int i = 0; i < necessaryParams.length; i++) {
			String key = necessaryParams[i];
			Object v = args.get(key);
			if(null != v) {
				// Scalars are kept as-is; anything else goes through JSON.toJSON, so refs holds a
				// JSON-shaped value.
				if(v instanceof String || v instanceof Number || v instanceof Date) {
					refs.put(key, v);
				}else {
					refs.put(key, JSON.toJSON(v));
				}
			}
		}
		if(refs.size() > 0) {
			paras.put("refs", refs);
		}
		// Stored in HashMap.toString() form, e.g. "{paras=..., refs={oid=12}}"; with no paras and
		// no refs it is "{}".
		vo.setServiceArgs(paras.toString());
	}
	
	/**
	 * Without a Document nothing is changed, so DocVerId keeps its earlier value.
	 */
	private static void handleDocumentInfo(AccessLogVO vo, DefaultContext ctx) {
		Document doc = ctx.getDocument();
		if(null == doc) {
			return;
		}
		vo.setDocVerId(doc.getVERID());
		
		//如果是SaveData或SaveFormData的第一次保存，此处稍微处理下
		if(isSaveService(vo.getService()) && vo.getDocOId() > 0 && vo.getDocVerId()  == 0) {
			vo.setDocIsNew(1);
		}
		
		try {
			MetaDataObject metaDataObject = doc.getMetaDataObject();
			if(null != metaDataObject) {
				vo.setDataKey(metaDataObject.getKey());
				vo.setDataName(metaDataObject.getCaption());
			}
		}catch (Exception ex) {
			log.error("AccessLogService 处理 Document 信息错误.", ex);
		}		
	}
	
	/**
	 * Exact, case-sensitive match on the service name.
	 */
	private static boolean isSaveService(String service) {
		return "SaveFormData".equals(service) || "SaveData".equals(service);
	}
			
}
