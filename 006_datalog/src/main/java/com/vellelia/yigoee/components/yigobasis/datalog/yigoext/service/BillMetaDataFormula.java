/*
 * Static helpers that build DataTables for form, table and field pickers from the forms known to
 * the context's meta factory, plus JSON helpers and a data-log config check. The combo-box tables
 * share the value/caption layout from buildComboBoxMetaData. The field picker receives a JSON
 * array of fields that are already chosen and leaves those out through isRepetitive, while
 * refreshDocumentDataTable renumbers such an array. systemFields is static state: setSystemFields
 * writes it and the field picker reads it. Most pickers catch errors, log them and return the rows
 * built so far.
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

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class BillMetaDataFormula implements IStaticMethodByNameExtServiceWrapper {

    /**
     * Shared by all callers; setSystemFields replaces the whole list and may set it to null, which
     * the field picker checks for.
     */
    private static List<String> systemFields = new ArrayList<>();

    public static void setSystemFields(List<String> systemFields) {
        BillMetaDataFormula.systemFields = systemFields;
    }

    /**
     * Turns a JSON array of objects with TableKey, FieldKey and FieldName into rows, sorted by
     * TableKey and numbered from 1.
     */
    public static DataTable refreshDocumentDataTable(DefaultContext ctx, String data) {
        DataTable dt = new DataTable();
        dt.getMetaData().addColumn(new ColumnInfo("TableKey", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("FieldName", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("FieldKey", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("Sequence", 1010));
        dt.beforeFirst();

        // The text must be a JSON array; nothing here catches a parse failure, so it reaches the
        // caller.
        JSONArray array = JSONArray.parseArray(JSONArray.parse(data).toString());

        // List.sort is stable, so entries from the same table keep their input order; an entry
        // without TableKey gives a null key and the comparator throws NullPointerException.
        array.sort(Comparator.comparing(obj -> ((JSONObject) obj).getString("TableKey")));

        long index = 0;
        // Sequence always equals i + 1; for input tables B then A, the A row gets Sequence 1 and
        // the B row gets Sequence 2.
        for (int i = 0; i < array.size(); i++) {
            index++;
            dt.append();
            // A missing key makes get return null, and toString then throws.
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
     * Lists the columns of a form's head table as value/caption rows. The caption comes from the
     * component bound to the column, then from the column's own caption, then from the key. Errors
     * such as an unknown form are logged, and the table is returned without rows.
     */
    public static DataTable getFormComNoByFormKey(DefaultContext ctx, String formKey) throws Throwable {
        DataTable dt = new DataTable();
        buildComboBoxMetaData(dt);
        try {
            MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
            MetaTableCollection tableCollection = metaForm.getDataSource().getDataObject().getTableCollection();
            // Only the first head table's columns are listed
            for (Iterator iterator = tableCollection.iterator(); iterator.hasNext(); ) {
                MetaTable tab = (MetaTable) iterator.next();
                if (tab.isHead()) {
                    MetaDataObject dataObject = metaForm.getDataSource().getDataObject();
                    // This looks up by key the same table the iterator just returned.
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
                        // Example: column NO bound to a component captioned Number gets caption
                        // Number; with neither caption, the caption is NO.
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
                }
            }
        } catch (Throwable e2) {
            log.error(e2.toString());
        }
        return dt;
    }

    /**
     * Lists forms whose type, compared as text, equals matchFormType, and skips forms on the
     * ignore list. A null matchFormType throws inside the loop; the catch logs it.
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
                // Each form's metadata is loaded before the ignore check, so ignored forms are
                // loaded as well.
                MetaForm metaForm = metaFactory.getMetaForm(metaFormKey);

                // The ignore list is matched without regard to case.
                if (DataLogUtil.getIgnoreBills().stream().anyMatch(metaFormKey::equalsIgnoreCase)) {
                    continue;
                }

                int formType = metaForm.getFormType();
                String sKey = metaForm.getKey();
                String sCaption = metaForm.getCaption();

                // A value of -1 skips every form, so the table has its columns but no rows.
                if (matchFormType.equals("-1")) {
                    continue;
                } else if (matchFormType.equals(String.valueOf(formType))) {
                    dt.append();
                    dt.setString("caption", sCaption);
                    dt.setString("value", sKey);
                }
            }
            return dt;
        } catch (Exception e) {
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Both columns are needed before setString on caption or value can succeed.
     */
    private static void buildComboBoxMetaData(DataTable dt) {
        dt.getMetaData().addColumn(new ColumnInfo("value", 1002));
        dt.getMetaData().addColumn(new ColumnInfo("caption", 1002));
    }

    /**
     * Gives one row per table of the form. When formKey is empty or the form has no tables, the
     * table comes back without any columns, because the layout is added only after those checks.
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
            return dt;
        } catch (Exception e) {
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Field picker: lists the columns of tableKey in the form, leaving out fields already in
     * inTableData. The selected-fields JSON is parsed first, so bad JSON is logged and returns a
     * table without columns. The form key is matched without regard to case, but tableKey must
     * match exactly.
     */
    public static DataTable getFieldComDataByFormAndTableKey(DefaultContext ctx, String formKey, String tableKey, String inTableData, long displayStatus) throws Throwable {
        DataTable dt = new DataTable();
        try {
            JSONArray array = JSONArray.parseArray(JSONArray.parse(inTableData).toString());
            dt.getMetaData().addColumn(new ColumnInfo("TableKey", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("FieldName", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("FieldKey", 1002));
            dt.getMetaData().addColumn(new ColumnInfo("SelectField", 1010));

            if (StringUtil.isEmptyStr(formKey) || StringUtil.isEmptyStr(tableKey)) {
                return dt;
            }

            MetaFormList metaFormList = ctx.getVE().getMetaFactory().getMetaFormList();
            // An empty result means no form key matched, even ignoring case.
            String key = metaFormListContainsKeyIgnoreCase(metaFormList, formKey);
            if (key.equals("")) {
                return dt;
            } else {
                MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(key);

                Collection<MetaColumn> curTabAllCols = metaForm.getDataSource().getDataObject().getTableCollection().get(tableKey).items();
                if (curTabAllCols.isEmpty()) {
                    return dt;
                }

                IDLookup idlookup = IDLookup.getIDLookup(metaForm);
                dt.beforeFirst();
                for (MetaColumn item : curTabAllCols) {
                    String fieldKey = item.getKey();

                    // System fields are hidden only when displayStatus is 0; any other value shows
                    // them.
                    if (displayStatus == 0 && null != systemFields && systemFields.contains(fieldKey)) {
                        continue;
                    }
                    if (StringUtil.isEmptyStr(fieldKey)) {
                        continue;
                    }

                    // Skips fields already chosen for this table; both keys must match exactly,
                    // including case.
                    if (isRepetitive(tableKey, fieldKey, array)) {
                        continue;
                    }

                    // The caption order here is column caption, then IDLookup, then key, while
                    // getFormComNoByFormKey tries the bound component first.
                    String caption = item.getCaption();
                    if (StringUtil.isEmptyStr(caption)) {
                        caption = idlookup.getFieldCaption(fieldKey);
                    }
                    if (StringUtil.isEmptyStr(caption)) {
                        caption = fieldKey;
                    }
                    dt.append();
                    // New rows start unselected.
                    dt.setLong("SelectField", 0);
                    dt.setString("TableKey", tableKey);
                    dt.setString("FieldName", caption);
                    dt.setString("FieldKey", fieldKey);
                }
            }
        } catch (Exception e) {
            log.error(e.toString());
        }
        return dt;
    }

    /**
     * Returns the list's own spelling of the first key that equals the input ignoring case, or ""
     * when there is none; for example, sd_order finds SD_Order.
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

    /**
     * Serializes with fastjson's default settings.
     */
    public static String Object2Json(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * Linear scan per call, so the field picker costs columns times chosen entries. An entry
     * missing either key throws, and the caller's catch logs it.
     */
    private static boolean isRepetitive(String tableKey, String fieldKey, JSONArray array) {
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
     * Joins the error messages of all cached configs into one RuntimeException when there are any.
     * Otherwise, including when the cache is null, it returns true, so it never returns false.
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
     * Returns the distinct FormKey and FormCaption pairs from ybs_dataloghead where FormKey is set
     * and not equal to the bound parameter; database errors go to the caller.
     */
    public static DataTable queryFormKeyFromDataLogConfig(DefaultContext context) throws Throwable {
        String sql = "Select distinct FormKey ,FormCaption  From ybs_dataloghead where FormKey is not null and FormKey NOT IN (?)";
        DataTable dt = context.getDBManager().execPrepareQuery(sql, new Object[]{""});
        return dt;
    }

}
