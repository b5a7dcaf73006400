package com.vellelia.yigo.mid.base;

/**
 * Stand-in for the host platform: what a service filter sees of the context a service call runs in.
 */
public interface IServiceContext {
    VE getVE();
}
