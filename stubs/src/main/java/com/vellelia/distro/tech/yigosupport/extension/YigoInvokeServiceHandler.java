package com.vellelia.distro.tech.yigosupport.extension;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: an ext service declared in a solution's metadata under a name
 * (see README). InvokeService calls NAME + "_" + method as the public method of that name on the
 * object getHandler returns for the call's context.
 */
public abstract class YigoInvokeServiceHandler {
    protected abstract Object getHandler(DefaultContext context);

    /**
     * The host's way in: the object that serves the calls of this context.
     */
    public final Object handlerOf(DefaultContext context) {
        return getHandler(context);
    }
}
