package com.vellelia.yes.mid.dict;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: hands out the dictionary reader of a context.
 */
public class DictCacheProxyFactory {
    private static final DictCacheProxyFactory INSTANCE = new DictCacheProxyFactory();

    public static DictCacheProxyFactory getInstance() {
        return INSTANCE;
    }

    public DictCacheProxy newProxy(DefaultContext context) {
        return new DictCacheProxy(context);
    }
}
