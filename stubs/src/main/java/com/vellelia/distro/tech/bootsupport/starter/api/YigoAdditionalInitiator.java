package com.vellelia.distro.tech.bootsupport.starter.api;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: a bean of this type runs once at start, after the solutions are
 * loaded, in a background context.
 */
public interface YigoAdditionalInitiator {
    void init(DefaultContext ctx) throws Throwable;
}
