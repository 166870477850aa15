/*
 * Reads settings from the config and proxool sources through ConfigReader, after the static block
 * registers both names on class load.
 */
package com.landerex.util;

public class Config {
	private static String ConfigName = "config";
	private static String DBConfigName = "proxool";

	static {
		ConfigReader.add(ConfigName);
		ConfigReader.add(DBConfigName);
	}

	public static String value(String str) {
		// A missing key yields an empty string.
		return value(str, "");
	}

	public static String value(String str, String def) {
		return ConfigReader.getValue(ConfigName, str, def);
	}

	public static String valueProxool(String str) {
		return ConfigReader.getValue(DBConfigName, str);
	}

}
