/*
 * Registers a Spring bean that adds one more solution to the YIGO environment at startup. The bean
 * is a YigoRawConfiger whose prepare callback registers the solution under a fixed ID. The
 * solution's metadata is resolved by the Spring resource multi-solution resolver factory from a
 * classpath folder.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 周报插件端的配置类。
 * 
 * <p>
 * 以普通JAVA标准注解的方式，<b>实现对YIGO环境的启动期配置</b>。
 * 
 */
@Configuration
public class WeeklyReportConfiguration {

	// 案例：新增解决方案。
	
	/**
	 * 初始化周报开发解决方案。
	 * 
	 * <p>
	 * 说明：<br>
	 * 用标准SPRING API实现。*/
	@Bean
	public YigoRawConfiger addWeeklyReportSolution() {
		return new YigoRawConfiger() {

			@Override
			public void prepare(ConfigerContext context) {
				// The solution ID and the classpath root are passed together. The factory is given
				// as a class rather than an instance.
				context.addSolution("sln-testcase-weeklyreport",
						SpringResourceMultiSolutionMetaResolverFactory.class,
						SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/solution-testcase-weeklyreport"));
			}
		};
	}
}
