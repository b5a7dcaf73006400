/*
 * Binds the independent-db properties: an on/off switch and Spring Boot DataSourceProperties for a
 * separate log database.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter.config;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 独立数据库配置：开启后访问日志写入properties指定的数据库
 */
@ConfigurationProperties(prefix = "yigoee.comp.yigo-basis-access-log.independent-db")
@Component
public class IndependentDbConfig {

    /**
     * Off unless set, since a boolean field starts false.
     */
    private boolean enabled;

    /**
     * Starts as an empty DataSourceProperties, so nested keys under properties bind onto it
     * without extra setup.
     */
    private DataSourceProperties properties = new DataSourceProperties();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DataSourceProperties getProperties() {
        return properties;
    }

    public void setProperties(DataSourceProperties properties) {
        this.properties = properties;
    }
}
