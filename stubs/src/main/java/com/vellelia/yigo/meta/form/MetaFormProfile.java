package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.solution.MetaProject;

/**
 * Stand-in for the host platform: what the form list tells of a form, its key, caption, project
 * and form type.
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

    public MetaProject getProject() {
        return form.getProject();
    }

    public int getFormType() {
        return form.getFormType();
    }
}
