/*
 * Registers, as a Spring bean, a configer whose prepare step adds a solution named
 * "solution-sample-boke-basic" with metadata resolved from the classpath folder of the same name.
 */
package com.vellelia.yigoee.testcase.commons.sample.bokebasic;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BokeBasicConfiguration {

    @Bean
    public YigoRawConfiger addBokeBasicSolution() {
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                // The solution name and the classpath path are separate literals, so renaming one
                // leaves the other unchanged; buildParas turns the path into the parameters passed
                // along with the resolver factory class.
                context.addSolution("solution-sample-boke-basic",
                        SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/solution-sample-boke-basic"));
            }
        };
    }
}
