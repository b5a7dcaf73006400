/*
 * Static registry and helpers for the access-log pipeline. The setters store the collaborators in
 * static fields. The getters for the DBIO, match rule, save task and async saver throw
 * NullPointerException until their setter has run, so setup must come first. saveAccessLog routes
 * a finished log to the async saver or to the save task, as AsyncConfig decides. The other helpers
 * finish an AccessLogVO (result, status, error file, cost), read document values by trying column
 * names in order, and copy VOs into DataTables for storage.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import com.vellelia.distro.tech.commons.basis.MiscUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.StorageUtil;
import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.AsyncConfig;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.xerial.snappy.Snappy;

/**
 * 访问日志相关的静态工具方法
 */
public class AccessLogServiceUtil {

	/** 访问日志的起始时间点 */
	public static final long startNanoTime  = System.nanoTime();
	/**
	 * Wall-clock milliseconds at class initialization scaled to nanoseconds, taken together with
	 * startNanoTime; e.g. 1,700 ms becomes 1,700,000,000.
	 */
	public static final long startCurrentTime  = System.currentTimeMillis()*1000000L;

	/** 异步保存配置 */
	private static AsyncConfig async;

	/** 访问日志存储DBIO */
	private static IStorageDBIO storageDBIO = null;
	/** 匹配规则对象 */
	private static IMatchRule matchRule = null;
	/** 保存任务对象 */
	private static ISaveTask saveTask = null;
	/** 业务字段构造器 */
	private static List<IBizFieldProvider> accessLogBizFieldProviders;

	/** 异步管理器 */
	private static IAsyncSaveAccessLog asyncSaveAccessLog = null;

	/** 最少需要的参数 */
	private static String[] necessaryParams;



	/**
	 * 是否异步保存
	 * @return 是否启用异步保存
	 */
	public static boolean isAsyncSaveAccessLog(){
		// The async field starts null, so this throws NullPointerException until setAsync has been
		// called.
		return async.isEnabled();
	}

	/**
	 * 设置异步保存
	 * @param async 异步保存配置
	 */
	public static void setAsync(AsyncConfig async){
		AccessLogServiceUtil.async = async;
	}
	public static void setStorageDBIO(IStorageDBIO storageDBIO){
		AccessLogServiceUtil.storageDBIO = storageDBIO;
	}

	public static void setMatchRule(IMatchRule matchRule){
		AccessLogServiceUtil.matchRule = matchRule;
	}
	public static void setSaveTask(ISaveTask saveTask){
		AccessLogServiceUtil.saveTask = saveTask;
	}
	public static void setAccessLogBizFieldProviders(List<IBizFieldProvider> accessLogBizFieldProviders){
		AccessLogServiceUtil.accessLogBizFieldProviders = accessLogBizFieldProviders;
	}
	public static void setAsyncSaveAccessLog(IAsyncSaveAccessLog asyncSaveAccessLog){
		AccessLogServiceUtil.asyncSaveAccessLog = asyncSaveAccessLog;
	}
	public static void setNecessaryParams(String[] necessaryParams){
		AccessLogServiceUtil.necessaryParams = necessaryParams;
	}

	public static IStorageDBIO getDBIOInstance(){

		// Fails fast with a message instead of returning null, so callers such as DefaultSaveTask
		// use the result directly.
		if(null==storageDBIO ){
			throw new NullPointerException("IStorageDBIO has not been inited");
		}
		return AccessLogServiceUtil.storageDBIO ;
	}

	/**
	 * Unlike the instance getters, this returns null without complaint when no providers were set;
	 * the same holds for getNecessaryParams.
	 */
	public static List<IBizFieldProvider> getAccessLogBizFieldProviders(){
		return AccessLogServiceUtil.accessLogBizFieldProviders;
	}

	public static IMatchRule getMatchRuleInstance(){
		if(null==matchRule){
			throw new NullPointerException("IMatchRule has not been inited");
		}
		return AccessLogServiceUtil.matchRule;
	}

