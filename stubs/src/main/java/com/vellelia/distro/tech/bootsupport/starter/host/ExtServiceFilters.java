package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceFilter;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Stand-in for the host platform: the IExtServiceFilter services (java.util.ServiceLoader) as
 * filters of every service call, ordered before the filters of the matchers.
 */
final class ExtServiceFilters {
    private static final List<IServiceFilter> FILTERS = new ArrayList<>();

    static {
        for (IExtServiceFilter filter : ServiceLoader.load(IExtServiceFilter.class)) {
            FILTERS.add(new IServiceFilter() {
                @Override
                public void checkSecurity(IServiceContext context, Map<String, Object> args) throws Throwable {
                    filter.checkSecurity(context, args);
                }

                @Override
                public void preProcess(IServiceContext context, Map<String, Object> args) throws Throwable {
                    filter.preProcess(context, args);
                }

                @Override
                public void postProcess(IServiceContext context, Map<String, Object> args) throws Throwable {
                    filter.postProcess(context, args);
                }

                @Override
                public void errorProcess(IServiceContext context, Map<String, Object> args, Throwable error) throws Throwable {
                    filter.errorProcess(context, args, error);
                }

                @Override
                public void finalProcess(IServiceContext context, Map<String, Object> args) throws Throwable {
                    filter.finalProcess(context, args);
                }

                @Override
                public int getOrder() {
                    return Integer.MIN_VALUE;
                }
            });
        }
    }

    private ExtServiceFilters() {
    }

    static List<IServiceFilter> all() {
        return FILTERS;
    }
}
