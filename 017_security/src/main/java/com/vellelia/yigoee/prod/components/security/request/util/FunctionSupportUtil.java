/*
 * Reads security function metadata from the database inside SessionUtils.processWithContext,
 * called with null as its first argument. One query maps a function name to its linked service,
 * cmd and macro key rows. The other collects a form's macro-type functions whose sys_opt_type is
 * not OPERATION. Each call builds a new collection, so calls share no state.
 */
package com.vellelia.yigoee.prod.components.security.request.util;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;
import com.vellelia.yigoee.prod.components.security.request.def.Cmd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能点与指令的关联对应关系管理
 */
public class FunctionSupportUtil {

    /**
     * 获取功能点关联的service和cmd
     * @param functionName 功能点名称
     * @return 关联的指令列表
     */
    public static List<Cmd> acquireSupportServiceAndCmd(String functionName) {

        // The lambda's return value is the method's result. Each row matching functionName becomes
        // one Cmd, in row order, and no match yields an empty list.
        return SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            String sql = "select service, cmd, macro_key from auth_function_relation where function_name = ?";
            DataTable dataTable = dbManager.execPrepareQuery(sql, new Object[] {functionName});

            List<Cmd> result = new ArrayList<>();
            for (int i=0;i<dataTable.size();i++) {
                String service = dataTable.getString(i, "service");
                String cmdName = dataTable.getString(i, "cmd");
                String macroKey = dataTable.getString(i, "macro_key");
                Cmd cmd = new Cmd();
                cmd.setService(service);
                cmd.setName(cmdName);
                cmd.setMacroKey(macroKey);

                result.add(cmd);
            }

            return result;
        });
    }

    /**
     * 获取当前表单中非操作类型的程式化宏功能点
     * @param formKey 表单Key
     * @return 功能点集合
     */
    public static Set<FunctionDef> acquireMacroFunctionNotOpt(String formKey){
        return SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            // The explicit "is null" branch keeps rows without an operation type, since in SQL
            // "sys_opt_type != ?" is not true when the column is NULL and would drop them.
            String sql = "select form_name, name, function_type, params from auth_function_em where form_key = ? and (sys_opt_type is null or sys_opt_type != ?) and function_type = ?";
            DataTable dataTable = dbManager.execPrepareQuery(sql,
                    new Object[] {formKey, OptType.OPERATION.name(), FunctionType.MACRO.getCode()});

            // A HashSet merges FunctionDef objects that are equal under FunctionDef's equals and
            // hashCode, so the result can hold fewer entries than there are rows.
            Set<FunctionDef> result = new HashSet<>();
            for (int i=0;i<dataTable.size();i++) {
                String formName = dataTable.getString(i, "form_name");
                String functionName = dataTable.getString(i, "name");
                String params = dataTable.getString(i, "params");
                // The WHERE clause already fixes function_type to the MACRO code, so every
                // FunctionDef built here resolves to the same type.
                int functionTypeCode = dataTable.getInt(i, "function_type");
                FunctionType functionType = FunctionType.getByCode(functionTypeCode);

                // formKey comes from the argument rather than the row, which matches it through
                // the WHERE clause.
                FunctionDef metaFunction = new FunctionDef(formKey, formName, functionName, params, functionType);
                result.add(metaFunction);
            }

            return result;
        });
    }
}
