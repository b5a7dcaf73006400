/*
 * Wires the access-log component into the framework, and only when the property
 * yigoee.comp.yigo-basis-access-log.enabled is "true". The constructor pushes the config and the
 * injected strategy beans into the static AccessLogConfigor registry, then calls its init once
 * everything is registered. At framework start-up, the initiator bean installs a service-filter
 * matcher that hands every service call an AccessLogServiceFilter. It also sets up the grid view
 * and, if an independent database is enabled, maintains the YBS_AccessLog table schema there. The
 * raw configer bean adds the component's solution from the classpath.
 */
package com.vellelia.yigoee.components.accesslog.starter;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.distro.tech.commons.basis.jdbc.DBTypeUtils;
import com.vellelia.yes.mid.connection.ConnectionProfile;
import com.vellelia.yes.mid.connection.DBManagerFactory;
import com.vellelia.yes.mid.schema.DataObjectSchemaProvider;
import com.vellelia.yes.mid.schema.maintance.DBMaintanceFactory;
import com.vellelia.yes.mid.service.filter.IFilterMatcher;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.DBType;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigoee.components.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.accesslog.starter.config.IndependentDbConfig;
import com.vellelia.yigoee.components.accesslog.support.AccessLogConfigor;
import com.vellelia.yigoee.components.accesslog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.accesslog.support.filter.AccessLogServiceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;

@Configuration
@ComponentScan
@ConditionalOnProperty(name = "yigoee.comp.yigo-basis-access-log.enabled", havingValue = "true")
public class AccessLogAutoConfiguration {

    /**
     * Resource paths left out of the solution when full mode is off; at present only the entry
     * form.
     */
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[] { //
            "/yigo-basis-access-log/Entry.xml", //
    };

    private static final Logger log = LoggerFactory.getLogger(AccessLogAutoConfiguration.class);

    /**
     * Optional bean; when it is null or disabled, the initiator skips the independent-database
     * schema step.
     */
    @Autowired(required = false)
    IndependentDbConfig inDependentDbConfig;

    /**
     * Spring injects all arguments; asyncSaveAccessLog is null when no IAsyncSaveAccessLog bean
     * exists, for example when the default one's async-enabled condition is not met.
     */
    public AccessLogAutoConfiguration(//
            AccessLogConfig accessLogConfig, //
            IMatchRule accessLogRule, //
            IStorageDBIO accessLogDBIO, //
            ISaveTask saveLogTask,//
            List<IBizFieldProvider> bizFieldProviders, //
            @Nullable IAsyncSaveAccessLog asyncSaveAccessLog) {

        // setUp runs before the register calls and init, passing the async storage settings,
        // feature flags and custom field mapping into the configor's static state.
        AccessLogConfigor.setUp(accessLogConfig.getStorage().getAsync(), accessLogConfig.getFeatures(), accessLogConfig.getCustomFieldMapping());

        AccessLogConfigor.registerDBIO(accessLogDBIO);
        AccessLogConfigor.registerMatchRule(accessLogRule);
        AccessLogConfigor.registerSaveTask(saveLogTask);
        AccessLogConfigor.registerBizFieldProvider(bizFieldProviders);
        AccessLogConfigor.registerServiceParams(accessLogConfig.getServiceParams());

        // The async saver is registered only when a bean exists; otherwise no register call is
        // made for it.
        if (null != asyncSaveAccessLog) {
            AccessLogConfigor.registerAsyncAccessSaveLog(asyncSaveAccessLog);
        }
        // Called last, after every register call, so init works with the strategies registered
        // above.
        AccessLogConfigor.init();
        log.info("AccessLog Init result: IAccessLogDBIOImpl is " //
                + accessLogDBIO.getClass().getName() //
                + ",IAccessLogRuleImpl is " + accessLogRule.getClass().getName() //
                + ",ISaveTaskImpl is " + saveLogTask.getClass().getName() + ",is async to save data:" + accessLogConfig.getStorage().getAsync().isEnabled() //
        );
    }

