/*
 * Adds the security metadata solution to the Yigo boot configuration and supplies the rule config
 * provider. It applies only when a YigoInitStage2 bean exists and no other IRuleConfigProvider
 * bean is defined, and it is processed before DefaultRuleCheckerProviderConfiguration. The
 * solution is read from classpath:/security-solution, and the full-mode property decides whether
 * the listed entry metadata is left out of it.
 */
package com.vellelia.yigoee.prod.components.security;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.beans.YigoInitStage2;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;
import com.vellelia.yigoee.prod.components.security.provider.YigoRuleConfigProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Yigo安全部分初始化配置
 *
 */

@Configuration
@ComponentScan
@ConditionalOnBean(YigoInitStage2.class)
@ConditionalOnMissingBean(IRuleConfigProvider.class)
@AutoConfigureBefore(DefaultRuleCheckerProviderConfiguration.class)
public class YigoSecurityConfiguration {

    /**
     * Resources left out of the security solution, but only when full mode is off.
     */
    private static final String[] DEFAULT_IGNORE_RESOURCES = {"/security/Entry.xml"};

    @Autowired
    private YigoInstanceManager yigoInstanceManager;

    /**
     * This defaults to true, so nothing is excluded unless the property is set to false.
     */
    @Value("${distro.tech.bootsupport.security.full-mode:true}")
    private Boolean fullMode;

    /**
     * 修改默认排除的元数据文件，值为false 这以默认全部导入权限设置解决方案
     *
     * @return
     */
    @Bean
    public YigoRawConfiger addYigoBasisSecuritySolution() {
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                List<String> ignoreSources = new ArrayList<>();
                // With full-mode=false the ignore list is ["/security/Entry.xml"]. With true it
                // stays empty and every file under the path is loaded.
                if (!fullMode) {
                    ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
                }
                // The solution is named "security-solution" and is resolved by
                // SpringResourceMultiSolutionMetaResolverFactory. Its parameters are built from
                // the classpath root and the ignore list.
                context.addSolution("security-solution",
                        SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/security-solution", ignoreSources));

            }
        };
    }

    @Bean
    public IRuleConfigProvider getRuleConfigProvider() {
        // The provider is built around the injected instance manager, which Spring sets before
        // this bean method runs.
        return new YigoRuleConfigProvider(yigoInstanceManager);
    }

}
