package com.vellelia.base.bokebase.rediscache;

import com.vellelia.base.bokebase.rediscache.struct.DataType;
import com.vellelia.base.bokebase.rediscache.struct.KeyType;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;

/**
 * Stand-in for the host platform: the description of one cache key (or key prefix).
 */
public class CacheDescription {
    private final String key;
    private final KeyType keyType;
    private final String description;
    private final StoreType storeType;
    private final DataType dataType;
    private final IDataDescriber<?> valueDescriber;

    public CacheDescription(String key, KeyType keyType, String description, StoreType storeType, DataType dataType,
            IDataDescriber<?> valueDescriber) {
        this.key = key;
        this.keyType = keyType;
        this.description = description;
        this.storeType = storeType;
        this.dataType = dataType;
        this.valueDescriber = valueDescriber;
    }

    public String getKey() {
        return key;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getDescription() {
        return description;
    }

    public StoreType getStoreType() {
        return storeType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public IDataDescriber<?> getValueDescriber() {
        return valueDescriber;
    }
}
