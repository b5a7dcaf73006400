package com.vellelia.yes.mid.schema;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;

/**
 * Stand-in for the host platform: the database schema a data object asks for, one table per
 * table of it.
 */
public class DataObjectSchemaProvider {
    private final MetaDataObject dataObject;

    public DataObjectSchemaProvider(MetaDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public MetaDataObject getDataObject() {
        return dataObject;
    }
}
