/*
 * Hooks right-data logging into the Yigo runtime, active only when the enabled property is the
 * string "true". Construction pushes the feature settings and the storage DBIO into the static
 * RightDataLogConfigor. One bean installs a matcher that attaches a RightsLogServiceFilter to the
 * right-saving services. Another registers the component's classpath solution, with Entry.xml left
 * out unless full mode is on.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.stater;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yes.mid.service.filter.IFilterMatcher;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.right.datalog.stater.config.RightDataLogConfig;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.RightDataLogConfigor;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.config.FeaturesConfig;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.filter.RightsLogServiceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jodd.util.Wildcard;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "yigoee.comp.yigo-basis-right-data-log.enabled", havingValue = "true")
@ComponentScan
public class RightDataLogAutoConfiguration {

    // Resources left out of the solution unless full mode is enabled
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[] {
            "/yigo-basis-right-data-log/Entry.xml"
    };

    /**
     * Spring injects both arguments. The DBIO is the default BasicDBIO unless the application
     * declares its own IStorageDBIO bean.
     */
    public RightDataLogAutoConfiguration(RightDataLogConfig rightDataLogConfig, IStorageDBIO storageDBIO) {
        RightDataLogConfigor.setUp(rightDataLogConfig.getFeatures());
        RightDataLogConfigor.registerDBIO(storageDBIO);
    }

    // 注册 ServiceFilter
    @Bean
    public YigoAdditionalInitiator registerRightDataLogServiceListener() {
        return new YigoAdditionalInitiator() {

            @Override
            public void init(DefaultContext ctx) throws Throwable {
                // Runs when the initiator fires, not when the bean is created. The matcher is set
                // on the process-wide factory singleton.
                ServiceFilterFactory factory =  ServiceFilterFactory.getInstance();
                factory.setMatcher(new IFilterMatcher() {
                    @Override
                    public List<IServiceFilter> find(String serviceName, Map<String, Object> para) {
                        // Unmatched services get an empty list, never null, so callers can iterate
                        // without checks.
                        List<IServiceFilter> result = new ArrayList<>();
                        // Entry rights need an exact name that includes the trailing slash. Form
                        // rights match any path below SetRights/SaveFormRights/, e.g.
                        // "SetRights/SaveFormRights/A/B". Each match builds a new filter that
                        // carries the service name.
                        if (serviceName.equals("SetRights/SaveEntryRights/") || Wildcard.matchPath(serviceName, "SetRights/SaveFormRights/**")) {
                            result.add(new RightsLogServiceFilter(serviceName));
                        }
                        return result;
                    }
                });

            }
        };
    }

    // 追加module
    @Bean
    public YigoRawConfiger addYigoBasisRightDataLogSolution(RightDataLogConfig rightDataLogConfig) {
        // The features are read once, when this bean is created. The ignore list is then captured
        // by the anonymous configer below.
        FeaturesConfig featuresConfig = rightDataLogConfig.getFeatures();
        List<String> ignoreSources = new ArrayList<>();
        // For example, with fullMode false, ignoreSources becomes
        // ["/yigo-basis-right-data-log/Entry.xml"]. With fullMode true it stays empty and every
        // resource is deployed.
        if (!featuresConfig.isFullMode()) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }

        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext ctxProperties) {
                // 部署
                ctxProperties.addSolution(
                        "sln-yigo-basis-right-data-log",
                        SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-basis-right-data-log-solution", ignoreSources));
            }
        };
    }

}
