/*
 * Keeps one shared Cache per name, created on first request.
 */
package com.landerex.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<String, Cache<?, ?>>();

	/** 同一个名字返回同一个缓存 */
	@SuppressWarnings("unchecked")
	public static <K, V> Cache<K, V> createCache(String name) {
		// computeIfAbsent creates exactly one cache per name even under concurrent calls; the cast
		// does not check that callers use the same types.
		return (Cache<K, V>) caches.computeIfAbsent(name, n -> new Cache<K, V>());
	}
}
