package com.vellelia.yigo.meta.form.component.grid;

import com.vellelia.yigo.common.def.DefSize;

/**
 * Stand-in for the host platform: a grid column, its key, caption, width, visibility (a
 * "true"/"false" text or a formula), Enable formula and the columns grouped under it (none in the
 * stand-in's metadata).
 */
public class MetaGridColumn {
    private String key;
    private String caption;
    private DefSize width;
    private String visible;
    private final MetaGridColumnCollection columnCollection = new MetaGridColumnCollection();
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

    public void setWidth(DefSize width) {
        this.width = width;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public MetaGridColumnCollection getColumnCollection() {
        return columnCollection;
    }

    public String getVisible() {
        return visible;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
