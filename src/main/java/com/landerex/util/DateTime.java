/*
 * Formats the current time in the JVM's default time zone, using a new formatter on each call.
 */
package com.landerex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

	/** 今天的日期 yyyy-MM-dd */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 当前的日期和时间 yyyy-MM-dd HH:mm:ss */
	public static String getNowDateStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
