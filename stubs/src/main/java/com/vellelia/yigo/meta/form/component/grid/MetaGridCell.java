package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;

/**
 * Stand-in for the host platform: a grid cell, its key, caption, cell type code, the column it
 * shows and its Enable formula.
 */
public class MetaGridCell {
    private String key;
    private String caption;
    private int cellType;
    private MetaDataBinding dataBinding;
    private boolean hasDataBinding;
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

    public MetaDataBinding getDataBinding() {
        return dataBinding;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
