package com.vellelia.yigo.meta.form.component.control;

import com.vellelia.yigo.meta.form.component.MetaComponent;

/**
 * Stand-in for the host platform: a date picker (type 205) and its date format.
 */
public class MetaDatePicker extends MetaComponent {
    private final String dateFormat;

    public MetaDatePicker(String dateFormat) {
        this.dateFormat = dateFormat;
        setControlType(205);
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
