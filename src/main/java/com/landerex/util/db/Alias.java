/*
 * Parses one configured value into alias names and hands them out round-robin, under a lock so
 * concurrent callers share one cursor.
 */
package com.landerex.util.db;

import com.landerex.util.CF;

/**
 * 数据库的连接池别名管理，支持单个连接池和多个连接池
 *
 */
public class Alias {
	
	
	public Alias(String aliasValue){
		if(aliasValue!=null){
			//为了兼容同一个连接池名字的冗余
			alias = CF.s2a(aliasValue);
		}
	}
	
	public String []alias = null;//别名都存储数组中
	private  Object SyncPosObj = new Object();
	public int pos = -1;
	
	/**
	 * 取一个别名，都有顺序的
	 * @return
	 */
	public String getAlias() {
		String retu = null;
		if(alias==null||alias.length==0){
			return null;
		}else{
			synchronized (SyncPosObj) {
				pos++;
				// Wraps past the end: with 3 names, successive calls return indexes 0, 1, 2, 0.
				if(pos>=alias.length)pos = 0;
				retu = alias[pos];
			}
		}
		return retu;
	}
	
	/**
	 * 数据大小
	 * @return
	 */
	public int size(){
		if(alias==null){
			return 0;
		}else{
			return alias.length;
		}	
	}
}
