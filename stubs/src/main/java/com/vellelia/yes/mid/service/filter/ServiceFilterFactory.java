package com.vellelia.yes.mid.service.filter;

import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host platform: the filter matchers set since the host started; each one set
 * adds to the others.
 */
public class ServiceFilterFactory {
    private static volatile ServiceFilterFactory instance = new ServiceFilterFactory();

    private final List<IFilterMatcher> matchers = new CopyOnWriteArrayList<>();

    public static ServiceFilterFactory getInstance() {
        return instance;
    }

    /**
     * Called by the host's start, so a host started again in the same process keeps no matcher
     * of the one before.
     */
    public static void reset() {
        instance = new ServiceFilterFactory();
    }

    public void setMatcher(IFilterMatcher matcher) {
        if (matcher != null) {
            matchers.add(matcher);
        }
    }

    public List<IServiceFilter> getFilters(String serviceId, Map<String, Object> args) {
        List<IServiceFilter> filters = new ArrayList<>();
        for (IFilterMatcher matcher : matchers) {
            List<IServiceFilter> found = matcher.find(serviceId, args);
            if (found != null) {
                filters.addAll(found);
            }
        }
        return filters;
    }
}
