package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.beans.YigoInitStage2;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Stand-in for the host platform: the YigoInitStage2 bean, defined before any configuration is
 * read, so the conditions of the components' configurations (also those found by a component scan)
 * see it.
 */
public class YigoHostInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    @Override
    public void initialize(ConfigurableApplicationContext context) {
        ((BeanDefinitionRegistry) context).registerBeanDefinition("yigoInitStage2", new RootBeanDefinition(YigoInitStage2.class));
    }
}
