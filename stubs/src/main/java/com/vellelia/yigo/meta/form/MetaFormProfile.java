package com.vellelia.yigo.meta.form;

/**
 * Stand-in for the host platform: the entry of a form in the form list, its key and caption.
 */
public class MetaFormProfile {
    private final MetaForm form;

    public MetaFormProfile(MetaForm form) {
        this.form = form;
    }

    public String getKey() {
        return form.getKey();
    }

    public String getCaption() {
        return form.getCaption();
    }
}
