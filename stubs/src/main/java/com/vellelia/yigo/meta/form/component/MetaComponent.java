package com.vellelia.yigo.meta.form.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a component of a form body with its child components in order.
 */
public class MetaComponent {
    private String key;
    private final List<MetaComponent> components = new ArrayList<>();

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
}
