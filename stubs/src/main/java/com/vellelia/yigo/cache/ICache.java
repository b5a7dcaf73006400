package com.vellelia.yigo.cache;

/**
 * Stand-in for the host platform: a named cache of values by key.
 */
public interface ICache<V> {
    V get(String key);

    void put(String key, V value);
}
