package com.vellelia.yigo.meta.form.component.control;

/**
 * Stand-in for the host platform: a dynamic dictionary control (type 241), whose dictionary is the
 * one its reference key names.
 */
public class MetaDynamicDict extends MetaDict {
    public MetaDynamicDict(String refKey) {
        super(refKey);
        setControlType(241);
    }

    public String getRefKey() {
        return getProperties().getRefKey();
    }
}
