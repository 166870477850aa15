/*
 * Checks that Cache drops an entry once its lifetime has passed and evicts the oldest entry when a
 * put goes over the size limit.
 */
package com.landerex.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheExpiryTest {

	@Test
	public void entryIsGoneAfterItsLifetime() throws InterruptedException {
		Cache<String, String> c = CacheFactory.createCache("expiry");
		c.setMaxLifetime(200);
		c.put("a", "1");
		assertEquals("1", c.get("a"));
		// Sleeping 300 ms outlasts the 200 ms lifetime.
		Thread.sleep(300);
		// The expired entry is gone from every view: lookup, get, size and byte size.
		assertFalse(c.containsKey("a"));
		assertNull(c.get("a"));
		assertEquals(0, c.size());
		assertEquals(0, c.getCacheSize());
	}

	@Test
	public void oldestEntryGoesPastTheSizeLimit() {
		Cache<String, String> c = CacheFactory.createCache("size");
		c.setMaxCacheSize(12); // two entries of one char key and two char value
		c.put("a", "11");
		c.put("b", "22");
		// The third entry takes the size to 18, over 12, so the oldest, a, is evicted and 12
		// remains.
		c.put("c", "33");
		assertFalse(c.containsKey("a"));
		assertTrue(c.containsKey("b") && c.containsKey("c"));
		assertEquals(12, c.getCacheSize());
	}
}
