/*
 * Keeps one IDataLogDBIO in a static field shared by all callers; setInstance must run before
 * getInstance, which otherwise throws a RuntimeException, and each later setInstance replaces the
 * stored instance.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.proxy;

import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;

public class DataLogDBIOProxy {

    private static IDataLogDBIO INSTANCE;

    public static IDataLogDBIO getInstance() {
        if (null == INSTANCE) {
            throw new RuntimeException("IDataLogDBIO has not been initialization");
        }
        return INSTANCE;
    }

    public static void setInstance(IDataLogDBIO instance) {
        INSTANCE = instance;
    }
}