	public static ISaveTask getSaveTaskInstance(){
		if(null==saveTask){
			throw new NullPointerException("ISaveTask has not been inited");
		}
		return AccessLogServiceUtil.saveTask;
	}

	public static IAsyncSaveAccessLog getAsyncSaveAccessLog(){
		if(null==asyncSaveAccessLog){
			throw new NullPointerException("asyncSaveAccessLog has not been inited");
		}
		return AccessLogServiceUtil.asyncSaveAccessLog;
	}

	public static String[] getNecessaryParams(){
		return  AccessLogServiceUtil.necessaryParams;
	}


	/**
	 * 判断目标元数据是否是字典（数据对象二级类型为5或3）
	 *
	 * @param metaDataObject MetaDataObject
	 */
	public static boolean isDictMetaDataObject(MetaDataObject metaDataObject) {
		// Secondary types 5 and 3 count as dictionaries; every other value, including 0, does not.
		int dost = metaDataObject.getSecondaryType();
		if(5 != dost && 3 != dost) {
			return false;
		}
		return true;
	}



	/**
	 * 保存该服务对应的error堆栈文件
	 * @param accessLogContext IAccessLogContext
	 * @return 返回error的file_key
	 */
	public static String saveErrorFile(IAccessLogContext accessLogContext){
		/* 只对DefaultContext进行如下处理 */
		IServiceContext sc = accessLogContext.getServiceContext();
		// A file is written only for a DefaultContext that has a recorded throwable; otherwise
		// null is returned, so calls without an error get no error file.
		if(null != sc && sc instanceof DefaultContext && null != accessLogContext.getThrowable()){
			try {
				return saveErrorFile((DefaultContext)sc,accessLogContext.getAccessLogVO(),accessLogContext.getThrowable());
			}catch (Throwable throwable) {
				// A failure while storing the trace is logged and turned into null, so building
				// the log for the original call still proceeds.
				LogSvr.getInstance().error("accesslog save error file failed!:" + throwable.getMessage(), throwable);
				return null;
			}
		}
		return null;
	}

	/**
	 * 保存日志错误堆栈，返回错误fileKey
	 *
	 * @param ctx DefaultContext
	 * @param vo AccessLogVO
	 * @param ex Throwable
	 * @return 错误文件FIle_Key
	 * @throws Throwable 异常
	 */
	private static  String saveErrorFile(DefaultContext ctx, AccessLogVO vo, Throwable ex) throws Throwable {
		// The full stack detail is stored as Snappy-compressed UTF-8 bytes, so anything reading
		// the file must decompress it the same way.
		String err = MiscUtil.$detail(ex);
		// 增加压缩记录
		byte[] bytes = Snappy.compress(err.getBytes(StandardCharsets.UTF_8));
		// The name joins operator id, form key, operation key and current millis with hyphens,
		// e.g. operator 7, form F1, key Save gives "7-F1-Save-" followed by the millis.
		String fileId = StorageUtil.writeFile(ctx,
				vo.getOperatorId() + "-" + vo.getFormKey() + "-" + vo.getOptKey() + "-" + System.currentTimeMillis(),
				"Operator", vo.getOperatorId(), "", "err_access_log", bytes);
		return fileId;
	}

	/**
	 * 保存访问日志（同步或异步）
	 *
	 * @param vo 访问日志对象
	 */
	public static void saveAccessLog(AccessLogVO vo){
		// 是否异步执行
		if (isAsyncSaveAccessLog()) {
			//交由异步保存器处理
			asyncSaveAccessLog.asyncSaveLog(vo);
		} else {
			//同步保存
			saveTask.saveLog(vo);
		}

	}

	/**
	 * 判断是否为空白字符串或"null"
	 *
	 * @param str 字符串
	 * @return 是否为空
	 */
	public static Boolean isBlankStr(String str) {

		// The literal "null" also counts as blank; equals is case-sensitive, so "NULL" does not.
		return (StringUtils.isBlank(str) || "null".equals(str));
	}

	public static List<String> getDocStatusColumns(){
		return Feature4BasicBizInfoUtil.getDocStatusColumns();
	}

