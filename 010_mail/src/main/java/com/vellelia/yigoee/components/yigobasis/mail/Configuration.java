/*
 * Registers two beans only when the property yigoee.comp.mail.access-log.enable is present and not
 * "false": a raw configer that adds a mail-support solution, and a LogAdapter backed by
 * DatabaseLogAdapterImpl.
 */
package com.vellelia.yigoee.components.yigobasis.mail;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigoee.components.yigobasis.mail.Impl.DatabaseLogAdapterImpl;
import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scans this package and its subpackages. It steps aside where MailAutoConfiguration, which scans
 * the same package and defines the same beans, is on the class path.
 */
@ComponentScan
@org.springframework.context.annotation.Configuration
@ConditionalOnMissingClass("com.vellelia.yigoee.components.yigobasis.mail.MailAutoConfiguration")
public class Configuration {

    /**
     * Leaving the property unset or setting it to "false" drops this bean.
     */
    @Bean
    @ConditionalOnProperty(prefix = "yigoee.comp.mail.access-log", value = "enable")
    public YigoRawConfiger appendMailSolution() {
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                // The solution is registered under this id, and its metadata resolver factory
                // reads from the classpath folder passed through buildParas.
                context.addSolution("sln-yigo-mail-support",
                        SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-mail-support-solution"));
            }
        };
    }

    /**
     * This bean shares the configer's condition, so the adapter and the solution are always
     * enabled or absent together.
     */
    @Bean
    @ConditionalOnProperty(prefix = "yigoee.comp.mail.access-log", value = "enable")
    public LogAdapter logAdapter() {
        return new DatabaseLogAdapterImpl();
    }

}
