/*
 * When distro.tech.bootsupport.csrf.enabled is "true", this wires CSRF protection. It creates a
 * servlet filter that keeps tokens with the configured idle timeout and registers it for all URLs
 * at order 0. It also provides front-end extension scripts from classpath:csrf-extend and
 * schedules a Quartz job that clears expired cache entries. Finally, it installs a service filter
 * that applies only to the Authenticate/Login call. CSRFController reads tokens from the same
 * filter bean.
 */
package com.vellelia.yigoee.prod.components.security.csrf.config;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoExtendJavascriptProvider;
import com.vellelia.distro.tech.bootsupport.starter.jsmodule.AutoScanYigoExtendJavascriptProvider;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.mid.scheduler.QuartzManager;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigoee.prod.components.security.csrf.filter.CSRFAfterLoginServiceFilter;
import com.vellelia.yigoee.prod.components.security.csrf.filter.CacheCSRFValidationFilter;
import com.vellelia.yigoee.prod.components.security.csrf.job.CleanExpiredCacheJob;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;

/**
 * 防跨站请求伪造配置
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "distro.tech.bootsupport.csrf", name = "enabled", havingValue = "true")
public class CSRFAutoConfiguration {

    private final ResourceLoader resourceLoader;

    /**
     * Minutes between cleanup runs, 10 by default.
     */
    @Value("${distro.tech.bootsupport.cache.time-to-check:10}")
    private Integer timeToCheck;

    /**
     * Idle timeout for tokens, given as an ISO-8601 duration. The default PT1H is one hour, the
     * same as AutoExpiringCache's default.
     */
    @Value("${distro.tech.bootsupport.cache.csrf.timeout:PT1H}")
    private Duration maxInactiveInterval;

    public CSRFAutoConfiguration(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Bean
    public CacheCSRFValidationFilter cacheCSRFValidationFilter() {
        CacheCSRFValidationFilter cacheCSRFValidationFilter = new CacheCSRFValidationFilter();
        cacheCSRFValidationFilter.setMaxInactiveInterval(maxInactiveInterval);
        return cacheCSRFValidationFilter;
    }

    @Bean
    public FilterRegistrationBean<CacheCSRFValidationFilter> registerCacheCSRFValidationFilter(CacheCSRFValidationFilter filter) {
        FilterRegistrationBean<CacheCSRFValidationFilter> filterRegistrationBean = new FilterRegistrationBean<>(filter);
        // The filter covers every request path.
        filterRegistrationBean.setUrlPatterns(Collections.singletonList("/*"));
        // Among registration beans, lower order values run earlier, so order 0 places this filter
        // near the front of the chain.
        filterRegistrationBean.setOrder(0);
        return filterRegistrationBean;
    }

    /**
     * 加载Yigo端扩展脚本
     */
    @Bean
    public YigoExtendJavascriptProvider addYigoExtendJS() {
        return new AutoScanYigoExtendJavascriptProvider(resourceLoader, "classpath:csrf-extend");
    }

    /**
     * 定时删除过期的CSRFToken
     *
     * @return
     */
    @Bean
    public CleanExpiredCacheJob autoCleanExpiredCache() {
        // The job is scheduled as a side effect of creating this bean, and the same instance is
        // then exposed as the bean.
        CleanExpiredCacheJob job = new CleanExpiredCacheJob();
        QuartzManager quartzManager = QuartzManager.getInstance();
        try {
            String jobClassName = job.getClass().getName();
            // Job, group and trigger names all derive from the class name. With the default of 10
            // minutes, both millisecond arguments come to 600000.
            quartzManager.addJob("jobName-" + jobClassName,
                    "jobGroup-" + jobClassName,
                    "triggerName-" + jobClassName,
                    "triggerGroup-" + jobClassName, job, "",
                    Duration.ofMinutes(timeToCheck).toMillis(),
                    -1,
                    Duration.ofMinutes(timeToCheck).toMillis()); // 每timeToCheck分钟检查一次，默认10分钟
        } catch (Throwable e) {
            // Any scheduling failure, including an Error, is rethrown unchecked. Bean creation
            // then fails and the context does not start without the cleanup job.
            throw new RuntimeException(e);
        }

        return job;
    }


    @Bean
    public CSRFAfterLoginServiceFilter csrfAfterLoginServiceFilter() {
        return new CSRFAfterLoginServiceFilter();
    }

    @Bean
    public YigoAdditionalInitiator registerCSRFAfterLoginServiceFilter(CSRFAfterLoginServiceFilter serviceFilter) {
        return context -> {
            ServiceFilterFactory.getInstance().setMatcher((service, paras) -> {
                // The CSRF filter is returned only when paras has service "Authenticate" and cmd
                // "Login". For example, service "Authenticate" with cmd "Logout" does not match.
                if (paras.containsKey("service") && paras.containsKey("cmd")
                        && "Authenticate".equals(paras.get("service"))
                        && "Login".equals(paras.get("cmd"))
                ) {
                    final List<IServiceFilter> result = new ArrayList<>();
                    result.add(serviceFilter);
                    return result;
                }

                // Non-login calls get null from this matcher rather than an empty list.
                return null;
            });
        };
    }

}
