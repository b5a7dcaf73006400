/*
 * Records an access log for each service call. preProcess builds an AccessLogVO from trace ids,
 * the current servlet request, the call arguments, the "headinfos" JSON and the session
 * environment, wraps it in a DefaultAccessLogContext kept on the instance, and runs the match
 * rule. postProcess and errorProcess reuse that context: they add document details and business
 * fields, run the rule again, and save through AccessLogServiceUtil. finalProcess saves once more,
 * but only after postProcess has saved. A mismatch marked at any stage stops the later stages from
 * saving. Form captions come from a static FormInfo cache shared by all instances.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.base.bokebase.instance.ProcessInstanceUtil;
import com.vellelia.distro.tech.commons.basis.NetworkUtil;
import com.vellelia.distro.tech.commons.basis.ServletRequestUtil;
import com.vellelia.distro.tech.commons.basis.trace.TraceUtil;
import com.vellelia.distro.tech.yigosupport.extension.exception.Misc;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.ctx.DefaultAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.struc.FormInfo;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.Feature4BasicBizInfoUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 访问日志处理
 *
 */
public class AccessLogServiceFilter implements IServiceFilter {

    private static final Logger log = LoggerFactory.getLogger(AccessLogServiceFilter.class);

    /**
     * Default argument names copied into the "refs" part of the service arguments when
     * AccessLogServiceUtil.getNecessaryParams returns null or an empty array.
     */
    private static final String[] PARAM_REF_KEYS = new String[] { "oid", "itemKey", "itemData", "objectKey", "sql", "extSvrName", "OID", "key", "parameters" };

    private static final String DEFAULT_SYS_IDENTITY = "default";

    /**
     * Assigned by preProcess and read by every later stage. postProcess uses it without a null
     * check, so it relies on preProcess having run first. errorProcess and finalProcess return
     * early when it is null.
     */
    private DefaultAccessLogContext accessLogCtx;

    // FormInfo 缓存, 按 entryPath / formKey / dataObjectKey 区分缓存键
    private static Map<String, FormInfo> formInfoCache = new ConcurrentHashMap<>();

    @Override
    public void preProcess(IServiceContext c, Map<String, Object> args) {
        log.debug("[PRE-PROCESS], args " + args);

        // The VO is fully built before the rule check, so the rule can inspect every field filled
        // from the request, arguments and headinfos.
        AccessLogVO accessLogVO = buildAccessLogVO(c, args);
        // 创建AccessLog上下文
        accessLogCtx = new DefaultAccessLogContext(c, args, accessLogVO);
        accessLogCtx.setStage(ProcessStageEnum.PRE);

        // No return on a mismatch: the context is still stored, so postProcess and finalProcess
        // see the mark and skip saving.
        if (!AccessLogServiceUtil.getMatchRuleInstance().matchLog(accessLogCtx)) {
            accessLogCtx.markRuleMismatch();
        }
    }

    @Override
    public void postProcess(IServiceContext c, Map<String, Object> args) {
        if (accessLogCtx.isRuleMismatch()) {
            return;
        }

        accessLogCtx.setStage(ProcessStageEnum.POST);

        // false means the document JSON is not attached on a successful call; only errorProcess
        // asks for it.
        makeupDocInfo(c, accessLogCtx.getOriginalAccessLogVO(), false);
        applyBizFields(accessLogCtx);

        // The rule runs a second time because document info and business fields now exist, so a
        // rule that passed in preProcess can still reject the record here.
        if (!AccessLogServiceUtil.getMatchRuleInstance().matchLog(accessLogCtx)) {
            accessLogCtx.markRuleMismatch();
            return;
        }

        // Saved with stage POST; finalProcess may save the same context again with stage FINAL.
        saveAccessLog(accessLogCtx);
    }