    @Bean
    public YigoAdditionalInitiator registerAccessLogServiceListener() {

        return new YigoAdditionalInitiator() {

            @Override
            public void init(DefaultContext context) throws Throwable {
                // Replaces the factory's matcher: serviceId and args are ignored, and each call
                // returns a new one-element list with a fresh AccessLogServiceFilter, so every
                // service passes through access logging.
                ServiceFilterFactory.getInstance().setMatcher(new IFilterMatcher() {
                    @Override
                    public List<IServiceFilter> find(String serviceId, Map<String, Object> args) {
                        List<IServiceFilter> result = new ArrayList<>();
                        result.add(new AccessLogServiceFilter());
                        return result;
                    }
                });

                // Runs after the matcher is set and before the optional independent-database step,
                // using the start-up context.
                AccessLogConfigor.initAccessLogGridView(context);

                //初始化独立数据源
                if (inDependentDbConfig != null && inDependentDbConfig.isEnabled()) {
                    initIndependentDatasource(inDependentDbConfig.getProperties(), context);
                }
            }
        };
    }

    /**
     * Builds a connection profile from the independent DataSourceProperties, with the DB type
     * derived from the URL. It then looks up the YBS_AccessLog data object in the loaded metadata
     * and runs schema maintenance for it against that separate database, not the main one.
     */
    private void initIndependentDatasource(DataSourceProperties dataSourceProperties, DefaultContext context) throws Throwable {
        DBManagerFactory dbManagerFactory = new DBManagerFactory();
        ConnectionProfile connectionProfile = new ConnectionProfile();
        connectionProfile.setDBType(DBType.parse(DBTypeUtils.getDBType(dataSourceProperties.getUrl())));
        connectionProfile.setUser(dataSourceProperties.getUsername());
        connectionProfile.setPassword(dataSourceProperties.getPassword());
        // A blank configured driver falls back to the driver derived from the URL; a non-blank one
        // is used as given.
        connectionProfile.setDriver(StringUtils.isBlank(dataSourceProperties.getDriverClassName()) ? DBTypeUtils.getDBDriver(dataSourceProperties.getUrl()) : dataSourceProperties.getDriverClassName());
        connectionProfile.setURL(dataSourceProperties.getUrl());
        IDBManager dbManager = dbManagerFactory.getDBManager(connectionProfile);
        MetaDataObjectList dataObjectList = context.getVE().getMetaFactory().getDataObjectList();
        // The list entry is cast to MetaDataObjectProfile and unwrapped to reach the data object
        // that the schema provider needs.
        MetaDataObject dataObject = ((MetaDataObjectProfile) dataObjectList.get("YBS_AccessLog")).getDataObject();//获取实际元数据
        DataObjectSchemaProvider dataObjectSchemaProvider = new DataObjectSchemaProvider(dataObject);
        DBMaintanceFactory.getInstance().maintance(dataObjectSchemaProvider, dbManager);
    }


    @Bean
    public YigoRawConfiger addYigoBasisAccessLogSolution(AccessLogConfig accessLogConfig) {
        FeaturesConfig featuresConfig = accessLogConfig.getFeatures();
        List<String> ignoreSources = new ArrayList<>();
        // In full mode nothing is ignored; otherwise every DEFAULT_IGNORE_RESOURCES entry is
        // excluded from the solution.
        if (!featuresConfig.isFullMode()) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }
        // ignoreSources is computed once, when the bean is created, and captured by the anonymous
        // configer.
        return new YigoRawConfiger() {

            @Override
            public void prepare(ConfigerContext context) {
                // Registers the solution under this fixed name, resolved from the classpath root
                // below and skipping the ignored resources.
                context.addSolution("sln-yigo-basis-access-log", SpringResourceMultiSolutionMetaResolverFactory.class, //
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-basis-access-log-solution", //
                                ignoreSources));
            }
        };
    }

}
