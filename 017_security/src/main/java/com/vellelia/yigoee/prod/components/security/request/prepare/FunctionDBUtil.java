/*
 * Collects function calls found in form metadata into a shared in-memory queue and later writes
 * them to YC_SC_Function_Stat, the table FunctionCache reads. collection builds a FunctionDef from
 * the form, the call path and the current event, then queues it. writeToDB takes a snapshot of the
 * queue, deletes rows from older versions of each form in the snapshot, inserts rows for the
 * snapshot and finally removes the snapshot from the queue. readFormVersionFromDB reports the
 * highest stored version of each form.
 */
package com.vellelia.yigoee.prod.components.security.request.prepare;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.prod.components.security.context.EventContext;
import com.vellelia.yigoee.prod.components.security.def.Event;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class FunctionDBUtil {

    /**
     * Uses a concurrent queue so several threads can add at once. writeToDB removes what it writes.
     */
    public static Queue<FunctionDef> functions = new ConcurrentLinkedQueue<>();

    /**
     * offer on an unbounded ConcurrentLinkedQueue always returns true, so the result carries no
     * information.
     */
    private static boolean add(FunctionDef function) {
        return functions.offer(function);
    }

    /**
     * 元数据函数收集
     * @param metaForm          元数据表单
     * @param functionName      函数名称
     * @param functionArgs      函数参数
     * @param functionType      函数类型
     * @param path              函数源
     * @param callBy         函数被调用的地方
     */
    public static void collection(MetaForm metaForm, String functionName, String functionArgs, FunctionType functionType, Stack<String> path, String callBy) {
        // The call path is rendered from the bottom of the stack to the top and joined with "/".
        String source = stackToString(path);
        FunctionDef functionDef = new FunctionDef(metaForm.getKey(), metaForm.getCaption(), functionName, functionArgs, functionType);
        // The event is read from EventContext at collection time. writeToDB uses the shorter
        // insert, without operation columns, when it is null.
        functionDef.setEvent(EventContext.getCurrentEvent());
        functionDef.setSource(source);
        functionDef.setCallBy(callBy);
        // writeToDB uses the version to delete rows stored for older versions of the same form.
        functionDef.setFormVersion(metaForm.getVersion());
        add(functionDef);
    }

    public static void writeToDB() {
        SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            // The functions queued now; those queued while they are written wait for the next call.
            List<FunctionDef> written = new ArrayList<>(functions);

            // 删除旧版本数据
            String deleteSql = "DELETE FROM YC_SC_Function_Stat WHERE form_key = ? and form_version < ?";
            // The merge keeps the first queued version for each form key. For example, if F1 is
            // queued with version 3 and then version 4, 3 is kept and only rows below 3 are
            // deleted.
            Map<String, Integer> formKeyAndVersionMap = written.stream().collect(Collectors.toMap(FunctionDef::getFormKey, FunctionDef::getFormVersion, (v1, v2) -> v1));
            for (Map.Entry<String, Integer> formKeyAndVersionEntry : formKeyAndVersionMap.entrySet()) {
                String formKey = formKeyAndVersionEntry.getKey();
                Integer version = formKeyAndVersionEntry.getValue();
                // The delete is strictly below the version, so rows stored earlier for the same
                // version stay beside the new inserts.
                dbManager.execPrepareUpdate(deleteSql, formKey, version);
            }
            // 插入新数据
            String sql = "INSERT INTO YC_SC_Function_Stat " +
                    "(oid,form_key, form_name, name, params, sys_opt_type, sys_opt, sys_opt_caption, function_type, source_path, call_by, form_version, generate_from, create_time, update_time) " +
                    "VALUES " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // There are three cases: an OPERATION event gets the full insert with operation
            // columns, an event of any other type writes no row, and no event gets the short
            // insert.
            for (FunctionDef function : written) {
                Event event = function.getEvent();
                if (event != null) {
                    OptType type = event.getType();
                    if (type.equals(OptType.OPERATION)) {
                        // The cast requires every OPERATION event to carry a MetaOperation as its
                        // source.
                        MetaOperation opt = (MetaOperation) event.getSource();
                        // Each row gets a fresh oid from the context, and create and update time
                        // are both set to the current time.
                        dbManager.execPrepareUpdate(sql
                                , ctx.applyNewOID()
                                , function.getFormKey()
                                , function.getFormCaption()
                                , function.getName()
                                , function.getParams()
                                , type.getCode()
                                , opt.getKey()
                                , opt.getCaption()
                                , function.getFunctionType().getCode()
                                , function.getSource()
                                , function.getCallBy()
                                , function.getFormVersion()
                                , function.getGenerateFrom()
                                , new Date()
                                , new Date()
                        );
                    }
                } else {
                    // This insert leaves out sys_opt_type, sys_opt and sys_opt_caption.
                    String sql1 = "INSERT INTO YC_SC_Function_Stat " +
                            "(oid,form_key, form_name, name, params, function_type, source_path, call_by, form_version, generate_from, create_time, update_time) " +
                            "VALUES " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?)";
                    dbManager.execPrepareUpdate(sql1
                            , ctx.applyNewOID()
                            , function.getFormKey()
                            , function.getFormCaption()
                            , function.getName()
                            , function.getParams()
                            , function.getFunctionType().getCode()
                            , function.getSource()
                            , function.getCallBy()
                            , function.getFormVersion()
                            , function.getGenerateFrom()
                            , new Date()
                            , new Date()
                    );
                }
            }
            // The written functions leave the queue only after every insert succeeds. If an insert
            // throws, the queued functions stay for the next call.
            functions.removeAll(new HashSet<>(written));
            // processWithContext needs a result from the lambda; this value is not used.
            return true;
        });
    }

    /**
     * The caller's stack is copied so it is left unchanged. Each pop is inserted at the front, so
     * pushes of "A", "B", "C" give "A/B/C", and an empty stack gives "".
     */
    private static String stackToString(Stack<String> stack) {
        StringBuilder sb = new StringBuilder();
        Stack<String> copiedStack = new Stack<>();
        copiedStack.addAll(stack);
        while (!copiedStack.isEmpty()) {
            sb.insert(0,copiedStack.pop());
            if (!copiedStack.isEmpty()) {
                sb.insert(0,"/");
            }
        }

        return sb.toString();
    }

    /**
     * 读取函数收集表中已收集过的表单及其最大版本
     */
    public static Map<String, Integer> readFormVersionFromDB() {
        // Returns one entry per form_key with its MAX(form_version), or an empty map when the
        // table has no rows.
        return SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            String sql = "SELECT form_key, MAX(form_version) as maxFormVersion FROM YC_SC_Function_Stat group by form_key";
            DataTable dataTable = dbManager.execQuery(sql);
            HashMap<String, Integer> result = new HashMap<>();
            for (int i = 0; i < dataTable.size(); i++) {
                String formKey = dataTable.getString(i, "form_key");
                Integer formVersion = dataTable.getInt(i, "maxFormVersion");
                result.put(formKey, formVersion);
            }
            return result;
        });
    }
}
