/*
 * Maps access-log business keys either to named entries in a BizFieldVO's custom-field map or to
 * the VO's own fields, and appends a column for each custom field to the access-log view form.
 * setCustomFieldConfigMap supplies the configs keyed by entry name. init then builds the reverse
 * lookup from each config's own key to that name, and trySetVal and tryGetVal consult it before
 * falling back to reflection. Both maps are static and shared by every caller, so init must run
 * after the configs are set and before any value is routed.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import com.vellelia.yigo.common.def.DefSize;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRowCollection;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.CustomFieldConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

public class BizFieldUtil {
    /**
     * Reverse lookup from a config's own key to its entry name in customFieldConfigMap; only init
     * fills it.
     */
    private static Map<String, String> bizKeyMap = new HashMap<>();

    private static Map<String, CustomFieldConfig> customFieldConfigMap = new HashMap<>();

    /**
     * Keeps the passed map itself, so later changes to it show through here; bizKeyMap is not
     * rebuilt until init runs again.
     */
    public static void setCustomFieldConfigMap(Map<String, CustomFieldConfig> customFieldConfigMap) {
        BizFieldUtil.customFieldConfigMap = customFieldConfigMap;
    }

    public static Set<String> getFieldKeys() {
        return customFieldConfigMap.keySet();
    }

    /**
     * Linear scan, so for example "remark" matches a configured "Remark"; an empty config map
     * gives false.
     */
    public static boolean hasFieldIgnoreCase(String fieldKey) {
        for (String key : customFieldConfigMap.keySet()) {
            if (key.equalsIgnoreCase(fieldKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If two configs carry the same key, only one survives in bizKeyMap, and which one depends on
     * HashMap iteration order.
     */
    public static void init() {
        // 建立映射关系
        for (Map.Entry<String, CustomFieldConfig> customFieldMappingEntry : customFieldConfigMap.entrySet()) {
            CustomFieldConfig config = customFieldMappingEntry.getValue();
            bizKeyMap.put(config.getKey(), customFieldMappingEntry.getKey());
        }
    }

    /**
     * A mapped key stores the value under the custom-field name, so val must be a String there or
     * the cast fails. Any other key is written into the VO field of that name with access checks
     * forced, and a key that is neither mapped nor a field of the VO makes FieldUtils throw. The
     * method returns true whenever it does not throw.
     */
    public static boolean trySetVal(String key, Object val, AccessLogVO.BizFieldVO bizFieldVO) {
        String fieldName = bizKeyMap.get(key);
        if (!StringUtils.isEmpty(fieldName)) {
            bizFieldVO.getCustomFields().put(fieldName, (String) val);
            return true;
        }
        try {
            FieldUtils.writeField(bizFieldVO, key, val, true);
            return true;
        } catch (IllegalAccessException e) {
            // rethrow always throws, so this return never completes; it only satisfies the
            // compiler.
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * Mirrors trySetVal: a mapped key reads the custom-field map, giving null when that entry is
     * unset, and any other key reads the VO field.
     */
    public static Object tryGetVal(String key, AccessLogVO.BizFieldVO bizFieldVO) {
        String customFieldName = bizKeyMap.get(key);
        if (!StringUtils.isEmpty(customFieldName)) {
            return bizFieldVO.getCustomFields().get(customFieldName);
        }
        try {
            // Reads with forced access, as trySetVal writes.
            return FieldUtils.readField(bizFieldVO, key, true);
        } catch (IllegalAccessException e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * 设置日志表格界面
     *
     * @param _context 系统上下文
     * @throws Throwable 异常
     */
    public static void setAccessLogGridView(DefaultContext _context) throws Throwable {
        // Appends one table column, one grid column and one row cell per custom field, then
        // post-processes the form.
        // This relies on fixed positions: the first table, body item 0, and its component 0's
        // component 2 as the grid. Each call adds the columns again.
        MetaForm metaForm = _context.getVE().getMetaFactory().getMetaForm("V_YBS_AccessLog_Biz_View");
        // The new columns join the form's first table, and that table's key is reused below as
        // each binding's table key.
        MetaTable metaTable = (MetaTable) metaForm.getDataSource().getDataObject().getTableCollection().get(0);
        Set<String> columnKeys = customFieldConfigMap.keySet();
        MetaComponent statement = (MetaComponent) metaForm.getMetaBody().get(0);              //当前即控件集合
        MetaGrid metaGrid = (MetaGrid) (statement.getComponent(0).getComponent(2));    //当前即列表控件
        MetaGridRowCollection gridRowCollection = metaGrid.getRowCollection();//列表控件的行集合

        // The defaults written below go into the shared config objects, so anyone reading a config
        // afterwards sees visible "true" and the entry name as caption; for example, an entry
        // "Remark" with no caption shows "Remark".
        for (String columnKey : columnKeys) {
            CustomFieldConfig config = customFieldConfigMap.get(columnKey);
            if (config == null) {
                continue;
            }
            if (StringUtils.isEmpty(config.getVisible())) {
                config.setVisible("true");
            }
            if (StringUtils.isEmpty(config.getCaption())) {
                config.setCaption(columnKey);
            }
            MetaColumn metaColumn = new MetaColumn();
            metaColumn.setCaption(config.getCaption());
            metaColumn.setDBColumnName(columnKey);
            metaColumn.setKey(columnKey);
            metaColumn.setDataType(1002);
            metaTable.add(metaColumn);
            MetaGridColumn gridColumn = new MetaGridColumn();
            gridColumn.setCaption(config.getCaption());
            gridColumn.setKey(columnKey);
            gridColumn.setWidth(new DefSize(0, 80));
            gridColumn.setVisible(config.getVisible());
            metaGrid.getColumnCollection().add(gridColumn);
            //添加列展示数据
            MetaGridCell gridCell = new MetaGridCell();
            gridCell.setCaption(config.getCaption());
            // The cell takes the config's own key, while the table column, grid column and binding
            // use the entry name.
            gridCell.setKey(config.getKey());
            gridCell.setCellType(215);
            MetaDataBinding gridCellData = new MetaDataBinding();
            gridCellData.setColumnKey(columnKey);
            gridCellData.setTableKey(metaTable.getKey());
            gridCell.setDataBinding(gridCellData);
            gridCell.setHasDataBinding(true);
            ((MetaGridRow) gridRowCollection.get(0)).add(gridCell);
        }

        // Called once after the loop, so every added column exists when the form is
        // post-processed.
        metaForm.doPostProcess(-1, null);
    }
}
