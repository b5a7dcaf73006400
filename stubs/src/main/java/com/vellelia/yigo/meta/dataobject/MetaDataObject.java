package com.vellelia.yigo.meta.dataobject;

/**
 * Stand-in for the host platform: a data object, its key, caption, primary type
 * (DataObjectPrimaryType), secondary type code (3 and 5 mark dictionaries), main table key and
 * tables.
 */
public class MetaDataObject {
    private String key;
    private String caption;
    private int primaryType;
    private int secondaryType;
    private String mainTableKey;
    private final MetaTableCollection tableCollection = new MetaTableCollection();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public void setPrimaryType(int primaryType) {
        this.primaryType = primaryType;
    }

    public int getSecondaryType() {
        return secondaryType;
    }

    public void setSecondaryType(int secondaryType) {
        this.secondaryType = secondaryType;
    }

    /**
     * The key set in the metadata, else the first table's.
     */
    public String getMainTableKey() {
        return mainTableKey != null || tableCollection.isEmpty() ? mainTableKey : tableCollection.get(0).getKey();
    }

    public void setMainTableKey(String mainTableKey) {
        this.mainTableKey = mainTableKey;
    }

    public MetaTableCollection getTableCollection() {
        return tableCollection;
    }

    public MetaTable getTable(String tableKey) {
        return tableCollection.stream().filter(t -> t.getKey().equalsIgnoreCase(tableKey)).findFirst().orElse(null);
    }

    public MetaTable getMainTable() {
        return getTable(getMainTableKey());
    }
}
