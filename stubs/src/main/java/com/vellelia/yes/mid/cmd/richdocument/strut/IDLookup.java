package com.vellelia.yes.mid.cmd.richdocument.strut;

import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host platform: the fields of a form by key, the components of its body (nested)
 * and the columns and cells of its grids, with the formulas they carry.
 */
public class IDLookup {
    private final Map<String, MetaComponent> components = new LinkedHashMap<>();
    private final Map<String, MetaGridColumn> gridColumns = new LinkedHashMap<>();
    private final Map<String, MetaGridCell> gridCells = new LinkedHashMap<>();

    private IDLookup(MetaForm metaForm) {
        metaForm.getMetaBody().forEach(this::add);
    }

    public static IDLookup getIDLookup(MetaForm metaForm) {
        return new IDLookup(metaForm);
    }

    private void add(MetaComponent component) {
        components.put(component.getKey(), component);
        if (component instanceof MetaGrid) {
            ((MetaGrid) component).getColumnCollection().forEach(column -> gridColumns.put(column.getKey(), column));
            for (MetaGridRow row : ((MetaGrid) component).getRowCollection()) {
                row.forEach(cell -> gridCells.put(cell.getKey(), cell));
            }
        }
        for (int i = 0; i < component.getComponentCount(); i++) {
            add(component.getComponent(i));
        }
    }

    public Collection<String> getFieldKeys() {
        Set<String> keys = new LinkedHashSet<>(components.keySet());
        keys.addAll(gridCells.keySet());
        return keys;
    }

    private MetaDataBinding binding(String fieldKey) {
        MetaComponent component = components.get(fieldKey);
        MetaGridCell cell = gridCells.get(fieldKey);
        return component != null ? component.getDataBinding() : cell == null ? null : cell.getDataBinding();
    }

    public String getValueChangedByFieldKey(String fieldKey) {
        MetaDataBinding binding = binding(fieldKey);
        return binding == null ? null : binding.getValueChanged();
    }

    public String getDefaultFormulaValueByFieldKey(String fieldKey) {
        MetaDataBinding binding = binding(fieldKey);
        return binding == null ? null : binding.getDefaultFormulaValue();
    }

    /**
     * The check rules of the field, none when it has no data binding or no CheckRule.
     */
    public List<String> getCheckRuleByFieldKey(String fieldKey) {
        MetaDataBinding binding = binding(fieldKey);
        return binding == null || binding.getCheckRule() == null ? List.of() : List.of(binding.getCheckRule());
    }

    public MetaItemFilterCollection getMetaItemFiltersByFieldKey(String fieldKey) {
        MetaComponent component = components.get(fieldKey);
        return component == null ? null : component.getItemFilters();
    }

    public MetaComponent getComponentByKey(String fieldKey) {
        return components.get(fieldKey);
    }

    public MetaGridColumn getGridMetaColumnByKey(String fieldKey) {
        return gridColumns.get(fieldKey);
    }

    public MetaGridCell getGridCellByKey(String fieldKey) {
        return gridCells.get(fieldKey);
    }
}
