/*
 * Gives the URL-version utilities access to resource contents, which it takes from
 * StaticResourceList, plus a version cache keyed by file name. The cache belongs to the instance,
 * and StaticUrlVersionProcessor creates a new instance for each processing run.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.intf.IStaticResourceVersionContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 静态资源处理上下文
 */
public class StaticResourceVersionContext implements IStaticResourceVersionContext {
	/**
	 * 文件版本缓存Map的简单实现
	 */
	private Map<String, String> versionCache = new ConcurrentHashMap<>();

	@Override
	public List<String> getContents(String name) {
		return StaticResourceList.getContents(name);
	}

	@Override
	public String getCachedVersion(String filename) {
		return getCachedVersionValue(filename);
	}

	@Override
	public void cacheVersion(String filename, String version) {
		cacheVersionValue(filename, version);
	}

	/**
	 * 获取缓存的文件版本
	 */
	private String getCachedVersionValue(String filename) {
		return versionCache.get(filename);
	}

	/**
	 * 添加文件版本缓存
	 * 
	 * @param filename 文件名
	 * @param version  版本值
	 */
	private void cacheVersionValue(String filename, String version) {
		// A blank name or version is ignored. The first version stored for a name is kept, and
		// later calls do not overwrite it.
		if (StringUtils.isBlank(filename)) {
			return;
		}
		if (StringUtils.isBlank(version)) {
			return;
		}

		if (!versionCache.containsKey(filename)) {
			versionCache.put(filename, version);
		}
	}
}
