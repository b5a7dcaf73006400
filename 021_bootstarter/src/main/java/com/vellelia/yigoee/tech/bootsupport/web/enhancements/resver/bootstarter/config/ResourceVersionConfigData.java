/*
 * Binds the properties under the resource-version prefix onto this bean. Spring calls the setters
 * only for keys that are present, and the field initializers supply the defaults for the rest.
 * ResourceVersionBootConfiger reads the static URL setting and the cache strategy from this bean
 * when it sets up the processor.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.config;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.ResourceVersionConfigurationConstants;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.ResourceCacheStrategy;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.StaticUrlVersionSetting;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = ResourceVersionConfigurationConstants.CONFIG_PROPS_ROOT)
public class ResourceVersionConfigData {

	/**
	 * Boolean.valueOf("true") yields true, so the default matches the matchIfMissing behaviour of
	 * the activation condition.
	 */
	private boolean enabled = Boolean.valueOf(ResourceVersionConfigurationConstants.DEFAULT_VALUE_PROPS_ENABLED);

	/**
	 * Falls back to the auto strategy when no resource-cache key is configured.
	 */
	private ResourceCacheStrategy resourceCache = ResourceCacheStrategy.auto;

	/**
	 * Created eagerly so that nested keys bind into an existing instance and the getter returns an
	 * object even when no nested keys are set.
	 */
	private StaticUrlVersionSetting staticUrlSetting = new StaticUrlVersionSetting();

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the resourceCache
	 */
	public ResourceCacheStrategy getResourceCache() {
		return resourceCache;
	}

	/**
	 * @param resourceCache the resourceCache to set
	 */
	public void setResourceCache(ResourceCacheStrategy resourceCache) {
		this.resourceCache = resourceCache;
	}

	/**
	 * @return the staticUrlSetting
	 */
	public StaticUrlVersionSetting getStaticUrlSetting() {
		return staticUrlSetting;
	}

	/**
	 * @param staticUrlSetting the staticUrlSetting to set
	 */
	public void setStaticUrlSetting(StaticUrlVersionSetting staticUrlSetting) {
		this.staticUrlSetting = staticUrlSetting;
	}

}
