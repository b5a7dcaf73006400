/*
 * Loads the enabled data-log configuration rows, joining master records to their detail rows,
 * through a SQL query cache. It turns them into one YBSDataLogFormConfig per form key; each holds
 * table configs, which hold field configs. Each row is checked against form metadata. Rows for
 * missing forms or for non-persisted tables and columns are skipped. Tables or fields absent from
 * the metadata are recorded as error strings in a static map keyed by the form config. That map is
 * rebuilt each time the loader runs, so callers must load the config map before reading the
 * errors.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.db;

import com.vellelia.distro.tech.yigosupport.extension.cache.SqlQueryCache;
import com.vellelia.distro.tech.yigosupport.extension.cache.SqlQueryCacheManager;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataLogConfigDB {

	/**
	 * Shared by every caller of the class. basicQuery hands the result rows to the loader lambda
	 * and returns the value produced by the mapping lambda.
	 */
	private static final SqlQueryCache sqlQueryCache = SqlQueryCacheManager.getCache(DataLogConfigDB.class);

	/**
	 * Null until the loader lambda first runs. After that it holds the problems found by the most
	 * recent load, keyed by form config object.
	 */
	private static Map<YBSDataLogFormConfig, Set<String>> errorInfoCache;

	public static Map<String, YBSDataLogFormConfig> getFormConfMap(DefaultContext ctx) throws Throwable {
		// The single parameter binds Enable to 1, so only enabled master records and their detail
		// rows are read. Each row describes one field of one table of one form.
		final String sql = "SELECT m.FormKey,d.TableKey,d.FieldKey,d.FieldName,d.AddDetail,d.DeleteDetail,m.FormNoKey FROM YBS_DataLogConfig m    INNER JOIN YBS_DataLogConfigDetail d on m.OID=d.SOID WHERE m.Enable=?"; // WHERE m.enable = 1
		// The second lambda wraps the built map as unmodifiable, but the form configs inside it
		// remain mutable objects.
		return sqlQueryCache.basicQuery(sql, new Object[] { 1 },
				(dt) -> {
					// Replaced on every load so that errors from an earlier load do not linger.
					errorInfoCache = new HashMap<>();
					Map<String, YBSDataLogFormConfig> configMap = new HashMap<>();

					if (dt == null || dt.size() <= 0) {
						return configMap;
					}

					YBSDataLogFormConfig formConfig;

					// Rewinds the cursor so that iteration starts from the first row.
					dt.beforeFirst();
					while (dt.next()) {

						String formKey = dt.getString("FormKey");
						String tableKey = dt.getString("TableKey");
						String formNoKey = dt.getString("FormNoKey");

						String fieldKey = dt.getString("FieldKey");
						String fieldName = dt.getString("FieldName");

						java.lang.Boolean addDetail = dt.getBoolean("AddDetail");
						java.lang.Boolean deleteDetail = dt.getBoolean("DeleteDetail");

						// 尝试从缓存取
						formConfig = configMap.get(formKey);
						try {
							// 表单不存在跳过
							if (!ctx.getVE().getMetaFactory().hasMetaForm(formKey)) {
								continue;
							}

							MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
							MetaDataObject mdo = metaForm.getDataSource().getDataObject();

							// The form config is created and stored before the table and column
							// checks. A form whose rows are all invalid therefore still gets an
							// entry, and that entry is the key its error strings are filed under.
							if (formConfig == null) {
								formConfig = new YBSDataLogFormConfig();
								formConfig.setFormKey(formKey);
								formConfig.setFormNoKey(formNoKey);
								formConfig.setTableConfigs(new HashMap<>());

								configMap.put(formKey, formConfig);
							}

							YBSDataLogFormConfig.TableConfig tableConfig = formConfig.getTableConfigs().get(tableKey);

							MetaTable metaTable = mdo.getTable(tableKey);
							// A table key absent from the form's data object is recorded as an
							// error instead of being skipped silently. With formKey A and tableKey
							// B the entry reads {formKey:A,tableKey:B}. The set collapses repeated
							// identical entries.
							if (null == metaTable) {
								Set<String> errorInfos = errorInfoCache.get(formConfig);
								if (null == errorInfos) {
									errorInfos = new HashSet<>();
									errorInfoCache.put(formConfig, errorInfos);
								}
								errorInfos.add("{formKey:" + formKey + ",tableKey:" + tableKey + "}");
								continue;
							}
							// 非持久化则跳过
							if (!metaTable.isPersist()) {
								continue;
							}
							MetaColumn metaColumn = metaTable.get(fieldKey);
							if (null == metaColumn) {
								Set<String> errorInfos = errorInfoCache.get(formConfig);
								if (null == errorInfos) {
									errorInfos = new HashSet<>();
									errorInfoCache.put(formConfig, errorInfos);
								}
								errorInfos.add("{tableKey:" + tableKey + ",fieldKey:" + fieldKey + "}");
								continue;
							}
							// 非持久化且不支持多语言跳过
							if (!metaColumn.isPersist() && !metaColumn.isSupportI18n()) {
								continue;
							}

							// 如果是支持多语言的情况下要更新为多语言表
							if (metaColumn.isSupportI18n()) {
								tableKey += "_T";

								metaTable = mdo.getTable(tableKey);
							}

							// 取Sequence字段
							MetaColumn seqCol = metaTable.get("Sequence");

							// The table config is built once, on the first valid row for that
							// table key. Its sequence field is Sequence when the table has that
							// column, overridden by this row's field when the field name equals
							// the fixed caption literal. Later rows for the same table never
							// change it.
							tableConfig = formConfig.getTableConfigs().get(tableKey);
							if (tableConfig == null) {
								tableConfig = new YBSDataLogFormConfig.TableConfig();
								tableConfig.setTableKey(tableKey);
								if (null != seqCol) {
									tableConfig.setSequenceField("Sequence");
								}
								if ("\u884c\u53f7".equals(fieldName)) {
									tableConfig.setSequenceField(fieldKey);
								}
								tableConfig.setFieldConfigs(new ArrayList<>());
								formConfig.getTableConfigs().put(tableKey, tableConfig);
								// Compares the possibly suffixed key, so a _T language table is
								// never marked as the main table.
								tableConfig.setMainTabled(tableKey.equals(mdo.getMainTableKey()));
							}
							YBSDataLogFormConfig.FieldConfig fieldConfig = new YBSDataLogFormConfig.FieldConfig();
							fieldConfig.setFieldKey(fieldKey);
							fieldConfig.setFieldName(fieldName);
							fieldConfig.setAddDetail(addDetail);
							fieldConfig.setDeleteDetail(deleteDetail);

							// Each valid row adds one field config carrying its add-detail and
							// delete-detail flags.
							tableConfig.addFieldConfig(fieldConfig);
						} catch (Throwable e) {
							// Rethrows the original Throwable as-is, because the lambda body
							// cannot declare checked exceptions.
							ExceptionUtils.rethrow(e);
						}
					}
					return configMap;
				},map -> Collections.unmodifiableMap((Map<String, YBSDataLogFormConfig>) map)
		);
	}

	/**
	 * Returns the map from the most recent load, or null when no load has run yet.
	 */
	public static Map<YBSDataLogFormConfig, Set<String>> getErrorInfoCache() {
		return errorInfoCache;
	}

	/**
	 * 清理数据差异记录缓存 当配置发生变化时，需要清理缓存，否则将发生问题
	 */
	public static void clearSqlQueryCache() {
		sqlQueryCache.clear();
	}
}
