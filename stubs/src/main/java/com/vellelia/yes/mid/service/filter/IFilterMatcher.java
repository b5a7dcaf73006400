package com.vellelia.yes.mid.service.filter;

import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: hands out the filters for one call of a service, whose id is
 * service + "/" + cmd + "/"; null means none.
 */
public interface IFilterMatcher {
    List<IServiceFilter> find(String serviceId, Map<String, Object> args);
}
