/*
 * Declares a configuration that stays active unless the resource-version enabled property is set
 * to something other than "true", because a missing property also matches. It component-scans its
 * own package and subpackages, and the nested generator names every scanned bean.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 启用静态资源版本：通过注解动态声明
 */
@Configuration
@ConditionalOnProperty(prefix = ResourceVersionConfigurationConstants.CONFIG_PROPS_ROOT,
		name = ResourceVersionConfigurationConstants.CONFIG_KEY_ENABLED,
		havingValue = ResourceVersionConfigurationConstants.DEFAULT_VALUE_PROPS_ENABLED ,matchIfMissing = true)
@ComponentScan(nameGenerator = ResourceVersionConfiguration.FullBeanNameGenerator.class)
public class ResourceVersionConfiguration {

	public static class FullBeanNameGenerator extends AnnotationBeanNameGenerator{
		
		@Override
		protected String buildDefaultBeanName(BeanDefinition definition) {
			// Each scanned bean is named by its fully qualified class name instead of the
			// decapitalized simple name, so classes with the same simple name in different
			// packages get distinct bean names.
			return definition.getBeanClassName();
		}
		
	 }

}
