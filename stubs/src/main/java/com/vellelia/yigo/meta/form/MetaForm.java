package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.dataobject.MetaDataSource;

/**
 * Stand-in for the host platform: a form, its key, caption, form type (FormType), data source, the
 * IMidProcess class that answers its LoadData (if any) and its body.
 */
public class MetaForm {
    private String key;
    private String caption;
    private int formType;
    private MetaDataSource dataSource;
    private String midProcess;
    private final MetaBody metaBody = new MetaBody();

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

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public MetaDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(MetaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getMidProcess() {
        return midProcess;
    }

    public void setMidProcess(String midProcess) {
        this.midProcess = midProcess;
    }

    public MetaBody getMetaBody() {
        return metaBody;
    }

    /**
     * Called after the form was changed in place. The stand-in's metadata keeps nothing derived
     * from a form's parts, so there is nothing to rebuild.
     */
    public void doPostProcess(int flag, Object callback) {
    }
}
