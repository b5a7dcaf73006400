/*
 * Exposes a static clear(ctx) entry point that only delegates to
 * DataLogConfigDB.clearSqlQueryCache; the context argument is never read.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.service;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.datalog.db.DataLogConfigDB;

public class SqlQueryCacheExtService implements IStaticMethodByNameExtServiceWrapper {

    public static void clear(DefaultContext ctx) throws Throwable {
        DataLogConfigDB.clearSqlQueryCache();
    }
}
