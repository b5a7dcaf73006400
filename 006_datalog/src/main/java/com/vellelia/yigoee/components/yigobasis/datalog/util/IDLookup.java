/*
 * Builds, once per form, an index from each field key of a form's layout to its bound table,
 * column, default values, item filters, owning grid and meta object. It also keeps reverse maps
 * from table and column to field key and from cell to grid. The constructor walks the component
 * tree with an explicit stack, handling grids and list views cell by cell. Instances come only
 * from the static getIDLookup and reloadIDLookup methods, which cache one lookup per form. Most
 * getters read these maps, some ask the form directly, and the component-to-Tab map is built
 * lazily on the first getTabKeyByFieldKey call.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yigo.common.def.ControlType;
import com.vellelia.yigo.meta.base.AbstractMetaObject;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataSource;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.form.MetaBody;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaButton;
import com.vellelia.yigo.meta.form.component.control.MetaComboBox;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.control.MetaDatePicker;
import com.vellelia.yigo.meta.form.component.control.MetaDict;
import com.vellelia.yigo.meta.form.component.control.MetaDynamicDict;
import com.vellelia.yigo.meta.form.component.control.MetaNumberEditor;
import com.vellelia.yigo.meta.form.component.control.listview.MetaListView;
import com.vellelia.yigo.meta.form.component.control.listview.MetaListViewColumn;
import com.vellelia.yigo.meta.form.component.control.properties.MetaComboBoxProperties;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumnCollection;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于根据控件找到该控件对应的属性
 *
 */
public class IDLookup {

	/** 表单 */
	private MetaForm metaForm;

	/** 根据 FieldKey 找到 FieldInfo, 采用 FieldKey 是因为 FieldKey 不会重复, 且是唯一的 */
	private StringHashMap<FieldInfo> fieldKey2FieldInfo = new StringHashMap<>();
	/** 细节字段对应的 gridKey 方面后续使用 */
	private Map<String, String> detailCellKey2GridKey = null;

	/** 表格 Key 对应的无表或无字段绑定的单元格 Key */
	private Map<String, List<String>> noTableGridCell = null;

	/** 根据 表Key 进行递进, 找到表格 字段Key 和 对应的 fieldKey, 有些场景只有 dataBinding 有数据 */
	private Map<String, Map<String, String>> tableColumnKey2FieldKeys = null;

	/**
	 * Grids in the order the constructor pops them from its stack. It stays null for a form
	 * without grids, which is why the grid lookups below check it first and why getMetaGrids can
	 * return null.
	 */
	private List<MetaGrid> metaGrids = null;

