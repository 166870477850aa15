/*
 * Executes one parameterized update for InsertMany and records success or failure in the parent's
 * shared counters.
 */
package com.landerex.util.db;

import com.landerex.util.DB;

/**
 * 单行数据的sql处理线程，供InsertMany.java使用
 * 
 */
public class InsertManyOneThread extends Thread{
	InsertMany parant = null;
	private String sql;
	private Object para;
	public InsertManyOneThread(InsertMany parant,String sqlText,Object paraValue){
		this.parant = parant;
		sql = sqlText;
		para = paraValue;
	}
	@Override
	public void run(){
		int ok = DB.update(sql, para);
		synchronized(parant.SyncNumObj){
			// Any result below 1, including zero affected rows, counts as an error.
			if (ok<1) {
				parant.errNum++;
			}else{
				parant.okNum++;
			}
		}
	}
	
}
