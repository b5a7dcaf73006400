package com.vellelia.yigo.meta.dataobject;

/**
 * Stand-in for the host platform: the entry of a data object in the data-object list.
 */
public class MetaDataObjectProfile {
    private final MetaDataObject dataObject;

    public MetaDataObjectProfile(MetaDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public MetaDataObject getDataObject() {
        return dataObject;
    }
}
