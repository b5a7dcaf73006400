/*
 * Storage contract with three calls: save one AccessLogVO, return a paged list of records for a
 * query condition within a context, and return an int request count for a start-to-end date range.
 */
package com.vellelia.yigoee.components.accesslog.api.intf;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.api.struc.ViewQueryCondition;

import java.util.Date;
import java.util.List;

public interface IStorageDBIO {

	void saveLog(AccessLogVO vo);
	
	PagingSearchResult<List<AccessLogVO>> queryLogView(DefaultContext context, ViewQueryCondition condition);

	int getRequestNumber(Date startTime, Date endTime);
}
