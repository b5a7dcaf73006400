package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config;

/** 缓存控制策略。 */
public enum ResourceCacheStrategy {
    /** 缓存全部资源。 */
    all,
    /** 不缓存任何资源。 */
    none,
    /** 自动决定是否缓存。 */
    auto;
}
