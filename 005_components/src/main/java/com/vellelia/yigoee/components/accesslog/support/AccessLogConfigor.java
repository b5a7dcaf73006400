/*
 * Static entry point that pushes access-log settings and pluggable implementations into the static
 * holders AccessLogServiceUtil, Feature4BasicBizInfoUtil and BizFieldUtil, which keep them as
 * shared state for the rest of the component. setUp hands over the settings, each register method
 * installs one implementation, and init and initAccessLogGridView start setup work in BizFieldUtil
 * and Feature4BasicBizInfoUtil.
 */
package com.vellelia.yigoee.components.accesslog.support;

import com.vellelia.distro.tech.commons.basis.dependency.DependencySortCore;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.accesslog.support.config.AsyncConfig;
import com.vellelia.yigoee.components.accesslog.support.config.CustomFieldConfig;
import com.vellelia.yigoee.components.accesslog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.accesslog.support.util.BizFieldUtil;
import com.vellelia.yigoee.components.accesslog.support.util.Feature4BasicBizInfoUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 访问日志配置类
 */
public class AccessLogConfigor {
    private static Logger log = LoggerFactory.getLogger(AccessLogConfigor.class.getName());
    
    /**
     * 基础设置<br>
     * 主要设置：开关，参数信息开关等
     */
    public static void setUp(AsyncConfig async, FeaturesConfig features, Map<String, CustomFieldConfig> customFieldMapping) {
        // Each of the three settings goes to a different holder, and none is checked for null
        // here.
        AccessLogServiceUtil.setAsync(async);
        Feature4BasicBizInfoUtil.setFeaturesConfig(features);
        BizFieldUtil.setCustomFieldConfigMap(customFieldMapping);
    }
    
    public static void registerServiceParams(String[] serviceParams) {
        AccessLogServiceUtil.setNecessaryParams(serviceParams);
    }

    public static void registerDBIO(IStorageDBIO storageDBIO) {
        // A non-null implementation produces two warnings: the calling site, found from the
        // current stack trace, and the class being installed. The value is stored either way, so
        // null also reaches setStorageDBIO.
        if (null != storageDBIO) {
            log.warn(AccessLogServiceUtil.getCaller(AccessLogConfigor.class.getName() + "#registerDBIO", Thread.currentThread().getStackTrace()));
            log.warn("IStorageDBIO has been inited,class:" + storageDBIO.getClass().getName());
        }
        AccessLogServiceUtil.setStorageDBIO(storageDBIO);
    }

    public static void registerMatchRule(IMatchRule matchRule) {
        // Same pattern as registerDBIO: warn with the calling site and the class, then store
        // whatever was passed, including null.
        if (null != matchRule) {
            log.warn(AccessLogServiceUtil.getCaller(AccessLogConfigor.class.getName() + "#registerMatchRule", Thread.currentThread().getStackTrace()));
            log.warn("IMatchRule has been inited,class:" + matchRule.getClass().getName());
        }
        AccessLogServiceUtil.setMatchRule(matchRule);
    }

    public static void registerSaveTask(ISaveTask saveTask) {
        // Only the class name is logged here, not the caller.
        if (null != saveTask) {
            log.warn("ISaveTask has been inited,class:" + saveTask.getClass().getName());
        }
        AccessLogServiceUtil.setSaveTask(saveTask);
    }

    public static void registerBizFieldProvider(List<IBizFieldProvider> providers) {
        // A null list is skipped, so an earlier provider list stays in place. A non-null list goes
        // through DependencySortCore.sort, and that result is stored.
        if (providers != null) {
            AccessLogServiceUtil.setAccessLogBizFieldProviders(DependencySortCore.sort(providers));
        }
    }

    public static void init() {
        BizFieldUtil.init();
        Feature4BasicBizInfoUtil.init();
    }

    public static void initAccessLogGridView(DefaultContext context) {
        // Any Throwable from building the grid view is rethrown by ExceptionUtils.rethrow, which
        // lets checked exceptions escape without a throws clause.
        try {
            BizFieldUtil.setAccessLogGridView(context);
        } catch (Throwable e) {
            ExceptionUtils.rethrow(e);
        }
    }

    public static void registerAsyncAccessSaveLog(IAsyncSaveAccessLog asyncSaveAccessLog) {
        // Logs only the class name before storing, and stores null as well.
        if (null != asyncSaveAccessLog) {
            log.warn("IAsyncSaveAccessLog has been inited,class:" + asyncSaveAccessLog.getClass().getName());
        }
        AccessLogServiceUtil.setAsyncSaveAccessLog(asyncSaveAccessLog);
    }
}
