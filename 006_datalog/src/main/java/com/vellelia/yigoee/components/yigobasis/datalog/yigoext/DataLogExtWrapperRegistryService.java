/*
 * Gives the extension framework the service prefix "DATALOG" and the two wrapper classes to
 * register under it, one for the SQL query cache and one for bill metadata.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigoee.components.yigobasis.datalog.yigoext.service.BillMetaDataService;
import com.vellelia.yigoee.components.yigobasis.datalog.yigoext.service.SqlQueryCacheExtService;

public class DataLogExtWrapperRegistryService implements IExtServiceWrapperService {

	@Override
	public String getServicePrefix() {
		return "DATALOG";
	}

	@Override
	public Class<? extends IExtServiceWrapper>[] getWrappers() {
		// The raw Class array is not checked against the generic type, so each entry must
		// implement IExtServiceWrapper.
		return new Class[] { SqlQueryCacheExtService.class, BillMetaDataService.class };
	}
}
