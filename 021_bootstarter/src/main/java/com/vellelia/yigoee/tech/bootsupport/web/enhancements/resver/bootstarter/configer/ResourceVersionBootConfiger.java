/*
 * Registers the static URL rewrite filter and prepares the processor that the filter calls. The
 * integration bean supplies the extra URL patterns, the filter order and the extension JavaScript
 * resources. After injection, initProcess hands the settings and all StaticReferenceIndicator
 * beans to the static StaticUrlVersionProcessor.setup, and the filter reaches that processor
 * through static calls rather than through injection.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.configer;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.config.ResourceVersionConfigData;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.filter.WebEhStaticUrlRewriteFilter;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl.StaticUrlVersionProcessor;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.DispatcherType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ResourceVersionBootConfiger {

	@Autowired
	private ApplicationContext appCtx;

	@Autowired
	private ResourceVersionConfigData configData;

	@Autowired
	private List<StaticReferenceIndicator> staticReferenceIndicators;
	
	@Autowired
	private YigoPageIntegrationConfig.StaticUrlRewriteFilterYigoPageIntegration yigoPageIntg;

	/**
	 * The raw FilterRegistrationBean constructor produces an unchecked assignment, and this
	 * annotation suppresses that warning.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Bean
	public FilterRegistrationBean<WebEhStaticUrlRewriteFilter> registerWebEnhancements_StaticUrlRewriteFilter() {
		//构建filter工具
		FilterRegistrationBean<WebEhStaticUrlRewriteFilter> filter = new FilterRegistrationBean(
				new WebEhStaticUrlRewriteFilter());
		// 匹配过滤 URL：js、css 静态资源
		List<String> urls = new ArrayList<>(Arrays.asList("*.js", "*.css", "*.less"));
		// With the default integration bean the list becomes *.js, *.css, *.less, / and *.html.
		// The order also comes from that bean and is 3000 by default, so this filter runs after
		// filters that have smaller order values.
		urls.addAll(yigoPageIntg.getUrlPatterns());
		filter.setUrlPatterns(urls);
		//Order：在压缩过滤器之后
		filter.setOrder(yigoPageIntg.getFilterOrderAfterZip());
		//DispatcherTypes：对于forward的内容同样过滤
		filter.setDispatcherTypes(DispatcherType.REQUEST, DispatcherType.FORWARD);
		return filter;
	}

	/**
	 * 过滤器启动前，初始化过滤处理器
	 */
	@PostConstruct
	public void initProcess() {

		// The settings are passed in once. A change to configData after this call does not reach
		// the processor unless setup runs again.
		StaticUrlVersionProcessor.setup(appCtx, configData.getStaticUrlSetting(), configData.getResourceCache(),
				staticReferenceIndicators, yigoPageIntg.getExtendJsResources());

	}

}
