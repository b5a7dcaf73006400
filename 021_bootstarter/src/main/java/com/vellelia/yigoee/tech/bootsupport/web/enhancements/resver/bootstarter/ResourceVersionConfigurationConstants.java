/*
 * Holds the property prefix, the enabled key and its default value, which the activation condition
 * and the bound settings class both use.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter;

public class ResourceVersionConfigurationConstants {
	
	public static final String CONFIG_PROPS_ROOT = "yigoee.tech.bootsupport.web-enhancements.resource-version";
	public static final String CONFIG_KEY_ENABLED = "enabled";
	public static final String DEFAULT_VALUE_PROPS_ENABLED = "true";
	 

}
