/*
 * Holds the access-log collaborators and settings in static fields and offers helpers around them:
 * finishing a log entry at its processing stage, storing a compressed error file, reading doc
 * number and status from a data table, and routing the save to the async saver or the save task.
 * The setters must run before use. Each checked getter throws a NullPointerException naming the
 * missing part, while saveAccessLog and isAsyncSaveAccessLog read the fields directly.
 * buildFinalAccessLogVO calls saveErrorFile and calcCostNanoTime, and DefaultBizFieldProvider uses
 * the column and value helpers.
 */
package com.vellelia.yigoee.components.accesslog.support.util;

import com.vellelia.distro.tech.commons.basis.MiscUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.StorageUtil;
import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.config.AsyncConfig;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;
import org.xerial.snappy.Snappy;

public class AccessLogServiceUtil {
    private static AsyncConfig async;
    private static IStorageDBIO storageDBIO = null;
    private static IMatchRule matchRule = null;
    private static ISaveTask saveTask = null;
    private static List<IBizFieldProvider> accessLogBizFieldProviders;
    private static IAsyncSaveAccessLog asyncSaveAccessLog = null;
    private static String[] necessaryParams;


    public static boolean isAsyncSaveAccessLog(){
        return async.isEnabled();
    }

    public static void setAsync(AsyncConfig async) {
        AccessLogServiceUtil.async = async;
    }

    public static void setStorageDBIO(IStorageDBIO storageDBIO) {
        AccessLogServiceUtil.storageDBIO = storageDBIO;
    }

    public static void setMatchRule(IMatchRule matchRule) {
        AccessLogServiceUtil.matchRule = matchRule;
    }

    public static void setSaveTask(ISaveTask saveTask) {
        AccessLogServiceUtil.saveTask = saveTask;
    }

    public static void setAccessLogBizFieldProviders(List<IBizFieldProvider> accessLogBizFieldProviders) {
        AccessLogServiceUtil.accessLogBizFieldProviders = accessLogBizFieldProviders;
    }

    public static void setAsyncSaveAccessLog(IAsyncSaveAccessLog asyncSaveAccessLog) {
        AccessLogServiceUtil.asyncSaveAccessLog = asyncSaveAccessLog;
    }

    public static void setNecessaryParams(String[] necessaryParams) {
        AccessLogServiceUtil.necessaryParams = necessaryParams;
    }

    /**
     * Throws instead of returning null when no IStorageDBIO was set, so a caller such as
     * DefaultSaveTask gets an exception whose message names the missing part.
     */
    public static IStorageDBIO getDBIOInstance(){
        if(null==storageDBIO){
            throw new NullPointerException("IStorageDBIO has not been inited");
        }
        return storageDBIO;
    }

    /**
     * Unchecked, unlike the other getters: it returns null if no provider list was set.
     */
    public static List<IBizFieldProvider> getAccessLogBizFieldProviders() {
        return accessLogBizFieldProviders;
    }

    public static IMatchRule getMatchRuleInstance(){
        if(null==matchRule){
            throw new NullPointerException("IMatchRule has not been inited");
        }
        return matchRule;
    }

    public static ISaveTask getSaveTaskInstance(){
        if(null==saveTask){
            throw new NullPointerException("ISaveTask has not been inited");
        }
        return saveTask;
    }

    public static IAsyncSaveAccessLog getAsyncSaveAccessLog(){
        if(null==asyncSaveAccessLog){
            throw new NullPointerException("asyncSaveAccessLog has not been inited");
        }
        return asyncSaveAccessLog;
    }

    public static String[] getNecessaryParams() {
        return necessaryParams;
    }

    public static boolean isDictMetaDataObject(MetaDataObject metaDataObject){
        int secondaryType = metaDataObject.getSecondaryType();
        //次类型为 5 或 3 时视为字典
        if(5==secondaryType || 3==secondaryType)
            return true;
        return false;
    }

    /**
     * Writes an error file only when the context is a DefaultContext and a throwable was recorded;
     * otherwise it returns null. Any failure while writing is logged through LogSvr and also gives
     * null, so the caller gets null instead of an exception.
     */
    public static String saveErrorFile( IAccessLogContext accessLogContext){
        IServiceContext sc = accessLogContext.getServiceContext();
        if(null!=sc && sc instanceof DefaultContext && null!=accessLogContext.getThrowable()){
            try {
                return saveErrorFile((DefaultContext)sc,accessLogContext.getAccessLogVO(),accessLogContext.getThrowable());
            } catch (Throwable throwable) {
                LogSvr.getInstance().error("accesslog save error file failed!:" + throwable.getMessage(),throwable);
                return null;
            }
        }
        return null;
    }

    /**
     * Takes the text MiscUtil.$detail gives for the throwable, encodes it as UTF-8, compresses it
     * with Snappy and stores it through StorageUtil, returning the file id. The file name joins
     * operator id, form key, opt key and the current millis with hyphens; e.g. 7, F and O at 1000
     * give 7-F-O-1000. Exceptions propagate to the public overload.
     */
    private static String saveErrorFile(DefaultContext ctx, AccessLogVO vo,Throwable ex) throws Throwable{
        String err = MiscUtil.$detail(ex);
        byte[] bytes = Snappy.compress(err.getBytes(StandardCharsets.UTF_8));
        String fileId = StorageUtil.writeFile(ctx, vo.getOperatorId()+"-"+vo.getFormKey()+"-"+vo.getOptKey()+"-"+System.currentTimeMillis(), "Operator", vo.getOperatorId(), "", "err_access_log", bytes);
        return  fileId;
    }