	/**
	 * Fills the indexes in one pass. Top-level body components are pushed in order and popped
	 * last-first, so the last body component is handled before the first. Children of ordinary
	 * components are pushed after their parent is recorded, while grids and list views end with
	 * continue, so their child components are never pushed. Table and column resolution needs the
	 * form's data object: without a data source or data object, entries still get their binding
	 * defaults but no MetaTable or MetaColumn, and no table/column reverse mapping is recorded.
	 */
	private IDLookup(MetaForm metaForm) {
		this.metaForm = metaForm;

		MetaDataSource dataSource = metaForm.getDataSource();
		MetaDataObject dataObject = dataSource == null ? null : dataSource.getDataObject();

		MetaBody metabody = metaForm.getMetaBody();
		Stack<MetaComponent> stack = new Stack<>();
		for (int i = 0, size = metabody.size(); i < size; i++)
			stack.push(metabody.get(i));
		while (!stack.isEmpty()) {
			MetaComponent com = stack.pop();
			int controlType = com.getControlType();

			switch (controlType) {
			case 216: // 列表视图
				if (detailCellKey2GridKey == null) {
					detailCellKey2GridKey = new HashMap<>();
				}
				// The list view is registered under its own key, and each column under the column
				// key, both with the list view key as grid key. Columns carry no table, column or
				// filters, only the column's own default and formula default.
				MetaListView listView = (MetaListView) com;
				// 由于 MetaListView 中控件为 Column, 因此此处改造 FieldInfo 构造
				fieldKey2FieldInfo.put(listView.getKey(),
						new FieldInfo(null, null, listView.getKey(), null, null, null, listView));
				for (int n = 0, size2 = listView.getColumnCollection().size(); n < size2; n++) {
					MetaListViewColumn column = listView.getColumnCollection().get(n);
					fieldKey2FieldInfo.put(column.getKey(), new FieldInfo(null, null, listView.getKey(),
							column.getDefaultValue(), column.getDefaultFormulaValue(), null, column));

					// Columns count as detail cells of the list view, so isDetailCellInGrid and
					// getGridKey work for them as they do for grid cells.
					detailCellKey2GridKey.put(column.getKey(), listView.getKey());
				}
				continue;
			case 217:// 表格; MetaListView 和 MetaGrid 均属于列表数据, 没找区别
				if (detailCellKey2GridKey == null) {
					detailCellKey2GridKey = new HashMap<>();
				}
				MetaGrid metaGrid = (MetaGrid) com;
				String gridKey = metaGrid.getKey();
				String tableKey = metaGrid.getTableKey();
				String tmpBandTableName = null;
				List<String> noTableKeyGridCell = null;
				for (MetaGridRow metaGridRow : metaGrid.getRowCollection()) {
					// The table name is reset to the grid's table at the start of every row. A
					// cell whose binding names a table switches it for itself and for the later
					// cells of that row. With grid table T1 and cells A (no table), B (table T2)
					// and C (empty table), A resolves against T1, and both B and C resolve against
					// T2.
					tmpBandTableName = tableKey;
					for (MetaGridCell metaGridCell : metaGridRow) {
						String cellFieldKey = metaGridCell.getKey();
						// Only cells of row types 0 to 3 count as detail cells. Cells of other row
						// types are still indexed below, but they get no cell-to-grid entry and
						// never land in the unbound list. A later grid that uses the same cell key
						// overwrites the entry.
						if (metaGridRow.getRowType().intValue() == 2
								|| metaGridRow.getRowType().intValue() == 3
								|| metaGridRow.getRowType().intValue() == 1
								|| metaGridRow.getRowType().intValue() == 0) {
							detailCellKey2GridKey.put(cellFieldKey, gridKey);
							// 当cell无表无字段时, 也作为细节进行追加存储
							if (metaGridCell.getDataBinding() == null || isBlankOrNull(metaGridCell.getColumnKey())) {
								if (noTableKeyGridCell == null) {
									noTableKeyGridCell = new ArrayList<String>();
								}
								// A cell counts as unbound when it has no data binding or an empty
								// column key, even if it names a table. The list keeps row order
								// and is stored per grid after the loop.
								noTableKeyGridCell.add(metaGridCell.getKey());
							}
						}
						MetaTable metaTable = null;
						MetaColumn metaColumn = null;
						MetaDataBinding dataBinding = metaGridCell.getDataBinding();
						String defaultValue = null;
						String defaultFormulaValue = null;
						if (dataBinding != null) {
							defaultValue = dataBinding.getDefaultValue();
							defaultFormulaValue = dataBinding.getDefaultFormulaValue();

							if (dataBinding.getTableKey() != null && dataBinding.getTableKey().length() > 0)
								tmpBandTableName = dataBinding.getTableKey();
							if (dataObject != null) {
								MetaTableCollection tableCollection = dataObject.getTableCollection();
								// A cell with a binding but an unknown table or an unknown column
								// keeps a null table or column, but still stores the binding's
								// defaults.
								metaTable = tableCollection.get(tmpBandTableName);
								if (metaTable != null) {
									String columnKey = dataBinding.getColumnKey();
									metaColumn = metaTable.get(columnKey);
									if (metaColumn != null) {
										// The binding's default wins, and the column default is
										// used only when the binding's is null or empty. For
										// example, an empty binding default and a column default
										// of "0" give "0".
										if (defaultValue == null || defaultValue.length() == 0) {
											defaultValue = metaColumn.getDefaultValue();
										}
										// Only cells whose column resolves are reverse-mapped, so
										// getFieldKeyByTableColumnKey never returns a cell whose
										// binding names a column missing from the data object.
										recordFieldTableColumn(tmpBandTableName, columnKey, cellFieldKey);
									}
								}
							}
						}
						MetaItemFilterCollection filters = null;
						// 206: 字典, 241: 动态字典
						if ((metaGridCell.getCellType().intValue() == 206)
								|| (metaGridCell.getCellType().intValue() == 241)) {
							// The cast relies on dictionary and dynamic dictionary cells carrying
							// MetaDictProperties; every other cell type gets null filters.
							MetaDictProperties dictProperties = (MetaDictProperties) metaGridCell.getProperties();
							filters = dictProperties.getFilters();
						}

						// Every cell of every row is indexed, bound or not, with the grid key as
						// owner. The grid itself gets no entry, so containFieldKey is false for a
						// grid key unless another entry shares it.
						fieldKey2FieldInfo.put(cellFieldKey, new FieldInfo(metaTable, metaColumn, gridKey, defaultValue,
								defaultFormulaValue, filters, metaGridCell));
					}
				}
				if (noTableKeyGridCell != null) {
					if (noTableGridCell == null) {
						noTableGridCell = new HashMap<>();
					}
					noTableGridCell.put(gridKey, noTableKeyGridCell);
				}

				// Header columns are indexed apart from cells, nested group columns included, in
				// fieldKey2MetaGridColumnInfo.
				for (MetaGridColumn metaGridCol : metaGrid.getColumnCollection()) {
					genGridColumn(metaGridCol);
				}

				if (metaGrids == null) {
					metaGrids = new ArrayList<>();
				}
				metaGrids.add(metaGrid);
				continue;
			case 264:
			case 268:
				continue; // 这两个控件及其子控件均不处理
			}
			String fieldKey = com.getKey();
			MetaTable metaTable = null;
			MetaColumn metaColumn = null;
			String defaultValue = null;
			String defaultFormulaValue = null;
			MetaDataBinding dataBinding = com.getDataBinding();
			if (dataBinding != null) {
				defaultValue = dataBinding.getDefaultValue();
				defaultFormulaValue = dataBinding.getDefaultFormulaValue();
				String tableKey = dataBinding.getTableKey();
				// Unlike grid cells, a plain component resolves only the table named in its own
				// binding. No table is inherited, so an empty binding table key leaves table and
				// column null.
				if (tableKey != null && tableKey.length() > 0 && dataObject != null) {
					MetaTableCollection tableCollection = dataObject.getTableCollection();
					metaTable = tableCollection.get(tableKey);
					if (metaTable != null) {
						String columnKey = dataBinding.getColumnKey();
						metaColumn = metaTable.get(columnKey);
						if (metaColumn != null) {
							if (defaultValue == null || defaultValue.length() == 0) {
								defaultValue = metaColumn.getDefaultValue();
							}
							recordFieldTableColumn(tableKey, columnKey, fieldKey);
						}
					}
				}
			}
			MetaItemFilterCollection filters = null;
			// Only MetaDict instances contribute item filters; other components store null.
			if (com instanceof MetaDict) {
				MetaDict dict = (MetaDict) com;
				filters = dict.getFilters();
			}
			// Every other component, containers included, is indexed with a null grid key before
			// its children are pushed, so the walk continues into them.
			fieldKey2FieldInfo.put(fieldKey,
					new FieldInfo(metaTable, metaColumn, null, defaultValue, defaultFormulaValue, filters, com));
			for (int n = 0, size2 = com.getComponentCount(); n < size2; n++) {
				MetaComponent child = com.getComponent(n);
				stack.add(child);
			}
		}
	}

