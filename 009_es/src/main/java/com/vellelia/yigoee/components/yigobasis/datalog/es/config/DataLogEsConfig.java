package com.vellelia.yigoee.components.yigobasis.datalog.es.config;

import com.vellelia.yigoee.tech.data.es.client.config.BaseESClientCfg;

/**
 * 数据修改日志的 ES 配置 (storage.es.*): the client settings start from the shared ESClientCfgTmpl
 * bean, and the prefixed properties are bound onto the instance after construction.
 */
public class DataLogEsConfig extends BaseESClientCfg {
	/**
	 * 索引前缀, 每天一个索引: prefix-yyyy.MM.dd, 模板名: prefix_template
	 */
	private String indexPrefix;
	/**
	 * 索引模板的设置, 未配置时取默认值
	 */
	private InitConfig initConfig = new InitConfig();

	public DataLogEsConfig(BaseESClientCfg template) {
		super(template);
	}

	public String getIndexPrefix() {
		return indexPrefix;
	}

	public void setIndexPrefix(String indexPrefix) {
		this.indexPrefix = indexPrefix;
	}

	public InitConfig getInitConfig() {
		return initConfig;
	}

	public void setInitConfig(InitConfig initConfig) {
		this.initConfig = initConfig;
	}

	public static class InitConfig {
		private Integer shards = 5;
		private Integer replicas = 1;
		private long maxResultWindow = 10000000L;

		public Integer getShards() {
			return shards;
		}

		public void setShards(Integer shards) {
			this.shards = shards;
		}

		public Integer getReplicas() {
			return replicas;
		}

		public void setReplicas(Integer replicas) {
			this.replicas = replicas;
		}

		public long getMaxResultWindow() {
			return maxResultWindow;
		}

		public void setMaxResultWindow(long maxResultWindow) {
			this.maxResultWindow = maxResultWindow;
		}
	}
}
