package com.vellelia.yigo.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: in-memory caches of this process, one per name.
 */
public class CacheFactory {
    private static final CacheFactory INSTANCE = new CacheFactory();

    private final Map<String, ICache<?>> caches = new ConcurrentHashMap<>();

    public static CacheFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <V> ICache<V> createCache(String name) {
        return (ICache<V>) caches.computeIfAbsent(name, n -> new ICache<V>() {
            private final Map<String, V> values = new ConcurrentHashMap<>();

            @Override
            public V get(String key) {
                return values.get(key);
            }

            @Override
            public void put(String key, V value) {
                values.put(key, value);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }

            @Override
            public Set<String> getKeys() {
                return values.keySet();
            }

            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }
        });
    }
}
