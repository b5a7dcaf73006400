package com.vellelia.base.bokebase.rediscache.struct;

/**
 * Stand-in for the host platform: the format of a value description.
 */
public enum DescrFormat {
    TEXT, JSON
}
