/*
 * Maps configuration keys to Alias objects, held in a static map shared by all callers. Four
 * read/write keys are loaded when the class initializes. Any other key is read from configuration
 * the first time it is requested.
 */
package com.landerex.util.db;

import com.landerex.util.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库别名管理
 * 
 * read = 读连机池
 * write = 写连接池
 * 
 * 使用方式
 * 	1：写连接池用：AliasManager.getPIMWriteAlias()
 *  2：读连接池用：AliasManager.getPIMReadAlias()
 *  
 *   如果有加新别名，请在这里增加调用方法
 *
 */
public class AliasManager {
	
	public final static String WritePIM="db.write.pim";//加任意别名：insert时
	public final static String ReadPIM="db.read.pim";//加任意别名：select时
	
	public final static String WriteOpenfire="db.write.openfire";//加任意别名：insert时
	public final static String ReadOpenfire="db.read.openfire";//加任意别名：select时
	
	private static Map<String,Alias> manager = new HashMap<String,Alias>();//管理所有别名
	static{
		addServer(WritePIM);
		addServer(ReadPIM);
		addServer(WriteOpenfire);
		addServer(ReadOpenfire);
	}
	/**
	 * Overwrites any existing entry for the key. A null config value yields an Alias of size 0,
	 * whose getAlias returns null.
	 */
	public static void addServer(String aliasName){
		String aliasValue = Config.valueProxool(aliasName);
		manager.put(aliasName, new Alias(aliasValue));
	}
	
	private static Alias getAlias(String aliasName){
		if(aliasName==null)return null;
		Alias a = manager.get(aliasName);
		// An unknown key is loaded on demand, so later calls reuse the same Alias and its
		// round-robin position.
		if(a==null){
			addServer(aliasName);
			a = manager.get(aliasName);
		}
		return a;
	}
	
	public static Alias getPIMWriteAlias(){
		return getAlias(WritePIM);
	}
	public static Alias getPIMReadAlias(){
		return getAlias(ReadPIM);
	}
	
	public static Alias getOpenfireWriteAlias(){
		return getAlias(WriteOpenfire);
	}
	
	public static Alias getOpenfireReadAlias(){
		return getAlias(ReadOpenfire);
	}
}
