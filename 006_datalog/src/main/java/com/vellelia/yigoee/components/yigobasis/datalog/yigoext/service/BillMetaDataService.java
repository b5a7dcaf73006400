/*
 * Builds lookup data from form metadata for data-log configuration: combo-box tables of forms,
 * tables and fields, a field picker, and flat "key,caption" strings. Each public static method
 * reaches metadata through the context's meta factory and fills a fresh DataTable, declaring its
 * columns before appending rows. The field picker filters against a shared, settable list of
 * system field names and against a JSON array of rows the caller already holds, and
 * refreshDocumentDataTable re-sorts and renumbers such an array. The combo and field-list methods
 * log failures and return the rows built so far; checkDataLogConfigSetting instead throws when
 * DataLogConfigDB holds cached configuration errors.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.db.DataLogConfigDB;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;
import com.vellelia.yigoee.components.yigobasis.datalog.util.IDLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 单据元数据服务
 */
@Slf4j
public class BillMetaDataService implements IStaticMethodByNameExtServiceWrapper {


    /**
     * Field keys that getFieldComDataByFormAndTableKey leaves out when displayStatus is 0; it is
     * shared by every caller and starts empty, so nothing is filtered until setSystemFields runs.
     */
    private static List<String> systemFields = new ArrayList<String>();

    /**
     * Replaces the list reference rather than copying it; null is accepted because its one reader
     * checks for null.
     */
    public static void setSystemFields(List<String> systemFields) {
        BillMetaDataService.systemFields = systemFields;
    }

