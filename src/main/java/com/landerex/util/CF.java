/*
 * Subclass of CommonFunctions holding one shared instance, created at class load, returned by both
 * getInstance methods.
 */
package com.landerex.util;

public class CF extends CommonFunctions {
	private static final long serialVersionUID = -1603359077391246340L;
	public static CF cf = new CF();

	public static CF getInstance_2() {
		return cf;
	}

	public static void main(String[] args) {

	}

	public static CommonFunctions getInstance() {
		return getInstance_2();
	}

}
