/*
 * Binds the properties under yigoee.comp.yigo-basis-right-data-log into the enabled flag and a
 * nested FeaturesConfig. The auto-configuration reads the features from here.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.stater.config;

import com.vellelia.yigoee.components.yigobasis.right.datalog.support.config.FeaturesConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "yigoee.comp.yigo-basis-right-data-log")
@Component
public class RightDataLogConfig {

    private boolean enabled;

    /**
     * Starts with a default instance, so getFeatures() is non-null when no features properties are
     * set.
     */
    private FeaturesConfig features = new FeaturesConfig();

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
}
