package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * One custom field of the access log, configured under custom-field-mapping.&lt;column&gt;: the
 * business field key whose value the column stores, and the caption and visibility of its grid
 * column in V_YBS_AccessLog_Biz_View (caption defaults to the column, visible to "true").
 */
public class CustomFieldConfig {

    private String key;

    private String caption;

    private String visible;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
