/*
 * Turns the YC_SC_Function_Stat table of the current document into a FunctionDef. Only when the
 * table's operation type is OPERATION does it register the definition in FunctionCache.
 * Registration is the last step, after the form, provenance, version, source and event are set, so
 * the cache receives a fully populated definition. SecurityMidFuncRegister registers the class
 * under the "security" prefix.
 */
package com.vellelia.yigoee.prod.components.security.yigo.mid;

import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.prod.components.security.def.Event;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;
import com.vellelia.yigoee.prod.components.security.request.prepare.FunctionCache;

/**
 * 外部操作设做功能点的内容封装
 */
public class FunctionCustomerMid {

    /**
     * 获取当前提交的单据的功能点数据进行功能点缓存
     */
    public static void cacheFunction(DefaultContext context) {
        // 获取临时表数据 - 用于进行缓存
        DataTable mainTable = context.getDocument().get("YC_SC_Function_Stat");
        // mainTable is used without a null check, so the document must contain YC_SC_Function_Stat
        // or this line throws.
        String formKey = mainTable.getString("FormKey");
        String formName = mainTable.getString("FormName");
        String functionName = mainTable.getString("Name");
        String functionParams = mainTable.getString("Params");
        String sysOpt = mainTable.getString("SysOpt");
        String sysOptCation = mainTable.getString("SysOptCation");
        Integer sysOptType = mainTable.getInt("SysOptType");
        Integer functionType = mainTable.getInt("FunctionType");
        Integer formVersion = mainTable.getInt("FormVersion");
        String sourcePath = mainTable.getString("SourcePath");
        String callBy = mainTable.getString("CallBy");
        String generateFrom = mainTable.getString("GenerateFrom");

        // Params are passed as read, and the type code is resolved through FunctionType.getByCode,
        // as in FunctionSupportUtil.
        FunctionDef function = new FunctionDef(formKey, formName, functionName, functionParams, FunctionType.getByCode(functionType));
        // GenerateFrom and callBy
        function.setCallBy(callBy);
        function.setGenerateFrom(generateFrom);
        function.setFormVersion(formVersion);
        function.setSource(sourcePath);
        // Event
        OptType optType = OptType.getByCode(sysOptType);
        // Only the operation type attaches an Event, and its MetaOperation carries just the key
        // and caption from the table. The cache keys a function by its event, so only such a
        // function is registered.
        if (optType.equals(OptType.OPERATION)) {
            // The operation carries only the key and caption read from the table.
            MetaOperation operation = new MetaOperation();
            operation.setKey(sysOpt);
            operation.setCaption(sysOptCation);
            function.setEvent(new Event(optType, operation));

            // Functions of any other operation type are built and then discarded without being
            // cached.
            FunctionCache.registerFunction(function);
        }
    }

}
