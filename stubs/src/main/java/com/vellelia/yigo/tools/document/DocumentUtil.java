package com.vellelia.yigo.tools.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform: documents shaped by the metadata.
 */
public class DocumentUtil {
    /**
     * A document of the data object with an empty table for each of its tables.
     */
    public static Document newDocument(MetaDataObject metaDataObject) {
        Document document = new Document(metaDataObject);
        for (MetaTable table : metaDataObject.getTableCollection()) {
            document.put(table.getKey(), DataTableUtil.newEmptyDataTable(table));
        }
        return document;
    }
}
