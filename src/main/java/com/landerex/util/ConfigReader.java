/*
 * Loads named properties files from the classpath into a shared map and answers key lookups
 * against them. add must run for a name before its values are visible.
 */
package com.landerex.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 读取classpath下的 name.properties 配置文件
 */
public class ConfigReader {
	private static Map<String, Properties> configs = new ConcurrentHashMap<String, Properties>();

	public static void add(String name) {
		Properties props = new Properties();
		// The file is read as UTF-8, and the stream is closed by try-with-resources.
		try (InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream(name + ".properties")) {
			if (in == null) {
				System.out.println(">>> ConfigReader: " + name + ".properties not found");
			} else {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty Properties is stored even when the file is missing or fails to load, and
		// calling add again replaces the earlier entry.
		configs.put(name, props);
	}

	/** 没有这个key时返回null */
	public static String getValue(String name, String key) {
		Properties props = configs.get(name);
		// Returns null when add was never called for name.
		return props == null ? null : props.getProperty(key);
	}

	public static String getValue(String name, String key, String def) {
		String value = getValue(name, key);
		return value == null ? def : value;
	}
}
