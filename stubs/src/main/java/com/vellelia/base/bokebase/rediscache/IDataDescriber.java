package com.vellelia.base.bokebase.rediscache;

import com.vellelia.base.bokebase.rediscache.struct.ValueDescription;

import java.io.Serializable;

/**
 * Stand-in for the host platform: describes the keys and values of a cache; it is recorded serialized, with its classes.
 */
public interface IDataDescriber<T> extends Serializable {
    ValueDescription describeData(String key, T value);

    String describeKey(String key);

    String describeHashKey(String key, String hashKey, Object value);
}
