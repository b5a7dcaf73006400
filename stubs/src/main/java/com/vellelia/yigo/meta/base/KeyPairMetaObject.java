package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform: a metadata object known by its key.
 */
public abstract class KeyPairMetaObject {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
