/*
 * Keeps a grid cell's key, caption, cell type, binding, properties and Enable formula as plain
 * fields; getColumnKey reads the binding's column and gives null when there is no binding.
 */
package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.meta.base.AbstractMetaObject;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;

/**
 * Stand-in for the host platform: a grid cell, its key, caption, cell type code, the column it
 * shows, its Enable formula and the properties of its type (MetaDictProperties for a dictionary
 * cell).
 */
public class MetaGridCell extends AbstractMetaObject {
    private String key;
    private String caption;
    private int cellType;
    private MetaDataBinding dataBinding;
    private boolean hasDataBinding;
    private Object properties;
    private String enable;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public void setDataBinding(MetaDataBinding dataBinding) {
        this.dataBinding = dataBinding;
    }

    public void setHasDataBinding(boolean hasDataBinding) {
        this.hasDataBinding = hasDataBinding;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getCellType() {
        return cellType;
    }

    public MetaDataBinding getDataBinding() {
        return dataBinding;
    }

    public String getColumnKey() {
        return dataBinding == null ? null : dataBinding.getColumnKey();
    }

    public Object getProperties() {
        return properties;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