	public static List<String> getDocNoColumns(boolean isDict){
		// Dictionaries and bills keep their document number under different candidate columns,
		// both lists supplied by Feature4BasicBizInfoUtil.
		if(isDict){
			return Feature4BasicBizInfoUtil.getDictDocNoColumns();
		}
		else{
			return Feature4BasicBizInfoUtil.getBillDocNoColumns();
		}
	}

    /**
     * 按字段列表依次尝试获取对应的数值，多个值存在，仅获取第一个值
     *
     * @param data 数据表格
     * @param fields 字段数组
     * @param defValue 默认值
     * @return value
     */
    public static Number tryGetNumberValue(DataTable data, List<String> fields, Number defValue) {

        // defValue is passed through, so a table with none of the columns returns the default
        // itself.
        Object tmp = tryGetValue(data, fields, defValue);
        if (null != tmp) {
            // Non-numbers, such as the string "3", are converted through BigDecimal; if the
            // conversion throws, defValue is returned.
            if (tmp instanceof Number) {
                return (Number) tmp;
            } else {
                try {
                    return (Number) ConvertUtils.convert(tmp, BigDecimal.class);
                } catch (Exception e) {
                    return defValue;
                }
            }

        } else {
            return defValue;
        }
    }

    /**
     * 按字段列表依次尝试获取对应的字符串值，多个值存在，仅获取第一个值
     *
     * @param data 数据表格
     * @param fields 字段数组
     * @param defValue 默认值
     * @return value
     */
    public static String tryGetStringValue(DataTable data, List<String> fields, String defValue) {
        Object tmp = tryGetValue(data, fields, defValue);
        if (null != tmp) {
            // Any value is rendered with toString, e.g. the number 12 becomes "12"; a column that
            // exists but holds null also yields defValue.
            return tmp.toString();
        } else {
            return defValue;
        }

    }

    /**
     * 按字段顺序返回dataTable中第一个存在的列的值
     * @param data 数据表格
     * @param fields 字段数组
     * @param defValue 默认值
     * @return value
     */
    private static Object tryGetValue(DataTable data, List<String> fields, Object defValue) {

        // Columns are tried in list order and the first one present in the table wins, even if its
        // cell is null; e.g. fields [A, B] with only B present return B's value.
        for (String fld : fields) {
            int colPos = data.getMetaData().findColumnIndexByKey(fld);
            if (colPos >= 0) {
                return data.getObject(colPos);
            }
        }

        return defValue;
    }

    /***********************************/
    /*     访问日志的构建辅助方法      */
    /***********************************/

    /**
	 * 依据上下文信息，为AccessLogVO的结果、状态、错误文件和耗时赋值
	 *
	 * @param context   IAccessLogContext
	 * @return AccessLogVO
	 */
	public static AccessLogVO buildFinalAccessLogVO(IAccessLogContext context) {
		AccessLogVO accessLogVO = context.getAccessLogVO();

		ProcessStageEnum stage = context.getStage();
		// The three stage checks are independent; any other stage leaves result and status as they
		// were.
		if (stage == ProcessStageEnum.POST) {
			// 设置执行结果
			accessLogVO.setServiceResult(1);
			// 设置状态为成功-已完成
			accessLogVO.setStatus(AccessLogVO.COMPLETE_STATUS_UNCOMPLETE);
		}

		if (stage == ProcessStageEnum.ERROR) {
			// 设置执行结果
			accessLogVO.setServiceResult(0);
			// 设置状态为失败-异常错误
			accessLogVO.setStatus(AccessLogVO.COMPLETE_STATUS_ERROR);
		}

		if (stage == ProcessStageEnum.FINAL) {
			// 设置执行结果
			accessLogVO.setServiceResult(1);
			// 设置状态为1
			accessLogVO.setStatus(AccessLogVO.COMPLETE_STATUS_COMPLETE);
		}

		// 设置错误文件编号
		accessLogVO.setErrorFile(AccessLogServiceUtil.saveErrorFile(context));
		// 业务字段信息
		accessLogVO.setBizFieldVO(accessLogVO.getBizFieldVO());
		// 存储耗时
		accessLogVO.setCostTime(calcCostNanoTime(context.getBeginNanoTime()));

		return accessLogVO;

	}

