/*
 * Stores values in a named Yigo cache, each wrapped with its last access time, and treats an entry
 * as gone once it has been idle longer than its interval. The default interval is one hour. Expiry
 * is lazy: get removes a stale entry and returns null, and cleanExpired sweeps every key without
 * refreshing access times.
 */
package com.vellelia.yigoee.prod.components.security.csrf.cache;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.CacheFactoryWrapUtil;
import com.vellelia.yigo.cache.ICache;

import java.time.Duration;
import java.time.Instant;

/**
 * 存储缓存，超过指定时间后自动清除
 *
 */
public class AutoExpiringCache {

	private static final ICache<CacheEntry<Object>> cache = CacheFactoryWrapUtil.getCache(AutoExpiringCache.class.getName());

	private static final Duration DEFAULT_MAX_INACTIVE_INTERVAL = Duration.ofSeconds(3600);

	private static class CacheEntry<V> {

		private final V value;

		private final Instant createTime = Instant.now();

		private Instant lastAccessedTime = createTime;

		private final Duration maxInactiveInterval;

		public CacheEntry(V value, Duration maxInactiveInterval) {
			this.value = value;
			this.maxInactiveInterval = maxInactiveInterval;
		}

		public boolean isExpired() {
			// A negative interval means the entry never expires.
			if (maxInactiveInterval.isNegative()) {
				return false;
			}
			// The entry is expired once now minus the interval reaches the last access time. For
			// example, with an interval of 3600 s and the last access at t=0, it counts as expired
			// from t=3600 s onward.
			return Instant.now().minus(maxInactiveInterval).compareTo(lastAccessedTime) >= 0;
		}

		public V getValue() {
			return getValue(true);
		}

		private V getValue(boolean refreshLastOptTime) {
			if (refreshLastOptTime) {
				// Each refreshing read moves the idle window forward, so entries in use stay
				// alive.
				this.lastAccessedTime = Instant.now();
			}
			return this.value;
		}

	}

	public static void put(String key, Object value) {
		cache.put(key, new CacheEntry<>(value, DEFAULT_MAX_INACTIVE_INTERVAL));
	}

	public static void put(String key, Object value, Duration maxInactiveInterval) {
		cache.put(key, new CacheEntry<>(value, maxInactiveInterval));
	}

	public static Object get(String key) {
		return get(key, true);
	}

	private static Object get(String key, boolean refreshLastOptTime) {
		CacheEntry<Object> entry = cache.get(key);
		// A missing entry and an expired entry both return null. The remove also clears a stale
		// entry from the cache.
		if (entry == null || entry.isExpired()) {
			cache.remove(key);
			return null;
		}
		return entry.getValue(refreshLastOptTime);
	}


	public static void remove(String key) {
		cache.remove(key);
	}

	public static void cleanExpired() {
		// The sweep reads with refresh off, so scanning does not keep idle entries alive.
		for (String key : cache.getKeys()) {
			// key无效先删除，重新loadToken时再创建
			get(key, false);
		}
	}


}
