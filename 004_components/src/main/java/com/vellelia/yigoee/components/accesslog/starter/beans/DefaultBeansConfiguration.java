/*
 * Supplies the default strategy beans for the access log. The DBIO, match rule, save task and
 * async saver back off when the application defines its own bean of that type. The DBIO builds its
 * own pooled DataSource when an independent database is enabled, and uses the no-argument
 * BasicDBIO otherwise. The async saver exists only when async storage is switched on. The
 * biz-field provider is always registered, so it joins any custom providers in the list the
 * auto-configuration receives.
 */
package com.vellelia.yigoee.components.accesslog.starter.beans;

import com.vellelia.distro.tech.commons.basis.jdbc.DBTypeUtils;
import com.vellelia.yigo.mid.connection.DBType;
import com.vellelia.yigoee.components.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.intf.IMatchRule;
import com.vellelia.yigoee.components.accesslog.api.intf.ISaveTask;
import com.vellelia.yigoee.components.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.accesslog.starter.config.IndependentDbConfig;
import com.vellelia.yigoee.components.accesslog.support.check.DefaultAccessLogRule;
import com.vellelia.yigoee.components.accesslog.support.log.BasicDBIO;
import com.vellelia.yigoee.components.accesslog.support.log.DefaultAsyncSaveAccessLog;
import com.vellelia.yigoee.components.accesslog.support.provider.DefaultBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.support.task.DefaultSaveTask;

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

@Configuration
public class DefaultBeansConfiguration {

    @Autowired
    AccessLogConfig accessLogConfig;

    /**
     * Optional; when null or disabled, defaultDBIO falls back to the no-argument BasicDBIO.
     */
    @Autowired(required = false)
    IndependentDbConfig inDependentDbConfig;


    @Bean
    @ConditionalOnMissingBean
    public IStorageDBIO defaultDBIO() {
        if (inDependentDbConfig != null && inDependentDbConfig.isEnabled()) {
            try {
                DataSourceProperties dataSourceProperties = inDependentDbConfig.getProperties();
                // With no configured type, the pool class is loaded by name at runtime, so it must
                // be on the classpath or ClassNotFoundException is thrown.
                Class<? extends DataSource> type = dataSourceProperties.getType();
                if (type == null) {
                    type = (Class<? extends DataSource>) Class.forName("com.zaxxer.hikari.HikariDataSource");
                }
                DataSource dataSource = type.newInstance();
                // Druid's pool takes the URL through setUrl, while other pools get setJdbcUrl; all
                // setters are matched by name via reflection, so a pool lacking one fails with
                // NoSuchMethodException.
                if(dataSource.getClass().getName().equals("com.alibaba.druid.pool.DruidDataSource")) {
                    MethodUtils.invokeMethod(dataSource, "setUrl", dataSourceProperties.getUrl());
                }else{
                    MethodUtils.invokeMethod(dataSource, "setJdbcUrl", dataSourceProperties.getUrl());
                }
                MethodUtils.invokeMethod(dataSource, "setUsername", dataSourceProperties.getUsername());
                MethodUtils.invokeMethod(dataSource, "setPassword", dataSourceProperties.getPassword());
                // The driver here always comes from the URL, whatever driver class name is
                // configured.
                MethodUtils.invokeMethod(dataSource, "setDriverClassName", DBTypeUtils.getDBDriver(dataSourceProperties.getUrl()));
                return new BasicDBIO(DBType.parse(DBTypeUtils.getDBType(dataSourceProperties.getUrl())), dataSource);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return new BasicDBIO();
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
     * Has no missing-bean condition, so this provider is always present alongside any custom
     * IBizFieldProvider beans.
     */
    @Bean
    public IBizFieldProvider defaultBizFieldProvider() {
        return new DefaultBizFieldProvider();
    }

    /**
     * Created only when storage.async.enabled is "true" and no other IAsyncSaveAccessLog bean
     * exists; it is built from the same async settings passed to the configor.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "yigoee.comp.yigo-basis-access-log.storage.async", name = "enabled", havingValue = "true")
    public IAsyncSaveAccessLog getAsyncSaveAccessLog() throws IOException {
        return new DefaultAsyncSaveAccessLog(accessLogConfig.getStorage().getAsync());
    }
}
