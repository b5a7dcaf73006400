/*
 * Builds before/after change logs for a document being saved or deleted, and holds shared helpers
 * for the logging module. compareDiffData drives the work: fillDocDataLog fills a DocumentDataLog
 * head from the context, request headers and host, and each configured table is then walked row by
 * row. checkRowState, checkDataModification and checkFieldNeedRecord decide which rows and fields
 * count; the getRowColVal/getOriginalVal pair supplies new and old text, and DictUtil turns
 * dictionary values into captions. The static ignore list and the default number-column sets are
 * process-wide state that must be prepared before use.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.distro.tech.commons.basis.NetworkUtil;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.ContextUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct.BasicServiceVO;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct.HeadsInfoVO;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.impl.DefaultDataLogRDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLogUtil {
	private static final FastDateFormat DF_TIME = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	private static final FastDateFormat DF_DATE = FastDateFormat.getInstance("yyyy-MM-dd");

	/**
	 * Shared, mutable list of form keys to ignore; only prepareIgnoreBills changes its contents.
	 */
	private static final List<String> ignoreBills = new LinkedList<>();

	private static final Logger logger = LoggerFactory.getLogger(DataLogUtil.class);

	/**
	 * 加载日志明细时是否忽略隐藏字段: while set, DataLogDetailTableFilterImpl leaves the detail rows of
	 * hidden fields (SHOW_TYPE_HIDE) out, as DataLogInfoDetailImpl does.
	 */
	public static boolean columnIgnore = true;

	/**
	 * Clears the list first, so calling this again replaces rather than grows the built-in
	 * entries; external keys are appended after them, a null list adds nothing, and duplicates are
	 * not removed.
	 */
	static void prepareIgnoreBills(List<String> externalIgnoreBills) {
		ignoreBills.clear();
		ignoreBills.add("BillModule");
		ignoreBills.add("BillModuleView");
		ignoreBills.add("BillModuleWithoutView");
		ignoreBills.add("BillModuleWithoutViewView");
		ignoreBills.add("DicModule");
		ignoreBills.add("ReportModule");
		ignoreBills.add("MultiBillModule");
		ignoreBills.add("HookModule");

		ignoreBills.add("Cond_BillModuleWithoutView");
		ignoreBills.add("Cond_BillModuleView");
		ignoreBills.add("Cond_BillModuleWithoutViewView");
		ignoreBills.add("Cond_ReportModule");
		ignoreBills.add("Cond_HookModule");

		ignoreBills.add("Cond_MultiBillModule");
		ignoreBills.add("Cond_DicModule");

		// 对应的FormKey 默认指向
		ignoreBills.add("YBS_DataLogConfig");

		if (null != externalIgnoreBills) {
			ignoreBills.addAll(externalIgnoreBills);
		}

	}

	/**
	 * Returns the live shared list, so changes made by a caller affect every later reader.
	 */
	public static List<String> getIgnoreBills() {
		return ignoreBills;
	}

	/**
	 * 获得一个DataTable中列为指定字段的值
	 * 
	 * @param dtc      DataTable
	 * @param fieldKey 字段名
	 * @param rowIndex 行数
	 * @return
	 */
	private static String getRowColVal(DataTable dtc, String fieldKey, int rowIndex) {
		Object fieldVal = dtc.getObject(rowIndex, fieldKey);
		return wrapFieldVal(dtc, fieldKey, fieldVal);
	}

	/**
	 * 将字段值转换为字符串，日期类型按列的数据类型格式化
	 * 
	 * @param dtc      DataTable
	 * @param fieldKey 字段名
	 * @param fieldVal 字段值
	 * @return
	 */
	private static String wrapFieldVal(DataTable dtc, String fieldKey, Object fieldVal) {
		// Only non-blank Date values are formatted, using the column's data type; any other value,
		// including a blank string, keeps its plain toString form.
		if (fieldVal != null && StringUtils.isNotBlank(fieldVal.toString())) {
			if (fieldVal instanceof Date) {
				int fieldType = dtc.getMetaData().getColumnInfo(fieldKey).getDataType();
				// 1004: 日期时间, 1003: 日期
				if (fieldType == 1004) {
					fieldVal = DF_TIME.format(fieldVal);
				} else if (fieldType == 1003) {
					fieldVal = DF_DATE.format(fieldVal);
				}
			}
		}
		// Returns null only when the value itself is null.
		return fieldVal != null ? fieldVal.toString() : null;
	}

	private static boolean IsDelete(String optType) {
		// Exact, case-sensitive match; optType must not be null.
		return optType.equals("delete");
	}

	private static boolean IsSave(String optType) {
		return optType.equals("save");
	}

	private static String getOriginalRowColVal(DataTable dtc, String fieldKey, int rowIndex) {
		Object fieldVal = dtc.getOriginalObject(rowIndex, fieldKey);
		return wrapFieldVal(dtc, fieldKey, fieldVal);
	}

	// 填充document的数据
	/**
	 * 填充document的头记录
	 * 
	 * @param ctx          上下文
	 * @param docDataLog   填充的Log对象
	 */
	private static void fillDocDataLog(DefaultContext ctx, DocumentDataLog docDataLog) throws Throwable {
		BasicServiceVO serviceVO = ContextUtil.getBasicServiceVO();

		// Each call draws a new OID, so the separate head log built at the end of compareDiffData
		// gets a different id from the discarded one.
		docDataLog.setOid(ctx.applyNewOID());
		docDataLog.setOperID(ctx.getEnv().getUserID());
		docDataLog.setOperCode(ctx.getEnv().getUserCode());
		docDataLog.setOperName(ctx.getEnv().getUserName());

		// Replaces the user code just set from the environment with the CODE column read from
		// SYS_OPERATOR.
		fillUserInfo(ctx, docDataLog);

		docDataLog.setDataObjKey(ctx.getDataObject().getKey());
		docDataLog.setDataObjName(ctx.getDataObject().getCaption());

		docDataLog.setDocClusterID(String.valueOf(ctx.getEnv().getClusterid()));
		docDataLog.setDocID(ctx.getDocument().getOID());

		IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
		MetaForm metaForm = metaFactory.getMetaForm(ctx.getFormKey());
		docDataLog.setFormKey(ctx.getFormKey());
		docDataLog.setFormType(FormType.toString(metaForm.getFormType()));
		docDataLog.setFormCaption(metaForm.getCaption());
		HeadsInfoVO headsInfoVO = ContextUtil.getHeadsInfoVO();

		// Without request header info, the operation fields, trace ids and modified mark stay
		// unset on the log.
		if (headsInfoVO != null) {
			docDataLog.setOptTime(headsInfoVO.getOptTime());
			docDataLog.setOptKey(headsInfoVO.getOptKey());
			docDataLog.setOptType(headsInfoVO.getOptType());
			docDataLog.setOptName(headsInfoVO.getOptName());

			docDataLog.setTraceId(serviceVO.getTraceId());
			docDataLog.setSpanId(serviceVO.getSpanId());
			docDataLog.setParentSpanId(serviceVO.getParentSpanId());

			int state = ctx.getDocument().getState();
			// 文档状态为未改变(0)时记录为修改(2)
			if (state == 0) {
				state = 2;
			}

			docDataLog.setModifiedMark(state);
		}
		// Always starts the head with an empty table list, which compareDiffData relies on when it
		// adds rows.
		docDataLog.setTableList(new ArrayList<>());

		docDataLog.setHostName(NetworkUtil.getHost());
		docDataLog.setIpAddr(NetworkUtil.getIp());
	}

	/**
	 * Only builds the row entry and never adds it to the head's table list; the caller decides
	 * whether the row is kept.
	 */
	private static TableDataLog fillLogDetail(DataTable dt, DocumentDataLog logHead, String tableName, String optType,
			int rowIndex) {
		if (logHead.getTableList() == null) {
			logHead.setTableList(new ArrayList<>());
		}

		TableDataLog detail = new TableDataLog();
		detail.setLogFieldDetailMap(new HashMap<>(32));
		detail.setTableKey(dt.getKey());
		detail.setTableName(tableName);
		// The row id comes from the row's own OID column, not from the document OID.
		detail.setDataOID(dt.getLong(rowIndex, "OID"));
		// 目前不知道如何记录该数据
		detail.setDataLineNo(null);
		detail.setOptType(optType);
		return detail;
	}

	/*
	 * 给logHead填充用户信息
	 */
	public static void fillUserInfo(DefaultContext ctx, DocumentDataLog logHead) throws Throwable {
		// 这是动态形式填充用户Code字段
		DataTable dt = ctx.getDBManager().execPrepareQuery("SELECT CODE FROM SYS_OPERATOR WHERE OID=?",
				new Object[] { ctx.getEnv().getUserID() });
		// If the query yields no table, the user code from the environment stays in place.
		if (dt != null) {
			logHead.setOperCode(dt.getString("Code"));
			dt.close();
		}
	}

	/**
	 * Maps a row state to the label stored on the row log; any other state, e.g. 0, gives an empty
	 * string.
	 */
	private static String getLogDtlOptType(int state) {
		switch (state) {
		case 1: {
			return "新增";
		}
		case 2: {
			return "修改";
		}
		case 3: {
			return "删除";
		}
		default: {
			return "";
		}
		}
	}

	private static String getRowColVal(DataTable dtlDt, String fieldKey, String optType, int state, int rowIndex) {
		// For a delete operation or a deleted row (state 3) the new value is null, so the detail
		// shows only the old value.
		return IsDelete(optType) || state == 3 ? null : getRowColVal(dtlDt, fieldKey, rowIndex);
	}

	private static String getOriginalVal(DataTable dtlDt, String fieldKey, int rowIndex, int state) {
		// A new row (state 1) has no old value, so null is returned instead of reading the
		// original.
		return state == 1 ? null : getOriginalRowColVal(dtlDt, fieldKey, rowIndex);
	}

	// 行数据发生变化会修改修改标识,这里按照单元格只要发生变化即创建操作日志
	private static boolean rowIsModified(DataTable dt, int pos, YBSDataLogFormConfig.TableConfig tableConfig) {
		List<YBSDataLogFormConfig.FieldConfig> fieldConfigs = tableConfig.getFieldConfigs();
		for (YBSDataLogFormConfig.FieldConfig fieldConfig : fieldConfigs) {
			String fieldKey = fieldConfig.getFieldKey();
			String fieldVal = getRowColVal(dt, fieldKey, pos);
			String originalVal = getOriginalRowColVal(dt, fieldKey, pos);
			fieldVal = (fieldVal == null) ? "" : fieldVal;
			originalVal = (originalVal == null) ? "" : originalVal;
			if (!fieldVal.equals(originalVal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Main-table fields look first for a bound component and then for a grid cell; other tables
	 * try the grid cell first. Returns {"", ""} when neither is found.
	 */
	private static String[] getComponentKeyAndName(MetaForm metaForm, String tableKey, String fieldKey,
			boolean mainTabled) {
		String[] componentParas = new String[2];

		String componentKey = "";
		String componentName = "";

		if (mainTabled) {
			MetaComponent metaComponent = metaForm.getComponentByDataBinding(tableKey, fieldKey);
			if (null == metaComponent) {
				MetaGridCell cellByDataBinding = metaForm.getCellByDataBinding(tableKey, fieldKey);
				if (null != cellByDataBinding) {
					componentKey = cellByDataBinding.getKey();
					componentName = cellByDataBinding.getCaption();
				}
			} else {
				componentKey = metaComponent.getKey();
				componentName = metaComponent.getCaption();
			}
		} else {
			MetaGridCell cellByDataBinding = metaForm.getCellByDataBinding(tableKey, fieldKey);
			if (null == cellByDataBinding) {
				MetaComponent metaComponent = metaForm.getComponentByDataBinding(tableKey, fieldKey);
				if (null != metaComponent) {
					componentKey = metaComponent.getKey();
					componentName = metaComponent.getCaption();
				}
			} else {
				componentKey = cellByDataBinding.getKey();
				componentName = cellByDataBinding.getCaption();
			}
		}

		componentParas[0] = componentKey;
		componentParas[1] = componentName;

		return componentParas;
	}

	/**
	 * 判断该行数据是否需要记录
	 *
	 * @param dt
	 * @param tableConfig
	 * @param pos
	 * @param optType
	 * @param state
	 * @return
	 */
	private static boolean checkDataModification(DataTable dt, YBSDataLogFormConfig.TableConfig tableConfig, int pos,
			String optType, int state) {
		// Only save operations filter rows: unchanged rows (state 0) are skipped and rows in state
		// 2 need a real change in a configured field; every other case is recorded.
		if (IsSave(optType)) {
			if (state == 0) {
				return false;
			} else if (state == 2) {
				if (!rowIsModified(dt, pos, tableConfig)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 记录实际修改下的表的修改/记录信息
	 * 
	 * @param ctx
	 * @param optType
	 * @param formConfig
	 * @param recordUnmodified
	 * @return
	 */
	public static DocumentDataLog compareDiffData(DefaultContext ctx, String optType, YBSDataLogFormConfig formConfig,
			boolean recordUnmodified) throws Throwable {
		// Returns either the full change log, a head-only log for a new or deleted document with
		// no recorded fields, or null when nothing was recorded.
		DocumentDataLog documentLog = new DocumentDataLog();

		Document document = ctx.getDocument();
		fillDocDataLog(ctx, documentLog);
		IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
		MetaForm metaForm = metaFactory.getMetaForm(ctx.getFormKey());

		boolean hasModification = false;
		boolean hasMain = false;

		// Tables are visited in metadata order; a table without an entry in the form config is
		// never logged.
		for (MetaTable metaTable : document.getMetaDataObject().getTableCollection()) {
			String curTableKey = metaTable.getKey();
			String curTableName = metaTable.getCaption();
			YBSDataLogFormConfig.TableConfig tableConfig = formConfig.getTableConfigs().get(curTableKey);
			if (tableConfig == null) {
				continue;
			}

			boolean mainTabled = tableConfig.mainTabled();
			DataTable dt = document.get(curTableKey);
			if (dt != null) {
				// Deleted rows must be visible, otherwise rows in state 3 would never be visited
				// and no delete entries would be made.
				dt.setShowDeleted(true);
				for (int pos = 0; pos < dt.size(); pos++) {
					int state = dt.getState(pos);
					// A new or deleted document forces every row to its state; e.g. a document in
					// state 3 makes each row state 3.
					state = checkRowState(state, document.getState());
					TableDataLog detail = fillLogDetail(dt, documentLog, curTableName, getLogDtlOptType(state), pos);

					if (mainTabled) { // 在表体为主表的情况下
						// 填充单号信息的情况
						String formNoKey = formConfig.getFormNoKey();
						if (!StringUtil.isEmptyStr(formNoKey)) {
							// The document number is set again for each main-table row, so the
							// value from the last row is the one kept.
							documentLog.setDocNo(getRowColVal(dt, formNoKey, pos));
						} // 在存在main表的情况下hasMain变为true因为如果存在main表没有发生修改则会新增一个main表的填写信息
						hasMain = true;
					} else {
						// 非主表按序号字段记录行号
						if (!StringUtil.isEmptyStr(tableConfig.getSequenceField())) {
							String dataLineNo = getRowColVal(dt, tableConfig.getSequenceField(), pos);
							detail.setDataLineNo(dataLineNo);
						}
					}

					// 判断是否需要该数据，若为false则不需要
					boolean checkDataModification = checkDataModification(dt, tableConfig, pos, optType, state);
					if (checkDataModification) {
						for (YBSDataLogFormConfig.FieldConfig fieldConfig : tableConfig.getFieldConfigs()) {
							if (!checkFieldNeedRecord(fieldConfig, state)) {
								continue;
							}
							String fieldName = fieldConfig.getFieldName();
							String fieldKey = fieldConfig.getFieldKey();

							String fieldVal = getRowColVal(dt, fieldKey, optType, state, pos);
							String originalFieldVal = getOriginalVal(dt, fieldKey, pos, state);

							// Unless unmodified values are requested, equal old and new values are
							// skipped; e.g. a new row whose field is null gives null on both sides
							// and is dropped.
							if (!recordUnmodified && StringUtils.equals(originalFieldVal, fieldVal)) {
								continue;
							}

							String oldValueDisplay = originalFieldVal;
							String newValueDisplay = fieldVal;

							String fieldValText = null;
							String originalFieldValText = null;
							String oldValueDisplayText = null;
							String newValueDisplayText = null;

							// 处理字典的情况
							if (DictUtil.isDictControl(metaForm, curTableKey, fieldKey)) {
								String itemKey = DictUtil.getItemKey(metaForm, curTableKey, fieldKey);
								// 对于字典记录名称以和code
								if (!StringUtil.isEmptyStr(originalFieldVal)) {
									oldValueDisplay = DictUtil.getMultiSelectDictCaption(ctx, itemKey, originalFieldVal);
								}
								if (!StringUtil.isEmptyStr(fieldVal)) {
									if (!StringUtil.isBlankOrNull(itemKey)) {
										newValueDisplay = DictUtil.getMultiSelectDictCaption(ctx, itemKey, fieldVal);
									} else {
										newValueDisplay = "找不到对应字典,当前值为:" + fieldVal;
									}
								}
							}

							// 在字段长度大于255时将原始值、目标值、显示值全部存储于text属性，varchar属性相对应的操作截取前254个字符
							int maxLength = 255;
							if ((!StringUtil.isEmptyStr(fieldVal)) && (fieldVal.length() > maxLength)) {
								fieldValText = fieldVal;
								fieldVal = fieldVal.substring(0, maxLength - 1);
							}
							if (!StringUtil.isEmptyStr(originalFieldVal) && originalFieldVal.length() > maxLength) {
								originalFieldValText = originalFieldVal;
								originalFieldVal = originalFieldVal.substring(0, maxLength - 1);
							}
							if (!StringUtil.isEmptyStr(oldValueDisplay) && oldValueDisplay.length() > maxLength) {
								oldValueDisplayText = oldValueDisplay;
								oldValueDisplay = oldValueDisplay.substring(0, maxLength - 1);
							}
							if (!StringUtil.isEmptyStr(newValueDisplay) && newValueDisplay.length() > maxLength) {
								newValueDisplayText = newValueDisplay;
								newValueDisplay = newValueDisplay.substring(0, maxLength - 1);
							}

							String[] componentParas = getComponentKeyAndName(metaForm, curTableKey, fieldKey,
									mainTabled);
							TableDataLog.DataLogFieldDetail fieldDetail = new TableDataLog.DataLogFieldDetail(fieldKey,
									fieldName, componentParas[0], componentParas[1], originalFieldVal, fieldVal,
									oldValueDisplay, newValueDisplay, originalFieldValText, fieldValText,
									oldValueDisplayText, newValueDisplayText, fieldConfig.getShowType());
							// Keyed by field key, so each field appears at most once per row.
							detail.getLogFieldDetailMap().put(fieldKey, fieldDetail);

							hasModification = true;
						}
					}

					// A row with no field details is still logged when it is new or deleted, using
					// an empty placeholder detail under "OID"; a modified row with no details is
					// dropped.
					if (detail.getLogFieldDetailMap().isEmpty()) { // fieldDetails中没有数据
						if (state == 1 || state == 3) {
							detail.setOptType(getLogDtlOptType(state));
							TableDataLog.DataLogFieldDetail fieldDetail = new TableDataLog.DataLogFieldDetail();
							detail.getLogFieldDetailMap().put("OID", fieldDetail);
							documentLog.getTableList().add(detail);
						}
					} else {
						documentLog.getTableList().add(detail);
					}
				}
			}
		}
		// If a main table was seen but no field was recorded for a new or deleted document, a new
		// head with one main-table placeholder row is returned in place of documentLog, so any
		// placeholder rows collected above are dropped.
		if (hasMain && !hasModification && (document.getState() == 1
				|| document.getState() == 3)) { // 表头没有数据
			DocumentDataLog headLog = new DocumentDataLog();
			fillDocDataLog(ctx, headLog);

			MetaTable mainTable = document.getMetaDataObject().getMainTable();
			headLog.setDocNo(documentLog.getDocNo());

			TableDataLog detail = new TableDataLog();
			detail.setLogFieldDetailMap(new HashMap<>(32));
			detail.setTableKey(mainTable.getKey());
			detail.setTableName(mainTable.getCaption());
			detail.setDataOID(document.getOID());
			detail.setOptType(getLogDtlOptType(document.getState()));
			TableDataLog.DataLogFieldDetail fieldDetail = new TableDataLog.DataLogFieldDetail();
			detail.getLogFieldDetailMap().put("OID", fieldDetail);
			headLog.getTableList().add(detail);

			return headLog;
		} else {
			// Null tells the caller there is nothing to write.
			if (null == documentLog.getTableList() || documentLog.getTableList().isEmpty()) {
				return null;
			}
			return documentLog;
		}

	}

	/**
	 * 判断字段是否需要记录
	 *
	 * @param fieldConfig
	 * @param rowState
	 * @return
	 */
	private static boolean checkFieldNeedRecord(YBSDataLogFormConfig.FieldConfig fieldConfig, int rowState) {
		// New rows log a field only when addDetail is true, and deleted rows only when
		// deleteDetail is true; a null flag counts as false. Other states always log.
		if (rowState == 1) {
			Boolean addDetail = fieldConfig.getAddDetail();
			return addDetail != null && addDetail;
		} else if (rowState == 3) {
			Boolean deleteDetail = fieldConfig.getDeleteDetail();
			return deleteDetail != null && deleteDetail;
		} else {
			return true;
		}
	}

	/**
	 * 主表行状态与表头行状态一致，直接取表头状态，不可直接取行状态
	 *
	 * @param rowState
	 * @return
	 */
	private static int checkRowState(int rowState, int documentState) {
		// Document states 1 and 3 take precedence over the row's own state; any other document
		// state leaves the row state unchanged.
		if (documentState == 1) {
			return 1;
		} else if (documentState == 3) {
			return 3;
		}
		return rowState;
	}

	/**
	 * 给表默认的单号字段
	 *
	 * @param isDict
	 */
	public static String getDefaultNoKey(MetaTable metaTable, Boolean isDict) {
		// Returns the first column of the default set, in set order, that the table contains.
		// DefaultFieldConfigUtil.initDefaultFieldsConfig must have run first, since the sets it
		// fills start as null.
		if (metaTable == null) {
			return null;
		}
		Set<String> defaultNoColumns = DefaultFieldConfigUtil.getDefaultNoColumns(isDict);
		for (String defaultNoColumn : defaultNoColumns) {
			if (metaTable.containsKey(defaultNoColumn)) {
				return defaultNoColumn;
			}
		}
		return null;
	}

	/**
	 * 判断单据是否为字典.
	 *
	 * @param metaDataObject
	 * @return
	 */
	public static boolean isDictMetaDataObject(MetaDataObject metaDataObject) {
		// A secondary type of 5 or 3 is treated as a dictionary.
		int dost = metaDataObject.getSecondaryType();

		if (5 == dost || 3 == dost) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否为空字符串或null.
	 *
	 * @param str
	 * @return
	 */
	public static Boolean isBlankStr(String str) {
		// The literal text "null" also counts as blank, besides null and whitespace-only strings.
		return StringUtils.isBlank(str) || "null".equals(str);
	}

	public static List<BasicDataLog> queryLogsSourceDB(DataLogQueryCondition queryCondition) {// 通过数据库查询的准则
		// A new query service is created on each call, and only the data list of the paged result
		// is returned.
		DefaultDataLogRDB dataLogRDBService = new DefaultDataLogRDB();
		PagingSearchResult<List<BasicDataLog>> pagingSearchResult = dataLogRDBService.pageQueryLogs(queryCondition,
				false);
		return pagingSearchResult.getData();
	}
}
