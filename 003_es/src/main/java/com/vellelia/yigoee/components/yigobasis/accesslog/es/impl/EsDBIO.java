/*
 * Writes access-log records to Elasticsearch as one index per day and reads them back for two
 * screens: a paged list of log entries and a per-trace summary of operations. saveLog flattens an
 * AccessLogVO into a map with upper-cased keys, which is the key form that the index template in
 * ESInit declares and that both query builders search on. queryLogView turns a ViewQueryCondition
 * into a bool query over every index under the prefix, then maps each hit back onto an AccessLogVO
 * by reflection. queryLogSummary groups matching hits by TRACEID, keeps one hit per trace and
 * pages that list in memory. When template creation is enabled, the constructor installs the
 * template before any other call, so indices created by later saves get its mapping.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.es.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.OptLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.ViewQueryCondition;
import com.vellelia.yigoee.components.yigobasis.accesslog.es.config.AccessLogEsConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.CustomFieldConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.BizFieldUtil;
import com.vellelia.yigoee.tech.data.es.client.BKESClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.filter.ParsedFilter;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.TopHits;
import org.elasticsearch.search.aggregations.metrics.TopHitsAggregationBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage backend for the access log, using the configured index prefix and a shared client for
 * every read and write.
 */
public class EsDBIO implements IStorageDBIO {

    /**
     * Also used by the nested ESInit class to log a failed template setup.
     */
    private static final Logger logger = LoggerFactory.getLogger(EsDBIO.class);

    /**
     * FastDateFormat is thread-safe, so one static instance can format day suffixes for concurrent
     * saves.
     */
    private static final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");

    /**
     * A regex character class that splits on any whitespace, a semicolon or a vertical bar; the
     * bars inside the brackets are literal characters, not alternation.
     */
    private static final String SPLIT_CARD = "[\\s|;|\\|]";

    private AccessLogEsConfig accessLogEsConfig;

    private BKESClient bkESClient;

    /**
     * Template setup runs only when an init config exists and is enabled; otherwise the indices
     * are used as they already are. The custom field keys from the access-log config are added to
     * the template as text fields.
     */
    public EsDBIO(AccessLogEsConfig esConfig, BKESClient bkESClient, AccessLogConfig accessLogConfig) {
        this.accessLogEsConfig = esConfig;
        this.bkESClient = bkESClient;
        // If ESInit.init fails, it rethrows, so the EsDBIO object is never constructed.
        if (esConfig.getInitConfig() != null && esConfig.getInitConfig().isEnabled()) {
            Map<String, CustomFieldConfig> customFieldMapping = accessLogConfig.getCustomFieldMapping();
            ESInit.init(bkESClient, esConfig, customFieldMapping.keySet());
        }
    }

    @Override
    public void saveLog(AccessLogVO vo) throws IOException {
        //每天一个索引
        String indexName = accessLogEsConfig.getIndexPrefix() + "-" + sdf.format(new Date());
        // The index name is the prefix, a dash and the current day as yyyy-MM-dd, so each day's
        // records go to a separate index that still matches the prefix-* pattern used by the
        // queries and the template.
        saveLog2ES(vo, indexName);
    }

    /**
     * Checked exceptions from the search or from reflection are rethrown unchanged through
     * ExceptionUtils.rethrow; the return statement only satisfies the compiler.
     */
    @Override
    public PagingSearchResult<List<AccessLogVO>> queryLogView(DefaultContext context, ViewQueryCondition condition) {
        try {
            return queryAccessLogData(condition);
        } catch (Throwable throwable) {
            return ExceptionUtils.rethrow(throwable);
        }
    }

