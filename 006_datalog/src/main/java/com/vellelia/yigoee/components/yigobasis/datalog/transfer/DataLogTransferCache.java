/*
 * Holds the transfer job's last-run timestamp in a named cache that CacheFactory creates on first
 * use. refreshLastTime stores the current time in milliseconds and getLastTime reads it back,
 * returning null until the first refresh.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.transfer;

import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;

public class DataLogTransferCache {
	
	
	/**
	 * 缓存key
	 */
	private static final String LAST_TIME_CACHE_KEY = "DATALOG_TRANSFER_QUARTZ_LAST_TIME";
	
	/**
	 * 缓存变量
	 */
	private static ICache DATALOG_TRANSFER_CACHE = null;
	
	/**
	 * 获取缓存对象
	 */
	private static ICache getDatalogTransferCache() {
		if (DATALOG_TRANSFER_CACHE == null) {
			DATALOG_TRANSFER_CACHE = CacheFactory.getInstance().createCache(DataLogTransferCache.class.getName());
		}
		return DATALOG_TRANSFER_CACHE;
	}
	
	
	/**
	 * 更新缓存
	 */
	public static void refreshLastTime() {
		ICache cache = getDatalogTransferCache();
		long timestamp = System.currentTimeMillis();
		cache.put(LAST_TIME_CACHE_KEY, timestamp);
	}
	
	/**
	 * 获取缓存的值
	 */
	public static Long getLastTime() {
		ICache cache =getDatalogTransferCache();
		Long lastTime =(Long) cache.get(LAST_TIME_CACHE_KEY);
		return lastTime;
	}
	
}
