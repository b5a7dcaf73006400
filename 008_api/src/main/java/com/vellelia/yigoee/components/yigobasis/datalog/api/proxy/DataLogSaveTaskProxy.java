/*
 * Holds one process-wide IDataLogSaveTask in a static field. setInstance must run before
 * getInstance, which throws a RuntimeException otherwise.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.proxy;

import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogSaveTask;

public class DataLogSaveTaskProxy {
    private static IDataLogSaveTask INSTANCE;

    public static IDataLogSaveTask getInstance() {
        if (null == INSTANCE) {
            throw new RuntimeException("IDataLogSaveTask has not been initialization");
        }
        return INSTANCE;
    }

    public static void setInstance(IDataLogSaveTask instance) {
        // Passing null is accepted and makes later getInstance calls throw again.
        INSTANCE = instance;
    }
}
