package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a button, with the script its click runs.
 */
public class MetaButton extends MetaComponent {
    private MetaBaseScript onClick;

    public MetaBaseScript getOnClick() {
        return onClick;
    }

    public void setOnClick(MetaBaseScript onClick) {
        this.onClick = onClick;
    }
}
