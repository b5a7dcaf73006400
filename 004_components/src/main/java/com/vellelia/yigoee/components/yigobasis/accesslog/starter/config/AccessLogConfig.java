/*
 * Spring Boot binds every property under the prefix yigoee.comp.yigo-basis-access-log into this
 * single bean, converting kebab-case keys to the matching fields through the setters. Features,
 * custom field mapping and storage start as fresh empty instances, so their getters return
 * non-null objects even when nothing is configured. Service params, service inventory and the redo
 * log config stay null unless their keys are present.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.starter.config;

import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.CustomFieldConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.RedoLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.StorageConfig;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 日志配置信息
 */
@ConfigurationProperties(prefix = "yigoee.comp.yigo-basis-access-log")
@Component
public class AccessLogConfig {
    /**
     * Defaults to false, and the summary job configuration is created only when this same property
     * is the string true, so an unset flag leaves summary scheduling off.
     */
    private boolean enabled;

    private FeaturesConfig features = new FeaturesConfig();

    /**
     * Keyed by the map key given under custom-field-mapping; it stays an empty map rather than
     * null when no entries are configured.
     */
    private Map<String, CustomFieldConfig> customFieldMapping = new HashMap<>();

    private StorageConfig storage = new StorageConfig();

    /**
     * Null when absent, so callers must check before iterating.
     */
    private String[] serviceParams;

    private String serviceInventory;

    /**
     * Unlike features and storage this has no default instance, so the getter returns null when no
     * redo log block is configured.
     */
    private RedoLogConfig redoLogConfig;

    public String getServiceInventory() {
        return serviceInventory;
    }

    public void setServiceInventory(String serviceInventory) {
        this.serviceInventory = serviceInventory;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FeaturesConfig getFeatures() {
        return features;
    }

    public void setFeatures(FeaturesConfig features) {
        this.features = features;
    }

    public StorageConfig getStorage() {
        return storage;
    }

    public void setStorage(StorageConfig storage) {
        this.storage = storage;
    }

    public Map<String, CustomFieldConfig> getCustomFieldMapping() {
        return customFieldMapping;
    }

    public void setCustomFieldMapping(Map<String, CustomFieldConfig> customFieldMapping) {
        this.customFieldMapping = customFieldMapping;
    }

    public String[] getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(String[] serviceParams) {
        this.serviceParams = serviceParams;
    }

    public RedoLogConfig getRedoLogConfig() {
        return redoLogConfig;
    }

    public void setRedoLogConfig(RedoLogConfig redoLogConfig) {
        this.redoLogConfig = redoLogConfig;
    }
}
