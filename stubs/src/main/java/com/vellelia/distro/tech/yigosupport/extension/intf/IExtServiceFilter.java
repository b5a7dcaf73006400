package com.vellelia.distro.tech.yigosupport.extension.intf;

import com.vellelia.yigo.mid.base.IServiceContext;

import java.util.Map;

/**
 * Stand-in for the host platform: a filter around every service call; the host finds these
 * filters with java.util.ServiceLoader (META-INF/services) and runs them before the filters of the
 * matchers: checkSecurity and preProcess before the service, postProcess after it succeeds,
 * errorProcess when it throws, finalProcess always. Each is handed the arguments of the call.
 */
public interface IExtServiceFilter {
    void checkSecurity(IServiceContext ctx, Map<String, Object> options) throws Throwable;

    void preProcess(IServiceContext ctx, Map<String, Object> options) throws Throwable;

    void postProcess(IServiceContext ctx, Map<String, Object> result) throws Throwable;

    void errorProcess(IServiceContext ctx, Map<String, Object> options, Throwable error) throws Throwable;

    void finalProcess(IServiceContext ctx, Map<String, Object> result) throws Throwable;
}
