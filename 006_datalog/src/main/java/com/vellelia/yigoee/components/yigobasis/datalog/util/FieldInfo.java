package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.yigo.meta.base.AbstractMetaObject;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;

/**
 * IDLookup 中一个字段的信息: the table and column it is bound to (null when the binding does not
 * resolve), the grid it belongs to (null for a plain control), its default value and formula, its
 * dictionary filters and the form part itself.
 */
class FieldInfo {
	final MetaTable metaTable;
	final MetaColumn metaColumn;
	final String gridKey;
	final String defaultValue;
	final String defaultFormulaValue;
	final MetaItemFilterCollection itemFilters;
	final AbstractMetaObject metaObject;

	FieldInfo(MetaTable metaTable, MetaColumn metaColumn, String gridKey, String defaultValue, String defaultFormulaValue,
			MetaItemFilterCollection itemFilters, AbstractMetaObject metaObject) {
		this.metaTable = metaTable;
		this.metaColumn = metaColumn;
		this.gridKey = gridKey;
		this.defaultValue = defaultValue;
		this.defaultFormulaValue = defaultFormulaValue;
		this.itemFilters = itemFilters;
		this.metaObject = metaObject;
	}
}
