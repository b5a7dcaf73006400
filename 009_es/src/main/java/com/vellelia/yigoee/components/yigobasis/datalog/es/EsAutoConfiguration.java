/*
 * Wires Elasticsearch storage for data logs into Spring when EsEnableCondition matches. The
 * DataLogEsConfig bean is built from the ES client template and filled from properties; the named
 * client is built from that config with a bulk listener attached; the IDataLogDBIO bean wraps
 * both. After a failure-free bulk write, the listener passes the written document ids to
 * DataLogTransfer and refreshes DataLogTransferCache's last time; failed bulks are only logged.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.es;

import com.vellelia.yigoee.components.yigobasis.datalog.DataDiffLogSpringBootConfiguration;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.es.cond.EsEnableCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.es.config.DataLogEsConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.es.impl.ESDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.transfer.DataLogTransfer;
import com.vellelia.yigoee.components.yigobasis.datalog.transfer.DataLogTransferCache;
import com.vellelia.yigoee.tech.data.es.client.BKESClient;
import com.vellelia.yigoee.tech.data.es.config.ESClientCfgTmpl;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * Processed before DataDiffLogSpringBootConfiguration, so the IDataLogDBIO declared here is
 * registered ahead of that configuration's beans.
 */
@Configuration
@AutoConfigureBefore({DataDiffLogSpringBootConfiguration.class})
@Conditional(EsEnableCondition.class)
@ComponentScan
public class EsAutoConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(EsAutoConfiguration.class);

    @Bean
    public IDataLogDBIO getEsDataLogDBIO(DataLogEsConfig dataLogEsConfig,
                                         @Qualifier("datalog-client") BKESClient client) {
        logger.info("DataLog use elasticsearch db!");
        return new ESDataLogDBIO(dataLogEsConfig, client);
    }


    /**
     * 创建日志库配置参数
     */
    @Bean
    @ConfigurationProperties(prefix = "yigoee.comp.yigo-basis-data-log.storage.es")
    public DataLogEsConfig buildDataLogESClientCfg(ESClientCfgTmpl esTemplateCfg) {
        return new DataLogEsConfig(esTemplateCfg);
    }

    /**
     * 构建日志库客户端
     */
    @Bean("datalog-client")
    public BKESClient buildDataLogESClient(DataLogEsConfig esClientCfg) {
        return BKESClient.build(esClientCfg, createBulkListener());
    }

    private BulkProcessor.Listener createBulkListener() {

        return new BulkProcessor.Listener() {

            @Override
            public void beforeBulk(long l, BulkRequest bulkRequest) {

            }

            @Override
            public void afterBulk(long l, BulkRequest bulkRequest, BulkResponse bulkResponse) {
                List<DocWriteRequest<?>> requests = bulkRequest.requests();
                // A single failed item sends the whole batch to the else branch, so no id from
                // that batch is passed on, not even the ids that did succeed.
                if (!bulkResponse.hasFailures()) {
                    List<String> successOIDS = new ArrayList<>();
                    for (DocWriteRequest<?> docWriteRequest : requests) {
                        // Assumes every request in the batch is an IndexRequest; any other request
                        // type would throw ClassCastException here.
                        IndexRequest indexRequest = (IndexRequest) docWriteRequest;
                        String id = indexRequest.id();
                        successOIDS.add(id);
                    }
                    // An empty batch skips the clear call and log but still reaches the refresh
                    // below.
                    if (!successOIDS.isEmpty()) {
                        DataLogTransfer.clearTransferDataLogs(successOIDS);
                        logger.debug("datalog write to es {}条", successOIDS.size());
                    }

                    DataLogTransferCache.refreshLastTime();
                } else {
                    logger.error(bulkResponse.buildFailureMessage());
                }
            }

            @Override
            public void afterBulk(long l, BulkRequest bulkRequest, Throwable throwable) {
                // Called when the whole bulk request failed; nothing is cleared or refreshed.
                logger.error(throwable.getMessage(), throwable);
            }
        };
    }
}
