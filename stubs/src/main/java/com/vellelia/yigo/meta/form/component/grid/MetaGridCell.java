package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;

/**
 * Stand-in for the host platform: a grid cell, its key, caption, cell type code and the column it
 * shows.
 */
public class MetaGridCell {
    private String key;
    private String caption;
    private int cellType;
    private MetaDataBinding dataBinding;
    private boolean hasDataBinding;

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
}