	/**
	 * 表格列 Key 对应的 MetaGridColumn
	 */
	private StringHashMap<MetaGridColumn> fieldKey2MetaGridColumnInfo = new StringHashMap<>();

	/** gridcolumn 采用递归循环, 避免多层 分组嵌套读取 */
	private void genGridColumn(MetaGridColumn metaGridCols) {
		// The first column registered under a key keeps the entry, so a later grid with a
		// same-keyed column does not replace it.
		if (!fieldKey2MetaGridColumnInfo.containsKey(metaGridCols.getKey())) {
			fieldKey2MetaGridColumnInfo.put(metaGridCols.getKey(), metaGridCols);
		}
		// Descends depth-first into group columns; a null or empty collection ends the recursion
		// for that branch.
		MetaGridColumnCollection columns = metaGridCols.getColumnCollection();
		if (columns != null && columns.size() > 0) {
			for (MetaGridColumn metaGridCol : columns) {
				genGridColumn(metaGridCol);
			}
		}
	}

	/**
	 * 根据FieldKey获取 Component (包含, Component, ListviewControl, GridControl)
	 * 
	 * @param fieldKey
	 * @return
	 * @throws Exception
	 */
	public MetaComponent getComponentByKey(String fieldKey) throws Exception {
		// An unknown key raises an exception naming the form and the key. A known key whose meta
		// object is not a MetaComponent returns null, which getMetaDataBinding relies on to fall
		// back to getGridCellByKey.
		if (!containFieldKey(fieldKey)) {
			throw new Exception(String.format("表单 %s 中不存在字段 %s， 请检查配置", metaForm.getKey(), fieldKey));
		}
		if (fieldKey2FieldInfo.get(fieldKey).metaObject instanceof MetaComponent) {
			return (MetaComponent) fieldKey2FieldInfo.get(fieldKey).metaObject;
		}
		return null;
	}

	/**
	 * 只返回表单控件
	 * 
	 * @return
	 */
	public List<MetaComponent> getAllComponent() {
		List<MetaComponent> coms = new ArrayList<MetaComponent>();

		// Collects only entries whose meta object is a MetaComponent, so ordinary components and
		// list views are returned. Grids themselves are never indexed and so never appear. The
		// order follows the map's key iteration.
		for (String key : fieldKey2FieldInfo.keySet()) {
			if (fieldKey2FieldInfo.get(key) != null
					&& fieldKey2FieldInfo.get(key).metaObject instanceof MetaComponent) {
				coms.add((MetaComponent) fieldKey2FieldInfo.get(key).metaObject);
			}
		}
		return coms;
	}

	/**
	 * 根据FieldKey获取GridCell
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaGridCell getGridCellByKey(String fieldKey) {
		// Expects a key the constructor indexed; gives null when the entry is not a grid cell.
		if (fieldKey2FieldInfo.get(fieldKey).metaObject instanceof MetaGridCell) {
			return (MetaGridCell) fieldKey2FieldInfo.get(fieldKey).metaObject;
		}
		return null;
	}

	/**
	 * 根据FieldKey获取ListViewCell
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaListViewColumn getListViewColumnByKey(String fieldKey) {
		if (fieldKey2FieldInfo.get(fieldKey).metaObject instanceof MetaListViewColumn) {
			return (MetaListViewColumn) fieldKey2FieldInfo.get(fieldKey).metaObject;
		}
		return null;
	}

	/**
	 * 根据fieldKey获取所有ColumnMeta信息(AbstractMetaObject 父类)
	 * 
	 * gridcell 目前只有 MetaGridCell 和 MetaListViewColumn
	 * 
	 * @param fieldKey
	 * @return
	 */
	public AbstractMetaObject getMetaObjectColumnByKey(String fieldKey) {
		// Returns whatever object was indexed for the key: a component, list view, list view
		// column or grid cell.
		return fieldKey2FieldInfo.get(fieldKey).metaObject;
	}

