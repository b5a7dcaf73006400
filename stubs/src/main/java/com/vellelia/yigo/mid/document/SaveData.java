package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host platform: persists a document by its data object on the context's
 * database manager. A document without an OID gets a new one; the new rows of each table are
 * inserted with OID (the document's for the main table's first row, else the row's own or a new
 * one), SOID
 * (the document's) and VERID (the document's version); modified rows are updated and deleted rows
 * deleted by their OID. A deleted document (state 3) loses its main row and every row whose SOID
 * is its OID.
 */
public class SaveData {
    private final MetaDataObject metaDataObject;
    private final Document document;

    /**
     * @param saveFilter not used by the stand-in (every caller passes null)
     */
    public SaveData(MetaDataObject metaDataObject, Object saveFilter, Document document) {
        this.metaDataObject = metaDataObject;
        this.document = document;
    }

    public void save(DefaultContext ctx) throws Throwable {
        IDBManager db = ctx.getDBManager();
        String q = db.getConnection().getMetaData().getIdentifierQuoteString().trim();
        if (document.getOID() <= 0) {
            document.setOID(ctx.applyNewOID());
        }
        for (MetaTable table : metaDataObject.getTableCollection()) {
            DataTable dt = document.get(table.getKey());
            boolean main = table.getKey().equalsIgnoreCase(metaDataObject.getMainTableKey());
            if (document.getState() == 3) {
                db.execPrepareUpdate("DELETE FROM " + q + table.getKey() + q + " WHERE " + q + (main ? "OID" : "SOID") + q + "=?", document.getOID());
                continue;
            }
            if (dt != null) {
                dt.setShowDeleted(true);
            }
            for (int row = 0; dt != null && row < dt.size(); row++) {
                if (dt.getState(row) == DataTable.DELETE) {
                    db.execPrepareUpdate("DELETE FROM " + q + table.getKey() + q + " WHERE " + q + "OID" + q + "=?", dt.getObject(row, "OID"));
                    dt.delete(row--);
                    continue;
                }
                if (dt.getState(row) == DataTable.MODIFIED) {
                    update(db, q, table, dt, row);
                    continue;
                }
                if (dt.getState(row) != DataTable.NEW) {
                    continue;
                }
                long oid = dt.getLong(row, "OID");
                dt.setObject(row, dt.getMetaData().findColumnIndexByKey("OID"), main && row == 0 ? document.getOID() : oid > 0 ? oid : ctx.applyNewOID());
                dt.setObject(row, dt.getMetaData().findColumnIndexByKey("SOID"), document.getOID());
                dt.setObject(row, dt.getMetaData().findColumnIndexByKey("VERID"), document.getVERID());
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                for (MetaColumn column : table) {
                    names.add(q + column.getDBColumnName() + q);
                    values.add(dt.getObject(row, dt.getMetaData().findColumnIndexByKey(column.getKey())));
                }
                db.execPrepareUpdate("INSERT INTO " + q + table.getKey() + q + " (" + String.join(", ", names) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
                dt.setState(row, DataTable.NORMAL);
            }
        }
        document.setNormal();
    }

    private static void update(IDBManager db, String q, MetaTable table, DataTable dt, int row) throws Throwable {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (MetaColumn column : table) {
            names.add(q + column.getDBColumnName() + q + "=?");
            values.add(dt.getObject(row, column.getKey()));
        }
        values.add(dt.getObject(row, "OID"));
        db.execPrepareUpdate("UPDATE " + q + table.getKey() + q + " SET " + String.join(", ", names) + " WHERE " + q + "OID" + q + "=?", values.toArray());
        dt.setState(row, DataTable.NORMAL);
    }
}
