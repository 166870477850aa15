/*
 * Static stringReplace hands its three arguments unchanged to CF.replace and returns whatever that
 * gives.
 */
package com.landerex.util;

public class StringUtils {

	public static String stringReplace(String str, String from, String to) {
		return CF.replace(str, from, to);
	}
}
