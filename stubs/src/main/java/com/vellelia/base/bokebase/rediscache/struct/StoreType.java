package com.vellelia.base.bokebase.rediscache.struct;

/**
 * Stand-in for the host platform: the store structure of a cache.
 */
public enum StoreType {
    STRING, HASH
}
