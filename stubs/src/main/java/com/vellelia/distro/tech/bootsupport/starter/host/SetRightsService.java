package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in for the host platform: the service SetRights. SaveEntryRights and SaveFormRights keep
 * the entry rights and the form-operation rights of an operator ("operatorID") or a role
 * ("roleID") in the stand-in's own table SYS_RIGHTS (TgtType "Operator" or "Role", TgtID, FormKey:
 * "" for entry rights, RightKey), which the host application creates (example's schema.sql).
 * "rights", a JSON array of entry paths, or of the operation keys of the form "formKey", replaces
 * what the operator or role had there; the answer is the rights kept.
 */
final class SetRightsService {
    private SetRightsService() {
    }

    static Object save(DefaultContext ctx, Map<String, Object> args) throws Throwable {
        String cmd = (String) args.get("cmd");
        if (!"SaveEntryRights".equals(cmd) && !"SaveFormRights".equals(cmd)) {
            throw new IllegalArgumentException("Unknown command SetRights/" + cmd);
        }
        String formKey = "SaveEntryRights".equals(cmd) ? "" : (String) args.get("formKey");
        String tgtType = args.get("roleID") != null ? "Role" : "Operator";
        String tgtID = (String) args.get(args.get("roleID") != null ? "roleID" : "operatorID");
        if (formKey == null || tgtID == null || args.get("rights") == null) {
            throw new IllegalArgumentException("SetRights/" + cmd + " needs operatorID or roleID, rights" + (formKey == null ? " and formKey" : ""));
        }
        JSONArray rights = new JSONArray((String) args.get("rights"));
        IDBManager db = ctx.getDBManager();
        db.execPrepareUpdate("DELETE FROM SYS_RIGHTS WHERE TgtType=? AND TgtID=? AND FormKey=?", tgtType, Long.valueOf(tgtID), formKey);
        for (int i = 0; i < rights.length(); i++) {
            db.execPrepareUpdate("INSERT INTO SYS_RIGHTS (TgtType, TgtID, FormKey, RightKey) VALUES (?, ?, ?, ?)", tgtType, Long.valueOf(tgtID), formKey, rights.getString(i));
        }
        return rights;
    }
}
