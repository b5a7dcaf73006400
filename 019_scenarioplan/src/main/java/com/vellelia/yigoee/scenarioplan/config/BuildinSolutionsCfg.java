/*
 * Registers the scenario plan main solution, read from classpath resources, with the platform's
 * configuration context. The ignore list is built once when the bean is created and is captured by
 * the returned configurer, which adds the solution when prepare is called.
 */
package com.vellelia.yigoee.scenarioplan.config;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BuildinSolutionsCfg {


    /**
     * Defaults to true when the property is absent, so the ignore list stays empty unless the
     * property is set to false.
     */
    @Value("${yigoee.comp.scenarioplan.full-mode:true}")
    private boolean fullMode;


    /** Resources left out of the solution when not running in full mode. */
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[] {
            "/yigoee-scenarioplan-main-project/Entry.xml",
    };



    @Bean
    public YigoRawConfiger addYigoeeScenarioPlanMainSolution(){
        List<String> ignoreSources = new ArrayList<>();
        // With full mode off, the list holds the single Entry.xml path, and this choice is fixed
        // when the bean is created.
        if(!fullMode) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }

        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                context.addSolution("yigoee-scenarioplan-main-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigoee-scenarioplan-main-solution", ignoreSources));
            }
        };
    }

}