	/**
	 * 根据 key 获取 MetaGridColumn
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaGridColumn getGridMetaColumnByKey(String fieldKey) {
		// Only header columns collected by genGridColumn are found here; cell and component keys
		// give null unless a column shares the key.
		if (fieldKey2MetaGridColumnInfo.containsKey(fieldKey) && fieldKey2MetaGridColumnInfo.get(fieldKey) != null) {
			return fieldKey2MetaGridColumnInfo.get(fieldKey);
		}
		return null;
	}

	/**
	 * 同一个tableKey下的 columnKey 和 对应的 fieldKey
	 * 
	 * @param fieldKey
	 * @param tableKey
	 * @param columnKey
	 */
	private void recordFieldTableColumn(String tableKey, String columnKey, String fieldKey) {
		// The outer map is created on first use, so it stays null on a form where no binding
		// resolved to a column. A second field bound to the same table and column replaces the
		// first, so the reverse lookup returns the last one recorded.
		if (tableColumnKey2FieldKeys == null) {
			tableColumnKey2FieldKeys = new StringHashMap<>();
		}
		Map<String, String> columnKey2FieldKey = tableColumnKey2FieldKeys.get(tableKey);
		if (columnKey2FieldKey == null) {
			synchronized (tableColumnKey2FieldKeys) {
				columnKey2FieldKey = tableColumnKey2FieldKeys.get(tableKey);
				if (columnKey2FieldKey == null) {
					columnKey2FieldKey = new StringHashMap<>();
					tableColumnKey2FieldKeys.put(tableKey, columnKey2FieldKey);
				}
			}
		}
		columnKey2FieldKey.put(columnKey, fieldKey);
	}

	/** <ComKey--最接近的Tab控件Key> */
	private HashMap<String, String> componentTab = null;

	/**
	 * 初始化 ComTabs
	 */
	private void initComponentTab() {
		// Runs from getTabKeyByFieldKey when the map is still null. Each child of a Tab control
		// maps to its own key, which makes the tab page the value inherited by everything below
		// it. Components outside any Tab get no entry.
		componentTab = new HashMap<String, String>();
		// 查找组件
		MetaBody metabody = metaForm.getMetaBody();
		Stack<MetaComponent> stack = new Stack<>();
		for (int i = 0, size = metabody.size(); i < size; i++) {
			stack.push(metabody.get(i));
		}
		while (!stack.isEmpty()) {
			MetaComponent com = stack.pop();
			String comKey = com.getKey();

			switch (com.getControlType()) {
			case 217: // 表格
				MetaGrid metaGrid = (MetaGrid) com;
				String gridKey = metaGrid.getKey();
				// A grid's entry exists when the grid is popped, because its parent wrote it while
				// pushing it. Cells of row types 2 and 0 then inherit the grid's tab; other row
				// types, and grids outside any Tab, stay unmapped.
				if (componentTab.containsKey(gridKey)) {
					String sTab = componentTab.get(gridKey);
					for (MetaGridRow metaGridRow : metaGrid.getRowCollection()) {
						if ((metaGridRow.getRowType().intValue() == 2)
								|| (metaGridRow.getRowType().intValue() == 0)) {
							for (int i = 0; i < metaGridRow.size(); i++) {
								MetaGridCell metaGridCell = metaGridRow.get(i);
								String tmpGridCellKey = metaGridCell.getKey();
								componentTab.put(tmpGridCellKey, sTab);
							}
						}
					}
				}
				break;
			}
			boolean isTab = false;
			// 5: Tab 控件
			if (com.getControlType() == 5) {
				isTab = true;
			}

			for (int i = 0, size = com.getComponentCount(); i < size; i++) {
				MetaComponent child = com.getComponent(i);
				String childKey = child.getKey();
				if (isTab)
					componentTab.put(childKey, childKey);
				stack.add(child);
				// The children of a component that is not a Tab inherit its entry, so each
				// component keeps the key of the nearest Tab page above it, nested Tabs included.
				if (!isTab && componentTab.containsKey(comKey)) {
					// 父组件在componentTab中存在
					componentTab.put(childKey, componentTab.get(comKey));
				}
			}
		}

	}

