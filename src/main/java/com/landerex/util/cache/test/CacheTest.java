/*
 * Exercises the cache built by CacheFactory under the name "test": it stores one ten-character
 * string under key "a", prints the entry count and cache size, sets the maximum lifetime to 300,
 * then reads the key four times 100 ms apart and prints the count again.
 */
package com.landerex.util.cache.test;

import com.landerex.util.cache.Cache;
import com.landerex.util.cache.CacheFactory;

import java.util.ArrayList;

public class CacheTest {
	/**
	 * 对象缓存 测试
	 * @param args
	 */
	public static void main(String[] args) {
		
		Cache<String, String> c = CacheFactory.createCache("test");
		StringBuffer sb = new StringBuffer();
		ArrayList list = new ArrayList<>();
		String[] arr = new String[10];
		for(int idx = 0; idx < 10; idx++){
			sb.append("a");
			list.add("a");
			arr[idx] = "a";
		}
		c.put("a", sb.toString());
		System.out.println("Size="+c.size());
		System.out.println("CacheSize="+c.getCacheSize());
		c.setMaxLifetime(300L);
		
		try {
			for(int i=0; i<4;i++){
				Thread.sleep(100L);
				System.out.println(c.get("a"));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("Size="+c.size());
	}
}