    @Override
    public void errorProcess(IServiceContext c, Map<String, Object> args, Throwable ex) throws Throwable {
        if (null == accessLogCtx) {
            return;
        }

        try {
            accessLogCtx.setStage(ProcessStageEnum.ERROR);
            accessLogCtx.setThrowable(ex);

            // true makes handleDocumentInfo serialize the whole document into the VO, so error
            // records carry the document state.
            makeupDocInfo(c, accessLogCtx.getOriginalAccessLogVO(), true);
            applyBizFields(accessLogCtx);

            // The error stage uses matchLogError, which also receives the exception, so error
            // logging can be filtered differently from normal logging.
            if (!AccessLogServiceUtil.getMatchRuleInstance().matchLogError(accessLogCtx, ex)) {
                accessLogCtx.markRuleMismatch();
                return;
            }

            saveAccessLog(accessLogCtx);
        } catch (Exception e) {
            // A failure while logging is not rethrown. Instead the original exception's message is
            // extended, e.g. "Save failed" becomes "Save failed(本错误因 'NullPointerException:
            // ...'无法记录)".
            log.error("access log errorProcess execute error!", e);
            // 日志记录失败时，在原错误信息后追加无法记录的原因
            if (null != ex) {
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

        // Stage is POST only when postProcess saved and no errorProcess followed. After
        // errorProcess the stage is ERROR, so no second record is written.
        if (accessLogCtx.getStage() == ProcessStageEnum.POST) {
            accessLogCtx.setStage(ProcessStageEnum.FINAL);

            saveAccessLog(accessLogCtx);
        }
    }

    @Override
    public void checkSecurity(IServiceContext c, Map<String, Object> args) throws Throwable {

    }

    /**
     * 设置业务属性信息
     *
     * @param accessLogCtx
     */
    private static void applyBizFields(DefaultAccessLogContext accessLogCtx) {
        // Each provider's map is passed to setBizFields in provider order; whether a later map
        // replaces or merges with an earlier one is decided by the context.
        for (IBizFieldProvider provider : AccessLogServiceUtil.getAccessLogBizFieldProviders()) {
            Map<String, Object> fields = provider.buildBizFields(accessLogCtx);
            accessLogCtx.setBizFields(fields);
        }
    }

    /**
     * 保存日志记录
     *
     * @param accessLogCtx
     */
    private static void saveAccessLog(IAccessLogContext accessLogCtx) {
        // The stored VO is derived from the whole context (stage, throwable, business fields), not
        // taken directly from the original VO.
        AccessLogVO vo = AccessLogServiceUtil.buildFinalAccessLogVO(accessLogCtx);
        AccessLogServiceUtil.saveAccessLog(vo);
    }

    private static AccessLogVO buildAccessLogVO(IServiceContext c, Map<String, Object> args) {
        AccessLogVO vo = new AccessLogVO();

        vo.setTraceId(TraceUtil.getTraceId());
        vo.setSpanId(TraceUtil.getSpanId());
        vo.setParentSpanId(TraceUtil.getParentSpanId());
        vo.setSource(AccessLogVO.SOURCE_FROM_SERVICE);
        // 设置clientIp 以及 userAgent
        RequestAttributes currentRequestAttributes = RequestContextHolder.currentRequestAttributes();
        HttpServletRequest currentRequest = ((ServletRequestAttributes) currentRequestAttributes).getRequest();
        String ipAddress = ServletRequestUtil.getClientIp(currentRequest);
        vo.setClientIp(ipAddress);
        String userAgent = currentRequest.getHeader("User-Agent");
        vo.setUserAgent(userAgent);

        // Base info runs before headinfos, so a "Sys_Svr_FormKey" header overrides the "formKey"
        // argument.
        handleBaseInfo(vo, args);
        handleHeadInfos(vo, args);

        vo.setOperatorId(c.getVE().getEnv().getUserID());
        vo.setOperatorName(c.getVE().getEnv().getUserName());
        vo.setSessionId(c.getVE().getEnv().getClientID());

        if (c instanceof DefaultContext) {
            DefaultContext ctx = (DefaultContext) c;
            // Caption lookup needs formKey, entryPath and requestDataObjectKey, which are set by
            // the two handlers above. It is therefore called after them.
            handleCaptionInfo(ctx, vo);
        }

        // The info string is built here, so fields set later (host, document info, business
        // fields) are not part of it.
        vo.setHandleInfo(vo.buildInfoString());

        vo.setHostName(NetworkUtil.getHost());
        vo.setIpAddr(NetworkUtil.getIp());
        vo.setInstanceName(ProcessInstanceUtil.getInstanceId());

        return vo;
    }

    /**
     * 补充单据相关信息
     *
     * @param c
     * @param vo
     */
    private static void makeupDocInfo(IServiceContext c, AccessLogVO vo, boolean saveDocument) {
        if (c instanceof DefaultContext) {
            DefaultContext ctx = (DefaultContext) c;

            // The OID is copied only when positive; zero or negative leaves docOId unchanged.
            if (ctx.getOID() > 0) {
                vo.setDocOId(ctx.getOID());
            }
            handleDocumentInfo(vo, ctx, saveDocument);
        }

        if ("Delete".equals(vo.getOptKey())) {
            // A delete reports the next version, e.g. a document with VERID 3 is logged with
            // docVerId 4.
            vo.setDocVerId(vo.getDocVerId() + 1);
        }
    }

    /**
     * 处理Headeinfos 相关信息
     *
     * @param vo
     * @param args
     */
    private static void handleHeadInfos(AccessLogVO vo, Map<String, Object> args) {
        if (null != args.get("headinfos")) {
            // The value is converted to text and parsed; the result is cast to JSONObject, so it
            // must be JSON object text. Each key below is copied only when present, so absent keys
            // keep earlier values.
            JSONObject headInfos = (JSONObject) JSONObject.parse(args.get("headinfos").toString());
            if (null != headInfos.get("Sys_Opt")) {
                vo.setOptKey((String) headInfos.get("Sys_Opt"));
            }
            if (null != headInfos.get("Sys_Opt_Type")) {
                vo.setOptType((String) headInfos.get("Sys_Opt_Type"));
            }
            if (null != headInfos.get("Sys_Opt_Caption")) {
                vo.setOptName((String) headInfos.get("Sys_Opt_Caption"));
            }
            if (null != headInfos.get("Sys_Opt_Desc")) {
                vo.setOptDesc((String) headInfos.get("Sys_Opt_Desc"));
            }
            if (null != headInfos.get("Sys_Opt_FormCaption")) {
                vo.setOptFormCaption((String) headInfos.get("Sys_Opt_FormCaption"));
            }
            if (null != headInfos.get("Sys_Entry_Path")) {
                vo.setEntryPath((String) headInfos.get("Sys_Entry_Path"));
            }
            if (null != headInfos.get("Sys_Form_ID")) {
                vo.setFormId(headInfos.getString("Sys_Form_ID"));
            }
            if (null != headInfos.get("Sys_ParentForm_ID")) {
                vo.setParentFormId(headInfos.getString("Sys_ParentForm_ID"));
            }
            if (null != headInfos.get("Sys_RootForm_ID")) {
                vo.setRootFormId(headInfos.getString("Sys_RootForm_ID"));
            }
            if (null != headInfos.get("TCode")) {
                vo.settCode(headInfos.getString("TCode"));
            }
            if (null != headInfos.get("Activity")) {
                vo.setActivity(headInfos.getString("Activity"));
            }
            if (null != headInfos.get("Sys_Opt_FormKey")) {
                vo.setOptFormKey(headInfos.getString("Sys_Opt_FormKey"));
            }
            if (null != headInfos.get("Sys_Svr_FormKey")) {
                vo.setFormKey(headInfos.getString("Sys_Svr_FormKey"));
            }
        }
    }

    /**
     * 查询FormInfo 缓存
     *
     * @param ctx
     * @param vo
     * @param formKey
     * @return
     */
    private static FormInfo findFormInfo(DefaultContext ctx, AccessLogVO vo, String formKey) {
        FormInfo formInfo = null;
        // Lookup priority is entryPath, then formKey, then the requested data object key. When all
        // three are blank, null is returned.
        if (StringUtils.isNotBlank(vo.getEntryPath())) {
            String cacheKey = getCacheKey4EntryPath(vo.getEntryPath());
            formInfo = formInfoCache.get(cacheKey);
            if (null == formInfo) {
                // Builder exceptions are rethrown unchecked through ExceptionUtils.rethrow.
                // ConcurrentHashMap's computeIfAbsent stores nothing when the function throws or
                // returns null, so a failed lookup is retried on the next call.
                formInfo = formInfoCache.computeIfAbsent(cacheKey, key -> {
                    try {
                        return FormInfo.buildFromEntryPath(ctx, vo.getEntryPath());
                    } catch (Throwable throwable) {
                        return ExceptionUtils.rethrow(throwable);
                    }
                });
            }
        } else if (StringUtils.isNotBlank(formKey)) {
            // "OC1000" splits to one element and "OC/OC1000" to two. Separate key prefixes keep
            // the two cases from sharing cache entries.
            String[] formKeyArr = formKey.split("/");
            if (formKeyArr.length == 1) {
                // 处理 "OC1000" 这种情况
                String cacheKey = getCacheKey4FormKey(formKey);
                formInfo = formInfoCache.get(cacheKey);
                if (null == formInfo) {
                    formInfo = formInfoCache.computeIfAbsent(cacheKey, key -> {
                        try {
                            return FormInfo.buildFromFormKey(ctx, formKey);
                        } catch (Throwable throwable) {
                            return ExceptionUtils.rethrow(throwable);
                        }
                    });
                }
            } else {
                // 处理 "OC/OC1000" 这种情况
                String cacheKey = getCacheKey4FormKeyArray(formKey);
                formInfo = formInfoCache.get(cacheKey);
                if (null == formInfo) {
                    formInfo = formInfoCache.computeIfAbsent(cacheKey, key -> {
                        try {
                            return FormInfo.buildFromFormKeyArray(ctx, formKey, formKeyArr);
                        } catch (Throwable throwable) {
                            return ExceptionUtils.rethrow(throwable);
                        }
                    });
                }
            }
        }
        // 无 entryPath 及 formKey 时按请求的数据对象 key 查找
        else if (StringUtils.isNotBlank(vo.getRequestDataObjectKey())) {
            String dataObjectKey = vo.getRequestDataObjectKey();
            String cacheKey = getCacheKey4DataObjectKey(dataObjectKey);
            formInfo = formInfoCache.get(cacheKey);
            if (null == formInfo) {
                formInfo = formInfoCache.computeIfAbsent(cacheKey, key -> {
                    try {
                        return FormInfo.buildFromDataObjectKey(ctx, dataObjectKey);
                    } catch (Throwable throwable) {
                        return ExceptionUtils.rethrow(throwable);
                    }
                });
            }
        }

        return formInfo;
    }

    /**
     * 处理表单标题、类型及数据对象名称信息
     *
     * @param ctx
     *            当前执行的context
     * @param vo
     *            AccessLogVO 初始VO
     */
    private static void handleCaptionInfo(DefaultContext ctx, AccessLogVO vo) {
        String formKey = vo.getFormKey();

        try {
            // find from FormInfo Cache
            FormInfo svrFormInfo = findFormInfo(ctx, vo, formKey);
            if (null != svrFormInfo) {
                // The form key in the VO is replaced by the one the FormInfo resolved, e.g. a key
                // taken from an entry path.
                vo.setFormKey(svrFormInfo.getFormKey());
                vo.setFormCaption(svrFormInfo.getFormCaption());
                vo.setFormType(svrFormInfo.getFormType());
            } else {
                log.warn("FormCaption未定义,svrFormKey:{}", formKey);
                // An unknown form gets an empty caption, while an exception leaves the caption
                // untouched and only logs it.
                vo.setFormCaption("");
            }
        } catch (Throwable e) {
            log.error("AccessLogService 通过 key '{}' 获取 MetaForm Caption 及 Type 错误.", formKey, e);
        }

        String dataKey = vo.getDataKey();
        String dataName = vo.getDataName();
        // The data object name is looked up only when a key exists and no name is set yet. The key
        // is trimmed before the global metadata lookup.
        if (StringUtils.isBlank(dataName) && StringUtils.isNotBlank(dataKey)) {
            dataKey = dataKey.trim();
            try {
                MetaDataObject dataObj = MetaFactory.getGlobalInstance().getDataObject(dataKey);
                if (null != dataObj) {
                    vo.setDataName(dataObj.getCaption());
                }
            } catch (Throwable e) {
                log.error("AccessLogService 通过 key '{}' 获取 DataObject Name 错误.", dataKey, e);
            }
        }
    }

    public static String getCacheKey4FormKey(String formKey) {
        // Cache keys carry a prefix per lookup kind, e.g. "FORMKEY_OC1000" versus
        // "FORMKEYARRAY_OC/OC1000".
        return "FORMKEY_" + formKey;
    }

    public static String getCacheKey4FormKeyArray(String formKey) {
        return "FORMKEYARRAY_" + formKey;
    }

    public static String getCacheKey4DataObjectKey(String dataObjectKey) {
        return "DATAOBJECTKEY_" + dataObjectKey;
    }

    public static String getCacheKey4EntryPath(String entryPath) {
        return "ENTRYPATH_" + entryPath;
    }

    private static boolean isDictContainerForm(String formKey) {
        // The key is upper-cased before the membership check; a null formKey throws
        // NullPointerException.
        return Feature4BasicBizInfoUtil.getDictContainerFormKeys().contains(formKey.toUpperCase());
    }

    /**
     * 处理基本的一些信息
     *
     * @param vo
     * @param args
     */
    private static void handleBaseInfo(AccessLogVO vo, Map<String, Object> args) {
        // optTime is the pre-stage time, i.e. when the call started, not when the record is saved.
        vo.setSysIdentity(DEFAULT_SYS_IDENTITY);
        vo.setOptTime(new Date());

        if (null != args.get("service")) {
            vo.setService((String) args.get("service"));
        }
        if (null != args.get("cmd")) {
            vo.setServiceCmd((String) args.get("cmd"));
        }
        if (null != args.get("formKey")) {
            vo.setFormKey((String) args.get("formKey"));
        }

        String reqDataObjKey;
        // dataObjectKey is checked after itemKey, so it wins when both are non-blank.
        if (StringUtils.isNotBlank(reqDataObjKey = (String) args.get("itemKey"))) {
            vo.setRequestDataObjectKey(reqDataObjKey);
        }
        if (StringUtils.isNotBlank(reqDataObjKey = (String) args.get("dataObjectKey"))) {
            vo.setRequestDataObjectKey(reqDataObjKey);
        }

        Map<String, Object> paras = new HashMap<>();
        if (null != args.get("paras")) {
            paras.put("paras", args.get("paras"));
        }

        // includes OID, key, objectKey, extSvrName ...
        Map<String, Object> refs = new HashMap<>();
        String[] necessaryParams = AccessLogServiceUtil.getNecessaryParams();
        if (null == necessaryParams || necessaryParams.length <= 0) {
            necessaryParams = PARAM_REF_KEYS;
        }
        for (int i = 0; i < necessaryParams.length; i++) {
            String key = necessaryParams[i];
            Object v = args.get(key);
            if (null != v) {
                // Strings, numbers and dates are kept as they are. Other values go through
                // JSON.toJSON, so their text form in the map is JSON.
                if (v instanceof String || v instanceof Number || v instanceof Date) {
                    refs.put(key, v);
                } else {
                    refs.put(key, JSON.toJSON(v));
                }
            }
        }
        if (refs.size() > 0) {
            paras.put("refs", refs);
        }

        // Stored as the HashMap's toString, e.g. "{refs={oid=12}}" when only an oid argument is
        // present; entry order is not fixed.
        vo.setServiceArgs(paras.toString());
    }

    /**
     * 处理基本的document的相关信息
     *
     * @param vo
     * @param ctx
     * @param saveDocument
     */
    private static void handleDocumentInfo(AccessLogVO vo, DefaultContext ctx, boolean saveDocument) {
        Document doc = ctx.getDocument();
        if (null == doc) {
            return;
        }

        vo.setDocVerId(doc.getVERID());
        // A record counts as new when the service saves data, the OID is positive and the version
        // is 0, e.g. the first SaveData of OID 1001 at VERID 0.
        if (isSaveService(vo.getService()) && vo.getDocOId() > 0 && vo.getDocVerId() == 0) {
            vo.setDocIsNew(1);
        }

        try {
            MetaDataObject metaDataObject = doc.getMetaDataObject();
            if (null != metaDataObject) {
                vo.setDataKey(metaDataObject.getKey());
                vo.setDataName(metaDataObject.getCaption());
            }

            if (saveDocument) {
                // Serialized only for the error stage; doc.toJSON(false) output becomes the
                // document text.
                vo.setDocument(doc.toJSON(false).toString());
            }

        } catch (Exception ex) {
            // Exceptions and other throwables are both logged and swallowed, so a document problem
            // never stops the access log from being saved.
            log.error("AccessLogService 处理 Document 信息错误.", ex);
        } catch (Throwable throwable) {
            log.error("AccessLogService 处理 Document 信息错误.", throwable);
        }
    }

    private static boolean isSaveService(String service) {
        return "SaveFormData".equals(service) || "SaveData".equals(service);
    }

    @Override
    public int getOrder() {
        // Order value given to the service framework for sorting this filter among the other
        // filters.
        return 990;
    }

}