    /**
     * Turns a JSON array of TableKey/FieldKey/FieldName objects into rows ordered by TableKey,
     * with Sequence renumbered from 1; each element must carry all three keys. For example
     * [{TableKey:"B",...},{TableKey:"A",...}] yields A with Sequence 1, then B with Sequence 2.
     */
    public static DataTable refreshDocumentDataTable(DefaultContext ctx, String data) {

        // 数据行表
        DataTable dt = new DataTable();

        dt.getMetaData().addColumn(new ColumnInfo("TableKey", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("FieldName", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("FieldKey", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("Sequence", 1010));

        dt.beforeFirst();

        // The text is parsed, written back out and parsed again as an array, so data must hold a
        // JSON array.
        JSONArray array = JSONArray.parseArray(JSONArray.parse(data).toString());
        // List.sort is stable, so elements sharing a TableKey keep their incoming order.
        array.sort(Comparator.comparing(obj -> ((JSONObject) obj).getString("TableKey")));

        long index = 0L;
        for (int i = 0; i < array.size(); i++) {
            index += 1L;

            dt.append();

            String tableKeyInArray = array.getJSONObject(i).get("TableKey").toString();
            String fieldKeyInArray = array.getJSONObject(i).get("FieldKey").toString();
            String fieldNameInArray = array.getJSONObject(i).get("FieldName").toString();

            dt.setString("TableKey", tableKeyInArray);
            dt.setString("FieldKey", fieldKeyInArray);
            dt.setString("FieldName", fieldNameInArray);
            dt.setLong("Sequence", index);
        }

        return dt;
    }

    /**
     * Lists the head table's fields as value/caption pairs, value being the field key. For example
     * a column Amount with no bound component and no caption comes out as caption Amount, value
     * Amount. Any error is logged and the rows built so far are returned.
     */
    public static DataTable getFormComNoByFormKey(DefaultContext ctx, String formKey) throws Throwable {
        DataTable dt = new DataTable();
        buildComboBoxMetaData(dt);

        try {
            MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
            MetaTableCollection tableCollection = metaForm.getDataSource().getDataObject().getTableCollection();
            MetaTable tab = null;
            Iterator iterator = tableCollection.iterator();

            while (iterator.hasNext()) {
                tab = (MetaTable) iterator.next();
                if (tab.isHead()) {
                    break;
                }
            }
            // 没有头表时返回空结果
            if (tab == null || !tab.isHead()) {
                // tab is null when the form has no tables; otherwise the loop ran out without
                // finding a head table.
                return dt;
            }
            MetaDataObject dataObject = metaForm.getDataSource().getDataObject();
            Collection<MetaColumn> curTabAllCols = dataObject.getTableCollection().get(tab.getKey()).items();
            if (curTabAllCols.isEmpty()) {
                return dt;
            }
            dt.beforeFirst();
            for (MetaColumn col : curTabAllCols) {
                String fieldKey = col.getKey();
                if (StringUtil.isEmptyStr(fieldKey)) {
                    continue;
                }
                String caption = null;
                // The bound component's caption comes first, then the column caption, then the
                // key, and since empty keys were skipped the caption is never empty.
                MetaComponent component = metaForm.getComponentByDataBinding(tab.getKey(), fieldKey);
                if (component != null) {
                    caption = component.getCaption();
                }
                if (StringUtil.isEmptyStr(caption)) {
                    caption = col.getCaption();
                }
                if (StringUtil.isEmptyStr(caption)) {
                    caption = fieldKey;
                }
                dt.append();
                dt.setString("caption", caption);
                dt.setString("value", fieldKey);
            }
            return dt;
        } catch (Throwable e) {
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Lists each loadable, non-ignored form whose form type, as a decimal string, equals
     * matchFormType; "2" keeps forms whose getFormType() returns 2, while "-1" matches nothing.
     * matchFormType must not be null, because equals is called on it.
     */
    public static DataTable getFormComDataByFormType(DefaultContext ctx, String matchFormType) throws Throwable {
        DataTable dt = new DataTable();
        try {
            buildComboBoxMetaData(dt);
            dt.beforeFirst();
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            MetaFormList metaFormList = metaFactory.getMetaFormList();
            for (MetaFormProfile metaFormProfile : metaFormList) {
                String metaFormKey = metaFormProfile.getKey();
                MetaForm metaForm;
                try {
                    metaForm = metaFactory.getMetaForm(metaFormKey);
                } catch (Exception e) {
                    // A form that fails to load is left out; the later ones are still listed.
                    log.error(e.toString());
                    continue;
                }
                // The ignore list is matched without regard to case.
                if (DataLogUtil.getIgnoreBills().stream().anyMatch(metaFormKey::equalsIgnoreCase)) {
                    // 过滤审计忽略的单据
                    continue;
                }
                int formType = metaForm.getFormType();
                String sKey = metaForm.getKey();
                String sCaption = metaForm.getCaption();
                if (!matchFormType.equals("-1") && matchFormType.equals(String.valueOf(formType))) {
                    dt.append();
                    dt.setString("caption", sCaption);
                    dt.setString("value", sKey);
                }
            }
        } catch (Exception e) {
            // A failure outside a single form's load, such as reading the form list, ends the scan
            // and keeps the rows already appended.
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Must run before the first append, since rows are written by these column names.
     */
    private static void buildComboBoxMetaData(DataTable dt) {
        dt.getMetaData().addColumn(new ColumnInfo("value", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("caption", 1002));
    }

    /**
     * Lists every table of the form, in collection order, as caption/value pairs. An empty
     * formKey, a form without tables or a load error returns a table with no columns, because the
     * columns are declared only after those checks.
     */
    public static DataTable getTableComDataByFormKey(DefaultContext ctx, String formKey) throws Throwable {
        DataTable dt = new DataTable();
        try {
            if (StringUtil.isEmptyStr(formKey)) {
                return dt;
            }
            MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
            MetaTableCollection tableCollection = metaForm.getDataSource().getDataObject().getTableCollection();
            if (tableCollection.isEmpty()) {
                return dt;
            }
            buildComboBoxMetaData(dt);
            dt.beforeFirst();

            for (MetaTable table : tableCollection) {
                dt.append();
                dt.setString("caption", table.getCaption());
                dt.setString("value", table.getKey());
            }
        } catch (Exception e) {
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Lists one table's fields for the picker, skipping pairs already in inTableData and, when
     * displayStatus is 0, keys in systemFields; any other displayStatus keeps system fields.
     * Captions fall back from the column caption to the IDLookup caption to the key.
     */
    public static DataTable getFieldComDataByFormAndTableKey(DefaultContext ctx, String formKey, String tableKey, String inTableData, long displayStatus) throws Throwable {

        DataTable dt = new DataTable();

        try {
            // Parsed before the columns are declared, so unreadable inTableData ends in the catch
            // with a columnless table.
            JSONArray array = JSONArray.parseArray(JSONArray.parse(inTableData).toString());
            dt.getMetaData().addColumn(new ColumnInfo("TableKey", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("FieldName", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("FieldKey", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("SelectField", 1010));

            if (StringUtil.isEmptyStr(formKey) || StringUtil.isEmptyStr(tableKey)) {
                return dt;
            }
            MetaFormList metaFormList = ctx.getVE().getMetaFactory().getMetaFormList();
            // Resolves the caller's key to its stored spelling, e.g. sale_order to Sale_Order; an
            // empty result means no such form.
            String key = metaFormListContainsKeyIgnoreCase(metaFormList, formKey);
            if (key.equals("")) {
                return dt;
            }
            MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(key);
            // tableKey, unlike formKey, is matched as given; an unknown one sends the next call
            // into the catch, returning columns without rows.
            MetaTable Table = metaForm.getDataSource().getDataObject().getTableCollection().get(tableKey);
            Collection<MetaColumn> curTabAllCols = Table.items();
            if (curTabAllCols.isEmpty()) {
                return dt;
            }
            IDLookup idlookup = IDLookup.getIDLookup(metaForm);

            dt.beforeFirst();
            for (MetaColumn item : curTabAllCols) {
                String fieldKey = item.getKey();

                // 选择只查询‘非系统字段’的时候
                if (displayStatus == 0L) {
                    if (null != systemFields && systemFields.contains(fieldKey)) {
                        // 跳过不要的系统字段
                        continue;
                    }
                }
                if (StringUtil.isEmptyStr(fieldKey)) {
                    continue;
                }
                if (isRepetitive(tableKey, fieldKey, array)) {
                    continue;
                }
                String caption = item.getCaption();
                if (StringUtil.isEmptyStr(caption)) {
                    caption = idlookup.getFieldCaption(fieldKey);
                }
                if (StringUtil.isEmptyStr(caption)) {
                    caption = fieldKey;
                }
                dt.append();
                dt.setLong("SelectField", 0L);
                dt.setString("TableKey", tableKey);
                dt.setString("FieldName", caption);
                dt.setString("FieldKey", fieldKey);
            }
        } catch (Exception e) {
            log.error(e.toString());
        }
        return dt;
    }


    /**
     * Returns the first profile key equal to key ignoring case, in its stored spelling, or an
     * empty string.
     */
    private static String metaFormListContainsKeyIgnoreCase(MetaFormList metaFormList, String key) {
        String formKey = "";
        for (MetaFormProfile metaFormProfile : metaFormList) {
            if (metaFormProfile.getKey().equalsIgnoreCase(key)) {
                formKey = metaFormProfile.getKey();
                break;
            }
        }
        return formKey;
    }


    public static String Object2Json(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * 判断是否重复
     *
     * @param tableKey 对应表完整的Key
     * @param fieldKey 字段的KEY
     * @param array    现在的结果列表
     * @return 是否重复
     */
    private static boolean isRepetitive(String tableKey, String fieldKey, JSONArray array) {
        // Both keys must match exactly, case included: T1 with F1 does not repeat T1 with f1.
        for (int i = 0; i < array.size(); i++) {
            String tableKeyInArray = array.getJSONObject(i).get("TableKey").toString();
            String fieldKeyInArray = array.getJSONObject(i).get("FieldKey").toString();
            if (tableKey.equals(tableKeyInArray) && fieldKey.equals(fieldKeyInArray)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Collects every message in the error sets DataLogConfigDB has cached per form config and
     * throws one RuntimeException listing them comma-separated; otherwise, including a null cache,
     * it returns true, never false.
     */
    public static boolean checkDataLogConfigSetting() {
        List<String> totalErrorInfos = new ArrayList<>();

        Map<YBSDataLogFormConfig, Set<String>> errorInfoCache = DataLogConfigDB.getErrorInfoCache();
        if (null != errorInfoCache) {

            for (Set<String> errorInfos : errorInfoCache.values()) {
                totalErrorInfos.addAll(errorInfos);
            }

            if (totalErrorInfos.size() > 0) {
                throw new RuntimeException("以下配置有错，请检查：" + StringUtils.join(totalErrorInfos, ","));
            }

        }
        return true;
    }

    /**
     * Prefixes each "key,caption" pair with ";" and drops the first one: forms A (caption X) and B
     * (caption Y) give ";A,X;B,Y", returned as "A,X;B,Y"; no forms give an empty string.
     */
    public static String getFormKeys(DefaultContext ctx) throws Throwable {
        String formKeys = "";
        IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
        MetaFormList metaFormList = metaFactory.getMetaFormList();
        for (int i = 0; i < metaFormList.size(); i++) {
            MetaFormProfile metaFormProfile = metaFormList.get(i);
            String key = metaFormProfile.getKey();
            formKeys += ";" + key + "," + metaFormProfile.getCaption();
        }
        return formKeys.length() > 0 ? (formKeys.substring(1)) : formKeys;
    }

    /**
     * Joins "key,caption" for each column of each table with semicolons, using the key for an
     * empty caption; distinct drops only identical pairs, keeping first occurrences in order.
     * Errors are rethrown unchanged, checked ones included, through ExceptionUtils.rethrow.
     */
    public static String getColumns(DefaultContext ctx, String formKey) {
        if (StringUtil.isEmptyStr(formKey)) {
            return "";
        }

        IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
        try {
            MetaForm metaForm = metaFactory.getMetaForm(formKey);
            MetaTableCollection metaTables = metaForm.getDataSource().getDataObject().getTableCollection();
            List<String> cols = new ArrayList<>();
            for (MetaTable metaTable : metaTables) {
                for (MetaColumn metaColumn : metaTable) {
                    String key = metaColumn.getKey();
                    String caption = metaColumn.getCaption();
                    if (StringUtil.isEmptyStr(caption)) {
                        caption = key;
                    }
                    cols.add(key + "," + caption);
                }
            }
            return String.join(";", cols.stream().distinct().collect(Collectors.toList()));
        } catch (Throwable e) {
            return ExceptionUtils.rethrow(e);
        }
    }
}