	/**
	 * 根据FieldKey获取 DefaultValueByFieldKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getDefaultValueByFieldKey(String fieldKey) {
		// 提取默认值
		return fieldKey2FieldInfo.get(fieldKey).defaultValue;
	}

	/**
	 * 根据FieldKey获取 DefaultFormulaValueByFieldKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getDefaultFormulaValueByFieldKey(String fieldKey) {
		// 提取默认公式
		return fieldKey2FieldInfo.get(fieldKey).defaultFormulaValue;
	}

	/**
	 * 根据FieldKey获取 isDetailCellInGrid
	 * 
	 * @param cellKey
	 * @param gridKey
	 * @return
	 */
	public boolean isDetailCellInGrid(String cellKey, String gridKey) {
		// The match is exact and case-sensitive, unlike the grid-key lookups further down, which
		// ignore case. A form without a grid or list view has no detail cell.
		return detailCellKey2GridKey != null && gridKey.equals(detailCellKey2GridKey.get(cellKey));
	}

	/**
	 * 根据 cellKey获取 GridKey
	 * 
	 * @param cellKey
	 * @return
	 */
	public String getGridKey(String cellKey) {
		// Covers grid cells of row types 0 to 3 and list view columns; any other key gives null.
		if (detailCellKey2GridKey == null)
			return null;
		return detailCellKey2GridKey.get(cellKey);
	}

	/**
	 * 通过FieldKey寻找控件
	 * 
	 * @param fieldKey
	 * @return
	 */
	public AbstractMetaObject getMetaObjectByKey(String fieldKey) {
		// Asks the form directly instead of the index; a component with the key is preferred over
		// a grid cell with the same key.
		AbstractMetaObject result = metaForm.componentByKey(fieldKey);
		if (result == null)
			result = metaForm.metaGridCellByKey(fieldKey);
		return result;
	}

	/**
	 * 根据FieldKey获取 MetaDataBinding 目前只有 MetaComponent 和 MetaGridCell 有 值
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaDataBinding getMetaDataBinding(String fieldKey) throws Exception {
		// Throws through getComponentByKey for an unknown key. For an entry that is not a
		// component, the cell's own binding is returned when it is a grid cell, and null
		// otherwise.
		MetaComponent metaComponent = this.getComponentByKey(fieldKey);
		if (metaComponent != null)
			return metaComponent.getDataBinding();
		else {
			MetaGridCell metaGridCell = this.getGridCellByKey(fieldKey);
			if (metaGridCell != null)
				return metaGridCell.getDataBinding();
		}
		return null;
	}

	/**
	 * 根据 fieldKey 获取 fieldCaption, 支持Component和GridCell
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getFieldCaption(String fieldKey) {
		String result = null;
		// Reads the form, not the index, and prefers a component over a grid cell; the result is
		// null when neither has the key.
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		if (metaComponent != null)
			result = metaComponent.getCaption();
		else {
			MetaGridCell metaGridCell = metaForm.metaGridCellByKey(fieldKey);
			if (metaGridCell != null) {
				result = metaGridCell.getCaption();
			}
		}
		return result;
	}

	/**
	 * 根据 tableKey 找到 gridKey
	 * 
	 * @param tableKey
	 * @return
	 */
	public String getGridKeyByTableKey(String tableKey) {
		if (metaGrids == null) {
			return null;
		}
		// Matches the grid's table key exactly and case-sensitively. When several grids share a
		// table, the first in metaGrids order wins.
		for (MetaGrid metaGrid : metaGrids) {
			if (tableKey.equals(metaGrid.getTableKey())) {
				return metaGrid.getKey();
			}
		}
		return null;
	}

	/**
	 * 根据GridKey 找到 TableKey
	 * 
	 * @param gridKey
	 * @return
	 */
	public String getTableKeyByGridKey(String gridKey) {
		if (metaGrids == null)
			return null;
		for (MetaGrid metaGrid : metaGrids) {
			// Grid keys are matched ignoring case, so "Grid1" and "GRID1" find the same grid.
			if (metaGrid.getKey().equalsIgnoreCase(gridKey)) {
				return metaGrid.getTableKey();
			}
		}
		return null;
	}

	/**
	 * 根据GridKey 找到 子表的GridKey
	 * 
	 * @param gridKey
	 * @return
	 */
	public List<String> getChildGridKeyByGridKey(String gridKey) {
		// Returns an empty list, never null, when there are no grids or when no grid names this
		// one as parent.
		List<String> result = new ArrayList<String>();
		if (metaGrids == null)
			return result;
		for (MetaGrid metaGrid : metaGrids) {
			if (metaGrid.getParentGridKey().equalsIgnoreCase(gridKey)) {
				result.add(metaGrid.getKey());
			}
		}
		return result;
	}

