/*
 * Builds a data-change log for the current form and pushes it onto a stack kept in the context
 * parameters. Each successful call adds exactly one entry, which is null when nothing is logged,
 * so a later consumer can pop the entries in matching order. The form config comes from the
 * database config merged with columns whose data elements request diff logging. When no number key
 * is set, it receives a default one. Recorded config errors for the form abort the call before any
 * comparison. The before/after comparison itself is delegated to DataLogUtil.compareDiffData.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.impl;

import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.meta.dataelement.MetaDataElement;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogPreparer;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.constant.DataLogConst;
import com.vellelia.yigoee.components.yigobasis.datalog.db.DataLogConfigDB;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLogPreparer implements IDataLogPreparer {
	private final static Logger logger = LoggerFactory.getLogger(DataLogPreparer.class);

	// 是否记录未修改字段，默认false，只记录变更过得字段
	private boolean recordUnmodified;

	/**
	 * Leaves recordUnmodified false, so only changed fields are logged.
	 */
	public DataLogPreparer() {
		
	}

	public DataLogPreparer(boolean recordUnmodified) {
		this.recordUnmodified = recordUnmodified;
	}

	/**
	 * optType is passed unchanged to the comparison; DataLogConst defines save and delete. On any
	 * failure the error is logged and rethrown, and nothing is pushed for this call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void prepare(DefaultContext ctx, String optType) {

		try {
			Stack<BasicDataLog> dataLogs = null;

			// 从上下文读取当前差异记录
			if (ctx.getParas() != null) {
				// Locking on the parameter object makes the check-and-create of the stack atomic,
				// so calls sharing one context reuse a single stack. A value of another type under
				// the key is replaced by a new stack.
				synchronized (ctx.getParas()) {
					if (null == ctx.getPara(DataLogConst.CTX_DATA_LOG_ID)
							|| !(ctx.getPara(DataLogConst.CTX_DATA_LOG_ID) instanceof Stack<?>)) {
						dataLogs = new Stack<>();
						ctx.setPara(DataLogConst.CTX_DATA_LOG_ID, dataLogs);
					} else {
						dataLogs = (Stack<BasicDataLog>) ctx.getPara(DataLogConst.CTX_DATA_LOG_ID);
					}
				}
			} else {
				dataLogs = new Stack<>(); // 初始化
				ctx.setPara(DataLogConst.CTX_DATA_LOG_ID, dataLogs);
			}
			// Forms with no key, or on the ignore list, still push null so the stack depth stays
			// in step with the number of calls.
			if (StringUtils.isEmpty(ctx.getFormKey()) || DataLogUtil.getIgnoreBills().contains(ctx.getFormKey())) {
				dataLogs.push(null);
				return;
			}

			YBSDataLogFormConfig formConfig = getYbsDataLogFormConfig(ctx);

			// Read only after getYbsDataLogFormConfig, which loads the config and thereby fills
			// this map. A null formConfig simply finds no errors.
			Map<YBSDataLogFormConfig, Set<String>> errorInfoCache = DataLogConfigDB.getErrorInfoCache();
			if (null != errorInfoCache) {
				Set<String> errorInfos = errorInfoCache.get(formConfig);
				if (null != errorInfos && errorInfos.size() > 0) {
					throw new RuntimeException("以下配置有错，请检查：" + StringUtils.join(errorInfos, ","));
				}
			}

			// 当前表单不需要记录
			if (formConfig == null) {
				// 压入空数据，保证和最后出栈数量一致
				logger.debug("当前表单:{}未发现配置数据，暂不处理", ctx.getFormKey());
				dataLogs.push(null);
				return;
			}

			// recordUnmodified decides whether unchanged fields are included in the log.
			DocumentDataLog dataLog = DataLogUtil.compareDiffData(ctx, optType, formConfig, recordUnmodified);
			dataLogs.push(dataLog);

		} catch (Throwable th) {
			logger.error("当前表单:{},数据差异日志处理异常:{}", ctx.getFormKey(), th.toString());
			ExceptionUtils.rethrow(th);
		}
	}

	// 获取表单配置，并合并数据元素中的配置 (one request at a time: the cached configs are changed in place)
	@Nullable
	private static synchronized YBSDataLogFormConfig getYbsDataLogFormConfig(DefaultContext ctx) throws Throwable {
		// The returned map is unmodifiable, but the config objects in it are shared. Fields merged
		// from data elements and a defaulted formNoKey therefore stay in the cached objects for
		// later calls.
		Map<String, YBSDataLogFormConfig> configMap = DataLogConfigDB.getFormConfMap(ctx);
		YBSDataLogFormConfig formConfig = configMap.get(ctx.getFormKey());
		formConfig = putFormConfigByDataElement(ctx, formConfig);
		if (formConfig != null) {
			String formNoKey = formConfig.getFormNoKey();
			// Applies when the config came from data elements alone or the master record has an
			// empty FormNoKey. The default is derived from the document's main table and from
			// whether the data object is a dictionary.
			if (StringUtil.isEmptyStr(formNoKey)) {

				MetaDataObject metaDataObject = ctx.getDocument().getMetaDataObject();
				formNoKey = DataLogUtil.getDefaultNoKey(metaDataObject.getMainTable(),
						DataLogUtil.isDictMetaDataObject(metaDataObject));
				formConfig.setFormNoKey(formNoKey);
			}

		}
		return formConfig;
	}

	/**
	 * 根据元数据元素数据集合需要记录差异日志，并入现有配置
	 *
	 * @param ctx 全局上下文
	 * @param formConfig 表单配置信息
	 * @return 表单配置信息
	 * @throws Throwable 异常
	 */
	private static YBSDataLogFormConfig putFormConfigByDataElement(DefaultContext ctx, YBSDataLogFormConfig formConfig)
			throws Throwable {
		// 获取当前表单，遍历寻找是否存在数据元素设定需要通过数据元素记录，如果有，以数据元素为准
		MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(ctx.getFormKey());
		MetaDataObject dataObject = metaForm.getDataSource().getDataObject();

		// Each entry is a table key and a code column key joined by a fixed separator character.
		// The two parts are split apart again after the scan.
		Set<String> codeFields = new HashSet<>();

		if (dataObject != null) {
			MetaTableCollection tableCollection = dataObject.getTableCollection();
			for (MetaTable metaTable : tableCollection) {

				// Uses the same skip rules as DataLogConfigDB: non-persisted tables are ignored,
				// and so are columns that are neither persisted nor language-enabled.
				if (!metaTable.isPersist()) {
					continue;
				}

				for (MetaColumn col : metaTable) {
					if (!col.isPersist() && !col.isSupportI18n()) {
						continue;
					}

					MetaDataElement dataElement = col.getDataElement();
					if (dataElement != null) {
						Boolean dataDiffLog = dataElement.getDataDiffLog();
						// Only an explicit true counts; null or false leaves the column out.
						if (dataDiffLog != null && dataDiffLog) {
							String tableKey = metaTable.getKey();

							// Created only when a flagged column is found, so a form with neither
							// database config nor flagged columns still yields null.
							if (formConfig == null) {
								formConfig = new YBSDataLogFormConfig();
								formConfig.setFormKey(ctx.getFormKey());
								formConfig.setTableConfigs(new HashMap<>());
							}

							// Adds the same _T suffix as DataLogConfigDB, although the Sequence
							// lookup below still uses the base table.
							if (col.isSupportI18n()) {
								tableKey += "_T";
							}
							YBSDataLogFormConfig.TableConfig tableConfig = formConfig.getTableConfigs().get(tableKey);
							if (tableConfig == null) {
								tableConfig = new YBSDataLogFormConfig.TableConfig();
								tableConfig.setTableKey(tableKey);
								// 取Sequence字段
								MetaColumn seqCol = metaTable.get("Sequence");
								if (null != seqCol) {
									tableConfig.setSequenceField("Sequence");
								}
								if ("\u884c\u53f7".equals(col.getCaption())) {
									tableConfig.setSequenceField(col.getKey());
								}
								tableConfig.setFieldConfigs(new ArrayList<>());

								formConfig.getTableConfigs().put(tableKey, tableConfig);

								tableConfig.setMainTabled(tableKey.equals(dataObject.getMainTableKey()));
							}
							// A field already configured in the database keeps its existing
							// config. Only missing fields are added, with the column caption as
							// their name.
							YBSDataLogFormConfig.FieldConfig fieldConfig = tableConfig.getFieldConfigsMap().get(col.getKey());
							if (fieldConfig == null) {
								fieldConfig = new YBSDataLogFormConfig.FieldConfig();
								fieldConfig.setFieldKey(col.getKey());
								fieldConfig.setFieldName(col.getCaption());

								tableConfig.addFieldConfig(fieldConfig);
							}
							// Example: if column Material of table Head has code column
							// MaterialCode, the entry Head plus MaterialCode is collected for
							// hiding.
							if (!StringUtils.isEmpty(col.getCodeColumnKey())) {
								codeFields.add(tableKey + "\uff0c" + col.getCodeColumnKey());
							}
						}
					}
				}
			}
		}
		// 数据元素对应的代码字段设为隐藏
		if (formConfig != null) {
			// Hiding runs after the full scan, so a code column is found whichever table order it
			// appears in and whether it came from the database or a data element. Code columns
			// that have no field config are left untouched.
			for (String f : codeFields) {
				String[] split = f.split("\uff0c");
				String tableKey = split[0];
				String field = split[1];
				YBSDataLogFormConfig.TableConfig tableConfig = formConfig.getTableConfigs().get(tableKey);
				if (tableConfig != null) {
					YBSDataLogFormConfig.FieldConfig fieldConfig = tableConfig.getFieldConfigsMap().get(field);
					if (fieldConfig != null) {
						fieldConfig.setShowType(YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_HIDE);
					}
				}
			}
		}
		return formConfig;
	}

}