    /**
     * Checks the async setting on each call: when it is enabled the entry goes to the async saver,
     * otherwise the save task runs in the calling thread. setAsync and the matching saver must
     * have been set first.
     */
    public static void saveAccessLog(AccessLogVO vo){
        if(AccessLogServiceUtil.isAsyncSaveAccessLog()){
            asyncSaveAccessLog.asyncSaveLog(vo);
        }else {
            saveTask.saveLog(vo);
        }
    }

    /**
     * True for null, for empty or whitespace-only strings, and also for the literal text "null".
     */
    public static Boolean isBlankStr(String str){
        return  StringUtils.isBlank(str) || "null".equals(str);
    }

    public static List<String> getDocStatusColumns(){
        return Feature4BasicBizInfoUtil.getDocStatusColumns();
    }

    /**
     * Dictionaries use the dictionary number columns (default Code), and other objects use the
     * bill number columns (default No).
     */
    public static List<String> getDocNoColumns(boolean isDict){
        if(isDict){
            return Feature4BasicBizInfoUtil.getDictDocNoColumns();
        }
        return Feature4BasicBizInfoUtil.getBillDocNoColumns();
    }

    /**
     * A Number passes through unchanged. Any other value is converted to BigDecimal with
     * ConvertUtils; e.g. the string "12" becomes 12. A conversion exception or a null value gives
     * defValue.
     */
    public static Number tryGetNumberValue(DataTable data, List<String> fields,Number defValue){
        Object tmp = tryGetValue(data,fields,defValue);
        if(null!=tmp){
            if(tmp instanceof Number){
                return (Number) tmp;
            }
            try{
                return (Number) ConvertUtils.convert(tmp,BigDecimal.class);
            }catch (Exception e){
               return defValue;
            }
        }
        return defValue;
    }

    public static String tryGetStringValue(DataTable data, List<String> fields,String defValue){
        Object tmp = tryGetValue(data,fields,defValue);
        if(null!=tmp){
            return tmp.toString();
        }
        return defValue;
    }

    /**
     * Returns the value of the first listed column that exists in the table, taken at the table's
     * current row, even if that value is null; later columns are then not tried. defValue comes
     * back only when none of the listed columns exists.
     */
    private static Object tryGetValue(DataTable data, List<String> fields,Object defValue){
        for(String fld:fields){
            int colPos = data.getMetaData().findColumnIndexByKey(fld);
            if(colPos>=0){
                Object o = data.getObject(colPos);
                return o;
            }
        }
        return defValue;
    }

    /**
     * Updates the context's own VO in place and returns that same instance. POST sets result 1 and
     * status 0, ERROR sets result 0 and status 2, and FINAL sets result 1 and status 1; any other
     * stage keeps the values already set. The error file id is null unless a throwable was
     * recorded.
     */
    public static AccessLogVO buildFinalAccessLogVO(IAccessLogContext context) {
        AccessLogVO accessLogVO = context.getAccessLogVO();
        ProcessStageEnum stage = context.getStage();
        if(stage == ProcessStageEnum.POST){
            //post阶段执行成功
            accessLogVO.setServiceResult(1);
            accessLogVO.setStatus(0);
        }
        if(stage == ProcessStageEnum.ERROR){
            //过程中发生异常的情况
            accessLogVO.setServiceResult(0);
            accessLogVO.setStatus(2);
        }
        if(stage == ProcessStageEnum.FINAL){
            //正常无异常结束的结果处理
            accessLogVO.setServiceResult(1);
            accessLogVO.setStatus(1);
        }
        accessLogVO.setErrorFile(AccessLogServiceUtil.saveErrorFile(context));
        accessLogVO.setBizFieldVO(accessLogVO.getBizFieldVO());
        accessLogVO.setCostTime(calcCostNanoTime(context.getBeginNanoTime()));
        return accessLogVO;
    }

    /**
     * 计算耗时,传入时间到当前时间的,纳秒数
     */
    private static long calcCostNanoTime(long lastNanoTime){
        // The begin time must also come from System.nanoTime; e.g. a begin of 1000 and a current
        // reading of 1500 give 500.
        long costTime = System.nanoTime()-lastNanoTime;
        //为了防止时间出现负数的情况
        if(costTime<=0){
            // Zero is clamped as well, so equal readings also give 1, and the stored cost is
            // always at least 1.
            costTime=1;
        }
        return costTime;

    }

    public static String getCaller(String method, StackTraceElement[] stackTraces) {
        StringBuffer sb = new StringBuffer("This method ["+ method +"] ");
        for(StackTraceElement ste:stackTraces){
            sb.append("called by "+ ste.getClassName()+":"+ste.getMethodName()+":"+ste.getLineNumber()+";");
        }
        return sb.toString();
    }
}
