package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.commons.basis.trace.TraceUtil;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.common.MetaMacro;
import com.vellelia.yigo.meta.commondef.MetaCommonDef;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.Env;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the host platform: the service endpoint, POST /servlet (form-encoded; every request
 * parameter is an argument, "service" and "cmd" name the call). Each call runs in a DefaultContext
 * of its own (the session of the "clientID" parameter or cookie, else the guest; the "paras" JSON
 * object as its parameters; the data object of the "formKey" form and the document of the
 * "document" JSON, new when its JSON says so, or new with a new OID when it has none) inside the filters that ServiceFilterFactory's
 * matchers hand out, ordered by getOrder, after the IExtServiceFilter services (ExtServiceFilters).
 * The answer is {"result": ...}, with "document" beside it, as the call left it, where InvokeService
 * or EvalFormula was posted one, or {"error": "..."} with status 500. A service is added by putting
 * its handler in {@link #services}.
 */
@RestController
public class YigoServletController {
    private static final Logger log = LoggerFactory.getLogger(YigoServletController.class);

    interface ServiceHandler {
        Object handle(DefaultContext ctx, Map<String, Object> args, HttpServletResponse response) throws Throwable;
    }

    private static final Set<String> DOCUMENT_ANSWERED = Set.of("InvokeService", "EvalFormula");

    private final Map<String, ServiceHandler> services = new HashMap<>();
    private final ExtServiceInvoker extServices = new ExtServiceInvoker();

    public YigoServletController() {
        services.put("Authenticate", this::authenticate);
        services.put("InvokeService", (ctx, args, response) -> extServices.invoke(ctx, (String) args.get("extSvrName"), (String) args.get("args")));
        services.put("LoadData", (ctx, args, response) -> loadData(ctx, (String) args.get("formKey"), (String) args.get("oid")));
        services.put("SaveData", (ctx, args, response) -> Documents.save(ctx, (String) args.get("document")));
        services.put("DeleteData", (ctx, args, response) -> Documents.delete(ctx, TypeConvertor.toLong(args.get("oid"))));
        services.put("SetRights", (ctx, args, response) -> SetRightsService.save(ctx, args));
        services.put("EvalFormula", (ctx, args, response) -> FormulaEngine.eval(ctx, (String) args.get("formula")));
        services.put("RichDocument", (ctx, args, response) -> evalMacro(ctx, args));
    }

    @PostMapping("/servlet")
    public ResponseEntity<String> servlet(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> args = new LinkedHashMap<>();
        request.getParameterMap().forEach((key, values) -> args.put(key, values[0]));
        String service = (String) args.get("service");
        String clientID = (String) args.get("clientID");
        for (Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
            clientID = clientID == null && "clientID".equals(cookie.getName()) ? cookie.getValue() : clientID;
        }
        TraceUtil.start();
        DefaultContext ctx = new DefaultContext(YigoHost.getSession(clientID));
        List<IServiceFilter> filters = ServiceFilterFactory.getInstance().getFilters(service + "/" + args.get("cmd") + "/", args);
        filters.addAll(ExtServiceFilters.all());
        filters.sort(Comparator.comparingInt(IServiceFilter::getOrder));
        Object result = null;
        Throwable error = null;
        try {
            for (IServiceFilter filter : filters) {
                filter.checkSecurity(ctx, args);
            }
            for (IServiceFilter filter : filters) {
                filter.preProcess(ctx, args);
            }
            ServiceHandler handler = services.get(service);
            if (handler == null) {
                throw new IllegalArgumentException("Unknown service: " + service);
            }
            prepare(ctx, args);
            result = handler.handle(ctx, args, response);
            for (IServiceFilter filter : filters) {
                filter.postProcess(ctx, args);
            }
            ctx.close(true);
        } catch (Throwable e) {
            error = e;
            for (IServiceFilter filter : filters) {
                try {
                    filter.errorProcess(ctx, args, error);
                } catch (Throwable replaced) {
                    error = replaced;
                }
            }
        } finally {
            for (IServiceFilter filter : filters) {
                try {
                    filter.finalProcess(ctx, args);
                } catch (Throwable e) {
                    log.error("finalProcess of " + filter + " failed", e);
                }
            }
            try {
                ctx.close(false);
            } catch (Throwable e) {
                log.warn("Rolling back failed", e);
            }
            TraceUtil.end();
        }
        if (error != null) {
            log.info("Service {} failed", service, error);
            String message = error.getMessage() == null ? error.toString() : error.getMessage();
            return answer(HttpStatus.INTERNAL_SERVER_ERROR, new JSONObject().put("error", message));
        }
        JSONObject body = new JSONObject().put("result", toJSON(result));
        if (DOCUMENT_ANSWERED.contains(service) && args.get("document") != null && ctx.getDocument() != null) {
            body.put("document", toJSON(ctx.getDocument()));
        }
        return answer(HttpStatus.OK, body);
    }

    private static ResponseEntity<String> answer(HttpStatus status, JSONObject body) {
        return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(body.toString());
    }

    static Object toJSON(Object value) {
        if (value instanceof DataTable) {
            return ((DataTable) value).toJSON(false);
        }
        if (value instanceof Document) {
            return ((Document) value).toJSON(false);
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    private static void prepare(DefaultContext ctx, Map<String, Object> args) {
        if (args.get("paras") != null) {
            JSONObject paras = new JSONObject((String) args.get("paras"));
            paras.keySet().forEach(key -> ctx.setPara(key, paras.isNull(key) ? null : paras.get(key)));
        }
        MetaForm form = args.get("formKey") == null ? null : ctx.getVE().getMetaFactory().getMetaForm((String) args.get("formKey"));
        ctx.setFormKey((String) args.get("formKey"));
        if (form != null && form.getDataSource() != null) {
            ctx.setDataObject(form.getDataSource().getDataObject());
            if (args.get("document") != null) {
                Document document = DocumentUtil.newDocument(ctx.getDataObject());
                document.readJSON(new JSONObject((String) args.get("document")));
                if (document.getOID() <= 0) {
                    document.setOID(ctx.applyNewOID());
                    document.setNew();
                }
                ctx.setDocument(document);
            }
        }
    }

    /**
     * Authenticate/Login: checks user and password against SYS_OPERATOR (Code, Password) and opens
     * a session, whose client id (the one the call came with, else a new one) is answered and set
     * as the cookie clientID.
     */
    private Object authenticate(DefaultContext ctx, Map<String, Object> args, HttpServletResponse response) throws Throwable {
        if (!"Login".equals(args.get("cmd"))) {
            throw new IllegalArgumentException("Unknown command Authenticate/" + args.get("cmd"));
        }
        DataTable operator = ctx.getDBManager().execPrepareQuery("SELECT OID, Name FROM SYS_OPERATOR WHERE Code=? AND Password=?",
                args.get("user"), args.get("password"));
        if (operator.size() == 0) {
            throw new IllegalArgumentException("Wrong user or password");
        }
        String clientID = StringUtils.isEmpty(ctx.getEnv().getClientID()) ? UUID.randomUUID().toString() : ctx.getEnv().getClientID();
        Env env = new Env(operator.getLong("OID"), operator.getString("Name"), clientID);
        env.setUserCode((String) args.get("user"));
        YigoHost.addSession(env);
        Cookie cookie = new Cookie("clientID", env.getClientID());
        cookie.setPath("/");
        response.addCookie(cookie);
        return Map.of("clientID", env.getClientID(), "userID", env.getUserID(), "userName", env.getUserName());
    }

    /**
     * RichDocument/RichDocumentEvalMacro: evaluates the macro macroKey that the form formKey sees
     * (its own, else its project's common definitions, else the solution's) and answers its value.
     */
    private static Object evalMacro(DefaultContext ctx, Map<String, Object> args) throws Throwable {
        if (!"RichDocumentEvalMacro".equals(args.get("cmd"))) {
            throw new IllegalArgumentException("Unknown command RichDocument/" + args.get("cmd"));
        }
        String macroKey = (String) args.get("macroKey");
        MetaForm form = ctx.getVE().getMetaFactory().getMetaForm((String) args.get("formKey"));
        if (form == null) {
            throw new IllegalArgumentException("No form " + args.get("formKey"));
        }
        MetaMacro macro = form.getMacroCollection().get(macroKey);
        for (String projectKey : Arrays.asList(form.getProject().getKey(), null)) {
            MetaCommonDef commonDef = ctx.getVE().getMetaFactory().getCommondDef(projectKey);
            macro = macro == null && commonDef != null ? commonDef.getMacroCollection().get(macroKey) : macro;
        }
        if (macro == null) {
            throw new IllegalArgumentException("No macro " + macroKey + " in form " + form.getKey());
        }
        return FormulaEngine.eval(ctx, macro.getContent());
    }

    /**
     * LoadData of a form with a mid process: a new document of the form's data object is the
     * context's document; a DataTable the process answers becomes its table "tableKey" (the
     * parameter, else the main table) and the document is answered. LoadData of a form without one
     * answers the document of the oid (see Documents).
     */
    private static Object loadData(DefaultContext ctx, String formKey, String oid) throws Throwable {
        MetaForm form = ctx.getVE().getMetaFactory().getMetaForm(formKey);
        if (form != null && StringUtils.isBlank(form.getMidProcess()) && oid != null && ctx.getDataObject() != null) {
            return Documents.load(ctx, ctx.getDataObject(), TypeConvertor.toLong(oid));
        }
        if (form == null || StringUtils.isBlank(form.getMidProcess())) {
            throw new IllegalArgumentException("No form with a mid process: " + formKey);
        }
        Document document = DocumentUtil.newDocument(ctx.getDataObject());
        ctx.setDocument(document);
        @SuppressWarnings("unchecked")
        IMidProcess<DefaultContext> process = (IMidProcess<DefaultContext>) Class.forName(form.getMidProcess()).getDeclaredConstructor().newInstance();
        Object result = process.process(ctx);
        if (!(result instanceof DataTable)) {
            return result;
        }
        Object tableKey = ctx.getPara("tableKey");
        document.put(tableKey == null ? ctx.getDataObject().getMainTableKey() : tableKey.toString(), (DataTable) result);
        return document;
    }
}
