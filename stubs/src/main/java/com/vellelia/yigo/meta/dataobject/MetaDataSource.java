package com.vellelia.yigo.meta.dataobject;

/**
 * Stand-in for the host platform: the data source of a form, the data object it works on.
 */
public class MetaDataSource {
    private MetaDataObject dataObject;

    public MetaDataSource(MetaDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public MetaDataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(MetaDataObject dataObject) {
        this.dataObject = dataObject;
    }
}
