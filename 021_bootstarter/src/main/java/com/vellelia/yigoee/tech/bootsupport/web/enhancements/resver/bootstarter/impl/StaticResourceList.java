/*
 * Finds static script and style files (.js, .css, .less) under the configured search paths and
 * returns their UTF-8 text by bare file name. setup must run first: it stores the loader, cache
 * strategy and extra extend.js resources, and builds the merged include and exclude pattern lists.
 * initResourceList, or the first getContents call, then scans once and keeps a name-to-resources
 * map. When caching is off, getContents scans again for the requested name on every call. In auto
 * mode, the first scanned resource whose URI starts with "file:" turns caching off for the rest of
 * the run.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.ResourceCacheStrategy;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.config.StaticUrlVersionSetting;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jodd.util.Wildcard;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;

/**
 * 全部静态资源列表
 */
public class StaticResourceList {
	private static final Logger log = LoggerFactory.getLogger(StaticResourceList.class);

	/**
	 * 文件命名模式
	 */
	private final static String[] FILE_NAME_PATTERNS = new String[] {//
			"*.js", //
			"*.css", //
			"*.less" //
	};

	/**
	 * 附加的扩展文件名
	 */
	private final static String FILE_NAME_EXTEND_JS = "extend.js";

	/**
	 * Wrapped in a ResourcePatternResolver on every scan; stays null until setup runs.
	 */
	private static ResourceLoader resourceLoader;

	/**
	 * 缓存策略
	 */
	private static ResourceCacheStrategy cacheStrategy;

	/**
	 * 扩展脚本资源列表
	 */
	private static List<Resource> extendJsResources;

	/**
	 * 需要扫描为静态资源的路径模式清单
	 */
	private static List<String> searchPathPatterns;

	/**
	 * 需要扫描排除为静态资源的路径模式清单
	 */
	private static List<String> excludeResPatterns;

	/**
	 * 缓存的文件列表
	 */
	private static Map<String, List<Resource>> cachedResourceList;

	/**
	 * 是否检测到了基于文件系统的资源
	 */
	private static boolean fileResourceDetected = false;

	/**
	 * 以Spring-resourceLoader来配置
	 * 
	 * @param setting                   配置对象
	 * @param cacheStrategy             缓存策略
	 * @param staticReferenceIndicators 引用配置
	 * @param extendJsResources         扩展脚本资源列表
	 */
	public static void setup(ResourceLoader resourceLoader, StaticUrlVersionSetting setting,
			ResourceCacheStrategy cacheStrategy, List<StaticReferenceIndicator> staticReferenceIndicators,
			List<Resource> extendJsResources) {
		StaticResourceList.resourceLoader = resourceLoader;
		StaticResourceList.cacheStrategy = cacheStrategy;
		StaticResourceList.extendJsResources = extendJsResources;

		// doLazyInit throws IllegalArgumentException while this is null, so setup must run before
		// initResourceList or getContents.
		StaticResourceList.searchPathPatterns = buildResourceSearchPathPatterns(setting, staticReferenceIndicators);
		// searchResourceByPattern loops over this list with no null check, so it must be set
		// before any scan.
		StaticResourceList.excludeResPatterns = buildExcludeResourcePatterns(setting, staticReferenceIndicators);
	}