	/**
	 * 根据 ParentTableKey 找到子表的 TableKey
	 * 
	 * @param parentTableKey
	 * @return
	 */
	public List<String> getChildTableKeys(String parentTableKey) {
		// Returns null when the form has no grid or when no grid is bound to the parent table, and
		// an empty list only when that grid has no children. The parent grid is the first whose
		// table key matches exactly, and children are matched to its key ignoring case.
		if (metaGrids == null) {
			return null;
		}
		String gridKey = null;
		// 根据 TableKey 获取 gridKey, 同样可以使用 getGridKeyByTableKey(parentTableKey)
		for (MetaGrid metaGrid : metaGrids) {
			if (parentTableKey.equals(metaGrid.getTableKey())) {
				gridKey = metaGrid.getKey();
				break;
			}
		}
		if (gridKey == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (MetaGrid metaGrid : metaGrids) {
			if (metaGrid.getParentGridKey().equalsIgnoreCase(gridKey)) {
				System.out.println("metaGrid.getTableKey() = " + metaGrid.getTableKey());
				result.add(metaGrid.getTableKey());
			}
		}
		return result;
	}

	public List<MetaGrid> getMetaGrids() {
		// Returns the stored list itself, or null for a form without grids.
		return metaGrids;
	}

	/**
	 * 获取所有FieldKeys
	 * 
	 * @return
	 */
	public Collection<String> getFieldKeys() {
		// Covers every indexed key: components, list views and their columns, and grid cells, but
		// not grid keys or header columns.
		return fieldKey2FieldInfo.keySet();
	}

	/**
	 * 根据gridKey获取MetaGrid
	 * 
	 * @param gridKey
	 * @return
	 */
	public MetaGrid getMetaGridByGridKey(String gridKey) {
		if (metaGrids == null)
			return null;
		for (MetaGrid metaGird : metaGrids) {
			if (metaGird.getKey().equalsIgnoreCase(gridKey)) {
				return metaGird;
			}
		}
		return null;
	}

	/**
	 * 根据 FieldKey 获取 MetaTable 的 TableKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getTableKeyByFieldKey(String fieldKey) {
		// Null when the key is unknown or when its binding did not resolve to a table in the data
		// object.
		MetaTable metaTable = this.getTableByFieldKey(fieldKey);
		String result = null;
		if (metaTable != null)
			result = metaTable.getKey();
		return result;
	}

	/**
	 * 根据 FieldKey 获取 MetaTable 对象
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaTable getTableByFieldKey(String fieldKey) {
		if (fieldKey2FieldInfo.containsKey(fieldKey)) {
			return fieldKey2FieldInfo.get(fieldKey).metaTable;
		}
		return null;
	}

	/**
	 * 根据FieldKey获取 TableName
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getTableNameByFieldKey(String fieldKey) {
		// Gives the database table name bound to the meta table, not its key; expects an indexed
		// key.
		MetaTable metaTable = fieldKey2FieldInfo.get(fieldKey).metaTable;
		String result = null;
		if (metaTable != null)
			result = metaTable.getBindingDBTableName();
		return result;
	}

	/**
	 * 根据 FieldKey 获取 ColumnKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getColumnKeyByFieldKey(String fieldKey) throws Exception {
		// Reads the column key from the binding even when no MetaColumn resolved, and throws for
		// an unknown key via getComponentByKey.
		MetaDataBinding databinding = this.getMetaDataBinding(fieldKey);
		String result = null;
		if (databinding != null)
			result = databinding.getColumnKey();
		return result;
	}

	/**
	 * 根据FieldKey获取DataType
	 * 
	 * @param fieldKey
	 * @return
	 */
	public int getDataTypeByFieldKey(String fieldKey) {
		// Returns -1 both for an unknown key and for a field with no resolved column.
		if (fieldKey2FieldInfo.get(fieldKey) == null)
			return -1;
		MetaColumn metaColumn = fieldKey2FieldInfo.get(fieldKey).metaColumn;
		int result = -1;
		if (metaColumn != null)
			result = metaColumn.getDataType();
		return result;
	}

	/**
	 * 通过FieldKey寻找该FieldKey所属的GridKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getGridKeyByFieldKey(String fieldKey) {

		// Null for ordinary components. Cells and list view columns give their grid or list view
		// key, and a list view gives its own key.
		String result = fieldKey2FieldInfo.get(fieldKey).gridKey;
		return result;
	}

	/**
	 * ValueChangedByFieldKey 获取 MetaDataBinding 的 值变动公式
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getValueChangedByFieldKey(String fieldKey) throws Exception {
		String result = null;
		// Throws like getMetaDataBinding for an unknown key, and gives null when the field has no
		// binding.
		MetaDataBinding metaDataBinding = getMetaDataBinding(fieldKey);
		if (metaDataBinding != null)
			result = metaDataBinding.getValueChanged();
		return result;
	}

	/**
	 * onclickByFieldKey 点击事件
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getOnClickByFieldKey(String fieldKey) {
		String result = null;
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		// Only buttons found by the form's component lookup yield a formula; grid cells and other
		// controls give null.
		if (metaComponent instanceof MetaButton) {
			result = ((MetaButton) metaComponent).getOnClick().getContent();
		}
		return result;
	}

	/**
	 * 根据 FieldKey 获取 MetaItemFilterCollection
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaItemFilterCollection getMetaItemFiltersByFieldKey(String fieldKey) {
		// Filters are stored only for MetaDict components and for dictionary or dynamic-dictionary
		// grid cells; all other entries hold null.
		return fieldKey2FieldInfo.get(fieldKey).itemFilters;
	}

	/**
	 * 是否包含 FieldKey
	 * 
	 * @param fieldKey
	 * @return
	 */
	public boolean containFieldKey(String fieldKey) {
		return fieldKey2FieldInfo.containsKey(fieldKey);
	}

	/**
	 * 根据 表key 和 字段key获取fieldKey
	 * 
	 * @param tableKey
	 * @param columnKey
	 * @return
	 */
	public String getFieldKeyByTableColumnKey(String tableKey, String columnKey) {
		// Two-level lookup, table key then column key; null when nothing was recorded for either.
		Map<String, String> columnKey2FieldKey = tableColumnKey2FieldKeys == null ? null : tableColumnKey2FieldKeys.get(tableKey);
		String result = null;
		if (columnKey2FieldKey != null)
			result = columnKey2FieldKey.get(columnKey);
		return result;
	}

	/** 从 Form 到 Cache 的映射 IDLookups */
	private static Map<MetaForm, IDLookup> IDLookups = new ConcurrentHashMap<MetaForm, IDLookup>();

	/**
	 * 根据MetaForm获取IDLookup
	 * 
	 * @param metaForm
	 * @return
	 */

	public static IDLookup getIDLookup(MetaForm metaForm) {
		// Double-checked creation: the lock stops two threads from both building a lookup for the
		// same form, and the first check skips the lock once the form is cached. A cached lookup
		// is never rebuilt here, even if the form's data object changes; reloadIDLookup does that.
		if (!IDLookups.containsKey(metaForm)) {
			synchronized (IDLookups) {
				if (!IDLookups.containsKey(metaForm)) {
					IDLookup idLookup = new IDLookup(metaForm);
					IDLookups.put(metaForm, idLookup);
				}
			}
		}
		return IDLookups.get(metaForm);
	}

	/**
	 * 根据 metaForm 获取 IDLookup , 关联 metaDataObject
	 * 
	 * @param metaForm
	 * @param dataObject
	 * @return
	 */
	public static IDLookup getIDLookup(MetaForm metaForm, MetaDataObject dataObject) {
		// Attaching the data object only matters before the first build, because the constructor
		// reads it then. When the form is already cached, the existing lookup keeps its earlier
		// table and column resolution. An existing data object is never replaced.
		if (metaForm.getDataSource() != null && metaForm.getDataSource().getDataObject() == null) {
			metaForm.getDataSource().setDataObject(dataObject);
		}
		return getIDLookup(metaForm);
	}

	public static IDLookup reloadIDLookup(MetaForm metaForm) {
		synchronized (IDLookups) {
			// Builds a fresh lookup unconditionally and replaces the cached one; instances already
			// handed out keep their old maps.
			IDLookup idLookup = new IDLookup(metaForm);
			IDLookups.put(metaForm, idLookup);
		}
		return IDLookups.get(metaForm);
	}

	/** 通过FieldKey获取ItemKey */
	public String getItemKeyByFieldKey(String fieldKey) {
		String itemKey = null;
		// Components are tried first: a dictionary gives its item key and a dynamic dictionary its
		// ref key. Any other component type, or no component, falls through to the grid cell with
		// that key, read from its dictionary properties the same way. The result is null
		// otherwise.
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		// 206: 字典, 241: 动态字典
		if (metaComponent != null && metaComponent.getControlType() == 206) {
			MetaDict dict = (MetaDict) metaComponent;
			itemKey = dict.getItemKey();
		} else if (metaComponent != null && metaComponent.getControlType() == 241) {
			MetaDynamicDict dyDict = (MetaDynamicDict) metaComponent;
			itemKey = dyDict.getRefKey();
		} else {
			MetaGridCell metaGridCell = metaForm.metaGridCellByKey(fieldKey);
			if (metaGridCell != null && metaGridCell.getCellType().intValue() == 206) {
				// 注意需要区分字典单元格与其他单元格
				MetaDictProperties dictProperties = (MetaDictProperties) metaGridCell.getProperties();
				itemKey = dictProperties.getItemKey();
			} else if (metaGridCell != null && metaGridCell.getCellType().intValue() == 241) {
				MetaDictProperties dictProperties = (MetaDictProperties) metaGridCell.getProperties();
				itemKey = dictProperties.getRefKey();
			}
		}
		return itemKey;
	}

	/** FieldKey 为 DynamicDicT */
	public boolean isDynamicDict(String fieldKey) {
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		if (metaComponent != null && metaComponent.getControlType() == 241) {
			return true;
		}
		MetaGridCell metaGridCell = metaForm.metaGridCellByKey(fieldKey);
		if (metaGridCell != null && metaGridCell.getCellType().intValue() == 241) {
			return true;
		}
		return false;
	}

	/**
	 * 根据 fieldKey 获取 metaColumn
	 * 
	 * @param fieldKey
	 * @return
	 */
	public MetaColumn getMetaColumnByFieldKey(String fieldKey) {
		if (fieldKey2FieldInfo.containsKey(fieldKey)) {
			return fieldKey2FieldInfo.get(fieldKey).metaColumn;
		}
		return null;
	}

	/**
	 * 根据 FieldKey 获取所属 Tab控件 key
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getTabKeyByFieldKey(String fieldKey) {
		// Builds the Tab map on the first call; keys outside any Tab page give null.
		if (componentTab == null)
			initComponentTab();
		String tabKey = null;
		if (componentTab.containsKey(fieldKey))
			tabKey = componentTab.get(fieldKey);
		return tabKey;
	}

	/**
	 * 根据 fieldKey 获取下拉框控件的 Items
	 * 
	 * @param fieldKey
	 * @return
	 */
	public String getComboBoxItemsByFieldKey(String fieldKey) {
		// Starts from an empty string, so a key that is neither a combo box component nor a combo
		// box cell gives an empty string rather than null.
		String result = "";
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		// 204: 下拉框
		if (metaComponent != null && metaComponent.getControlType() == 204) {
			MetaComboBox comboBox = (MetaComboBox) metaComponent;
			result = comboBox.getFormulaItems().getContent();
		} else {
			MetaGridCell metaGridCell = metaForm.metaGridCellByKey(fieldKey);
			if (metaGridCell != null && metaGridCell.getCellType().intValue() == 204) {
				MetaComboBoxProperties comboBoxProperties = (MetaComboBoxProperties) metaGridCell.getProperties();
				result = comboBoxProperties.getFormulaItems().getContent();
			}
		}
		return result;
	}

	/** 获取表格中无表或无字段绑定的单元格 */
	public List<String> getNoTableGridCell(String GridKey) {
		// Null when the form has no such grid or when the grid had no unbound cells.
		return noTableGridCell == null ? null : noTableGridCell.get(GridKey);
	}

	/**
	 * 根据 FieldKey 获取 控件类型
	 * 
	 * @param fieldKey
	 * @return
	 * @throws Throwable
	 */
	public String getFieldControlType(String fieldKey) throws Throwable {
		// 1.从控件中获取
		MetaComponent metaComponent = metaForm.componentByKey(fieldKey);
		// A grid key is not answered from the component; it falls through to the grid cell lookup.
		if (metaComponent != null && metaComponent.getControlType() != 217) {
			int controlType = metaComponent.getControlType();
			return ControlType.toString(controlType);
		}

		// 2.GridCell_Column中获取
		MetaGridCell metaGridCell = metaForm.metaGridCellByKey(fieldKey);

		// The exception is thrown when no grid cell exists for the key (a grid of that key is
		// no field).
		if (metaGridCell == null) {
			throw new Exception(fieldKey + "不存在");
		}

		int metaGridCellType = metaGridCell.getCellType();

		return ControlType.toString(metaGridCellType);
	}

	/**
	 * 根据当前 metaTablekey 获取对应的 fieldKey 和 tableKey 减少 循环次数
	 * 
	 * @param metaTablekey
	 * @return
	 */
	public Map<String, String> getColumKeysAndFieldKeys(String metaTablekey) {
		// Returns the stored column-to-field map for the table itself, or null if nothing was
		// recorded for it.
		return tableColumnKey2FieldKeys == null ? null : tableColumnKey2FieldKeys.get(metaTablekey);
	}

	private boolean isBlankOrNull(String str) {
		// Whitespace does not count as blank here; only null and zero-length strings match.
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	/** 根据控件类型换算数据类型代码 */
	public int getDataTypeByComponentKey(String fieldKey) throws Exception {
		// Derives the code from the component's control settings rather than from a bound column,
		// and an unknown key throws.
		MetaComponent component = getComponentByKey(fieldKey);
		switch (component.getControlType()) {
		case 201:
			return 1001;
		case 202:
			return 1002;
		case 204:
			// Combo boxes holding integer values map like control type 201; all others map like
			// 202.
			if (((MetaComboBox) component).isIntegerValue()) {
				return 1001;
			} else {
				return 1002;
			}
		case 205:
			// The date-only pattern is compared ignoring case, so "YYYY-MM-DD" also gives 1003,
			// while "yyyy-MM-dd HH:mm:ss" gives 1004.
			if ("yyyy-MM-dd".equalsIgnoreCase(((MetaDatePicker) component).getDateFormat())) {
				return 1003;
			} else {
				return 1004;
			}
		case 210:
			// A scale of 0 maps like control type 201; any other scale, such as 2, gives 1005.
			if (((MetaNumberEditor) component).getScale() == 0) {
				return 1001;
			} else {
				return 1005;
			}
		case 206:
		case 241:
		case 242:
			// All three types are cast to MetaDict. Multi-selection maps to 1002, and single
			// selection maps to 1010, like control type 254.
			if (((MetaDict) component).isAllowMultiSelection()) {
				return 1002;
			} else {
				return 1010;
			}
		case 254:
			return 1010;
		default:
			// Any control type not listed above maps to 1002.
			return 1002;
		}
	}
}
