/*
 * Decides which request paths get their rendered page rewritten, and rewrites the page through
 * StaticUrlVersionUtils, adding version values to static resource references. setup merges the
 * request path patterns and passes the same arguments to StaticResourceList.setup, so it must run
 * before match or processWebContent. When StaticResourceList reports that caching is allowed,
 * output is memoized by the MD5 of the raw page text. Otherwise every call processes the page
 * again.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.ResourceCacheStrategy;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.StaticUrlVersionSetting;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.impl.StaticUrlVersionUtils;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jodd.util.Wildcard;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * 为静态资源引用添加版本参数的处理器
 */
public class StaticUrlVersionProcessor {
	private static final Logger log = LoggerFactory.getLogger(StaticUrlVersionProcessor.class);

	/**
	 * 需要进行处理的静态资源页面的请求路径通配符
	 */
	private static Set<String> requestPathPatterns;

	/**
	 * 处理过的静态资源内容缓存, (计算内容Md5为Key)
	 */
	private static Map<String, String> contentCache = new ConcurrentHashMap<>();

	/**
	 * 初始化
	 * 
	 * @param staticReferenceIndicators 引用配置
	 * @param extendJsResources         扩展脚本资源列表
	 */
	public static void setup(ResourceLoader resourceLoader, StaticUrlVersionSetting setting,
			ResourceCacheStrategy cacheStrategy, List<StaticReferenceIndicator> staticReferenceIndicators,
			List<Resource> extendJsResources) {
		StaticUrlVersionProcessor.requestPathPatterns = buildRequestPathPatterns(setting, staticReferenceIndicators);
		StaticResourceList.setup(resourceLoader, setting, cacheStrategy, staticReferenceIndicators, extendJsResources);
	}

	/**
	 * 合并来自系统配置和引用配置的数据
	 */
	private static Set<String> buildRequestPathPatterns(StaticUrlVersionSetting setting,
			List<StaticReferenceIndicator> refIndicators) {
		// Duplicates are removed with first-seen order kept, and the result is returned as a set.
		Set<String> result = new LinkedHashSet<>();

		// 来自系统主配置的设置
		List<String> fromSetting = setting.getRequestPathPatterns();
		if (null != fromSetting) {
			result.addAll(fromSetting);
		}

		// 来自引用配置的设置
		if (null != refIndicators) {
			for (StaticReferenceIndicator id : refIndicators) {
				String[] patterns = id.getRequestPathPatterns();
				if (null != patterns) {
					result.addAll(Arrays.asList(patterns));
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("需要进行静态资源版本处理的请求路径清单: {}, 其中来自系统配置的部分为: {}", result, fromSetting);
		}

		return result;
	}

	/**
	 * 比对请求地址是否在处理清单中
	 * 
	 * @param url 请求地址
	 */
	public static boolean match(String url) {
		// Returns on the first pattern that matches the URL path. An empty pattern set always
		// gives false.
		for (String pattern : requestPathPatterns) {
			if (Wildcard.matchPath(url, pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取文件内容, 并为静态资源引用加入版本号内容
	 * 
	 * @param rawContent 最终渲染的Web页面内容
	 * @param urlDescr   网页描述(用于日志记录)
	 * @throws IOException
	 */
	public static String processWebContent(String rawContent, String urlDescr) throws IOException {
		// Null or whitespace-only content returns "" without processing.
		if (StringUtils.isBlank(rawContent)) {
			return "";
		}

		// 检查是否允许缓存
		if (!StaticResourceList.isCacheable()) {
			return doProcess(rawContent, urlDescr);
		}

		// 计算原始内容的Md5值, 以避免既已处理过的数据重复处理
		String md5 = DigestUtils.md5Hex(rawContent);
		// If doProcess throws, computeIfAbsent stores nothing, so the same content is tried again
		// on the next call.
		return contentCache.computeIfAbsent(md5, key -> doProcess(rawContent, urlDescr));
	}

	/**
	 * 执行静态资源处理(可能耗费时间)
	 */
	private static String doProcess(String content, String urlDescr) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("重新计算 Web 资源 '{}' 引用内容版本  .", urlDescr);
			}

			// A fresh context means the version cache is not shared between pages or between runs.
			return StaticUrlVersionUtils.process(content, new StaticResourceVersionContext());
		} catch (IOException e) {
			return ExceptionUtils.rethrow(e);
		}
	}
}
