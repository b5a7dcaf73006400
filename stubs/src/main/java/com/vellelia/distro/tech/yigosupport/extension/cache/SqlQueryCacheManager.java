package com.vellelia.distro.tech.yigosupport.extension.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: the SQL query caches of this process, one by name (a class's
 * name for the cache of a class).
 */
public class SqlQueryCacheManager {
    private static final Map<String, SqlQueryCache> CACHES = new ConcurrentHashMap<>();

    public static SqlQueryCache getCache(String name) {
        return CACHES.computeIfAbsent(name, n -> new SqlQueryCache());
    }

    public static SqlQueryCache getCache(Class<?> owner) {
        return getCache(owner.getName());
    }
}
