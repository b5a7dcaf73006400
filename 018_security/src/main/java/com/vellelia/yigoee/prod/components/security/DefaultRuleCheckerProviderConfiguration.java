/*
 * Supplies a default IRuleConfigProvider only when the context holds no other IRuleConfigProvider
 * bean; it is backed by a SecurityConfig bound from application properties, whose URL rules and
 * word lists the provider reads on first use.
 */
package com.vellelia.yigoee.prod.components.security;

import com.vellelia.yigoee.prod.components.security.config.SecurityConfig;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.provider.DefaultRuleConfigProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 默认的规则检查提供者配置类
 *
 */
@Configuration
@ComponentScan
@ConditionalOnMissingBean(IRuleConfigProvider.class)
public class DefaultRuleCheckerProviderConfiguration {


    /**
     * Binds the properties under vellelia.yigoee.components.security onto this object, so the rule
     * lists come from application configuration.
     */
    @Bean
    @ConfigurationProperties("vellelia.yigoee.components.security")
    public SecurityConfig getSecurityConfig() {
        return new SecurityConfig();
    }

    /**
     * Calling getSecurityConfig() here goes through the configuration class proxy, so the provider
     * receives the property-bound singleton rather than an unbound new SecurityConfig.
     */
    @Bean
    public IRuleConfigProvider getRuleConfigProvider() {
        DefaultRuleConfigProvider defaultRuleConfigProvider = new DefaultRuleConfigProvider();
        defaultRuleConfigProvider.setSecurityConfig(getSecurityConfig());
        return defaultRuleConfigProvider;
    }
}
