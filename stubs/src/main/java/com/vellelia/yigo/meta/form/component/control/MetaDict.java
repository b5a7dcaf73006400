package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;

/**
 * Stand-in for the host platform: a dictionary control (type 206), picking one item of the
 * dictionary named by its item key.
 */
public class MetaDict extends MetaComponent {
    private final MetaDictProperties properties;

    public MetaDict(String itemKey) {
        this.properties = new MetaDictProperties(itemKey);
        setControlType(206);
    }

    @Override
    public MetaDictProperties getProperties() {
        return properties;
    }

    public String getItemKey() {
        return properties.getItemKey();
    }

    public MetaItemFilterCollection getFilters() {
        return properties.getFilters();
    }

    public boolean isAllowMultiSelection() {
        return false;
    }
}
