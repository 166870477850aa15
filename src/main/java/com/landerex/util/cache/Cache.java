/*
 * A synchronized in-memory cache that keeps entries in insertion order and can limit them by age
 * and by an estimated byte size. Each read first drops expired entries from the oldest end. Each
 * put adds the entry's size to the running total and then evicts the oldest entries until the
 * total fits the limit.
 */
package com.landerex.util.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对象缓存(线程安全)
 * 超过存活时间的对象被删除，超过缓存大小时先删除最老的对象
 */
public class Cache<K, V> {
	private Map<K, CacheObject<V>> map = new LinkedHashMap<K, CacheObject<V>>(); // 按放入的先后顺序
	private long maxCacheSize = -1; // 字节，-1不限制
	private long maxLifetime = -1; // 毫秒，-1不过期
	/**
	 * Running total of entry sizes, kept equal to the sum over map by put, remove and both
	 * eviction paths.
	 */
	private long cacheSize = 0;

	public synchronized V put(K key, V value) {
		// Removing first moves a re-put key to the end; LinkedHashMap keeps the old position on
		// overwrite, which would break the age-ordered early exit below.
		V old = remove(key);
		CacheObject<V> obj = new CacheObject<V>(value, sizeOf(key) + sizeOf(value));
		map.put(key, obj);
		cacheSize += obj.size;
		cullCache();
		return old;
	}

	public synchronized V get(Object key) {
		deleteExpiredEntries();
		CacheObject<V> obj = map.get(key);
		return obj == null ? null : obj.value;
	}

	public synchronized boolean containsKey(Object key) {
		deleteExpiredEntries();
		return map.containsKey(key);
	}

	public synchronized V remove(Object key) {
		CacheObject<V> obj = map.remove(key);
		if (obj == null) {
			return null;
		}
		cacheSize -= obj.size;
		return obj.value;
	}

	public synchronized int size() {
		deleteExpiredEntries();
		return map.size();
	}

	/** 估算的缓存字节数 */
	public synchronized long getCacheSize() {
		deleteExpiredEntries();
		return cacheSize;
	}

	public synchronized void setMaxCacheSize(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
		cullCache();
	}

	public synchronized void setMaxLifetime(long maxLifetime) {
		this.maxLifetime = maxLifetime;
		deleteExpiredEntries();
	}

	private void deleteExpiredEntries() {
		if (maxLifetime < 0) {
			return;
		}
		long expireTime = System.currentTimeMillis() - maxLifetime;
		Iterator<CacheObject<V>> it = map.values().iterator();
		while (it.hasNext()) {
			CacheObject<V> obj = it.next();
			// Entries are in creation order, so the first one that has not expired ends the scan.
			if (obj.createTime >= expireTime) {
				break; // 后面的都更新
			}
			it.remove();
			cacheSize -= obj.size;
		}
	}

	private void cullCache() {
		deleteExpiredEntries();
		Iterator<CacheObject<V>> it = map.values().iterator();
		// Oldest entries go first, and a negative limit disables culling.
		while (maxCacheSize >= 0 && cacheSize > maxCacheSize && it.hasNext()) {
			cacheSize -= it.next().size;
			it.remove();
		}
	}

	private static long sizeOf(Object obj) {
		// Estimates two bytes per character of toString(), so key "ab" with value "xyz" counts as
		// 4 + 6 = 10.
		return obj == null ? 0 : obj.toString().length() * 2;
	}

	private static class CacheObject<V> {
		V value;
		long size;
		long createTime = System.currentTimeMillis();

		CacheObject(V value, long size) {
			this.value = value;
			this.size = size;
		}
	}
}