    /**
     * Searches every daily index at once and returns one page of entries, newest first.
     */
    private PagingSearchResult<List<AccessLogVO>> queryAccessLogData(ViewQueryCondition accessLogViewCondition) throws Exception {
        String[] indices = new String[]{accessLogEsConfig.getIndexPrefix() + "-*"};
        // The page number is derived from the row offset by integer division. For example,
        // startRow 40 with pageSize 20 gives page 2, and startRow 45 also gives page 2. A page
        // size of zero throws ArithmeticException.
        int pageNo = accessLogViewCondition.getStartRow() / accessLogViewCondition.getPageSize();
        int pageSize = accessLogViewCondition.getPageSize();
        // OPTTIME is stored as epoch milliseconds in a long field, so this sort is chronological.
        FieldSortBuilder fieldSortBuilder = new FieldSortBuilder("OPTTIME").order(SortOrder.DESC);
        PagingSearchResult<List<Map<String, Object>>> pageSearchResult = bkESClient.pageSearchResult(indices, pageNo,
                pageSize, buildESQueryBuilder(accessLogViewCondition), fieldSortBuilder);
        return transPageResult(pageSearchResult);
    }

    /**
     * Copies each hit map onto a new AccessLogVO, matching each declared field name to the
     * upper-cased key written at save time, and then fills the nested business fields from their
     * flattened keys.
     */
    private static PagingSearchResult<List<AccessLogVO>> transPageResult(PagingSearchResult<List<Map<String, Object>>> pageSearchResult) throws IllegalAccessException {
        List<Map<String, Object>> dataList = pageSearchResult.getData();
        List<AccessLogVO> vos = new ArrayList<>();
        for (Map<String, Object> data : dataList) {
            AccessLogVO vo = new AccessLogVO();
            // Only fields declared directly on AccessLogVO are checked; inherited fields are not
            // looked up.
            Field[] voFields = vo.getClass().getDeclaredFields();
            for (Field field : voFields) {
                field.setAccessible(true);
                String fieldName = field.getName();
                // For a field named docNo the lookup key is DOCNO, which matches the upper-casing
                // done in transformUpperCase.
                if (data.containsKey(fieldName.toUpperCase())) {
                    Object val = data.get(fieldName.toUpperCase());
                    // A stored null leaves the VO's default value in place.
                    if (val == null)
                        continue;
                    if ("OptTime".equalsIgnoreCase(fieldName)) { // 将时间戳转为Date类型
                        // The stored epoch-millisecond value becomes a Date. CostTime below is
                        // divided twice by 1000, so a stored 2,500,000 becomes 2.
                        vo.setOptTime(new Date(TypeConvertor.toLong(val)));
                    } else if ("CostTime".equalsIgnoreCase(fieldName)) { // 将纳秒转为毫秒
                        vo.setCostTime(TypeConvertor.toLong(val) / 1000 / 1000);
                    } else if ("Activity".equalsIgnoreCase(fieldName)) {
                        vo.setActivity(TypeConvertor.toString(val));
                    } else {
                        // Any other field is assigned the raw value parsed from the hit, so the
                        // field's Java type must accept that value, or Field.set throws
                        // IllegalArgumentException.
                        field.set(vo, val);
                    }
                }
            }
            // The business fields were flattened to top-level keys by saveLog2ES, so they are read
            // back by those same keys and not by the reflection loop.
            AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
            bizFieldVO.setDocNo(TypeConvertor.toString(data.get("DOCNO")));
            bizFieldVO.setDocStatus(TypeConvertor.toInteger(data.get("DOCSTATUS")));
            Integer related = TypeConvertor.toInteger(data.get("BUSINESSRELATED"));
            // The stored integer 1 maps to true and 0 maps to false; any other number leaves the
            // flag as it was.
            if (1 == related) {
                bizFieldVO.setBusinessRelated(true);
            } else if (0 == related) {
                bizFieldVO.setBusinessRelated(false);
            }
            bizFieldVO.setBusinessDescribe(TypeConvertor.toString(data.get("BUSINESSDESCRIBE")));

            Map<String, String> customFields = bizFieldVO.getCustomFields();
            // Each configured custom key is read back under its upper-cased form. A key with no
            // stored value is still put into the map, with whatever toString returns for null.
            for (String fieldKey : BizFieldUtil.getFieldKeys()) {
                customFields.put(fieldKey, TypeConvertor.toString(data.get(fieldKey.toUpperCase())));
            }

            vos.add(vo);
        }
        // The paging numbers and total hit count come from the search result unchanged; only the
        // data list is replaced.
        PagingSearchResult<List<AccessLogVO>> accessLogPageResult = new PagingSearchResult<>(pageSearchResult.getPageNo()
                , pageSearchResult.getPageSize(), pageSearchResult.getTotalRecords());
        accessLogPageResult.setData(vos);

        return accessLogPageResult;
    }

