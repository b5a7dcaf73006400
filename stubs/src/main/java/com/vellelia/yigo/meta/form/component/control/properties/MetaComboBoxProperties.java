package com.vellelia.yigo.meta.form.component.control.properties;

import com.vellelia.yigo.meta.common.MetaBaseScript;

/**
 * Stand-in for the host platform: the properties of a combo-box cell, the formula of its items.
 */
public class MetaComboBoxProperties {
    private final MetaBaseScript formulaItems;

    public MetaComboBoxProperties(String formulaItems) {
        this.formulaItems = new MetaBaseScript(formulaItems);
    }

    public MetaBaseScript getFormulaItems() {
        return formulaItems;
    }
}
