package com.vellelia.yigo.meta.entry;

/**
 * Stand-in for the host platform: a menu entry that opens a form, with its caption and parameters
 * ("k1=v1;k2=v2").
 */
public class MetaEntryItem {
    private final String caption;
    private final String formKey;
    private final String parameters;

    public MetaEntryItem(String caption, String formKey, String parameters) {
        this.caption = caption;
        this.formKey = formKey;
        this.parameters = parameters;
    }

    public String getCaption() {
        return caption;
    }

    public String getFormKey() {
        return formKey;
    }

    public String getParameters() {
        return parameters;
    }
}
