/*
 * Spring configuration that is active unless yigoee.comp.mail.enabled is set to a value other than
 * "true". It registers a configer that adds the mail solution from the classpath, leaving out the
 * Entry.xml resource unless full mode is on. It also registers a database-backed LogAdapter when
 * access logging is enabled.
 */
package com.vellelia.yigoee.components.yigobasis.mail;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigoee.components.yigobasis.mail.Impl.DatabaseLogAdapterImpl;
import com.vellelia.yigoee.components.yigobasis.mail.config.MailConfiguration;
import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ComponentScan
@Configuration
@ConditionalOnProperty(name = "yigoee.comp.mail.enabled", havingValue = "true", matchIfMissing = true)
public class MailAutoConfiguration {

    /**
     * These resources are excluded from the solution when MailConfiguration is not in full mode.
     */
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[]{"/MailConfig/Entry.xml"};

    @Bean
    public YigoRawConfiger appendMailSolution() {
        List<String> ignoreSources = new ArrayList();
        // Full mode is read once, when the bean is created, and the anonymous configer captures
        // the resulting list.
        if (!MailConfiguration.isFULLMODE()) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }

        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext ctx) {
                ctx.addSolution("sln-yigo-mail-support", SpringResourceMultiSolutionMetaResolverFactory.class, SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-mail-support-solution", ignoreSources));
            }
        };
    }

    /**
     * Without havingValue, Spring matches whenever the property is present and is not "false".
     */
    @Bean
    @ConditionalOnProperty(prefix = "yigoee.comp.mail.access-log", value = "enable")
    public LogAdapter logAdapter() {
        return new DatabaseLogAdapterImpl();
    }

}
