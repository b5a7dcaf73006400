package com.vellelia.yigo.meta.dataelement;

/**
 * Stand-in for the host platform: the data element of a column, whether changes to its values are
 * logged (the column's DataDiffLog flag in the metadata).
 */
public class MetaDataElement {
    private final Boolean dataDiffLog;

    public MetaDataElement(Boolean dataDiffLog) {
        this.dataDiffLog = dataDiffLog;
    }

    public Boolean getDataDiffLog() {
        return dataDiffLog;
    }
}
