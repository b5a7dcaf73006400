/*
 * When distro.tech.bootsupport.security.auth.enabled is "true", this creates one AuthFilter and
 * two Yigo initiators. One initiator installs a service-filter matcher that hands that AuthFilter
 * to service calls. The other starts FindAllFunction's collection during Yigo initialisation.
 */
package com.vellelia.yigoee.prod.components.security.config;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigoee.prod.components.security.request.filter.AuthFilter;
import com.vellelia.yigoee.prod.components.security.request.prepare.FindAllFunction;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "distro.tech.bootsupport.security.auth.enabled", havingValue = "true")
public class AuthAutoConfiguration {

    @Bean
    public AuthFilter authFilter() {
        return new AuthFilter();
    }

    @Bean
    public YigoAdditionalInitiator registerAuthFilter(AuthFilter authFilter) {
        return context -> {
            // The matcher ignores both the service and paras. Every call gets a new list holding
            // just the shared auth filter instance.
            ServiceFilterFactory.getInstance().setMatcher((service, paras) -> {
                List<IServiceFilter> result = new ArrayList<>();
                result.add(authFilter);
                return result;
            });
        };
    }

    @Bean
    public YigoAdditionalInitiator initAuthData() {
        // Collection is started in an initiator, so it runs during Yigo startup rather than on the
        // first request.
        return context -> FindAllFunction.startCollection();
    }
}
