package com.vellelia.yigo.meta.form.component.control.listview;

import com.vellelia.yigo.meta.base.AbstractMetaObject;

/**
 * Stand-in for the host platform: a column of a list view, its key (the stand-in's metadata gives
 * it no default value or default formula).
 */
public class MetaListViewColumn extends AbstractMetaObject {
    private final String key;

    public MetaListViewColumn(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return null;
    }

    public String getDefaultFormulaValue() {
        return null;
    }
}
