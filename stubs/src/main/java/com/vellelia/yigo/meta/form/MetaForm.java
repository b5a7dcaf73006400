/*
 * Holds a form's metadata in plain fields and finds its components and grid cells. allComponents
 * copies the body's top components into a list and appends each one's children while walking it,
 * so searches go level by level and the first match in that order wins. findCell goes through the
 * rows of each grid in that list. It matches a cell either by the given predicate or by column and
 * table key, ignoring case, and a cell without a table key takes its grid's.
 */
package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.common.MetaMacroCollection;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
import com.vellelia.yigo.meta.dataobject.MetaDataSource;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRowCollection;
import com.vellelia.yigo.meta.solution.MetaProject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the host platform: a form, its key, caption, form type (FormType), data source, the
 * IMidProcess class that answers its LoadData (if any) and its body, whose controls and grid cells
 * are found by key or by the column they show (a cell without a table shows its grid's); its
 * project, version, toolbar operations, macros and the scripts of its events.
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

    private List<MetaComponent> allComponents() {
        List<MetaComponent> all = new ArrayList<>(metaBody);
        for (int i = 0; i < all.size(); i++) {
            for (int c = 0; c < all.get(i).getComponentCount(); c++) {
                all.add(all.get(i).getComponent(c));
            }
        }
        return all;
    }

    private MetaGridCell findCell(Predicate<MetaGridCell> byKey, String tableKey, String columnKey) {
        for (MetaComponent component : allComponents()) {
            for (MetaGridRow row : component instanceof MetaGrid ? ((MetaGrid) component).getRowCollection() : new MetaGridRowCollection()) {
                for (MetaGridCell cell : row) {
                    MetaDataBinding binding = cell.getDataBinding();
                    if (byKey != null ? byKey.test(cell) : binding != null && StringUtils.equalsIgnoreCase(columnKey, binding.getColumnKey())
                            && StringUtils.equalsIgnoreCase(tableKey, StringUtils.defaultIfEmpty(binding.getTableKey(), ((MetaGrid) component).getTableKey()))) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    public MetaComponent getComponentByDataBinding(String tableKey, String columnKey) {
        return allComponents().stream().filter(c -> c.getDataBinding() != null && StringUtils.equalsIgnoreCase(tableKey, c.getDataBinding().getTableKey())
                && StringUtils.equalsIgnoreCase(columnKey, c.getDataBinding().getColumnKey())).findFirst().orElse(null);
    }

    public MetaGridCell getCellByDataBinding(String tableKey, String columnKey) {
        return findCell(null, tableKey, columnKey);
    }

    public MetaComponent componentByKey(String key) {
        return allComponents().stream().filter(c -> key.equals(c.getKey())).findFirst().orElse(null);
    }

    public MetaGridCell metaGridCellByKey(String key) {
        return findCell(cell -> key.equals(cell.getKey()), null, null);
    }
}
