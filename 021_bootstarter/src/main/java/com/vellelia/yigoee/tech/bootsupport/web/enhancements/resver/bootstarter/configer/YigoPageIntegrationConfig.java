/*
 * Supplies the default Yigo page integration. It provides a StaticReferenceIndicator bean and an
 * implementation of the nested interface, which ResourceVersionBootConfiger uses for extra filter
 * URL patterns, the filter order and extension JavaScript resources. The resources are gathered
 * again from every injected YigoExtendJavascriptProvider on each call to getExtendJsResources.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.configer;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoExtendJavascriptProvider;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

/**
 * yigo 页面集成：声明默认的对接配置
 */
@Configuration
public class YigoPageIntegrationConfig {

	/**
	 * yigo 提供的扩展执行js provider
	 */
	@Autowired
	private List<YigoExtendJavascriptProvider> extendJsProviders;

	@Bean 
	public StaticReferenceIndicator yigoPageIntegrationStaticReferenceIndicator() {
		// The first array holds Ant-style request paths and the second holds classpath resource
		// patterns. Both are passed unchanged to StaticReferenceIndicator.
		return new StaticReferenceIndicator(
				new String[] { "/", "/**/*.html" , "/project/**", "/yesui/home/**"},
				new String[] { "classpath*:/webapps/yigo/yesui/home/**", "classpath*:/webapps/yigo/project/**" });
	}

	@Bean
	public StaticUrlRewriteFilterYigoPageIntegration yigoPageIntegration() {
		return new StaticUrlRewriteFilterYigoPageIntegration() {
			@Override
			public List<String> getUrlPatterns() {
				// "/" is the root mapping and "*.html" is a servlet extension mapping. Both are
				// added to the filter's default js, css and less patterns.
				String[] urls = { "/", "*.html" };
				return Arrays.asList(urls);
			}
			/**
			 * 协调filter顺序
			 */
			@Override
			public int getFilterOrderAfterZip() {
				// The filter registration takes this value as its order, so this filter runs after
				// filters registered with smaller values.
				return 3000;
			}
			/**
			 * 扫描js 扩展点并整理
			 */
			@Override
			public List<Resource> getExtendJsResources() {
				List<Resource> result = new ArrayList<>();
				// A null provider list yields a new empty list rather than null, so callers can
				// use the result directly.
				if (null == extendJsProviders) {
					return result;
				}
				for (YigoExtendJavascriptProvider p : extendJsProviders) {
					List<Resource> rs = p.getResources();
					// A provider that returns null is skipped. Resources from different providers
					// are appended in provider order, and duplicates are kept.
					if (null != rs) {
						result.addAll(rs);
					}
				}
				return result;
			}
		};
	}
	
	/**
	 * Contract between this default integration and the filter registration in
	 * ResourceVersionBootConfiger.
	 */
	public interface StaticUrlRewriteFilterYigoPageIntegration {
		List<String> getUrlPatterns();
		int getFilterOrderAfterZip();
		List<Resource> getExtendJsResources();
	}

}