    /**
     * Builds the bool query for the entry list. Every condition is a must clause, so all the
     * filters given must hold together, and a blank or empty filter adds nothing.
     */
    private static BoolQueryBuilder buildESQueryBuilder(ViewQueryCondition condition) {
        BoolQueryBuilder builder = new BoolQueryBuilder();
        // Only entries whose STATUS is complete or error are listed.
        builder.must(QueryBuilders.termsQuery("STATUS", new int[]{AccessLogVO.COMPLETE_STATUS_COMPLETE, AccessLogVO.COMPLETE_STATUS_ERROR}));
        // The range is always added. With neither time set it has no bounds, and with one time set
        // it is open on the other side. Both bounds are inclusive epoch milliseconds.
        RangeQueryBuilder optTimeBuilder = QueryBuilders.rangeQuery("OPTTIME");
        if (null != condition.getBeginTime()) {
            optTimeBuilder.gte(condition.getBeginTime().getTime());
        }
        if (null != condition.getEndTime()) {
            optTimeBuilder.lte(condition.getEndTime().getTime());
        }
        builder.must(optTimeBuilder);

        if (!AccessLogServiceUtil.isBlankStr(condition.getResult())) {// 结果
            // The result filter is a comma list of integers. For example, "0,1" becomes the terms
            // [0, 1]. Each piece is parsed as it is, so a piece with a space such as " 1" throws
            // NumberFormatException.
            String[] strArray = condition.getResult().split(",");
            int[] intArray = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                intArray[i] = Integer.parseInt(strArray[i]);
            }
            builder.must(QueryBuilders.termsQuery("SERVICERESULT", intArray));
        }
        if (!AccessLogServiceUtil.isBlankStr(condition.getHandleInfo())) {// 操作信息
            // Lower-cased, then split. Each piece becomes its own must match, so "save;order"
            // needs both words to match; the empty pieces of "save; order" are left out.
            String handleinfoStr = condition.getHandleInfo().toLowerCase();
            String[] handleinfos = handleinfoStr.split(SPLIT_CARD);
            for (String handleinfo : handleinfos) {
                if (handleinfo.isEmpty())
                    continue;
                builder.must(QueryBuilders.matchQuery("HANDLEINFO", handleinfo));
            }
        }
        // A null or empty operator list adds no filter at all, rather than a filter that matches
        // nothing.
        if (null != condition.getOperaterIdList() && !condition.getOperaterIdList().isEmpty()) {
            builder.must(QueryBuilders.termsQuery("OPERATORID", condition.getOperaterIdList()));
        }
        // 链路查询
        if (!AccessLogServiceUtil.isBlankStr(condition.getTrace())) {
            // A bool with only should clauses needs at least one of them to match, so the trace
            // value may equal the parent span, the trace or the span id of an entry.
            BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery();
            shouldBuilder.should(QueryBuilders.termQuery("PARENTSPANID", condition.getTrace()));
            shouldBuilder.should(QueryBuilders.termQuery("TRACEID", condition.getTrace()));
            shouldBuilder.should(QueryBuilders.termQuery("SPANID", condition.getTrace()));
            builder.must(shouldBuilder);
        }
        // 操作人名称
        if (!AccessLogServiceUtil.isBlankStr(condition.getOperatorName())) {// 操作员名称
            // Operator.AND requires every analyzed word of the name to appear; "li ming" does not
            // match a name that contains only "li".
            builder.must(QueryBuilders.matchQuery("OPERATORNAME", condition.getOperatorName()).operator(Operator.AND));
        }
        //IP
        if (condition.getClusterIps() != null && condition.getClusterIps().size() > 0) {
            builder.must(QueryBuilders.termsQuery("IPADDR", condition.getClusterIps()));
        }
        // HOSTNAME
        if (StringUtils.isNotEmpty(condition.getHostName())) {
            // Term queries compare the stored value exactly, with no analysis. They are used for
            // fields that the template maps as keyword.
            builder.must(QueryBuilders.termQuery("HOSTNAME", condition.getHostName()));
        }
        if (StringUtils.isNotEmpty(condition.getFormKey())) {// 表单标识
            builder.must(QueryBuilders.termQuery("FORMKEY", condition.getFormKey()));
        }
        if (StringUtils.isNotEmpty(condition.getFormCaption())) {// 表单名称
            builder.must(QueryBuilders.matchQuery("FORMCAPTION", condition.getFormCaption()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getDocNo())) {// 单据编号
            builder.must(QueryBuilders.matchQuery("DOCNO", condition.getDocNo()).operator(Operator.AND));
        }
        if (StringUtils.isNotEmpty(condition.getService())) {// 服务
            builder.must(QueryBuilders.termQuery("SERVICE", condition.getService()));
        }
        if (StringUtils.isNotEmpty(condition.getServiceCmd())) {// 服务命令
            builder.must(QueryBuilders.termQuery("SERVICECMD", condition.getServiceCmd()));
        }
        if (StringUtils.isNotBlank(condition.getInstanceName())) { // 实例名称
            builder.must(QueryBuilders.termQuery("INSTANCENAME", condition.getInstanceName()));
        }

        if (StringUtils.isNotBlank(condition.getOptFormKey())) {
            builder.must(QueryBuilders.termQuery("OPTFORMKEY", condition.getOptFormKey()));
        }

        if (StringUtils.isNotBlank(condition.getOptFormCaption())) {// 表单名称
            builder.must(
                    QueryBuilders.matchQuery("OPTFORMCAPTION", condition.getOptFormCaption()).operator(Operator.AND));
        }

        if (StringUtils.isNotBlank(condition.getFormId())) {
            builder.must(QueryBuilders.termQuery("FORMID", condition.getFormId()));
        }
        if (StringUtils.isNotBlank(condition.getRootFormId())) {
            builder.must(QueryBuilders.termQuery("ROOTFORMID", condition.getRootFormId()));
        }

        if (StringUtils.isNotBlank(condition.getTCode())) { // 操作代码
            builder.must(QueryBuilders.termQuery("TCODE", condition.getTCode()));
        }
        if (StringUtils.isNotBlank(condition.getOptName())) { // 操作名称
            builder.must(QueryBuilders.matchQuery("OPTNAME", condition.getOptName()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getOptDesc())) { // 操作描述
            builder.must(QueryBuilders.matchQuery("OPTDESC", condition.getOptDesc()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getDataKey())) { // 运行期对象标识
            builder.must(QueryBuilders.matchQuery("DATAKEY", condition.getDataKey()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getDataName())) { // 运行期对象标题
            builder.must(QueryBuilders.matchQuery("DATANAME", condition.getDataName()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getOptType())) { // 操作大类型
            builder.must(QueryBuilders.termQuery("OPTTYPE", condition.getOptType()));
        }
        // Accepts a value that equals either the service or the service command.
        if (StringUtils.isNotBlank(condition.getServiceOrCmd())) { // 服务或命令
            BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery();
            shouldBuilder.should(QueryBuilders.termQuery("SERVICE", condition.getServiceOrCmd()));
            shouldBuilder.should(QueryBuilders.termQuery("SERVICECMD", condition.getServiceOrCmd()));
            builder.must(shouldBuilder);
        }
        // Activity values are matched as exact terms against the long-typed ACTIVITY field.
        if (condition.getActivityList() != null && !condition.getActivityList().isEmpty()) {
            builder.must(QueryBuilders.termsQuery("ACTIVITY", condition.getActivityList()));
        }
        return builder;
    }

    /**
     * The count of requests in a time window is not provided by this backend; every call throws.
     */
    @Override
    public int getRequestNumber(Date startTime, Date endTime) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same exception passthrough as queryLogView.
     */
    @Override
    public PagingSearchResult<List<OptLogVO>> queryLogSummary(DefaultContext context, OptLogCondition condition) {
        try {
            return queryOptLogData(condition);
        } catch (Exception e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * Returns one summary row per trace, ordered by the trace's latest OPTTIME, and paged in
     * memory. The paging is done here because the aggregation buckets can't be offset directly.
     */
    private PagingSearchResult<List<OptLogVO>> queryOptLogData(OptLogCondition condition) throws Exception {
        String[] indices = new String[]{accessLogEsConfig.getIndexPrefix() + "-*"};
        // For example, startRow 20 and pageSize 10 give page 2. The terms aggregation then asks
        // for 20 + 10×5 = 70 traces, and transPageOptLogVO skips 2×10 = 20 of them and keeps the
        // next 10.
        int pageNo = condition.getStartRow() / condition.getPageSize();
        // The hit page size passed to the client is ten times the requested size; the summary rows
        // come from the aggregation, not from these hits.
        int pageSize = condition.getPageSize() * 10;
        FieldSortBuilder fieldSortBuilder = new FieldSortBuilder("OPTTIME").order(SortOrder.DESC);
        // The bucket count grows with the offset so that the traces before the requested page are
        // still returned and can be skipped.
        TermsAggregationBuilder traceAgg = AggregationBuilders.terms("group_by_trace").field("TRACEID")
                .size(condition.getStartRow() + condition.getPageSize() * 5);
        // Buckets are sorted by the max OPTTIME sub-aggregation in descending order, so the trace
        // with the most recent entry comes first.
        traceAgg.order(BucketOrder.aggregation("optTimeDesc", false));
        traceAgg.subAggregation(AggregationBuilders.max("optTimeDesc").field("OPTTIME"));
        // Within each trace, only entries with form key, operator, operation name and time are
        // eligible as its summary row.
        FilterAggregationBuilder filter = AggregationBuilders.filter("filterLog",
                QueryBuilders.boolQuery().must(QueryBuilders.existsQuery("OPTFORMKEY"))
                        .must(QueryBuilders.existsQuery("OPERATORID")).must(QueryBuilders.existsQuery("OPTNAME"))
                        .must(QueryBuilders.existsQuery("OPTTIME")));
        traceAgg.subAggregation(filter);
        // Up to ten eligible hits are fetched per trace, each with every OptLogVO property
        // requested as a field.
        TopHitsAggregationBuilder top = AggregationBuilders.topHits("first_trace").size(10);
        for (String property : OptLogVO.PROPERTY_NAMES) {
            top.fetchField(property);
        }
        filter.subAggregation(top);
        SearchResponse searchResponse = bkESClient.searchResult(indices, pageNo, pageSize,
                buildESQueryBuilder(condition), fieldSortBuilder, traceAgg);
        Aggregations agg = searchResponse.getAggregations();
        ArrayList<SearchHit> list = new ArrayList<>();
        // No aggregations in the response leave the list empty, which gives an empty page with a
        // total of zero.
        if (agg != null) {
            Terms groupByTrace = agg.get("group_by_trace");
            for (Terms.Bucket bucket : groupByTrace.getBuckets()) {
                ParsedFilter f = bucket.getAggregations().get("filterLog");
                TopHits topHits = f.getAggregations().get("first_trace");
                SearchHit[] hits = topHits.getHits().getHits();
                // The first hit of each trace is its summary row. A trace with no eligible entries
                // is left out, so it does not count toward the total.
                if (hits.length > 0) {
                    list.add(hits[0]);
                }
            }
        }
        return transPageOptLogVO(pageNo, condition.getPageSize(), list);
    }

    /**
     * Skips no×size rows and keeps at most size rows, copying every source key onto an OptLogVO
     * through setProperty. The total is the number of traces collected, so it can't exceed the
     * bucket count requested.
     */
    private static PagingSearchResult<List<OptLogVO>> transPageOptLogVO(int no, int size,
                                                                        List<SearchHit> searchHits) throws IllegalAccessException {
        List<OptLogVO> list = searchHits.stream().skip(no * size).map(hit -> {
            OptLogVO vo = new OptLogVO();
            Map<String, Object> sourceAsMap = hit.getSourceAsMap();
            for (String key : sourceAsMap.keySet()) {
                vo.setProperty(key, sourceAsMap.get(key));
            }
            return vo;
        }).limit(size).collect(Collectors.toList());
        // The page number passed in is the derived page, not the row offset. The total is the size
        // of the whole collected list, not of the page.
        PagingSearchResult result = new PagingSearchResult(no, size, searchHits.size());
        result.setData(list);
        return result;
    }

    /**
     * Same filters as the entry-list builder, restricted to those the summary condition has, and
     * without the STATUS restriction, so entries of any status can be summarised.
     */
    private static BoolQueryBuilder buildESQueryBuilder(OptLogCondition condition) {
        BoolQueryBuilder builder = new BoolQueryBuilder();
        // Unbounded when neither time is given, as in the entry-list query.
        RangeQueryBuilder optTimeBuilder = QueryBuilders.rangeQuery("OPTTIME");
        if (null != condition.getBeginTime()) {
            optTimeBuilder.gte(condition.getBeginTime().getTime());
        }
        if (null != condition.getEndTime()) {
            optTimeBuilder.lte(condition.getEndTime().getTime());
        }
        builder.must(optTimeBuilder);

        if (null != condition.getOperaterIdList() && !condition.getOperaterIdList().isEmpty()) {
            builder.must(QueryBuilders.termsQuery("OPERATORID", condition.getOperaterIdList()));
        }
        // 链路查询
        if (!AccessLogServiceUtil.isBlankStr(condition.getTrace())) {
            BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery();
            shouldBuilder.should(QueryBuilders.termQuery("PARENTSPANID", condition.getTrace()));
            shouldBuilder.should(QueryBuilders.termQuery("TRACEID", condition.getTrace()));
            shouldBuilder.should(QueryBuilders.termQuery("SPANID", condition.getTrace()));
            builder.must(shouldBuilder);
        }
        // 操作人名称
        if (!AccessLogServiceUtil.isBlankStr(condition.getOperatorName())) {// 操作员名称
            builder.must(QueryBuilders.matchQuery("OPERATORNAME", condition.getOperatorName()).operator(Operator.AND));
        }
        //IP
        if (condition.getClusterIps() != null && condition.getClusterIps().size() > 0) {
            builder.must(QueryBuilders.termsQuery("IPADDR", condition.getClusterIps()));
        }

        // HOSTNAME
        if (StringUtils.isNotEmpty(condition.getHostName())) {
            builder.must(QueryBuilders.termQuery("HOSTNAME", condition.getHostName()));
        }

        if (StringUtils.isNotBlank(condition.getInstanceName())) { // 实例名称
            builder.must(QueryBuilders.termQuery("INSTANCENAME", condition.getInstanceName()));
        }
        if (StringUtils.isNotBlank(condition.getOptFormKey())) {
            builder.must(QueryBuilders.termQuery("OPTFORMKEY", condition.getOptFormKey()));
        }
        if (StringUtils.isNotBlank(condition.getOptFormCaption())) {// 表单名称
            builder.must(
                    QueryBuilders.matchQuery("OPTFORMCAPTION", condition.getOptFormCaption()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getTCode())) { // 操作代码
            builder.must(QueryBuilders.termQuery("TCODE", condition.getTCode()));
        }
        if (StringUtils.isNotBlank(condition.getOptName())) { // 操作名称
            builder.must(QueryBuilders.matchQuery("OPTNAME", condition.getOptName()).operator(Operator.AND));
        }
        if (StringUtils.isNotBlank(condition.getOptType())) { // 操作大类型
            builder.must(QueryBuilders.termQuery("OPTTYPE", condition.getOptType()));
        }
        return builder;
    }

    /**
     * The nested business object is flattened into top-level upper-case keys so that each of its
     * values is a separate indexed field, matching the names that the reads use.
     */
    private void saveLog2ES(AccessLogVO vo, String indexName) throws IOException {
        // Converting to a JSON string and parsing it back yields a JSONObject, which is a Map,
        // with the VO's properties as keys.
        JSON json = (JSON) JSON.toJSON(vo);
        JSONObject jsonObject = JSONObject.parseObject(json.toString());
        Map<String, Object> paramMap = transformUpperCase(jsonObject);
        // After upper-casing, the nested business object sits under BIZFIELDVO. It is dropped
        // because its values are written below as separate keys.
        paramMap.remove("BIZFIELDVO");
        AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
        paramMap.put("DOCNO", bizFieldVO.getDocNo());
        paramMap.put("DOCSTATUS", bizFieldVO.getDocStatus());
        paramMap.put("BUSINESSDESCRIBE", bizFieldVO.getBusinessDescribe());
        paramMap.put("BUSINESSRELATED", bizFieldVO.getBusinessRelated());

        // Custom keys are upper-cased in the same way as in transPageResult, so a key that differs
        // only by case from a standard field would overwrite it.
        for (String fieldKey : bizFieldVO.getCustomFields().keySet()) {
            paramMap.put(fieldKey.toUpperCase(), bizFieldVO.getCustomFields().get(fieldKey));
        }
        // The id joins trace id, span id and status with underscores, so records of the same span
        // with different statuses get different ids.
        String id = vo.getTraceId() + "_" + vo.getSpanId() + "_" + vo.getStatus();
        bkESClient.save(indexName, id, paramMap);
    }

    /**
     * Returns a new mutable HashMap with every key upper-cased. Null or empty input gives an empty
     * map, which the caller still edits. Keys that differ only by case collapse into one entry.
     */
    private static Map<String, Object> transformUpperCase(Map<String, Object> orgMap) {
        Map<String, Object> resultMap = new HashMap<>();
        if (orgMap != null && !orgMap.isEmpty()) {
            Set<String> keySet = orgMap.keySet();
            for (String key : keySet) {
                String newKey = key.toUpperCase();
                resultMap.put(newKey, orgMap.get(key));
            }
            return resultMap;
        } else {
            return resultMap;
        }
    }

    /**
     * Builds and installs the index template that maps each upper-cased field name to an
     * Elasticsearch type for every index under the prefix.
     */
    private static class ESInit {

        /**
         * Exact-match fields; the queries use term filters on most of these.
         */
        private static final String[] KEYWORD_FIELDS = new String[]{"FormKey", "DataKey", "OptType", "OptName",
                "TraceId", "SpanId", "ParentSpanId", "FORMTYPE", "OPTKEY", "SYSIDENTITY", "FormId", "ParentFormId",
                "RootFormId", "TCode", "OptFormKey", "OptFormCaption", "InstanceName", "HostName", "Service", "ServiceCmd"};

        private static final String[] TEXT_FIELDS = new String[]{"FormCaption", "DocNo", "DataName",
                "ServiceArgs", "ErrorFile", "handleInfo", "ENTRYPATH", "OPTDESC", "businessDescribe", "IpAddr"};

        private static final String[] LONG_FIELDS = new String[]{"ID", "OperatorID", "DocOID", "CostTime", "OptTime",
                "Activity"};

        private static final String[] INT_FIELDS = new String[]{"DocVERID", "DocStatus", "DocIsNew", "ServiceResult", "businessRelated"};

        /**
         * Filled once from the four arrays, with upper-cased names. No name appears in two arrays;
         * if one did, the type from the later loop would win. buildMapping also adds custom fields
         * to this shared map.
         */
        private static final Map<String, String> FIELD_MAPPING = new HashMap<>();

        static {
            for (String keywordField : KEYWORD_FIELDS) {
                FIELD_MAPPING.put(keywordField.toUpperCase(), "keyword");
            }

            for (String textField : TEXT_FIELDS) {
                FIELD_MAPPING.put(textField.toUpperCase(), "text");
            }

            for (String longField : LONG_FIELDS) {
                FIELD_MAPPING.put(longField.toUpperCase(), "long");
            }

            for (String intField : INT_FIELDS) {
                FIELD_MAPPING.put(intField.toUpperCase(), "integer");
            }
        }

        /**
         * Any failure is logged and then rethrown without wrapping, so it reaches the EsDBIO
         * constructor.
         */
        public static void init(BKESClient bkESClient, AccessLogEsConfig esConfig, Set<String> fieldKeys) {
            try {
                RestHighLevelClient client = bkESClient.getRawClient();
                Map<String, Object> mapping = buildMapping(esConfig, fieldKeys);
                createIndexTemplate(client, esConfig, mapping);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                ExceptionUtils.rethrow(e);
            }
        }

        /**
         * Produces the template body {"properties": {NAME: {"type": ...}}} from FIELD_MAPPING.
         */
        private static Map<String, Object> buildMapping(AccessLogEsConfig esConfig, Set<String> fieldKeys) {
            Map<String, Object> mapping = new HashMap<>();
            Map<String, Object> propertiesMap = new HashMap<>();

            //加入自定义的索引字段
            if (fieldKeys != null) {
                // Custom fields are stored as text. A custom key equal to a built-in name, case
                // aside, replaces that field's type with text.
                for (String customFieldKey : fieldKeys) {
                    FIELD_MAPPING.put(customFieldKey.toUpperCase(), "text");
                }
            }

            for (String fieldName : FIELD_MAPPING.keySet()) {
                Map<String, Object> fieldTypeInfo = new HashMap<>();
                // Only HANDLEINFO gets the configured analyzer; the handle-info filter matches its
                // lowercased pieces against the tokens that analyzer produces.
                if (fieldName.equalsIgnoreCase("HANDLEINFO")) {
                    fieldTypeInfo.put("analyzer", esConfig.getInitConfig().getAnalyze());
                }
                fieldTypeInfo.put("type", FIELD_MAPPING.get(fieldName));
                propertiesMap.put(fieldName.toUpperCase(), fieldTypeInfo);
            }
            mapping.put("properties", propertiesMap);
            return mapping;
        }

        public static void createIndexTemplate(RestHighLevelClient client, AccessLogEsConfig esConfig,
                                               Map<String, Object> mapping) throws IOException {
            // Registers a template under the configured name and applies it to names matching
            // prefix-*, which covers every daily index created by saveLog.
            PutIndexTemplateRequest request = new PutIndexTemplateRequest(esConfig.getIndexTemplateName());
            request.patterns(Collections.singletonList(esConfig.getIndexPrefix() + "-*"));
            // Shard, replica and result-window counts and the lifecycle policy and rollover alias
            // all come from configuration, and apply only to indices created after the template is
            // stored.
            request.settings(Settings.builder()
                    .put("index.number_of_shards", esConfig.getInitConfig().getShards())
                    .put("index.number_of_replicas", esConfig.getInitConfig().getReplicas())
                    .put("index.max_result_window", esConfig.getInitConfig().getMaxResultWindow())
                    .put("index.lifecycle.name", esConfig.getIlmPolicyName())
                    .put("index.lifecycle.rollover_alias", esConfig.getAlias()));
            request.mapping(mapping);
            AcknowledgedResponse acknowledgedResponse = client.indices().putTemplate(request, RequestOptions.DEFAULT);
            boolean acknowledged = acknowledgedResponse.isAcknowledged();
            // An unacknowledged request is reported as a failure, which ESInit.init logs and
            // rethrows.
            if (!acknowledged) {
                throw new RuntimeException("create index template " + esConfig.getIndexTemplateName() + " failed!");
            }
        }
    }
}
