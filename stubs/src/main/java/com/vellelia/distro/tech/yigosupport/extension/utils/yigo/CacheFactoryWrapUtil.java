package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;

/**
 * Stand-in for the host platform: the host's cache of that name (CacheFactory).
 */
public class CacheFactoryWrapUtil {
    public static <V> ICache<V> getCache(String name) {
        return CacheFactory.getInstance().createCache(name);
    }
}
