/*
 * Wires the access-log component into the Yigo runtime, and only when the enabled property is
 * "true". The constructor receives the configuration and the pluggable strategy beans and
 * registers them with the static AccessLogConfigor. It calls init only after every part has been
 * registered. An initiator bean later installs a service filter for every service call and
 * prepares the grid view. When an independent database is enabled, the same initiator also builds
 * the log tables there. A raw-configer bean adds the log solution from the classpath and leaves
 * out Entry.xml unless full mode is on.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter;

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
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.IndependentDbConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.AccessLogConfigor;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.filter.AccessLogServiceFilter;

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
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;

@SuppressWarnings("all")
@Configuration
@ComponentScan
@ConditionalOnProperty(name = "yigoee.comp.yigo-basis-access-log.enabled", havingValue = "true")
public class AccessLogAutoConfiguration {

    /**
     * Resources left out of the log solution when full mode is off; addYigoBasisAccessLogSolution
     * copies them into its ignore list.
     */
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[]{"/yigo-basis-access-log/Entry.xml"};


    private static final Logger log = LoggerFactory.getLogger(AccessLogAutoConfiguration.class);


    /**
     * Optional bean, so it is null when no IndependentDbConfig exists; every use checks for null
     * before checking isEnabled.
     */
    @Autowired(required = false)
    IndependentDbConfig inDependentDbConfig;


    /**
     * Constructor injection means every strategy bean (a custom one, or the fallback from
     * DefaultBeansConfiguration) exists before registration starts. asyncSaveAccessLog is null
     * when no such bean exists, for example when the async storage property is not "true".
     */
    public AccessLogAutoConfiguration(AccessLogConfig accessLogConfig,
                                      IMatchRule accessLogRule,
                                      IStorageDBIO accessLogDBIO,
                                      ISaveTask saveLogTask,
                                      List<IBizFieldProvider> bizFieldProviders,
                                      @Nullable IAsyncSaveAccessLog asyncSaveAccessLog) {
        // The async storage settings, the feature flags and the custom field mapping go in first,
        // before any strategy is registered.
        AccessLogConfigor.setUp(accessLogConfig.getStorage().getAsync(), accessLogConfig.getFeatures(), accessLogConfig.getCustomFieldMapping());
        AccessLogConfigor.registerDBIO(accessLogDBIO);
        AccessLogConfigor.registerMatchRule(accessLogRule);
        AccessLogConfigor.registerSaveTask(saveLogTask);
        AccessLogConfigor.registerBizFieldProvider(bizFieldProviders);
        AccessLogConfigor.registerServiceParams(accessLogConfig.getServiceParams());
        AccessLogConfigor.registerRedoLogConfig(accessLogConfig.getRedoLogConfig());
        // Registration is skipped entirely when there is no async saver bean.
        if (null != asyncSaveAccessLog) {
            AccessLogConfigor.registerAsyncAccessSaveLog(asyncSaveAccessLog);
        }
        // Called last, so it runs after every part above has been registered.
        AccessLogConfigor.init();
        // Logs the concrete class names, which shows whether a default bean or an
        // application-supplied bean was picked for each role.
        log.info("AccessLog Init result: " + "IAccessLogDBIOImpl is " + accessLogDBIO.getClass().getName() + ","
                + "IAccessLogRuleImpl is " + accessLogRule.getClass().getName() + ","
                + "ISaveTaskImpl is " + saveLogTask.getClass().getName() + ","
                + "is async to save data:" + accessLogConfig.getStorage().getAsync().isEnabled());

    }


    // Runs before the other initiators, so the summary refresh at init finds the independent
    // database's tables.
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public YigoAdditionalInitiator registerAccessLogServiceListener() {
        return new YigoAdditionalInitiator() {
            @Override
            public void init(DefaultContext context) throws Throwable {
                // The matcher ignores serviceId and args, so every service gets a new list holding
                // one new AccessLogServiceFilter.
                ServiceFilterFactory.getInstance().setMatcher(new IFilterMatcher() {
                    @Override
                    public List<IServiceFilter> find(String serviceId, Map<String, Object> args) {
                        List<IServiceFilter> result = new ArrayList<IServiceFilter>();
                        result.add(new AccessLogServiceFilter());
                        return result;
                    }
                });
                AccessLogConfigor.initAccessLogGridView(context);

                // Both checks are needed: the bean may be absent (null), or present with the
                // feature switched off.
                if (null != inDependentDbConfig && inDependentDbConfig.isEnabled()) {
                    initIndependentDatasource(inDependentDbConfig.getProperties(), context);
                }

            }
        };
    }

    /**
     * Creates or updates the YBS_AccessLog and YBS_AccessLog_Summary table schemas on the independent
     * database, where the logs are written and summarised. It uses the
     * same DataSourceProperties that DefaultBeansConfiguration uses to build the logging
     * DataSource.
     */
    private void initIndependentDatasource(DataSourceProperties dataSourceProperties, DefaultContext context) throws Throwable {
        DBManagerFactory dbManagerFactory = new DBManagerFactory();
        ConnectionProfile connectionProfile = new ConnectionProfile();
        // The database type is inferred from the JDBC URL, not configured separately.
        connectionProfile.setDBType(DBType.parse(DBTypeUtils.getDBType(dataSourceProperties.getUrl())));
        connectionProfile.setUser(dataSourceProperties.getUsername());
        connectionProfile.setPassword(dataSourceProperties.getPassword());
        // A non-blank driverClassName is used as given; if it is blank or null, the driver is
        // inferred from the URL.
        connectionProfile.setDriver(!StringUtils.isBlank(dataSourceProperties.getDriverClassName())?
                dataSourceProperties.getDriverClassName() : DBTypeUtils.getDBDriver(dataSourceProperties.getUrl()));
        connectionProfile.setURL(dataSourceProperties.getUrl());
        // This manager connects only to the independent database, so the schema work below touches
        // that database alone.
        IDBManager dBManager = dbManagerFactory.getDBManager(connectionProfile);

        // The table definitions come from the data objects already loaded into the context's meta
        // factory, which includes the access-log solution.
        MetaDataObjectList dataObjectList = context.getVE().getMetaFactory().getDataObjectList();
        for (String key : new String[]{"YBS_AccessLog", "YBS_AccessLog_Summary"}) {
            MetaDataObjectProfile dataObjectProfile = dataObjectList.get(key);
            MetaDataObject dataObject = dataObjectProfile.getDataObject();
            DataObjectSchemaProvider dataObjectSchemaProvider = new DataObjectSchemaProvider(dataObject);
            // Applies each data object's schema through the independent database manager, one
            // table after the other.
            DBMaintanceFactory.getInstance().maintance(dataObjectSchemaProvider, dBManager);
        }
    }


    @Bean
    public YigoRawConfiger addYigoBasisAccessLogSolution(AccessLogConfig accessLogConfig) {
        // With full mode off, ignoreSources holds "/yigo-basis-access-log/Entry.xml". With full
        // mode on, the list stays empty and the whole solution loads.
        FeaturesConfig featuresConfig = accessLogConfig.getFeatures();
        List<String> ignoreSources = new ArrayList<>();
        if (!featuresConfig.isFullMode()) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                // Registers the solution under a fixed name, rooted at the classpath folder,
                // passing the ignore list computed when the bean was created.
                context.addSolution("sln-yigo-basis-access-log", SpringResourceMultiSolutionMetaResolverFactory.class, SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-basis-access-log-solution", ignoreSources));
            }
        };
    }


}
