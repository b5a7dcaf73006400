/*
 * Wraps an Elasticsearch high-level REST client that build creates from one BaseESClientCfg. The
 * connection section supplies the hosts, the timeouts and optional basic credentials; the bulk
 * section sets up batching; the query section goes to the constructor. Writes pass through save
 * into the shared BulkProcessor and are sent in the background, and their outcomes reach only the
 * listener given to build. Reads go through searchResult, which pageSearchResult wraps into a page
 * of source maps.
 */
package com.vellelia.yigoee.tech.data.es.client;

import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.yigoee.tech.data.es.client.config.BaseESClientCfg;
import com.vellelia.yigoee.tech.data.es.client.config.ESBulkCfg;
import com.vellelia.yigoee.tech.data.es.client.config.ESConnectionCfg;
import com.vellelia.yigoee.tech.data.es.client.config.ESQueryOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.HttpAsyncResponseConsumerFactory;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.core.TimeValue;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilder;

/**
 * ES 客户端: 写入走 BulkProcessor 批量提交, 查询按 ESQueryOption 的等待时间和响应体上限执行.
 */
public class BKESClient {

    private final RestHighLevelClient client;
    private final BulkProcessor bulkProcessor;
    private final ESQueryOption queryOption;
    private final RequestOptions searchOptions;

    private BKESClient(RestHighLevelClient client, BulkProcessor bulkProcessor, ESQueryOption queryOption) {
        this.client = client;
        this.bulkProcessor = bulkProcessor;
        this.queryOption = queryOption;
        // Searches use their own request options, whose heap-buffered consumer caps the response
        // body at the configured limit, so a larger response fails instead of being buffered
        // whole. Bulk writes keep the default options.
        RequestOptions.Builder options = RequestOptions.DEFAULT.toBuilder();
        options.setHttpAsyncResponseConsumerFactory(
                new HttpAsyncResponseConsumerFactory.HeapBufferedResponseConsumerFactory(queryOption.getResponseBodyLimit()));
        this.searchOptions = options.build();
    }

    /**
     * 按连接配置创建客户端, 按批量配置创建 BulkProcessor, 每批的结果交给 listener.
     */
    public static BKESClient build(BaseESClientCfg cfg, BulkProcessor.Listener listener) {
        ESConnectionCfg conn = cfg.getConn();
        HttpHost[] hosts = conn.getHosts().stream().map(HttpHost::create).toArray(HttpHost[]::new);
        RestClientBuilder builder = RestClient.builder(hosts).setRequestConfigCallback(requestConfig -> requestConfig
                .setConnectTimeout(conn.getConnectTimeoutMillis()).setSocketTimeout(conn.getSocketTimeoutMillis()));
        // Credentials are set only for a non-empty user name. They apply to any host, and the
        // password is passed as given.
        if (StringUtils.isNotEmpty(conn.getUsername())) {
            BasicCredentialsProvider credentials = new BasicCredentialsProvider();
            credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(conn.getUsername(), conn.getPassword()));
            builder.setHttpClientConfigCallback(httpClient -> httpClient.setDefaultCredentialsProvider(credentials));
        }
        RestHighLevelClient client = new RestHighLevelClient(builder);

        ESBulkCfg bulk = cfg.getBulk();
        // A batch is sent when it reaches bulkActions requests or bulkSizeMb megabytes, or when
        // flushIntervalSeconds have passed, whichever comes first. With concurrentRequests at 1,
        // one batch can be in flight while the next one fills.
        BulkProcessor bulkProcessor = BulkProcessor.builder(
                (request, bulkListener) -> client.bulkAsync(request, RequestOptions.DEFAULT, bulkListener), listener, "bk-es-bulk")
                .setBulkActions(bulk.getBulkActions())
                .setBulkSize(new ByteSizeValue(bulk.getBulkSizeMb(), ByteSizeUnit.MB))
                .setFlushInterval(TimeValue.timeValueSeconds(bulk.getFlushIntervalSeconds()))
                .setConcurrentRequests(bulk.getConcurrentRequests())
                .build();
        return new BKESClient(client, bulkProcessor, cfg.getQuery());
    }

    /**
     * 加入批量写入, 由 BulkProcessor 按条数, 大小或间隔提交.
     */
    public void save(String index, String id, Map<String, Object> source) {
        // Returns as soon as the request is queued. A later save with the same id replaces the
        // document, and a failure shows up only in the bulk listener.
        bulkProcessor.add(new IndexRequest(index).id(id).source(source));
    }

    /**
     * 分页查询, data 为各命中的 source, 总数为命中总数; pageNo 从 0 开始.
     */
    public PagingSearchResult<List<Map<String, Object>>> pageSearchResult(String[] indices, int pageNo, int pageSize,
                                                                           QueryBuilder query, SortBuilder<?> sort) throws IOException {
        SearchHits hits = searchResult(indices, pageNo, pageSize, query, sort, null).getHits();
        List<Map<String, Object>> data = new ArrayList<>();
        for (SearchHit hit : hits) {
            data.add(hit.getSourceAsMap());
        }
        PagingSearchResult<List<Map<String, Object>>> result = new PagingSearchResult<>(pageNo, pageSize,
                hits.getTotalHits().value);
        result.setData(data);
        return result;
    }

    /**
     * pageNo 从 0 开始, 命中总数按实数统计; sort 和 aggregation 为 null 时不加.
     */
    public SearchResponse searchResult(String[] indices, int pageNo, int pageSize, QueryBuilder query,
                                       SortBuilder<?> sort, AggregationBuilder aggregation) throws IOException {
        // from is pageNo times pageSize, so pageNo 2 with pageSize 20 skips 40 hits and returns
        // hits 41 to 60. The timeout bounds the search inside the cluster, not the HTTP wait.
        SearchSourceBuilder source = new SearchSourceBuilder().query(query).from(pageNo * pageSize).size(pageSize)
                .trackTotalHits(true).timeout(TimeValue.timeValueSeconds(queryOption.getSearchTimeoutSeconds()));
        if (sort != null) {
            source.sort(sort);
        }
        if (aggregation != null) {
            source.aggregation(aggregation);
        }
        // Uses the size-capped options built in the constructor.
        return client.search(new SearchRequest(indices).source(source), searchOptions);
    }

    /**
     * Calls made directly on the raw client use whatever options the caller passes, so they bypass
     * both the response limit and the bulk queue.
     */
    public RestHighLevelClient getRawClient() {
        return client;
    }
}
