package com.vellelia.base.bokebase.rediscache.struct;

/**
 * Stand-in for the host platform: how a description's key matches cache keys.
 */
public enum KeyType {
    PREFIX, FULL_KEY
}
