/*
 * Static string, request-parameter, encoding and hashing helpers for servlet code. Most are
 * null-tolerant: they return an empty string, 0, an empty array or the input unchanged rather than
 * throwing. getParameter and getParameterI build on strNull, and the split/join helpers s2a, a2s
 * and trimLastComma are meant to be used together.
 */
package com.landerex.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 常用函数，通过 CF 调用
 */
public class CommonFunctions implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 字面替换全部 from（不按正则） */
	public static String replace(String str, String from, String to) {
		// An empty from is rejected here too, because String.replace with an empty target would
		// insert to between every character.
		if (isNull(str, from) || to == null) {
			return str;
		}
		return str.replace(from, to);
	}

	public static String base64(String str) {
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64Decode(String str) {
		// Input that is not valid Base64 makes the decoder throw IllegalArgumentException, which
		// is not caught here.
		return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}

	/** 请求参数，不会返回null */
	public static String getParameter(HttpServletRequest request, String name) {
		return strNull(request.getParameter(name));
	}

	/** 请求参数转int，没有或不是数字时为0 */
	public static int getParameterI(HttpServletRequest request, String name) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12; "abc", an empty value and values
			// beyond int range such as "3000000000" all give 0.
			return Integer.parseInt(getParameter(request, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 任意一个为null或空串时返回true */
	public static boolean isNull(String... strs) {
		// A null varargs array counts as null; with no arguments at all the loop never runs and
		// the result is false.
		if (strs == null) {
			return true;
		}
		for (String str : strs) {
			if (str == null || str.length() == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNull(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNNull(String str) {
		return !isNull(str);
	}

	/** 32位小写的md5 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number non-negative, and %032x pads with leading zeros, so the
			// hex string is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String strNull(String str) {
		return str == null ? "" : str;
	}

	/** 转long，不是数字时为0 */
	public static long s2l(String str) {
		try {
			// Catching Exception also covers a null str (NullPointerException), which yields 0 as
			// well.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 逗号分隔的字符串转数组 */
	public static String[] s2a(String str) {
		if (isNull(str)) {
			return new String[0];
		}
		// split drops trailing empty strings, so "a, b," gives {"a", "b"}, while ",a" keeps an
		// empty first element.
		String[] arr = str.split(",");
		for (int idx = 0; idx < arr.length; idx++) {
			arr[idx] = arr[idx].trim();
		}
		return arr;
	}

	/** 数组转字符串，每个值后面跟一个逗号 */
	public static String a2s(String[] arr) {
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; arr != null && idx < arr.length; idx++) {
			// Null elements become empty strings, so {"a", null} gives "a,,"; trimLastComma
			// removes the final comma.
			sb.append(strNull(arr[idx])).append(',');
		}
		return sb.toString();
	}

	public static String trimLastComma(String str) {
		if (str != null && str.endsWith(",")) {
			return str.substring(0, str.length() - 1);
		}
		return str;
	}

	/** 异常的堆栈信息 */
	public static String getExpMessage(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
