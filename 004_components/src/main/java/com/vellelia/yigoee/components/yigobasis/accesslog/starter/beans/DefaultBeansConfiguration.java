/*
 * Supplies the default strategy beans for the access-log component. Each bean marked
 * ConditionalOnMissingBean gives way to an application bean of the same type.
 * defaultBizFieldProvider has no such condition, so it is always added to the provider list. When
 * the independent database is enabled, defaultDBIO builds its own pooled DataSource by reflection;
 * otherwise it uses BasicDBIO's no-argument constructor. The async saver exists only when the
 * async storage property is "true".
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter.beans;

import com.vellelia.distro.tech.commons.basis.jdbc.DBTypeUtils;
import com.vellelia.yigo.mid.connection.DBType;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.IndependentDbConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.check.DefaultAccessLogRule;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.log.BasicDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.log.DefaultAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.provider.DefaultBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.task.DefaultSaveTask;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.sql.DataSource;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@SuppressWarnings("all")
@Configuration
public class DefaultBeansConfiguration {

    /**
     * Used only to pass the async storage settings to getAsyncSaveAccessLog.
     */
    @Autowired
    AccessLogConfig accessLogConfig;
    /**
     * Optional; null when no IndependentDbConfig bean exists.
     */
    @Autowired(required = false)
    IndependentDbConfig inDependentDbConfig;

    @Bean
    @ConditionalOnMissingBean
    public IStorageDBIO defaultDBIO() {
        if (null != inDependentDbConfig && inDependentDbConfig.isEnabled()) {
            try {
                DataSourceProperties dataSourceProperties = inDependentDbConfig.getProperties();
                // The pool type comes from the properties, and a null type falls back to Hikari.
                Class<? extends DataSource> type = dataSourceProperties.getType();
                if (type == null) {
                    // Loaded by name, so a missing Hikari class becomes a ClassNotFoundException
                    // that is wrapped below.
                    type = (Class<? extends DataSource>) Class.forName("com.zaxxer.hikari.HikariDataSource");
                }

                // Needs a public no-argument constructor on the pool class.
                DataSource dataSource = type.newInstance();
                // Druid names its URL setter setUrl rather than setJdbcUrl
                if (dataSource.getClass().getName().equals("com.alibaba.druid.pool.DruidDataSource")){
                    MethodUtils.invokeMethod(dataSource, "setUrl", dataSourceProperties.getUrl());
                }else {
                    // Any other pool type must expose setJdbcUrl, as Hikari does; otherwise a
                    // NoSuchMethodException is thrown.
                    MethodUtils.invokeMethod(dataSource, "setJdbcUrl", dataSourceProperties.getUrl());
                }
                MethodUtils.invokeMethod(dataSource, "setUsername", dataSourceProperties.getUsername());
                MethodUtils.invokeMethod(dataSource, "setPassword", dataSourceProperties.getPassword());
                // The driver is always inferred from the URL here, whereas
                // initIndependentDatasource prefers a configured driverClassName.
                MethodUtils.invokeMethod(dataSource, "setDriverClassName", DBTypeUtils.getDBDriver(dataSourceProperties.getUrl()));
                // The database type is parsed from the same URL used for the pool.
                return new BasicDBIO(DBType.parse(DBTypeUtils.getDBType(dataSourceProperties.getUrl())), dataSource);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException ex) {
                // Checked reflection failures are rethrown unchecked, so bean creation fails and
                // startup stops.
                throw new RuntimeException(ex);
            }
        } else return new BasicDBIO();
    }

    @Bean
    @ConditionalOnMissingBean
    public IMatchRule defaultRule() {
        return new DefaultAccessLogRule();
    }

    @Bean
    @ConditionalOnMissingBean
    public ISaveTask saveLogTask() {
        return new DefaultSaveTask();
    }

    /**
     * Unconditional, so the list injected into AccessLogAutoConfiguration holds this provider plus
     * any custom ones.
     */
    @Bean
    public IBizFieldProvider defaultBizFieldProvider() {
        return new DefaultBizFieldProvider();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "yigoee.comp.yigo-basis-access-log.storage.async", name = "enabled", havingValue = "true")
    public IAsyncSaveAccessLog getAsyncSaveAccessLog() throws IOException {
        // Built from the same async storage section that AccessLogConfigor.setUp receives.
        return new DefaultAsyncSaveAccessLog(accessLogConfig.getStorage().getAsync());
    }
}
