/*
 * Keeps a static list of YigoReq patterns for requests that skip the security check. The
 * constructor fills the list through init, and register adds more patterns. contains and check
 * test a request against the list with List.contains. Whether a "*" field matches anything depends
 * on YigoReq.equals.
 */
package com.vellelia.yigoee.prod.components.security.request.check;

import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;

import java.util.ArrayList;
import java.util.List;

public class SkipChecker {
    /**
     * The list is static, so every instance sees the same list. init does not clear it, so each
     * new SkipChecker appends the 26 built-in patterns again. The list is a plain ArrayList with
     * no synchronisation.
     */
    private final static List<YigoReq> whiteList = new ArrayList<>();
    public SkipChecker(){
        init();
    }
    /**
     * Adds a pattern for every instance at once. ArrayList.add always returns true here.
     */
    public static boolean register(YigoReq req) {
        return whiteList.add(req);
    }

    /**
     * 埋点列表,该列表的内容,请求均直接放过.
     * 用 "*" 表示通配符,任意匹配.
     */
    public void init() {
        // Most patterns fix only the fourth and sixth constructor arguments and leave the rest as
        // "*". Two patterns also fix the second argument to ERPIndex.
        YigoReq getLoginDef = new YigoReq("*", "*", "*", "HttpAuthenticate", "*", "GetLoginDef", "*", "*");
        YigoReq getSupportLang = new YigoReq("*", "*", "*", "HttpAuthenticate", "*", "GetSupportLang", "*", "*");
        YigoReq getPublicKey = new YigoReq("*", "*", "*", "GetPublicKey", "*", "*", "*", "*");
        YigoReq loginCheck = new YigoReq("*", "*", "*", "Authenticate", "*", "LoginCheck", "*", "*");
        YigoReq login = new YigoReq("*", "*", "*", "Authenticate", "*", "Login", "*", "*");
        YigoReq getAutoRecode = new YigoReq("*", "*", "*", "AutoRecord", "*", "GetAutoRecode", "*", "*");
        YigoReq getLocalStrings = new YigoReq("*", "*", "*", "GetLocalStrings", "*", "*", "*", "*");
        YigoReq getEntry = new YigoReq("*", "*", "*", "WebMetaService", "*", "GetEntry", "*", "*");
        YigoReq getPreLoadForm = new YigoReq("*", "*", "*", "GetPreLoadForm", "*", "*", "*", "*");
        YigoReq getFormByEntry = new YigoReq("*", "*", "*", "WebMetaService", "*", "GetFormByEntry", "*", "*");
        YigoReq getNotERPProKeysCmd = new YigoReq("*", "*", "*", "RichDocument", "*", "GetNotERPProKeysCmd", "*", "*");
        YigoReq LoadMenuFavorites = new YigoReq("*", "*", "*", "MenuFavoriteService", "*", "LoadMenuFavorites", "*", "*");
        YigoReq InvokeService = new YigoReq("*", "*", "*", "InvokeService", "*", "*", "*", "*");
        YigoReq buildScopeTree = new YigoReq("*", "*", "*", "RichDocument", "*", "BuildScopeTree", "*", "*");
        YigoReq defaultRichDocument = new YigoReq("*", "*", "*", "RichDocument", "*", "DefaultRichDocument", "*", "*");
        YigoReq checkSession = new YigoReq("*", "*", "*", "HttpAuthenticate", "*", "CheckSession", "*", "*");
        YigoReq getMacro = new YigoReq("*", "*", "*", "WebMetaService", "*", "GetMacro", "*", "*");
        YigoReq richDocumentGetMacroScope = new YigoReq("*", "*", "*", "RichDocument", "*", "RichDocumentGetMacroScope", "*", "*");
        YigoReq richDocumentLoadFormDataCmd = new YigoReq("*", "ERPIndex", "*", "RichDocument", "*", "RichDocumentLoadFormDataCmd", "*", "*");
        YigoReq loadFormRights = new YigoReq("*", "*", "*", "SessionRights", "*", "LoadFormRights", "*", "*");
        YigoReq ERPBusinessLock = new YigoReq("*", "ERPIndex", "*", "ERPBusinessLock", "*", "ERPBusinessLock", "*", "*");
        YigoReq getFormVersion = new YigoReq("*", "*", "*", "WebMetaService", "*", "GetFormVersion", "*", "*");
        YigoReq getMessageEntity = new YigoReq("*", "*", "*", "RichDocument", "*", "GetMessageEntity", "*", "*");
        YigoReq getDataObjectKey = new YigoReq("*", "*", "*", "WebMetaService", "*", "GetDataObjectKey", "*", "*");
        YigoReq batchCalcAllUIProcess = new YigoReq("*", "*", "*", "RichDocument", "*", "BatchCalcAllUIProcess", "*", "*");
        YigoReq macroIsAdmin = new YigoReq("*", "*", "*", "RichDocument", "*", "RichDocumentEvalMacro", "*", "*");
        // The macro key narrows this pattern beyond its constructor arguments, as far as
        // YigoReq.equals takes it into account.
        macroIsAdmin.setMacroKey("Macro_IsAdmin");
        whiteList.add(getLoginDef);
        whiteList.add(getSupportLang);
        whiteList.add(getPublicKey);
        whiteList.add(loginCheck);
        whiteList.add(login);
        whiteList.add(getAutoRecode);
        whiteList.add(getLocalStrings);
        whiteList.add(getEntry);
        whiteList.add(getPreLoadForm);
        whiteList.add(getFormByEntry);
        whiteList.add(getNotERPProKeysCmd);
        whiteList.add(LoadMenuFavorites);
        whiteList.add(InvokeService);
        whiteList.add(buildScopeTree);
        whiteList.add(defaultRichDocument);
        whiteList.add(checkSession);
        whiteList.add(getMacro);
        whiteList.add(richDocumentGetMacroScope);
        whiteList.add(richDocumentLoadFormDataCmd);
        whiteList.add(loadFormRights);
        whiteList.add(ERPBusinessLock);
        whiteList.add(getFormVersion);
        whiteList.add(getMessageEntity);
        whiteList.add(getDataObjectKey);
        whiteList.add(batchCalcAllUIProcess);
        whiteList.add(macroIsAdmin);
    }

    /**
     * 判断指定请求是否放行,即是否跳过检测
     *
     * @param req 请求
     * @return 是否跳过
     */
    public boolean contains(YigoReq req) {
        // ArrayList.contains scans the list in order and calls req.equals with each stored
        // pattern. Any matching rules are therefore those of the incoming request's equals method.
        return whiteList.contains(req);
    }

    /**
     * 判断指定请求是否放行,即是否跳过检测
     *
     * @param req 请求
     * @return 是否跳过
     */
    public boolean check(YigoReq req) {
        // Gives the same answer as contains. It only offers a check-style name for the same
        // lookup.
        return contains(req);
    }
}
