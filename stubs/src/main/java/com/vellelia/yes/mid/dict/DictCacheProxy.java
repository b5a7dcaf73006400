package com.vellelia.yes.mid.dict;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;

/**
 * Stand-in for the host platform: reads the items of dictionaries in a context. A dictionary is a
 * data object (its key the item key); an item is a row of its main table, its caption the column
 * Name.
 */
public class DictCacheProxy {
    private final DefaultContext context;

    DictCacheProxy(DefaultContext context) {
        this.context = context;
    }

    /**
     * The item of that OID, null when the dictionary has none.
     */
    public Item getItem(String itemKey, long oid) throws Throwable {
        MetaDataObject dictionary = context.getVE().getMetaFactory().getDataObject(itemKey);
        if (dictionary == null) {
            throw new IllegalArgumentException("No dictionary " + itemKey);
        }
        String q = context.getDBManager().getConnection().getMetaData().getIdentifierQuoteString().trim();
        DataTable row = context.getDBManager().execPrepareQuery("SELECT * FROM " + q + dictionary.getMainTableKey() + q + " WHERE OID=?", oid);
        return row.size() == 0 ? null : new Item(row.getString("Name"));
    }
}
