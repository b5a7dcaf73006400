/*
 * Declares the storage contract for data logs: saveLog persists one BasicDataLog and may throw any
 * Throwable, while both queries take a DataLogQueryCondition, one returning a paged result and the
 * other a plain list.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.api.intf;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;

import java.util.List;

public interface IDataLogDBIO {

    void saveLog(BasicDataLog dataLog) throws Throwable;

    PagingSearchResult<List<BasicDataLog>> pageQueryLogs(DataLogQueryCondition queryCondition);

    List<BasicDataLog> queryLogs(DataLogQueryCondition queryCondition);

}
