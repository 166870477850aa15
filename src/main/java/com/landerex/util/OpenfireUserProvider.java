/*
 * Looks up a user's stored plain password by login id through a one-parameter query on ofUser.
 */
package com.landerex.util;

/**
 * Openfire的用户，从Openfire数据库的ofUser表读取
 */
public class OpenfireUserProvider {
	private static final String LOAD_PASSWORD = "SELECT plainPassword FROM ofUser WHERE username=?";

	/** 用户的明文密码，没有这个用户时返回null */
	public static String getOpenfirePassword(String loginId) {
		// Passes the query and loginId to DB.dbOpenfireOne and returns its result.
		return DB.dbOpenfireOne(LOAD_PASSWORD, loginId);
	}
}