	/**
	 * 计算消耗的时间(纳秒)。
	 * @param lastNanoTime 开始时间点
	 * @return 耗时
	 */
	private static long calcCostNanoTime(long lastNanoTime){
		//执行的时间结束时长
		long costTime = System.nanoTime() - lastNanoTime;
		//如果不大于0，那么执行时间就最小设置为1
		if(costTime<=0L){
			// Clamping to 1 means a zero or negative nanoTime difference is never stored, so the
			// cost is always positive.
			costTime=1L;
		}
		return costTime;
	}

    /**
     * 获取调用栈的详细信息
	 * @param method 当前方法名
	 * @param stackTraces 当前方法栈
     * @return 调用信息
     */
	public static String getCaller(String method,StackTraceElement[] stackTraces){
		// Appends one "called by class:method:line;" segment per frame in array order, e.g. "This
		// method [save] called by A:run:10;called by B:main:3;".
		StringBuffer sb = new StringBuffer("This method ["+method+"] ");
		for(StackTraceElement ste:stackTraces){
			sb.append( "called by " +ste.getClassName() +":"+ste.getMethodName()+":"+ste.getLineNumber() +";");
		}
		return  sb.toString();
	}

	/**
	 * AccessLogVO 转换为DataTable数据对象
	 *
	 * @param vos AccessLogVO列表
	 * @param dt 数据表格
	 * @return datatable
	 * @throws IllegalAccessException 异常
	 */
	public static DataTable buildDT(List<AccessLogVO> vos, DataTable dt) throws IllegalAccessException {
		// Includes fields declared on AccessLogVO's superclasses, so inherited properties are
		// copied too.
		List<Field> fields = FieldUtils.getAllFieldsList(AccessLogVO.class);
		DataTableMetaData metaData = dt.getMetaData();
		for (AccessLogVO vo : vos) {
			// Each VO gets its own appended row, which the setters below fill.
			dt.append();
			for (Field field : fields) {

				field.setAccessible(true);
				String fieldName = field.getName();
				/** 仅支持DataTable明确定义的列 */
				if (dt.getMetaData().findColumnIndexByKey(fieldName) != -1) {
					dt.setObject(field.getName(), field.get(vo));
				}
			}
			//业务字段
			AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
			// The four fixed business fields are written without the column check used above.
			dt.setString("docNo", bizFieldVO.getDocNo());
			dt.setInt("docStatus", bizFieldVO.getDocStatus());
			dt.setString("businessDescribe", bizFieldVO.getBusinessDescribe());
			dt.setInt("businessRelated", bizFieldVO.getBusinessRelated());
			//保存自定义字段信息
			final Map<String, String> customFields = bizFieldVO.getCustomFields();
			if (customFields.isEmpty()) {
				continue;
			}
			for (String cfk : bizFieldVO.getCustomFields().keySet()) {
				// Custom fields are copied only when the table has a column with that key; others
				// are dropped.
				if (metaData.constains(cfk)) {
					dt.setObject(cfk, customFields.get(cfk));
				}
			}
		}
		return dt;
	}

	/**
	 * List<OptLogVO> 转换DataTable的数据信息
	 *
	 * @param vos List<OptLogVO>
	 * @param dt DataTable
	 * @return DataTable
	 */
	public static DataTable buildOptLogVODT(List<OptLogVO> vos, DataTable dt) {
		DataTableMetaData metaData = dt.getMetaData();
		for (OptLogVO vo : vos) {
			dt.append();
			// The copy is driven by the table's columns rather than by the VO, so every column is
			// set to whatever getProperty returns for its key.
			int len = metaData.getColumnCount();
			for (int i = 0; i < len; i++) {
				String key = metaData.getColumnInfo(i).getColumnKey();
				Object value = vo.getProperty(key);
				dt.setObject(i, value);
			}
		}
		return dt;
	}

}
