package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;

/**
 * Stand-in for the host platform: the virtual environment of a context, its session environment and
 * the metadata of every registered solution.
 */
public class VE {
    private final Env env;

    public VE(Env env) {
        this.env = env;
    }

    public Env getEnv() {
        return env;
    }

    public IMetaFactory getMetaFactory() {
        return MetaFactory.getGlobalInstance();
    }
}
