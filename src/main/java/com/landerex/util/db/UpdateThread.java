/*
 * Processes the slice [startIdx, endIdx) of a parameter list on its own thread, either as one
 * batch call or row by row. It then adds its success and failure counts into a caller-supplied
 * array shared with other threads.
 */
package com.landerex.util.db;

import com.landerex.util.DB;
import com.landerex.util.DBFunctions;

import java.util.ArrayList;

/**
 * 执行修改的线程
 * 
 *
 */
public class UpdateThread extends Thread {
	
	private String sql;
	private ArrayList<Object> paraList;
	private int startIdx;
	private int endIdx;
	private boolean isBatch;
	private int[] resultArr;
	
	private ArrayList<String> sqlList;
	private ArrayList<Integer> sqlIdx;
	
	public UpdateThread(int[] returnArr, String sql, ArrayList<Object> paraList, int startIdx, int endIdx, boolean isBatch){
		super();
		resultArr = returnArr; 
		this.sql = sql;			    // 模板sql语句
		this.paraList = paraList;   // sql语句中的参数
		this.startIdx = startIdx;
		this.endIdx = endIdx;
		this.isBatch = isBatch;     // true：使用 updateBatch 方法， false：使用 update方法
	}

	
	/**
	 * Variant for per-row SQL: sqlList and sqlIdx let DBFunctions.getSQL pick each row's
	 * statement, and sql stays null.
	 */
	public UpdateThread(int[] returnArr, ArrayList<String> sqlList, ArrayList<Integer> sqlIdx, ArrayList<Object> paraList, int startIdx, int endIdx, boolean isBatch){
		super();
		resultArr = returnArr; 
		this.sqlList = sqlList;			    // 模板sql语句
		this.sqlIdx = sqlIdx;
		this.paraList = paraList;   // sql语句中的参数
		this.startIdx = startIdx;
		this.endIdx = endIdx;
		this.isBatch = isBatch;     // true：使用 updateBatch 方法， false：使用 update方法
	}

	
	@Override
	public void run(){
		int okNum = 0;
		int errNum = 0;

		if (isBatch == true) {
			okNum = DB.updateBatch(sql, paraList, startIdx, endIdx);

			// Failures are inferred from the slice size: a slice of 10 with 7 reported successes
			// counts 3 errors.
			int allNum = endIdx - startIdx;
			
			errNum = allNum - okNum;
		}else{
			// Stops at the end of the list even if endIdx is larger.
			for(int i= startIdx; i< endIdx && i<paraList.size(); i++){
				int j = DB.update(DBFunctions.getSQL(sql, sqlList, sqlIdx, i), paraList.get(i)); 
				if (j > 0){
					okNum++;
				}else{
					errNum++;
				}
			}
		}
		
		// resultArr[0] 累计成功数，resultArr[1] 累计失败数
		synchronized(resultArr){
			// Locking on the shared array keeps concurrent threads' additions from being lost.
			resultArr[0] = resultArr[0] + okNum;
			if (errNum > 0){
				resultArr[1] = resultArr[1] + errNum;
			}
		}
		
		
	}
}
