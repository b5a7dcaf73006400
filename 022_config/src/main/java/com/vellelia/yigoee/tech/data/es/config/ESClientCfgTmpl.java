package com.vellelia.yigoee.tech.data.es.config;

import com.vellelia.yigoee.tech.data.es.client.config.BaseESClientCfg;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 公共的 ES 客户端配置模板, 各组件以它为起点再绑定自己前缀下的配置.
 */
@ConfigurationProperties(prefix = "yigoee.tech.data.es")
public class ESClientCfgTmpl extends BaseESClientCfg {
}
