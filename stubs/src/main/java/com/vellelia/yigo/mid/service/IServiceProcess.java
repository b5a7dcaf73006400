package com.vellelia.yigo.mid.service;

/**
 * Stand-in for the host platform: a step the host runs in the context of a service call (see
 * MidProcessFlowHandler).
 */
public interface IServiceProcess<T> {
    void process(T context) throws Throwable;
}
