/*
 * Maps access-log business keys to custom field columns, reads and writes BizFieldVO values by
 * key, and adds the custom fields as columns to the access-log view form. customFieldConfigMap,
 * keyed by column key, is set first. init then fills bizKeyMap from each config's key to its
 * column key, and the get and set helpers consult bizKeyMap before falling back to reflection on
 * BizFieldVO's own fields. bizKeyMap is only ever added to, so running init again keeps the
 * earlier entries.
 */
package com.vellelia.yigoee.components.accesslog.support.util;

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
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.config.CustomFieldConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

public class BizFieldUtil {
    private static Map<String,String> bizKeyMap = new HashMap<>();
    private static Map<String, CustomFieldConfig> customFieldConfigMap = new HashMap<>();

    public static void setCustomFieldConfigMap(Map<String, CustomFieldConfig> customFieldConfigMap) {
        BizFieldUtil.customFieldConfigMap = customFieldConfigMap;
    }

    /**
     * Returns the key set of the current map, which holds the column keys, not the business keys
     * kept in bizKeyMap.
     */
    public static Set<String> getFieldKeys(){
        return customFieldConfigMap.keySet();
    }

    /**
     * Scans the column keys with a case-insensitive comparison, e.g. "c1" matches a configured
     * "C1"; business keys are not checked.
     */
    public static boolean hasFieldIgnoreCase(String fieldKey){
        for(String key : customFieldConfigMap.keySet()){
            if(key.equalsIgnoreCase(fieldKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after setCustomFieldConfigMap. When two configs share a key, the column key seen
     * last in iteration order wins.
     */
    public static void init() {
        for(Map.Entry<String, CustomFieldConfig> customFieldMappingEntry : customFieldConfigMap.entrySet()){
            CustomFieldConfig config = customFieldMappingEntry.getValue();
            bizKeyMap.put(config.getKey(),customFieldMappingEntry.getKey());
        }
    }
    /**
     * A key found in bizKeyMap stores val in the custom fields under its column key, so val must
     * be a String or null there; e.g. config key k on column C1 gives customFields C1=v. Any other
     * key is written by reflection to the field of that name, forcing access. An
     * IllegalAccessException is rethrown unchecked, and a name with no matching field makes
     * FieldUtils throw. Whenever the method returns, it returns true.
     */
    public static boolean trySetVal(String key,Object val,AccessLogVO.BizFieldVO bizFieldVO){
        String fieldName = bizKeyMap.get(key);
        if(!StringUtils.isEmpty(fieldName)){
            bizFieldVO.getCustomFields().put(fieldName,(String)val);
            return true;
        }
        try {
            FieldUtils.writeField(bizFieldVO, key, val, true);
            return true;
        } catch (IllegalAccessException e) {
            return  ExceptionUtils.rethrow(e);
        }
    }

    /**
     * Mirrors trySetVal, the reflective read forcing access as the write does.
     */
    public static Object tryGetVal(String key, AccessLogVO.BizFieldVO bizFieldVO){
        // A mapped key returns the stored custom field value, which is null if nothing was set;
        // any other key reads the named field.
        String customFieldName = bizKeyMap.get(key);
        if(!StringUtils.isEmpty(customFieldName)){
            return bizFieldVO.getCustomFields().get(customFieldName);
        }
        try {
           return FieldUtils.readField(bizFieldVO,key,true);
        } catch (IllegalAccessException e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * Appends a table column, a grid column and a bound cell for each custom field to the form
     * returned by the factory. The grid is found at a fixed position: the first body component,
     * then its first child, then that child's third child. Cells go into the first grid row.
     */
    public static void setAccessLogGridView(DefaultContext context) throws Throwable{
        // The form object is changed in place, so the added columns stay on it, and each call
        // appends another set for every field.
        MetaForm metaForm = (MetaForm)context.getVE().getMetaFactory().getMetaForm("V_YBS_AccessLog_Biz_View");
        MetaTable metaTable = (MetaTable)metaForm.getDataSource().getDataObject().getTableCollection().get(0);
        Set<String> columnKeys = customFieldConfigMap.keySet();

        // The casts and indexes assume the layout described above; a different form structure
        // fails with a ClassCastException or an index error.
        MetaGrid metaGrid = (MetaGrid)((MetaComponent)metaForm.getMetaBody().get(0)).getComponent(0).getComponent(2);
        MetaGridRowCollection gridRowCollection = metaGrid.getRowCollection();
        for(String columnKey : columnKeys){
            CustomFieldConfig config = customFieldConfigMap.get(columnKey);
            //确保下面的引用不为null
            if(config == null){
                continue;
            }
            // These defaults are written back into the shared config, so later readers of the same
            // config see visible "true" and the column key as the caption.
            if(StringUtils.isEmpty(config.getVisible())){
                config.setVisible("true");
            }
            if(StringUtils.isEmpty(config.getCaption())){
                config.setCaption(columnKey);
            }

            //表格列
            MetaColumn metaColumn = new MetaColumn();
            metaColumn.setCaption(config.getCaption());
            // The column key serves as both the key and the database column name of the new table
            // column.
            metaColumn.setDBColumnName(columnKey);
            metaColumn.setKey(columnKey);
            metaColumn.setDataType(1002);
            metaTable.add(metaColumn);

            MetaGridColumn gridColumn = new MetaGridColumn();
            gridColumn.setCaption(config.getCaption());
            gridColumn.setKey(columnKey);
            gridColumn.setWidth(new DefSize(0,80));
            gridColumn.setVisible(config.getVisible());
            metaGrid.getColumnCollection().add(gridColumn);

            MetaGridCell gridCell = new MetaGridCell();
            gridCell.setCaption(config.getCaption());
            // The cell takes the business key from the config, while its data binding below uses
            // the column key and the first table's key.
            gridCell.setKey(config.getKey());
            //设置单元格类型
            gridCell.setCellType(215);

            //设置数据绑定
            MetaDataBinding gridCellData = new MetaDataBinding();
            gridCellData.setColumnKey(columnKey);
            gridCellData.setTableKey(metaTable.getKey());
            gridCell.setDataBinding(gridCellData);
            gridCell.setHasDataBinding(true);

            ((MetaGridRow)gridRowCollection.get(0)).add(gridCell);
        }
        // Runs once, after all fields have been added, over the whole form.
        metaForm.doPostProcess(-1,null);
    }
}
