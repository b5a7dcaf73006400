package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.common.MetaMacroCollection;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
import com.vellelia.yigo.meta.dataobject.MetaDataSource;
import com.vellelia.yigo.meta.solution.MetaProject;

/**
 * Stand-in for the host platform: a form, its key, caption, form type (FormType), data source, the
 * IMidProcess class that answers its LoadData (if any) and its body; its project, version,
 * toolbar operations, macros and the scripts of its events.
 */
public class MetaForm {
    private String key;
    private String caption;
    private int formType;
    private MetaDataSource dataSource;
    private String midProcess;
    private final MetaBody metaBody = new MetaBody();
    private MetaProject project;
    private Integer version;
    private final MetaOperationCollection operationCollection = new MetaOperationCollection();
    private final MetaMacroCollection macroCollection = new MetaMacroCollection();
    private MetaBaseScript onLoad;
    private MetaBaseScript onPostShow;
    private MetaBaseScript onClose;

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

    public Integer getFormType() {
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

    public MetaProject getProject() {
        return project;
    }

    public void setProject(MetaProject project) {
        this.project = project;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public MetaOperationCollection getOperationCollection() {
        return operationCollection;
    }

    public MetaMacroCollection getMacroCollection() {
        return macroCollection;
    }

    public MetaBaseScript getOnLoad() {
        return onLoad;
    }

    public void setOnLoad(MetaBaseScript onLoad) {
        this.onLoad = onLoad;
    }

    public MetaBaseScript getOnPostShow() {
        return onPostShow;
    }

    public void setOnPostShow(MetaBaseScript onPostShow) {
        this.onPostShow = onPostShow;
    }

    public MetaBaseScript getOnClose() {
        return onClose;
    }

    public void setOnClose(MetaBaseScript onClose) {
        this.onClose = onClose;
    }

    /**
     * Called after the form was changed in place. The stand-in's metadata keeps nothing derived
     * from a form's parts, so there is nothing to rebuild.
     */
    public void doPostProcess(int flag, Object callback) {
    }
}
