package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.beans.YigoInitStage2;
import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;
import com.vellelia.yigo.mid.base.DefaultContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stand-in for the host platform: the start. Once every bean exists it asks the configers for
 * their solutions, runs the initiators once in a background context and reports READY. It also
 * serves the static files under classpath*:/webapps/yigo/ at the root path.
 */
@Configuration
public class YigoHostAutoConfiguration implements WebMvcConfigurer {
    private static final Logger log = LoggerFactory.getLogger(YigoHostAutoConfiguration.class);

    @Bean
    public YigoInstanceManager yigoInstanceManager() {
        return new YigoInstanceManager();
    }

    @Bean
    public YigoInitStage2 yigoInitStage2() {
        return new YigoInitStage2();
    }

    @Bean
    public ConfigerContext configerContext() {
        return new ConfigerContext();
    }

    @Bean
    public SmartInitializingSingleton yigoHostStart(ConfigerContext configerContext,
            ObjectProvider<YigoRawConfiger> configers, ObjectProvider<YigoAdditionalInitiator> initiators,
            YigoInstanceManager instanceManager) {
        return () -> {
            configers.orderedStream().forEach(configer -> configer.prepare(configerContext));
            log.info("Solutions: {}", configerContext.getSolutions());
            DefaultContext ctx = new DefaultContext();
            initiators.orderedStream().forEach(initiator -> {
                try {
                    initiator.init(ctx);
                } catch (Throwable e) {
                    throw new IllegalStateException("Initiator " + initiator + " failed", e);
                }
            });
            instanceManager.getInstanceStatus().setStatus(InstanceStatus.Status.READY);
        };
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/**").addResourceLocations("classpath:/webapps/yigo/", "classpath:/static/");
    }
}
