package com.vellelia.yigo.meta.dataobject;

import com.vellelia.yigo.meta.dataelement.MetaDataElement;

/**
 * Stand-in for the host platform: a column of a data-object table, its key, caption, database
 * column name (the key unless set), data type code and length, and its data element (whether its
 * changes are logged). Every column of the stand-in is persisted, in one language, with no code
 * column and no default value.
 */
public class MetaColumn {
    private String key;
    private String caption;
    private String dbColumnName;
    private int dataType;
    private int length;
    private MetaDataElement dataElement;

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

    public String getDBColumnName() {
        return dbColumnName == null ? key : dbColumnName;
    }

    public void setDBColumnName(String dbColumnName) {
        this.dbColumnName = dbColumnName;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public MetaDataElement getDataElement() {
        return dataElement;
    }

    public void setDataElement(MetaDataElement dataElement) {
        this.dataElement = dataElement;
    }

    public boolean isPersist() {
        return true;
    }

    public boolean isSupportI18n() {
        return false;
    }

    public String getCodeColumnKey() {
        return null;
    }

    public String getDefaultValue() {
        return null;
    }
}
