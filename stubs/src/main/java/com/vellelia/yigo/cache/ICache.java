package com.vellelia.yigo.cache;

import java.util.Set;

/**
 * Stand-in for the host platform: a named cache of values by key.
 */
public interface ICache<V> {
    V get(String key);

    void put(String key, V value);

    void remove(String key);

    Set<String> getKeys();

    boolean isEmpty();
}
