/*
 * Records which functions each form calls, together with the call path and the current event, and
 * later inserts those records into the auth_function_em table. collection builds a FunctionDef and
 * adds it to the shared static queue. writeToDB runs in a session context, inserts a snapshot of
 * the queue and then removes that snapshot from it. Both methods do nothing unless the
 * COLLECTION_FUNCTION environment variable parses as true, so with it unset the queue stays empty.
 */
package com.vellelia.yigoee.prod.components.security.request.prepare;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigoee.prod.components.security.context.EventContext;
import com.vellelia.yigoee.prod.components.security.def.Event;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FunctionCollection {

    /**
     * Shared by all threads: collection adds to it and writeToDB drains it, and the concurrent
     * queue lets both run at once without locking.
     */
    public static Queue<FunctionDef> functions = new ConcurrentLinkedQueue<>();

    private static boolean add(FunctionDef function) {
        return functions.offer(function);
    }

    public static void collection(MetaForm metaForm, String functionName, String functionArgs, FunctionType functionType, Stack<String> path, String callFrom) {
        if (!needRun()) {
            return;
        }
        // The path is turned into a string here, so the record keeps the path as it was at this
        // call even if the caller later pushes or pops.
        String source = stackToString(path);
        FunctionDef functionDef = new FunctionDef(metaForm.getKey(), metaForm.getCaption(), functionName, functionArgs, functionType);
        // The event may be null, and writeToDB then uses the shorter insert that has no operation
        // columns.
        functionDef.setEvent(EventContext.getCurrentEvent());
        functionDef.setSource(source);
        add(functionDef);
    }

    public static void writeToDB() {
        if (!needRun()) {
            return;
        }
        SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            // The eleven placeholders follow the order of the values bound below, and both time
            // columns get the time of writing.
            String sql = "INSERT INTO auth_function_em (form_key, form_name, name, params, sys_opt_type, sys_opt, sys_opt_caption, function_type, source, create_time, update_time) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            // The functions queued now; those queued while they are written wait for the next flush.
            List<FunctionDef> written = new ArrayList<>(functions);

            for (FunctionDef function : written) {
                Event event = function.getEvent();
                if (event != null) {
                    OptType type = event.getType();
                    // A row whose event has another type is not inserted, yet it is still removed
                    // with the rest of the snapshot below, so it is dropped.
                    if (type.equals(OptType.OPERATION)) {
                        // An OPERATION event is expected to carry its MetaOperation as its source,
                        // and that operation's key and caption fill sys_opt and sys_opt_caption.
                        MetaOperation opt = (MetaOperation) event.getSource();
                        dbManager.execPrepareUpdate(sql, new Object[]{
                            function.getFormKey(),
                            function.getFormCaption(),
                            function.getName(),
                            function.getParams(),
                            type.name(),
                            opt.getKey(),
                            opt.getCaption(),
                            function.getFunctionType().getCode(),
                            function.getSource(),
                            new Date(),
                            new Date()
                        });
                    }
                } else {
                    String sql1 = "INSERT INTO auth_function_em (form_key, form_name, name, params, function_type, source, create_time, update_time) VALUES (?,?,?,?,?,?,?,?)";
                    dbManager.execPrepareUpdate(sql1, new Object[]{
                        function.getFormKey(),
                        function.getFormCaption(),
                        function.getName(),
                        function.getParams(),
                        function.getFunctionType().getCode(),
                        function.getSource(),
                        new Date(),
                        new Date()
                    });
                }
            }
            // Taking the written ones out keeps the next flush from inserting the same rows again.
            functions.removeAll(new HashSet<>(written));
            return true;
        });
    }

    private static boolean needRun() {
        // Read on each call; an unset variable, or any text other than "true" in any letter case,
        // gives false.
        String collectionFunction = System.getenv().get("COLLECTION_FUNCTION");
        return Boolean.parseBoolean(collectionFunction);
    }

    // Joins the stack entries with "/" from bottom to top, leaving the given stack untouched
    private static String stackToString(Stack<String> stack) {
        StringBuilder sb = new StringBuilder();

        Stack<String> copiedStack = new Stack<>();
        copiedStack.addAll(stack);
        while (!copiedStack.isEmpty()) {
            // Example: pushes a, b, c give c, then /c, b/c, /b/c and finally a/b/c. No slash is
            // added after the last pop, and an empty stack gives an empty string.
            sb.insert(0, copiedStack.pop());
            if (!copiedStack.isEmpty()) {
                sb.insert(0, "/");
            }
        }

        return sb.toString();
    }

}
