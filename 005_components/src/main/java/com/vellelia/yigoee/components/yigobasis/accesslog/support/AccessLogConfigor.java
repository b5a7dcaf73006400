/*
 * Static entry point that hands access-log settings and pluggable components to helper utilities,
 * which hold them for the rest of the logging code. setUp gives the async, features and
 * custom-field settings to AccessLogServiceUtil, Feature4BasicBizInfoUtil and BizFieldUtil, and
 * init later calls the init methods of the last two. Each register method forwards one component
 * or setting to its helper's setter. This class keeps no state beyond its logger.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support;

import com.vellelia.distro.tech.commons.basis.dependency.DependencySortCore;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.AsyncConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.CustomFieldConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.RedoLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.BizFieldUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.Feature4BasicBizInfoUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessLogConfigor {
    private static Logger log = LoggerFactory.getLogger(AccessLogConfigor.class.getName());

    /**
     * Each argument goes to a different helper, so a null in one argument does not stop the other
     * two from being set.
     */
    public static void setUp(AsyncConfig async, FeaturesConfig features, Map<String, CustomFieldConfig> customFieldMapping) {
        AccessLogServiceUtil.setAsync(async);
        Feature4BasicBizInfoUtil.setFeaturesConfig(features);
        BizFieldUtil.setCustomFieldConfigMap(customFieldMapping);
    }

    public static void registerServiceParams(String[] serviceParams) {
        AccessLogServiceUtil.setNecessaryParams(serviceParams);
    }

    /**
     * A non-null component is reported twice at warn level, first the caller found from the
     * current thread's stack trace and then its class name. A null is stored with no log line.
     */
    public static void registerDBIO(IStorageDBIO storageDBIO) {
        if (null != storageDBIO) {
            log.warn(AccessLogServiceUtil.getCaller(AccessLogConfigor.class.getName() + "#registerDBIO", Thread.currentThread().getStackTrace()));
            log.warn("IStorageDBIO has been inited,class:" + storageDBIO.getClass().getName());
        }

        AccessLogServiceUtil.setStorageDBIO(storageDBIO);
    }

    /**
     * Follows the same pattern as registerDBIO: for a non-null rule the caller and class are
     * logged, then the rule or null is stored.
     */
    public static void registerMatchRule(IMatchRule matchRule) {
        if (null != matchRule) {
            log.warn(AccessLogServiceUtil.getCaller(AccessLogConfigor.class.getName() + "#registerMatchRule", Thread.currentThread().getStackTrace()));
            log.warn("IMatchRule has been inited,class:" + matchRule.getClass().getName());
        }

        AccessLogServiceUtil.setMatchRule(matchRule);
    }

    /**
     * Only the class name is logged here, with no caller lookup from the stack trace.
     */
    public static void registerSaveTask(ISaveTask saveTask) {
        if (null != saveTask) {
            log.warn("ISaveTask has been inited,class:" + saveTask.getClass().getName());
        }
        AccessLogServiceUtil.setSaveTask(saveTask);
    }

    /**
     * A null list makes no call, so nothing is replaced. Otherwise DependencySortCore orders the
     * providers before they are stored.
     */
    public static void registerBizFieldProvider(List<IBizFieldProvider> providers) {
        if (providers != null) {
            AccessLogServiceUtil.setAccessLogBizFieldProviders(DependencySortCore.sort(providers));
        }
    }


    public static void init() {
        BizFieldUtil.init();
        Feature4BasicBizInfoUtil.init();
    }

    /**
     * ExceptionUtils.rethrow rethrows any Throwable, checked ones included, without wrapping,
     * which is why this method declares no exceptions.
     */
    public static void initAccessLogGridView(DefaultContext context) {
        try {
            BizFieldUtil.setAccessLogGridView(context);
        } catch (Throwable e) {
            ExceptionUtils.rethrow(e);
        }
    }

    public static void registerAsyncAccessSaveLog(IAsyncSaveAccessLog asyncSaveAccessLog) {
        if (null != asyncSaveAccessLog) {
            log.warn("IAsyncSaveAccessLog has been inited,class:" + asyncSaveAccessLog.getClass().getName());
        }
        AccessLogServiceUtil.setAsyncSaveAccessLog(asyncSaveAccessLog);
    }

    /**
     * The config is passed straight through, with no null check or logging, unlike the component
     * registrations above.
     */
    public static void registerRedoLogConfig(RedoLogConfig redoLogConfig) {
        RedoLoggerUtils.setRedoLogConfig(redoLogConfig);
    }


}
