package com.vellelia.yigo.meta.form.component.control.properties;

/**
 * Stand-in for the host platform: the properties of a dictionary control or cell, the key of the
 * dictionary (its data object) it picks items from.
 */
public class MetaDictProperties {
    private final String itemKey;
    private final MetaItemFilterCollection filters = new MetaItemFilterCollection();

    public MetaDictProperties(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    /**
     * The dictionary a dynamic dictionary refers to, its item key in the stand-in.
     */
    public String getRefKey() {
        return itemKey;
    }

    public MetaItemFilterCollection getFilters() {
        return filters;
    }
}
