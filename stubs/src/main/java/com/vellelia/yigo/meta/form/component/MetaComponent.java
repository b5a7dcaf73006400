package com.vellelia.yigo.meta.form.component;

import com.vellelia.yigo.meta.base.AbstractMetaObject;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a component of a form body with its child components in order;
 * its caption, control type code (ControlType), Enable and Visible formulas, the column it shows,
 * the filters of its items (if any) and its properties.
 */
public class MetaComponent extends AbstractMetaObject {
    private String key;
    private String caption;
    private int controlType;
    private MetaDataBinding dataBinding;
    private final List<MetaComponent> components = new ArrayList<>();
    private String enable;
    private String visible;
    private MetaItemFilterCollection itemFilters;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MetaComponent getComponent(int index) {
        return components.get(index);
    }

    public void addComponent(MetaComponent component) {
        components.add(component);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public int getComponentCount() {
        return components.size();
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public MetaDataBinding getDataBinding() {
        return dataBinding;
    }

    public void setDataBinding(MetaDataBinding dataBinding) {
        this.dataBinding = dataBinding;
    }

    /**
     * The properties of the control's type, null for a type that has none.
     */
    public Object getProperties() {
        return null;
    }

    public MetaItemFilterCollection getItemFilters() {
        return itemFilters;
    }

    public void setItemFilters(MetaItemFilterCollection itemFilters) {
        this.itemFilters = itemFilters;
    }
}
