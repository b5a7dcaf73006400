package com.vellelia.base.bokebase.rediscache.struct;

/**
 * Stand-in for the host platform: the type of a cached value.
 */
public enum DataType {
    STR, OBJ
}
