package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.base.MetaBaseScript;
import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a button and the formula it runs when clicked.
 */
public class MetaButton extends MetaComponent {
    private final MetaBaseScript onClick;

    public MetaButton(String onClick) {
        this.onClick = new MetaBaseScript(onClick);
    }

    public MetaBaseScript getOnClick() {
        return onClick;
    }
}
