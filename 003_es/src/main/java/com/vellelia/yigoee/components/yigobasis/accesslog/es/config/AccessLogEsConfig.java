/*
 * Elasticsearch client settings for the access log, copied from a base template and extended with
 * an index prefix and index-initialisation options. Alias, index-template and ILM-policy names are
 * all derived from the one prefix.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.es.config;

import com.vellelia.yigoee.tech.data.es.client.config.BaseESClientCfg;

public class AccessLogEsConfig extends BaseESClientCfg {
	/**
	 * 索引前缀
	 */
	private String indexPrefix;
	private InitConfig initConfig;

	/**
	 * The template's base client settings are taken over through the superclass constructor; the
	 * prefix and initConfig are set later by property binding.
	 */
	public AccessLogEsConfig(BaseESClientCfg template) {
		super(template);
	}

	public String getIndexPrefix() {
		return indexPrefix;
	}

	public void setIndexPrefix(String indexPrefix) {
		this.indexPrefix = indexPrefix;
	}

	/**
	 * With prefix "accesslog" this gives "accesslog_alias"; if no prefix is set, Java string
	 * concatenation yields "null_alias", and the two names below follow the same pattern.
	 */
	public String getAlias() {
		return this.indexPrefix + "_alias";
	}

	public String getIndexTemplateName() {
		return indexPrefix + "_template";
	}

	public String getIlmPolicyName() {
		return indexPrefix + "_ilm_policy";
	}

	public InitConfig getInitConfig() {
		return initConfig;
	}

	public void setInitConfig(InitConfig initConfig) {
		this.initConfig = initConfig;
	}

	/**
	 * Options for creating the index, with defaults used when a property is absent. The shards,
	 * replicas, analyzer, result-window, search-timeout and ILM settings are held here for code
	 * that reads them.
	 */
	public static class InitConfig {
		/**
		 * Defaults to false, as boolean fields do, until the property sets it.
		 */
		private boolean enabled;
		private Integer shards = 5;
		private Integer replicas = 1;
		private String analyze = "standard";
		private long maxResultWindow = 10000000L;
		private long searchTimeoutSeconds = 60L;
		//IndexLifecycleManagement 配置
		private int ilmGBSize = 30;
		private int ilmDay = 30;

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

		public String getAnalyze() {
			return analyze;
		}

		public void setAnalyze(String analyze) {
			this.analyze = analyze;
		}

		public long getMaxResultWindow() {
			return maxResultWindow;
		}

		public void setMaxResultWindow(long maxResultWindow) {
			this.maxResultWindow = maxResultWindow;
		}

		public long getSearchTimeoutSeconds() {
			return searchTimeoutSeconds;
		}

		public void setSearchTimeoutSeconds(long searchTimeoutSeconds) {
			this.searchTimeoutSeconds = searchTimeoutSeconds;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getIlmGBSize() {
			return ilmGBSize;
		}

		public void setIlmGBSize(int ilmGBSize) {
			this.ilmGBSize = ilmGBSize;
		}

		public int getIlmDay() {
			return ilmDay;
		}

		public void setIlmDay(int ilmDay) {
			this.ilmDay = ilmDay;
		}
	}
}
