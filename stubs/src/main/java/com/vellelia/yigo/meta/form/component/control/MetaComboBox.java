package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a combo box (type 204), the formula of its items and whether its
 * values are integers.
 */
public class MetaComboBox extends MetaComponent {
    private final MetaBaseScript formulaItems;
    private final boolean integerValue;

    public MetaComboBox(String formulaItems, boolean integerValue) {
        this.formulaItems = new MetaBaseScript(formulaItems);
        this.integerValue = integerValue;
        setControlType(204);
    }

    public MetaBaseScript getFormulaItems() {
        return formulaItems;
    }

    public boolean isIntegerValue() {
        return integerValue;
    }
}
