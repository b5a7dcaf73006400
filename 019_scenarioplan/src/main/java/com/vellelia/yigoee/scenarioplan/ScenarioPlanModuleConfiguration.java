package com.vellelia.yigoee.scenarioplan;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoExtendJavascriptProvider;
import com.vellelia.distro.tech.bootsupport.starter.jsmodule.AutoScanYigoExtendJavascriptProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * With no base package given, the scan covers this package and its subpackages, so the config
 * package is included and named by the generator below.
 */
@Configuration
@ComponentScan(nameGenerator = ScenarioPlanModuleConfiguration.FullBeanNameGenerator.class)
public class ScenarioPlanModuleConfiguration {

    @Autowired
    private ApplicationContext appCtx;


    /**
     * Names scanned beans by their fully qualified class name, so that classes
     * with the same simple name in different packages don't collide.
     */
    public static class FullBeanNameGenerator extends AnnotationBeanNameGenerator {

        @Override
        protected String buildDefaultBeanName(BeanDefinition definition) {
            // Spring calls this only when the component has no explicit name. A bean of class
            // com.vellelia.yigoee.scenarioplan.config.BuildinSolutionsCfg gets that full string as
            // its name.
            return definition.getBeanClassName();
        }
    }

    @Bean
    public YigoExtendJavascriptProvider yigoBP_addYigoUxExtendJS(){
        // The folder path must match where the extension scripts are packaged.
        return new AutoScanYigoExtendJavascriptProvider(appCtx, "classpath:/webapps/yigo/scenarioplan/extend-js");
    }
    
}
