/*
 * Hands the injected IRuleConfigProvider to the two block-word checkers and to a servlet filter
 * registered for every path. The checkers receive it through static setters in the @PostConstruct
 * step, so it is in place once this configuration has been initialised. The filter is given the
 * same provider instance.
 */
package com.vellelia.yigoee.prod.components.security;

import com.vellelia.yigoee.prod.components.security.filter.SecurityFilter;
import com.vellelia.yigoee.prod.components.security.filter.checker.impl.BlockWordsRuleBodyChecker;
import com.vellelia.yigoee.prod.components.security.filter.checker.impl.BlockWordsRuleParamChecker;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;

import java.util.Arrays;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 安全配置
 */
@Configuration
@ComponentScan
public class SecurityInitializeConfiguration {

    @Autowired
    private IRuleConfigProvider ruleConfigProvider;

    @PostConstruct
    public void init() {
        BlockWordsRuleBodyChecker.setRuleConfigProvider(ruleConfigProvider);
        BlockWordsRuleParamChecker.setRuleConfigProvider(ruleConfigProvider);
    }

    @Bean
    public FilterRegistrationBean<SecurityFilter> securityFilter() {
        SecurityFilter securityFilter = new SecurityFilter();
        securityFilter.setRuleConfigProvider(ruleConfigProvider);
        FilterRegistrationBean<SecurityFilter> filter = new FilterRegistrationBean<>(securityFilter);
        filter.setUrlPatterns(Arrays.asList("/*")); // 设置过滤路径，这里设置为所有路径
        // An order of -999 puts this filter ahead of filters registered with a higher order value,
        // so requests are checked before those filters see them.
        filter.setOrder(-999); // 设置过滤顺序
        return filter;
    }
}
