package com.vellelia.distro.tech.bootsupport.starter.api;

import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;

/**
 * Stand-in for the host platform: a bean of this type is asked at start to add its solutions.
 */
public interface YigoRawConfiger {
    void prepare(ConfigerContext context);
}
