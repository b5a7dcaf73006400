package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.yes.mid.service.MidProcessFlowHandler;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.mid.io.filter.ITableFilterBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host platform: the document services of POST /servlet on the data object of the
 * call's form. LoadData by oid reads a document: the main table's row of that OID and the rows of
 * the other tables whose SOID it is, each table's rows under the condition of its filter (an
 * ITableFilterBuilder named in the metadata), ordered by Sequence where the table has that column,
 * then by OID. SaveData persists the posted document JSON: one
 * without an oid, or with one not stored, is inserted; a stored one takes the posted values (a
 * posted row with the OID of a stored row changes that row, a posted row without one is added, and
 * the stored rows a posted table leaves out are deleted; system columns are not taken); a new
 * document (its OID given by the call) gets an empty main row where it has none, and its new rows
 * get their OIDs first.
 * DeleteData deletes the document of an oid.
 * SaveData and DeleteData run the MidProcessFlowHandler "Pre" steps on the document, persist it,
 * then run the "Post" steps.
 */
final class Documents {
    private static final Set<String> SYSTEM_COLUMNS = Set.of("OID", "SOID", "POID", "VERID", "DVERID");

    private Documents() {
    }

    /**
     * @return the document, null when no main row has that OID
     */
    static Document load(DefaultContext ctx, MetaDataObject dataObject, long oid) throws Throwable {
        IDBManager db = ctx.getDBManager();
        String q = db.getConnection().getMetaData().getIdentifierQuoteString().trim();
        Document document = DocumentUtil.newDocument(dataObject);
        document.setOID(oid);
        for (MetaTable table : dataObject.getTableCollection()) {
            boolean main = table.getKey().equalsIgnoreCase(dataObject.getMainTableKey());
            String sql = "SELECT * FROM " + q + table.getKey() + q + " WHERE " + q + (main ? "OID" : "SOID") + q + "=?";
            List<Object> args = new ArrayList<>(List.of(oid));
            if (table.getTableFilter() != null) {
                ITableFilterBuilder filter = (ITableFilterBuilder) Class.forName(table.getTableFilter().getBuilderClass()).getDeclaredConstructor().newInstance();
                filter.setTableKey(table.getKey());
                filter.setContext(ctx);
                filter.setMetaTableFilter(table.getTableFilter());
                String condition = filter.getFilter();
                if (condition != null) {
                    sql += " AND (" + condition + ")";
                    args.addAll(filter.getParas());
                }
            }
            String order = table.containsKey("Sequence") ? q + "Sequence" + q + ", " : "";
            DataTable rows = db.execPrepareQuery(sql + " ORDER BY " + order + q + "OID" + q, args);
            DataTable dt = document.get(table.getKey());
            for (int row = 0; row < rows.size(); row++) {
                dt.append();
                for (MetaColumn column : table) {
                    dt.setObject(column.getKey(), rows.getObject(row, column.getKey()));
                }
                dt.setState(row, DataTable.NORMAL);
            }
            if (main && dt.size() == 0) {
                return null;
            }
        }
        return document;
    }

    static Document save(DefaultContext ctx, String json) throws Throwable {
        if (ctx.getDocument() == null) {
            throw new IllegalArgumentException("SaveData needs the formKey of a form with a data object and a document");
        }
        JSONObject posted = new JSONObject(json);
        Document document = posted.optLong("oid", -1L) > 0 ? load(ctx, ctx.getDataObject(), posted.getLong("oid")) : null;
        if (document == null) {
            document = ctx.getDocument();
            document.setNew();
        } else {
            JSONObject tables = posted.optJSONObject("tables");
            for (String tableKey : tables == null ? Set.<String>of() : tables.keySet()) {
                merge(document, document.get(tableKey), tables.getJSONObject(tableKey).optJSONArray("rows"));
            }
        }
        return persist(ctx, "SaveData", document);
    }

    private static void merge(Document document, DataTable dt, JSONArray rows) {
        Set<Long> kept = new HashSet<>();
        for (int r = 0; dt != null && rows != null && r < rows.length(); r++) {
            JSONObject posted = rows.getJSONObject(r);
            int row = dt.size() - 1;
            while (row >= 0 && dt.getLong(row, "OID") != posted.optLong("OID", -1L)) {
                row--;
            }
            if (row < 0) {
                row = dt.append();
                document.setModified();
            }
            kept.add(dt.getLong(row, "OID"));
            for (String key : posted.keySet()) {
                int column = dt.getMetaData().findColumnIndexByKey(key);
                Object value = posted.isNull(key) ? null : posted.get(key);
                if (column >= 0 && !SYSTEM_COLUMNS.contains(key.toUpperCase())
                        && !Objects.equals(DataTypes.convert(dt.getMetaData().getColumnInfo(column).getDataType(), value), dt.getObject(row, column))) {
                    dt.setObject(row, column, value);
                    document.setModified();
                }
            }
        }
        for (int row = dt == null ? -1 : dt.size() - 1; rows != null && row >= 0; row--) {
            if (!kept.contains(dt.getLong(row, "OID"))) {
                dt.delete(row);
                document.setModified();
            }
        }
    }

    static long delete(DefaultContext ctx, long oid) throws Throwable {
        Document document = ctx.getDataObject() == null ? null : load(ctx, ctx.getDataObject(), oid);
        if (document == null) {
            throw new IllegalArgumentException("No document " + oid + " of the form " + ctx.getFormKey());
        }
        for (MetaTable table : ctx.getDataObject().getTableCollection()) {
            DataTable dt = document.get(table.getKey());
            for (int row = dt.size() - 1; row >= 0; row--) {
                dt.delete(row);
            }
        }
        document.setDelete();
        persist(ctx, "DeleteData", document);
        return oid;
    }

    private static Document persist(DefaultContext ctx, String service, Document document) throws Throwable {
        for (MetaTable table : ctx.getDataObject().getTableCollection()) {
            DataTable dt = document.get(table.getKey());
            boolean main = table.getKey().equalsIgnoreCase(ctx.getDataObject().getMainTableKey());
            if (main && document.isNew() && dt.size() == 0) {
                dt.append();
            }
            for (int row = 0; row < dt.size(); row++) {
                if (dt.getState(row) == DataTable.NEW && dt.getLong(row, "OID") <= 0) {
                    dt.setObject(row, dt.getMetaData().findColumnIndexByKey("OID"), main && row == 0 ? document.getOID() : ctx.applyNewOID());
                    dt.setObject(row, dt.getMetaData().findColumnIndexByKey("SOID"), document.getOID());
                }
            }
        }
        ctx.setDocument(document);
        MidProcessFlowHandler.process(service, "Pre", ctx);
        new SaveData(ctx.getDataObject(), null, document).save(ctx);
        MidProcessFlowHandler.process(service, "Post", ctx);
        return document;
    }
}
