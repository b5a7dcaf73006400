/*
 * Sets the storage contract for access logs: saving one record, paged view and summary queries,
 * and a request count between two dates. analyzeLogView is built on queryLogView, so an
 * implementation supplies only the query and gets streaming for free.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.api.intf;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.ViewQueryCondition;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

/**
 * 访问日志的存储IO接口
 *
 */
public interface IStorageDBIO {
	/**
	 * 保存单条数据
	 *
	 * @param vo 访问日志数据包
	 */
	void saveLog(AccessLogVO vo) throws IOException;
	public PagingSearchResult<List<AccessLogVO>> queryLogView(DefaultContext ctx, ViewQueryCondition condition);
	/**
	 * Streams the rows of queryLogView's result. A null result, null data or an empty list all
	 * give an empty stream, never null.
	 */
	public default Stream<AccessLogVO> analyzeLogView(DefaultContext ctx, ViewQueryCondition condition){
		PagingSearchResult<List<AccessLogVO>> result = queryLogView(ctx, condition);
		if(result==null || result.getData()==null || result.getData().isEmpty()){
			return Stream.empty();
		}

		return result.getData().stream();
	}
	public int getRequestNumber(Date beginOptDate, Date endOptDate);
	/**
	 * False unless an implementation overrides it.
	 */
	public default boolean isAsync(){
		return false;
	};
	/**
	 * The default stores nothing and returns 0 for any limit.
	 */
	public default int saveStatisticsAccessLog(int limit){
		return 0;
	};
	/**
	 * 获取请求操作日志数据
	 */
	public PagingSearchResult<List<OptLogVO>> queryLogSummary(DefaultContext ctx, OptLogCondition condition);
}
