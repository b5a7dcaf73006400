/*
 * Spring configuration that applies only when a YigoInitStage2 bean exists and no
 * IRuleConfigProvider bean is already registered, and is processed before
 * DefaultRuleCheckerProviderConfiguration. It contributes two beans: a raw configurer that adds a
 * security solution read from the classpath, and a rule config provider built on the injected
 * instance manager.
 */
package com.vellelia.yigoee.prod.components.security;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.beans.YigoInitStage2;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.provider.YigoRuleConfigProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Both bean conditions look only at beans registered so far, so another IRuleConfigProvider
 * defined earlier makes this whole class back off.
 */
@Configuration
@ComponentScan
@ConditionalOnBean(YigoInitStage2.class)
@ConditionalOnMissingBean(IRuleConfigProvider.class)
@AutoConfigureBefore(DefaultRuleCheckerProviderConfiguration.class)
public class YigoRuleCheckerProviderConfiguration {

	@Autowired
	private YigoInstanceManager yigoInstanceManager;

	@Bean
	public YigoRawConfiger addYigoBasisSecuritySolution(){
		return new YigoRawConfiger(){
			@Override
			public void prepare(ConfigerContext context) {
				// The solution's metadata is resolved from classpath:/security-solution by the
				// Spring resource resolver factory.
				context.addSolution("security-solution", SpringResourceMultiSolutionMetaResolverFactory.class,SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/security-solution"));
			}
		};
	}

	@Bean
	public IRuleConfigProvider getRuleConfigProvider() {
		// The instance manager is field-injected before this bean method runs.
		return new YigoRuleConfigProvider(yigoInstanceManager);
	}

}
