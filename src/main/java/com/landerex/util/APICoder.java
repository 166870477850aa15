/*
 * Swaps delimiter characters for placeholder tokens and back. codeSimple and decodeSimple handle
 * commas and semicolons, while codeXML and decodeXML handle angle brackets, passing each pair of
 * their table to CF.replace in table order.
 */
package com.landerex.util;

public class APICoder {

	/**
	 * Each pair is {raw text, token}: code replaces element 0 with element 1, and decode does the
	 * reverse.
	 */
	public static String[][] simple_coder = { { ",", "^^^_d" }, { ";", "^^^_f" } };
	public static String[][] xml_coder = { { "<", "^^^_x1" }, { ">", "^^^_x2" } };

	public static String codeSimple(String str) {
		return code(str, simple_coder);
	}

	public static String decodeSimple(String str) {
		return decode(str, simple_coder);
	}

	public static String codeXML(String str) {
		return code(str, xml_coder);
	}

	public static String decodeXML(String str) {
		return decode(str, xml_coder);
	}

	private static String code(String str, String[][] _coder) {
		// Null or empty input is returned unchanged.
		if (str == null || str.length() < 1) {
			return str;
		}
		for (String[] s : _coder) {
			str = CF.replace(str, s[0], s[1]);
		}
		return str;
	}

	private static String decode(String str, String[][] _coder) {
		if (str == null || str.length() < 1) {
			return str;
		}
		// A string that already holds a token text gets the raw character back, so the round trip
		// restores only strings free of tokens.
		for (String[] s : _coder) {
			str = CF.replace(str, s[1], s[0]);
		}
		return str;
	}

	public static void main(String[] args) {
		String str = "asdf<sdf>sjldkfj/!@#$%^&*()_+|~`1234567890-=\\*+-\tasdf\r\n\t\n\b";
		System.out.println(CF.base64(str));
		System.out.println(CF.base64Decode(CF.base64(str)));
	}

}
