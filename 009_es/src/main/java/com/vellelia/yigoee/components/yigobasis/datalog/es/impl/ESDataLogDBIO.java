/*
 * Stores and reads document change logs in Elasticsearch. saveLog flattens each DocumentDataLog
 * into one flat ES document per changed field (or per detail row, or one for the header alone),
 * where header values carry an "H_" prefix and detail values keep their own upper-cased names, and
 * writes them into a daily index. pageQueryLogs and queryLogs search every index under the prefix
 * wildcard with a bool filter built from the query condition, and transPageResult folds the hits
 * back into one DocumentDataLog per H_OID. The constructor fills the static index names before
 * ESInit puts the index template, so new daily indices get the fixed mapping and settings.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.es.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DocumentDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.TableDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.es.config.DataLogEsConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;
import com.vellelia.yigoee.tech.data.es.client.BKESClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.IndexTemplatesExistRequest;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.metrics.ParsedCardinality;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.collapse.CollapseBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.xcontent.XContentBuilder;
import org.elasticsearch.xcontent.XContentFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESDataLogDBIO implements IDataLogDBIO {

    private static final Logger logger = LoggerFactory.getLogger(ESDataLogDBIO.class);

    /**
     * Set by every constructor call and read by static code, so all instances share the last
     * configured prefix; it names the daily indices, the search wildcard and the template pattern.
     */
    private static String INDEX_PREFIX;

    /**
     * Derived from INDEX_PREFIX as prefix plus "_template"; ESInit checks and creates the template
     * under this name.
     */
    private static String INDEX_TEMPLATE_NAME;

    /**
     * Supplies the prefix and the init settings (shards, replicas, max result window); queryLogs
     * also reads the window size from it on each call.
     */
    private DataLogEsConfig dataLogEsConfig;

    private BKESClient bkESClient;

    /**
     * The statics must be assigned before ESInit.init, because init and createIndexTemplate read
     * INDEX_TEMPLATE_NAME and INDEX_PREFIX; any failure there propagates and the instance is not
     * built.
     */
    public ESDataLogDBIO(DataLogEsConfig dataLogEsConfig, BKESClient bkESClient) {
        this.dataLogEsConfig = dataLogEsConfig;
        this.bkESClient = bkESClient;
        INDEX_PREFIX = this.dataLogEsConfig.getIndexPrefix();
        INDEX_TEMPLATE_NAME = INDEX_PREFIX + "_template";
        ESInit.init(bkESClient, dataLogEsConfig);
    }


    /**
     * Each flattened row is saved under id "<log oid>_<detail OID>", so saving the same log again
     * with the same detail OIDs on the same day writes to the same ids.
     */
    @Override
    public void saveLog(BasicDataLog logData) throws Throwable {
        // The argument must be a DocumentDataLog; any other BasicDataLog subtype fails here with a
        // ClassCastException.
        DocumentDataLog dataLog = (DocumentDataLog) logData;
        // The round trip through fastjson turns the bean and its nested table list into JSONObject
        // and JSONArray values, which implement Map and List, so buildLogData can cast them. Dates
        // become epoch milliseconds, which matches the long mapping of H_OPTTIME.
        JSON json = (JSON) JSON.toJSON(dataLog);
        JSONObject jsonObject = JSONObject.parseObject(json.toString());
        List<Map<String, Object>> logDatas = buildLogData(jsonObject);
        if (logDatas != null) {
            // One date-math name is taken per call, so every row of this log goes to the same
            // day's index.
            String detailIndexName = getCurrentIndexName(INDEX_PREFIX);
            for (Map<String, Object> log : logDatas) {
                // The "OID" key comes from the detail row or the field detail, whichever was put
                // last in buildLogData; header OID is stored as H_OID and does not fill this key.
                Long detailOID = TypeConvertor.toLong(log.get("OID"));
                String id = logData.getOid() + "_" + detailOID;
                bkESClient.save(detailIndexName, id, log);
            }
        }
    }

    /**
     * Upper-cases the key and prefixes "H_", e.g. "optTime" becomes "H_OPTTIME", which is how
     * header fields are kept apart from detail fields of the same name.
     */
    private String buildHFieldKey(String fieldKey) {
        return "H_" + fieldKey.toUpperCase();
    }

    /**
     * Header keys go in first, then detail-row keys, then field-detail keys, each upper-cased into
     * copies of the map before it, so a later level overwrites an earlier level's key of the same
     * name. Example: header {oid:5, formKey:F} with one table entry {oid:7,
     * logFieldDetailMap:{a:{...}, b:{...}}} yields two rows, each holding H_OID=5, H_FORMKEY=F,
     * OID=7 plus that field's upper-cased values. A header with no table entries yields one row of
     * H_ fields only.
     */
    private List<Map<String, Object>> buildLogData(Map<String, Object> orgMap) {
        List<Map<String, Object>> transferData = new ArrayList<>();
        Map<String, Object> wideMap = new LinkedHashMap<>();
        //构建宽表数据并缓存日志数据明细
        for (String wideKey : orgMap.keySet()) {
            // The table list is not copied into the header part; it is expanded into separate rows
            // below.
            if (wideKey.equalsIgnoreCase("tableList"))
                continue;
            wideMap.put(buildHFieldKey(wideKey), orgMap.get(wideKey));
        }

        //将日志片段转化为明细表结构
        List orgDetails = (List) orgMap.get("tableList");
        if (orgDetails != null && !orgDetails.isEmpty()) {
            for (Object orgDetailObj : orgDetails) {
                // Each detail row starts from a fresh copy of the header map so the rows never
                // share or overwrite one another's entries.
                Map<String, Object> transferDetail = new LinkedHashMap<>(wideMap);
                Map<String, Object> orgDetailMap = (Map) orgDetailObj;
                Map<String, Object> logFieldDetails = null;
                for (String fieldKey : orgDetailMap.keySet()) {
                    // The field detail map is held back instead of copied, because each of its
                    // entries becomes its own row.
                    if (fieldKey.equalsIgnoreCase("LogFieldDetailMap")) {
                        logFieldDetails = (Map) orgDetailMap.get(fieldKey);
                    } else {
                        transferDetail.put(fieldKey.toUpperCase(), orgDetailMap.get(fieldKey));
                    }
                }
                if (logFieldDetails != null && !logFieldDetails.isEmpty()) {
                    for (String logFieldKey : logFieldDetails.keySet()) {
                        // Copy per field so each field's values are laid over the same detail row
                        // without bleeding into the next field.
                        Map<String, Object> row = new LinkedHashMap<>(transferDetail);
                        Map<String, Object> logFieldDetail = (Map) logFieldDetails.get(logFieldKey);
                        for (String key : logFieldDetail.keySet()) {
                            row.put(key.toUpperCase(), logFieldDetail.get(key));
                        }
                        transferData.add(row);
                    }
                } else {
                    // A detail row without field details is still stored, as one row without field
                    // values.
                    transferData.add(transferDetail);
                }
            }
        } else {
            transferData.add(wideMap);
        }
        return transferData;
    }

    @Override
    public PagingSearchResult<List<BasicDataLog>> pageQueryLogs(DataLogQueryCondition condition) {
        try {
            // Integer division; e.g. startRow 40 and pageSize 20 give 2, and a pageSize of zero
            // throws ArithmeticException, which is rethrown below.
            int pageNo = condition.getStartRow() / condition.getPageSize();
            int pageSize = condition.getPageSize();

            SearchRequest searchRequest = new SearchRequest(this.getIndices());
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

            QueryBuilder queryBuilder = buildESQueryBuilder(condition);

            sourceBuilder.query(queryBuilder);
            String hOIDFieldKey = buildHFieldKey("OID");
            // Collapsing on H_OID keeps one hit per log, since saveLog writes many rows that share
            // the same header OID.
            CollapseBuilder collapseBuilder = new CollapseBuilder(hOIDFieldKey);
            sourceBuilder.collapse(collapseBuilder);
            sourceBuilder.sort(SortBuilders.fieldSort(buildHFieldKey("OPTTIME")).order(SortOrder.DESC));
            // Collapse does not change the hit total, so the page total comes from this count of
            // distinct H_OID values; ES cardinality is approximate for large sets.
            sourceBuilder.aggregation(AggregationBuilders.cardinality("unique_count").field(hOIDFieldKey));
            // Only header fields are returned, which is all transPageResult reads when
            // isAdditionalDetail is false.
            sourceBuilder.fetchSource(new String[]{"H_*"}, null);
            // from counts collapsed results and starts at startRow directly, not at pageNo times
            // pageSize.
            sourceBuilder.from(condition.getStartRow());
            sourceBuilder.size(pageSize);
            searchRequest.source(sourceBuilder);
            RestHighLevelClient client = this.bkESClient.getRawClient();
            SearchResponse response = client.search(searchRequest, RequestOptions.DEFAULT);

            ParsedCardinality uniqueCountAgg = response.getAggregations().get("unique_count");
            long totalHits = uniqueCountAgg.getValue();

            PagingSearchResult<List<BasicDataLog>> pageResult = new PagingSearchResult<>(pageNo, pageSize, totalHits);

            List<Map<String, Object>> list = new ArrayList<>();
            response.getHits().forEach(hit -> {
                list.add(hit.getSourceAsMap());
            });
            pageResult.setData(transPageResult(list, false));
            return pageResult;
        } catch (Throwable throwable) {
            // rethrow throws the original Throwable without wrapping it; the return only satisfies
            // the compiler.
            return ExceptionUtils.rethrow(throwable);
        }
    }

    @Override
    public List<BasicDataLog> queryLogs(DataLogQueryCondition queryCondition) {
        // As many hits as the index allows (its max result window) are asked for; no sort is applied.
        try {
            QueryBuilder queryBuilder = buildESQueryBuilder(queryCondition);
            SearchRequest searchRequest = new SearchRequest(this.getIndices());
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(queryBuilder);
            // Clamped to the int range before the cast so a larger configured window does not wrap
            // to a negative size.
            sourceBuilder.size((int) Math.min(Integer.MAX_VALUE, dataLogEsConfig.getInitConfig().getMaxResultWindow()));
            searchRequest.source(sourceBuilder);
            RestHighLevelClient client = this.bkESClient.getRawClient();
            SearchResponse response = client.search(searchRequest, RequestOptions.DEFAULT);
            List<Map<String, Object>> list = new ArrayList<>();
            response.getHits().forEach(hit -> {
                list.add(hit.getSourceAsMap());
            });
            // With true, every detail row is also folded into the table lists of its log.
            return transPageResult(list, true);
        } catch (Exception e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    private String[] getIndices() {
        // The wildcard covers every daily index written by saveLog, and is the same pattern the
        // template is registered for.
        return new String[]{INDEX_PREFIX + "-*"};
    }

    /**
     * Rows are grouped by H_OID in the order of first appearance, so the result keeps the search
     * hit order. Header fields are read only from the first row of each log. With
     * isAdditionalDetail, rows are further grouped by log OID plus DATAOID into TableDataLog
     * entries, and each row adds one field detail to its entry.
     */
    private List<BasicDataLog> transPageResult(List<Map<String, Object>> dataList, boolean isAdditionalDetail) {
        Map<Long, BasicDataLog> logs = new LinkedHashMap<>();
        Map<String, TableDataLog> tableDataLogMap = new LinkedHashMap<>();
        int index = 0;
        for (Map<String, Object> data : dataList) {
            Long dataLogId = TypeConvertor.toLong(data.get("H_OID"));
            DocumentDataLog dataLog = (DocumentDataLog) logs.get(dataLogId);
            if (logs.get(dataLogId) == null) {
                dataLog = new DocumentDataLog();
                dataLog.setOid(dataLogId);
                dataLog.setDocID(TypeConvertor.toLong(data.get("H_DOCID")));
                dataLog.setDocClusterID((String) data.get("H_DOCCLUSTERID"));
                dataLog.setOperID(TypeConvertor.toLong(data.get("H_OPERID")));
                dataLog.setOperCode((String) data.get("H_OPERCODE"));
                dataLog.setOperName((String) data.get("H_OPERNAME"));
                dataLog.setModifiedMark(TypeConvertor.toInteger(data.get("H_MODIFIEDMARK")));
                dataLog.setOptType((String) data.get("H_OPTTYPE"));
                // H_OPTTIME holds epoch milliseconds as written by saveLog; a row without it would
                // fail in the conversion here.
                dataLog.setOptTime(new Date(TypeConvertor.toLong(data.get("H_OPTTIME"))));
                dataLog.setOptKey((String) data.get("H_OPTKEY"));
                dataLog.setOptName((String) data.get("H_OPTNAME"));
                dataLog.setDataObjKey((String) data.get("H_DATAOBJKEY"));
                dataLog.setDataObjName((String) data.get("H_DATAOBJNAME"));
                dataLog.setDocNo((String) data.get("H_DOCNO"));
                dataLog.setFormCaption((String) data.get("H_FORMCAPTION"));
                dataLog.setFormKey((String) data.get("H_FORMKEY"));
                dataLog.setFormType((String) data.get("H_FORMTYPE"));
                dataLog.setHostName((String) data.get("H_HOSTNAME"));
                dataLog.setIpAddr((String) data.get("H_IPADDR"));
                dataLog.setTraceId((String) data.get("H_TRACEID"));
                dataLog.setSpanId((String) data.get("H_SPANID"));
                dataLog.setParentSpanId((String) data.get("H_PARENTSPANID"));
                dataLog.setTableList(new ArrayList<>());
                logs.put(dataLogId, dataLog);
            }
            if (!isAdditionalDetail) {
                continue;
            }
            Long dataOID = TypeConvertor.toLong(data.get("DATAOID"));
            // The key is combined with the log OID because tableDataLogMap is shared by all logs
            // in this batch and data OIDs alone could repeat across logs.
            String rowPrimaryKey = (dataLog.getOid() + "_" + dataOID);
            TableDataLog tdl = tableDataLogMap.get(rowPrimaryKey);
            if (tdl == null) {
                tdl = new TableDataLog();
                tdl.setDataOID(TypeConvertor.toLong(data.get("DATAOID")));
                tdl.setDataLineNo((String) data.get("DATALINENO"));
                tdl.setTableKey((String) data.get("TABLEKEY"));
                tdl.setTableName((String) data.get("TABLENAME"));
                tdl.setSequence(TypeConvertor.toLong(data.get("SEQUENCE")));
                tdl.setOptType((String) data.get("OPTTYPE"));
                // A new TableDataLog may start without a map; this guarantees the put below has
                // somewhere to go.
                if (tdl.getLogFieldDetailMap() == null) {
                    tdl.setLogFieldDetailMap(new HashMap());
                }
                dataLog.getTableList().add(tdl);
                tableDataLogMap.put(rowPrimaryKey, tdl);
            }
            String columnKey = (String) data.get("COLUMNKEY");
            String columnName = (String) data.get("COLUMNNAME");
            String componentKey = (String) data.get("COMPONENTKEY");
            String componentName = (String) data.get("COMPONENTNAME");
            String oldValue = (String) data.get("OLDVALUE");
            String newValue = (String) data.get("NEWVALUE");
            String oldValueDisplay = (String) data.get("OLDVALUEDISPLAY");
            String newValueDisplay = (String) data.get("NEWVALUEDISPLAY");
            String oldValueText = (String) data.get("OLDVALUETEXT");
            String newValueText = (String) data.get("NEWVALUETEXT");
            String oldValueDisplayText = (String) data.get("OLDVALUEDISPLAYTEXT");
            String newValueDisplayText = (String) data.get("NEWVALUEDISPLAYTEXT");
            Integer showType = TypeConvertor.toInteger(data.get("SHOWTYPE"));
            TableDataLog.DataLogFieldDetail logFieldDetail = new TableDataLog.DataLogFieldDetail(columnKey, columnName, componentKey, componentName, oldValue, newValue,
                    oldValueDisplay, newValueDisplay, oldValueText, newValueText, oldValueDisplayText, newValueDisplayText, showType);

            // The key is replaced only for the map; the detail object keeps its empty columnKey.
            // For rows with an empty key at positions 0 and 3 of the list, the keys are "OID_0"
            // and "OID_3", so such rows don't overwrite one another.
            if (StringUtils.isEmpty(columnKey)) {
                columnKey = "OID_" + index;
            }
            tdl.getLogFieldDetailMap().put(columnKey, logFieldDetail);

            index++;
        }
        return new ArrayList<>(logs.values());
    }

    /**
     * Every condition set adds a must clause, so all of them have to hold at once; unset string,
     * zero and null values add nothing. Term and terms queries match exact values on keyword and
     * long fields, while the two match queries search analyzed text fields.
     */
    private QueryBuilder buildESQueryBuilder(DataLogQueryCondition condition) {
        try {
            BoolQueryBuilder builder = new BoolQueryBuilder();
            if (!DataLogUtil.isBlankStr(condition.getFieldName()))
                builder.must(QueryBuilders.termQuery("COLUMNKEY", condition.getFieldName()));

            if (condition.getShowType() != 0L) {
                List<Integer> showTypes = new ArrayList<>();
                showTypes.add(condition.getShowType());
                // When the display type is asked for, rows with SHOWTYPE 0 are included too; e.g.
                // asking for the display type matches SHOWTYPE in [display, 0].
                if (condition.getShowType() == YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_DISPLAY)
                    showTypes.add(0);
                builder.must(QueryBuilders.termsQuery("SHOWTYPE", showTypes));
            }

            if (condition.getDataOIDs() != null && !condition.getDataOIDs().isEmpty()) {
                builder.must(QueryBuilders.termsQuery("DATAOID", condition.getDataOIDs()));
            }

            if (condition.getDataLogOID() != null && condition.getDataLogOID() != 0L) {
                builder.must(QueryBuilders.termsQuery("H_OID", new long[]{condition.getDataLogOID()}));
            }

            // The range is added even when neither bound is set, leaving it open on both ends; the
            // bounds are epoch milliseconds to match how H_OPTTIME is stored.
            RangeQueryBuilder optTimeBuilder = QueryBuilders.rangeQuery("H_OPTTIME");
            if (null != condition.getLogTimeBegin()) {
                optTimeBuilder.gte(condition.getLogTimeBegin().getTime());
            }
            if (null != condition.getLogTimeEnd()) {
                optTimeBuilder.lte(condition.getLogTimeEnd().getTime());
            }
            builder.must(optTimeBuilder);

            if (!DataLogUtil.isBlankStr(condition.getFormKey()))
                builder.must(QueryBuilders.termsQuery("H_FORMKEY", condition.getFormKey()));

            if (!DataLogUtil.isBlankStr(condition.getFormCaption()))
                builder.must(QueryBuilders.matchQuery("H_FORMCAPTION", condition.getFormCaption()));

            if (!DataLogUtil.isBlankStr(condition.getOperCode()))
                builder.must(QueryBuilders.termsQuery("H_OPERCODE", condition.getOperCode()));

            if (!DataLogUtil.isBlankStr(condition.getOperName()))
                builder.must(QueryBuilders.matchQuery("H_OPERNAME", condition.getOperName()));

            if (condition.getDocID() != 0L)
                builder.must(QueryBuilders.termQuery("H_DOCID", condition.getDocID()));

            if (!DataLogUtil.isBlankStr(condition.getDocNo()))
                builder.must(QueryBuilders.termsQuery("H_DOCNO", condition.getDocNo()));

            if (condition.getOperID() != 0L)
                builder.must(QueryBuilders.termQuery("H_OPERID", condition.getOperID()));

            if (condition.getClusterIps() != null && condition.getClusterIps().size() > 0)
                builder.must(QueryBuilders.termsQuery("H_IPADDR", condition.getClusterIps()));

            return builder;
        } catch (Exception e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * The date-math name resolves on the ES side to the prefix, a dash and the current day, so
     * writes roll over to a new index each day, and each new index is covered by the "prefix-*"
     * pattern used by the template and by getIndices.
     */
    private String getCurrentIndexName(String indexPrefix) {
        // 索引名通过日期数学表达式按 ES 服务器当天日期生成
        String indexName = "<" + indexPrefix + "-{now/d}>";
        return indexName;
    }

    private static class ESInit {

        /**
         * The template is created only when no template of that name exists; an existing one is
         * never updated, so changes to shards, replicas, max window or mapping take effect only
         * after it is removed. The error is logged and then rethrown so the constructor fails.
         */
        public static void init(BKESClient bkESClient, DataLogEsConfig esConfig) {
            try {
                RestHighLevelClient client = bkESClient.getRawClient();
                if (!existsTemplate(client, INDEX_TEMPLATE_NAME)) {
                    createIndexTemplate(client, esConfig);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                ExceptionUtils.rethrow(e);
            }
        }

        private static boolean existsTemplate(RestHighLevelClient client, String templateName) throws IOException {
            IndexTemplatesExistRequest request = new IndexTemplatesExistRequest(templateName);
            boolean exists = client.indices().existsTemplate(request, RequestOptions.DEFAULT);
            return exists;
        }

        /**
         * Header fields carry the "H_" prefix and detail fields do not, matching the keys saveLog
         * writes; fields typed text are analyzed for fuzzy search, keyword and numeric fields are
         * matched exactly.
         */
        private static XContentBuilder createDetailMappingBuilder() throws IOException {
            XContentBuilder mappingBuilder = XContentFactory.jsonBuilder().startObject()
                    .startObject("properties")

                    .startObject("H_OID").field("type", "long").endObject()
                    .startObject("H_OPERID").field("type", "long").endObject()
                    .startObject("H_FORMKEY").field("type", "keyword").endObject()
                    .startObject("H_FORMCAPTION").field("type", "text").endObject()
                    .startObject("H_DOCNO").field("type", "keyword").endObject()
                    .startObject("H_OPTTIME").field("type", "long").endObject()
                    .startObject("H_DATAOBJKEY").field("type", "keyword").endObject()
                    .startObject("H_DATAOBJNAME").field("type", "keyword").endObject()
                    .startObject("H_TRACEID").field("type", "keyword").endObject()
                    .startObject("H_SPANID").field("type", "keyword").endObject()
                    .startObject("H_PARENTSPANID").field("type", "keyword").endObject()
                    .startObject("H_HOSTNAME").field("type", "text").endObject()//支持模糊搜索
                    .startObject("H_IPADDR").field("type", "text").endObject()//支持模糊搜索
                    .startObject("H_DOCID").field("type", "long").endObject()
                    .startObject("H_OPERCODE").field("type", "keyword").endObject()
                    .startObject("H_OPERNAME").field("type", "text").endObject()//支持模糊搜索
                    .startObject("H_FORMTYPE").field("type", "keyword").endObject()
                    .startObject("H_OPTKEY").field("type", "keyword").endObject()
                    .startObject("H_OPTTYPE").field("type", "keyword").endObject()
                    .startObject("H_OPTNAME").field("type", "keyword").endObject()
                    .startObject("H_DOCCLUSTERID").field("type", "keyword").endObject()
                    .startObject("H_MODIFIEDMARK").field("type", "integer").endObject()

                    .startObject("OID").field("type", "long").endObject()
                    .startObject("SEQUENCE").field("type", "long").endObject()
                    .startObject("TABLEKEY").field("type", "keyword").endObject()
                    .startObject("TABLENAME").field("type", "text").endObject()
                    .startObject("DATAOID").field("type", "long").endObject()
                    .startObject("DATALINENO").field("type", "keyword").endObject()
                    .startObject("OPTTYPE").field("type", "keyword").endObject()
                    .startObject("COLUMNKEY").field("type", "keyword").endObject()
                    .startObject("COLUMNNAME").field("type", "text").endObject()
                    .startObject("COMPONENTKEY").field("type", "keyword").endObject()
                    .startObject("COMPONENTNAME").field("type", "text").endObject()
                    .startObject("OLDVALUE").field("type", "keyword").endObject()
                    .startObject("NEWVALUE").field("type", "keyword").endObject()
                    .startObject("OLDVALUEDISPLAY").field("type", "text").endObject()
                    .startObject("NEWVALUEDISPLAY").field("type", "text").endObject()
                    .startObject("OLDVALUETEXT").field("type", "text").endObject()
                    .startObject("NEWVALUETEXT").field("type", "text").endObject()
                    .startObject("OLDVALUEDISPLAYTEXT").field("type", "text").endObject()
                    .startObject("NEWVALUEDISPLAYTEXT").field("type", "text").endObject()
                    .startObject("SHOWTYPE").field("type", "integer").endObject()

                    .endObject()
                    .endObject();
            return mappingBuilder;
        }

        /**
         * The template applies to indices created after it is stored, so daily indices made before
         * it keep their own mapping.
         */
        private static void createIndexTemplate(RestHighLevelClient client, DataLogEsConfig esConfig) throws IOException {
            XContentBuilder mapBuilder = createDetailMappingBuilder();
            PutIndexTemplateRequest request = new PutIndexTemplateRequest(INDEX_TEMPLATE_NAME);
            //设置索引模板匹配的索引名称
            request.patterns(Collections.singletonList(INDEX_PREFIX +"-*"));
            //设置分片数、副本数及最大结果窗口
            request.settings(Settings.builder().put("index.number_of_shards", esConfig.getInitConfig().getShards().intValue()).put("index.number_of_replicas", esConfig.getInitConfig().getReplicas().intValue()).put("index.max_result_window", esConfig.getInitConfig().getMaxResultWindow()));
            request.mapping(mapBuilder);
            AcknowledgedResponse acknowledgedResponse = client.indices().putTemplate(request, RequestOptions.DEFAULT);
            boolean acknowledged = acknowledgedResponse.isAcknowledged();
            // A put the cluster does not acknowledge is treated as failure and ends init with an
            // exception.
            if (!acknowledged) {
                throw new RuntimeException("create index template " + INDEX_TEMPLATE_NAME + " failed!");
            }
        }
    }

}
