package com.vellelia.yigo.meta.form.component.control.listview;

import com.vellelia.yigo.meta.form.component.MetaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a list view (type 216) and its columns.
 */
public class MetaListView extends MetaComponent {
    private final List<MetaListViewColumn> columnCollection = new ArrayList<>();

    public MetaListView() {
        setControlType(216);
    }

    public List<MetaListViewColumn> getColumnCollection() {
        return columnCollection;
    }
}