	/**
	 * 合并来自系统主配置和引用配置的数据
	 */
	private static List<String> buildExcludeResourcePatterns(StaticUrlVersionSetting setting,
			List<StaticReferenceIndicator> refIndicators) {
		// The LinkedHashSet drops duplicate patterns but keeps first-seen order: main settings
		// first, then each indicator in list order. For example, setting ["a"] plus an indicator
		// with ["b","a"] gives ["a","b"].
		Set<String> result = new LinkedHashSet<>();

		// 来自系统主配置的设置
		List<String> fromSetting = setting.getExcludeResourcePatterns();
		if (null != fromSetting) {
			result.addAll(fromSetting);
		}

		// 来自引用配置的设置
		if (null != refIndicators) {
			for (StaticReferenceIndicator id : refIndicators) {
				String[] patterns = id.getExcludeResourcePatterns();
				if (null != patterns) {
					result.addAll(Arrays.asList(patterns));
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("排除路径资源清单: {}, 其中来自系统配置的部分为: {}", result, fromSetting);
		}

		return new ArrayList<>(result);
	}

	/**
	 * 合并来自系统主配置和引用配置的数据
	 */
	private static List<String> buildResourceSearchPathPatterns(StaticUrlVersionSetting setting,
			List<StaticReferenceIndicator> refIndicators) {
		// Same merge as the exclude list: duplicates are dropped and settings come before
		// indicators.
		Set<String> result = new LinkedHashSet<>();

		// 来自系统主配置的设置
		List<String> fromSetting = setting.getResourceSearchPathPatterns();
		if (null != fromSetting) {
			result.addAll(fromSetting);
		}

		// 来自引用配置的设置
		if (null != refIndicators) {
			for (StaticReferenceIndicator id : refIndicators) {
				String[] patterns = id.getResourceSearchPathPatterns();
				if (null != patterns) {
					result.addAll(Arrays.asList(patterns));
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("资源文件搜索路径清单: {}, 其中来自系统配置的部分为: {}", result, fromSetting);
		}

		return new ArrayList<>(result);
	}

	/**
	 * Builds the cache eagerly. ExceptionUtils.rethrow passes the IOException on to the caller
	 * without wrapping it.
	 */
	public static void initResourceList() {
		try {
			doLazyInit();

			if (log.isDebugEnabled()) {
				printCachedResourceList();
			}
		} catch (IOException e) {
			ExceptionUtils.rethrow(e);
		}
	}

	private static void printCachedResourceList() {
		List<String> lines = new ArrayList<String>();
		// resourceIndex is not reset for each group, so resources are numbered across all groups.
		int groupIndex = 0;
		int resourceIndex = 0;
		for (Entry<String, List<Resource>> entry : cachedResourceList.entrySet()) {
			groupIndex++;
			lines.add("# " + groupIndex + " - " + entry.getKey());

			for (Resource r : entry.getValue()) {
				resourceIndex++;
				lines.add("    " + resourceIndex + " - " + r);
			}
		}

		lines.add("* 资源文件搜索路径清单: " + searchPathPatterns);
		lines.add("* 排除路径资源清单: " + excludeResPatterns);
		lines.add("* 缓存启用状态: " + isCacheable());

		log.debug("资源文件搜索结果:\n{}", StringUtils.join(lines, "\n"));
	}

	/**
	 * 读取指定文件名对应的全部资源内容
	 * 
	 * @param fileName 文件名
	 */
	public static List<String> getContents(String fileName) {
		try {
			// This null check is not synchronized. doLazyInit checks again under its lock, so the
			// scan runs only once even under concurrency. The scan also runs before the blank-name
			// check below.
			if (null == cachedResourceList) {
				doLazyInit();
			}

			List<String> result = new ArrayList<>();
			if (StringUtils.isBlank(fileName)) {
				return result;
			}
			List<Resource> resources = null;
			// With caching, the name must equal a group key exactly, such as "app.js". Without
			// caching, fileName becomes the file pattern of a fresh scan, and all returned groups
			// are flattened into one list.
			if (isCacheable()) {
				resources = cachedResourceList.get(fileName);
			} else {
				resources = new ArrayList<>();
				Map<String, List<Resource>> tmp = searchResourceFile(fileName);
				for (List<Resource> rs : tmp.values()) {
					resources.addAll(rs);
				}
			}

			// This only happens on the cached path. An uncached scan that finds nothing yields an
			// empty list, which returns an empty result with no warning.
			if (resources == null) {
				log.warn("静态资源搜索: 找不到 '{}' 文件对应的资源 .", fileName);
				return result;
			}

			// A missing file adds "" so the result keeps one entry per resource. Any other
			// IOException reaches the outer catch and is rethrown.
			for (Resource r : resources) {
				try {
					try (InputStream in = r.getInputStream()) {
						String content = IOUtils.toString(in, "UTF-8");
						result.add(content);
					}
				} catch (FileNotFoundException e) {
					log.error("静态资源读取: 文件未找到, {}", e.toString());
					result.add("");
				}
			}

			return result;
		} catch (IOException e) {
			return ExceptionUtils.rethrow(e);
		}
	}

	/**
	 * 根据缓存策略确定是否缓存静态资源引用片段内容
	 */
	public static boolean isCacheable() {
		// A null or unknown strategy falls through to the exception. Auto stays cacheable only
		// until a file: resource has been seen.
		if (ResourceCacheStrategy.all == cacheStrategy) {
			return true;
		} else if (ResourceCacheStrategy.none == cacheStrategy) {
			return false;
		} else if (ResourceCacheStrategy.auto == cacheStrategy) {
			return !fileResourceDetected;
		} else {
			throw new IllegalArgumentException("无效的初始化参数 cacheStrategy: " + cacheStrategy);
		}
	}

	/**
	 * 只执行一次初始化工作
	 * 
	 * @throws IOException
	 */
	private static synchronized void doLazyInit() throws IOException {
		if (searchPathPatterns == null) {
			throw new IllegalArgumentException("无效的初始化参数: searchPatterns");
		}

		// Once the map has been built, later calls return here without scanning again.
		if (null != cachedResourceList) {
			return;
		}

		log.info("开始搜索资源引用内容版本需要的静态资源 ...");
		if (log.isDebugEnabled()) {
			log.debug("搜索路径: {} .", searchPathPatterns);
		}

		// 按文件名模式搜索
		Map<String, List<Resource>> resourceList = new ConcurrentHashMap<>();
		// Each of the three patterns is scanned in turn. Same-named files from different paths end
		// up in one group list, in the order they were found.
		for (int i = 0; i < FILE_NAME_PATTERNS.length; i++) {
			String fileNamePattern = FILE_NAME_PATTERNS[i];
			Map<String, List<Resource>> tmp = searchResourceFile(fileNamePattern);
			mergeMap(resourceList, tmp);
		}

		log.info("完成静态资源搜索, 共发现 {} 组文件资源 .", resourceList.size());

		// The map is assigned only after the full scan, so the unsynchronized check in getContents
		// never sees a partly built map.
		cachedResourceList = resourceList;
	}

	/**
	 * 搜索资源文件提取结果Map
	 * 
	 * @throws IOException
	 */
	private static Map<String, List<Resource>> searchResourceFile(String fileNamePattern) throws IOException {
		Map<String, List<Resource>> result = new ConcurrentHashMap<>();

		for (String pattern : searchPathPatterns) {
			String findPattern = pattern + "/" + fileNamePattern;
			Map<String, List<Resource>> founded = searchResourceByPattern(findPattern);
			if (log.isDebugEnabled()) {
				int count = 0;

				for (List<Resource> rs : founded.values()) {
					count += rs.size();
				}

				log.debug("搜索文件 {}, 共发现 {}组/{}个 资源 .", findPattern, founded.size(), count);
			}
			mergeMap(result, founded);
		}

		// 对于扩展内容的处理(放到同名的组中)
		if (null != extendJsResources && Wildcard.match(FILE_NAME_EXTEND_JS, fileNamePattern)) {
			List<Resource> res = result.computeIfAbsent(FILE_NAME_EXTEND_JS, name -> new ArrayList<>());
			res.addAll(extendJsResources);

			if (log.isDebugEnabled()) {
				log.debug("附加资源 {} 搜索, 共发现 {} 个(总数 {} 个)", //
						FILE_NAME_EXTEND_JS, //
						extendJsResources.size(), res.size());
			}
		}

		return result;
	}

	/**
	 * Appends lists without removing duplicates, so a file found by two search paths appears
	 * twice.
	 */
	private static void mergeMap(Map<String, List<Resource>> mainStore, Map<String, List<Resource>> addData) {
		for (Entry<String, List<Resource>> entry : addData.entrySet()) {
			List<Resource> origList = mainStore.computeIfAbsent(entry.getKey(), name -> new ArrayList<>());
			origList.addAll(entry.getValue());
		}
	}

	/**
	 * 按给定的路径模式搜索资源
	 * 
	 * @return 返回的Resource列表按名称聚拢
	 * @throws IOException
	 */
	private static Map<String, List<Resource>> searchResourceByPattern(String pattern) throws IOException {
		Map<String, List<Resource>> result = new HashMap<>();
		if (StringUtils.isBlank(pattern)) {
			return result;
		}

		ResourcePatternResolver patternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
		Resource[] resources = patternResolver.getResources(pattern);
		for (Resource resource : resources) {
			// 排除配置所指定路径的资源
			boolean exclude = false;
			// The full URI string is used both for exclusion matching and for spotting file:
			// resources.
			String uri = resource.getURI().toString();
			for (String exPattern : excludeResPatterns) {
				// The first matching exclusion pattern is enough to drop the resource.
				if (Wildcard.matchPath(uri, exPattern)) {
					exclude = true;

					if (log.isDebugEnabled()) {
						log.debug("依据 '{}' 排除资源 '{}' .", exPattern, uri);
					}
					break;
				}
			}

			if (!exclude) {
				// Grouping uses only the bare file name, so directory information is lost in the
				// key.
				String fileName = resource.getFilename();

				List<Resource> fileList = result.computeIfAbsent(fileName, name -> new ArrayList<>());
				fileList.add(resource);

				// 如果配置了 auto 模式, 需要检测是否为 file: 协议的资源, 如是则一律不缓存静态资源引用片段
				if (ResourceCacheStrategy.auto == cacheStrategy && !fileResourceDetected) {
					boolean isLocalFile = uri.startsWith("file:");
					if (isLocalFile) {
						fileResourceDetected = true;
						log.info("检测到文件系统资源 '{}', 由于 cacheStrategy 为 '{}', 资源引用内容版本缓存将被禁用 .", uri,
								cacheStrategy);
					}
				}
			}
		}
		return result;
	}
}
