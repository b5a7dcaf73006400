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
 * inserted with OID (the document's for the main table's first row, a new one otherwise), SOID
 * (the document's) and VERID (the document's version). Saving changes to rows read from the
 * database is not offered by the stand-in yet.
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
            for (int row = 0; dt != null && row < dt.size(); row++) {
                if (dt.getState(row) == DataTable.MODIFIED) {
                    throw new UnsupportedOperationException("The stand-in saves new rows only");
                }
                if (dt.getState(row) != DataTable.NEW) {
                    continue;
                }
                dt.setObject(row, dt.getMetaData().findColumnIndexByKey("OID"), main && row == 0 ? document.getOID() : ctx.applyNewOID());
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
}
