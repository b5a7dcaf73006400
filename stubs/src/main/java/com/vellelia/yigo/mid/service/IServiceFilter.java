package com.vellelia.yigo.mid.service;

import com.vellelia.yigo.mid.base.IServiceContext;

import java.util.Map;

/**
 * Stand-in for the host platform: a filter around a service call. The host runs every filter by
 * getOrder: checkSecurity and preProcess before the service, postProcess after it succeeds,
 * errorProcess when it throws (a filter may throw another error in its place), finalProcess always.
 */
public interface IServiceFilter {
    void checkSecurity(IServiceContext context, Map<String, Object> args) throws Throwable;

    void preProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

    void postProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

    void errorProcess(IServiceContext context, Map<String, Object> args, Throwable error) throws Throwable;

    void finalProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

    /**
     * 0 unless the filter says otherwise.
     */
    default int getOrder() {
        return 0;
    }
}
