/*
 * Keeps a single IDataLogPreparer in a static field for all callers; getInstance throws a
 * RuntimeException until setInstance has stored a non-null one, and each setInstance call replaces
 * the previous instance.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.proxy;

import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogPreparer;

public class DataLogPreparerProxy {

    private static IDataLogPreparer INSTANCE;

    public static IDataLogPreparer getInstance() {
        if (null == INSTANCE) {
            throw new RuntimeException("IDataLogRule has not been initialization");
        }
        return INSTANCE;
    }

    public static void setInstance(IDataLogPreparer instance) {
        INSTANCE = instance;
    }
}
