/*
 * Spring configuration that, when the ES storage property is "true", wires up access-log storage
 * in Elasticsearch before AccessLogAutoConfiguration runs. The AccessLogEsConfig bean is built
 * from the shared ESClientCfgTmpl and then bound to the storage.es properties. It feeds the
 * "accesslog-client" BKESClient, which receives a bulk listener from this class. The
 * AccessLogEsConfig and that client are then passed to EsDBIO, which is exposed as the
 * IStorageDBIO bean. Any document the bulk listener sees fail is converted back to an AccessLogVO
 * and handed to RedoLoggerUtils so it is not silently lost.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.es;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.es.config.AccessLogEsConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.es.impl.EsDBIO;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.AccessLogAutoConfiguration;
import com.vellelia.yigoee.components.yigobasis.accesslog.starter.config.AccessLogConfig;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.RedoLoggerUtils;
import com.vellelia.yigoee.tech.data.es.client.BKESClient;
import com.vellelia.yigoee.tech.data.es.config.ESClientCfgTmpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;

@Configuration
@AutoConfigureBefore({AccessLogAutoConfiguration.class})
@ConditionalOnProperty(name = "yigoee.comp.yigo-basis-access-log.storage.es.enabled", havingValue = "true")
@ComponentScan
public class EsAutoConfiguration {
	private static final Logger logger = LoggerFactory.getLogger(EsAutoConfiguration.class);

	// AccessLogConfig is marked @Nullable, so this bean is still created when no such bean exists
	// and EsDBIO then receives null.
	@Bean
	public IStorageDBIO getEsAccessLogDBIO(AccessLogEsConfig accessLogEsConfig,
			@Qualifier("accesslog-client") BKESClient client,
			@Nullable AccessLogConfig accessLogConfig) throws MalformedURLException {
		logger.info("AccessLog use elasticsearch db!");
		return new EsDBIO(accessLogEsConfig, client, accessLogConfig);
	}

	// The template supplies the base client settings first; Spring then binds the storage.es
	// properties onto the returned object, so property values override the copied template values.
	@Bean
	@ConfigurationProperties(prefix = "yigoee.comp.yigo-basis-access-log.storage.es")
	public AccessLogEsConfig buildAccessLogESClientCfg(ESClientCfgTmpl esTemplateCfg) {
		return new AccessLogEsConfig(esTemplateCfg);
	}

	// The qualifier name must match the @Qualifier on the EsDBIO factory's parameter, or that
	// injection would not find this client.
	@Bean(name = { "accesslog-client" })
	public BKESClient buildAccessLogESClient(AccessLogEsConfig esClientCfg) {
		return BKESClient.build(esClientCfg, this.createBulkListener());
	}

	// Partial failures redo-log only the failed documents, and a failure of the whole request
	// redo-logs every document in the batch.
	public BulkProcessor.Listener createBulkListener() {
		return new BulkProcessor.Listener() {

			@Override
			public void beforeBulk(long executionId, BulkRequest request) {
			}

			@Override
			public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
				List<DocWriteRequest<?>> requests = request.requests();
				// Only a response reporting failures is inspected; a fully successful batch needs
				// no redo logging.
				if (response.hasFailures()) {
					BulkItemResponse[] items = response.getItems();
					for (BulkItemResponse item : items) {
						if (item.isFailed()) {
							// Failed items are matched to their requests by document id. For
							// example, with ids a, b and c where only b fails, just b's source is
							// redo-logged; a request whose id matches two failed items is logged
							// twice.
							for (DocWriteRequest<?> docWriteRequest : requests) {
								// The cast relies on each request in the batch being an
								// IndexRequest.
								IndexRequest indexRequest = (IndexRequest) docWriteRequest;
								String id = indexRequest.id();
								if (id.equals(item.getId())) {
									saveRedoLog(indexRequest);
								}
							}
						}
					}
				}
			}

			// Called when the bulk call itself fails, so no item results exist and every request
			// in the batch is treated as failed.
			@Override
			public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
				List<DocWriteRequest<?>> requests = request.requests();
				for (DocWriteRequest<?> docWriteRequest : requests) {
					IndexRequest indexRequest = (IndexRequest) docWriteRequest;
					saveRedoLog(indexRequest);
				}
			}
		};
	}

	// The request's source is turned into JSON and then into an AccessLogVO, and that VO is passed
	// to RedoLoggerUtils.logError. Conversion errors are only logged, so the document is dropped
	// without a redo entry.
	private void saveRedoLog(IndexRequest indexRequest) {
		try {
			String jsonStr = XContentHelper.convertToJson(indexRequest.source(), false);
			AccessLogVO vo = AccessLogVO.transJsonStr2AccessLogVO(jsonStr);
			RedoLoggerUtils.logError(vo);
		} catch (IOException | IllegalAccessException e) {
			logger.error("es save redo log failed:" + e.getMessage(), e);
		}
	}
}
