package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a number editor (type 210) and its scale.
 */
public class MetaNumberEditor extends MetaComponent {
    private final int scale;

    public MetaNumberEditor(int scale) {
        this.scale = scale;
        setControlType(210);
    }

    public int getScale() {
        return scale;
    }
}
