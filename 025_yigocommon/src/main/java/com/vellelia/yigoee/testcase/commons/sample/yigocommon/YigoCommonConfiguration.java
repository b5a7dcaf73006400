/*
 * Registers a shared solution with the boot-support startup: one configer bean's prepare callback
 * adds it to the supplied context.
 */
package com.vellelia.yigoee.testcase.commons.sample.yigocommon;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 共享解决方案配置
 * 
 */
@Configuration
public class YigoCommonConfiguration {

	/**
	 * Exposed as a Spring bean so the startup can pick up this configer.
	 */
	@Bean
	public YigoRawConfiger addYigoCommonSolution() {
		return new YigoRawConfiger() {
			@Override
			public void prepare(ConfigerContext context) {
				// Adds the solution under this name; the named factory resolves its metadata from
				// the classpath location given.
				context.addSolution("solution-sample-yigo-common", SpringResourceMultiSolutionMetaResolverFactory.class, SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/solution-sample-yigo-common"));
			}
		};
	}

}
