/*
 * Registers a static formula wrapper under the prefix "DATALOGMID". Its one method forwards to
 * DataLogConfigDB.clearSqlQueryCache.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.yigoee.components.yigobasis.datalog.db.DataLogConfigDB;

public class DataLogWrapperMidFuncRegistryService extends BaseStaticWrapperMidFuncRegistryService {

	@Override
	protected String getFormulaPrefix() {
		return "DATALOGMID";
	}

	@Override
	protected Class<?>[] getWrappers() {
		return new Class[] { SqlQueryCacheMidWrapper.class };
	}

	public static class SqlQueryCacheMidWrapper {
		/**
		 * Takes no arguments and throws on whatever DataLogConfigDB.clearSqlQueryCache throws.
		 */
		public static void clear() throws Throwable {
			DataLogConfigDB.clearSqlQueryCache();
		}
	}

}
