/*
 * Runs one SQL statement once per element of insertData, each on its own InsertManyOneThread, in
 * batches of BingfaNum threads, and returns how many succeeded. Workers report back through okNum
 * and errNum under SyncNumObj. The caller polls those counters to wait for each batch and for the
 * whole run. A static flag rejects a second run while one is active.
 */
package com.landerex.util.db;

import com.landerex.util.CF;

import java.util.ArrayList;

/**
 * 多行数据的sql并发处理
 * 
 * 用法：
 * 1：调用方法 new InsertMany().insert(sql,insertData)
 * 2：每条数据由一个InsertManyOneThread线程执行
 *    
 */
public class InsertMany {
	
	/**
	 * Batch size; each batch must fully finish before the next one starts.
	 */
	public static int BingfaNum = 50;//并发数，开启线程数
	private static boolean isOn = false;//开关，防止并发
	public int nowNum = 0;//当前批量进行到几个线程
	public int processNum = 0;//当前总进行到几个线程
	public int okNum = 0;
	public int errNum = 0;
	public Object SyncNumObj = new Object();
	
	/**
	 * 同步批量处理Insert,Update,Delete
	 * insertData是sql要填充的内容，每个元素对应一次执行
	 * @param sql
	 * @param insertData 写成 ArrayList<Object> list=new ArrayList<Object>的格式传入
	 * @return -1: 说明数据没有批量进去
	 * @return >=0: 说明导入数目
	 */
	public int insert(String inputSql,ArrayList<Object> insertData){
		if(isOn){
			//保证同时只有一个在运行，
			System.out.println(">>> \ufffd\ufffd\ufffd\ufffd\u05b4\ufffd\u0434\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ub8ec\ufffd\u07b7\ufffd\u036c\u02b1\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\ufffd-1");
			return -1;
		}
		String sql = inputSql;
		if(CF.isNull(sql)){
			System.out.println(">>> sql is null\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd-1");
			return -1;
		}
		// Any single quote in the SQL rejects the call, so values must be passed through
		// insertData as parameters.
		if(sql.indexOf("'")!=-1){
			System.out.println(">>> sql \ufffd\ufffd\ufffd\u073a\ufffd\ufffd\u0435\ufffd\ufffd\ufffd\u0163\ufffd\ufffd\ufffd\ufffd\ufffd-1");
			return -1;
		}
		
		if(insertData==null||insertData.size()<1){
			System.out.println(">>> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\u03aa\ufffd\u0563\ufffd\ufffd\ufffd\ufffd\ufffd-1");
			return -1;
		}
		try{
			isOn = true;
			System.out.println(">>> =======================================");
			System.out.println(">>> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u077f\u28ecsql=\r\n"+sql);
			System.out.println(">>> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+insertData.size());
			System.out.println(">>> \u05a7\ufffd\u05b5\u0132\ufffd\ufffd\ufffd\ufffd\ufffd="+BingfaNum);
			// Counters are reset here so a reused instance starts each run from zero.
			okNum=0;
			errNum=0;
			nowNum = 0;
			processNum = 0;
			long t1 = System.currentTimeMillis();
			for(int ii=0;ii<insertData.size();ii++){
				new InsertManyOneThread(this,sql,insertData.get(ii)).start();
				nowNum++;
				processNum++;
				// With 120 rows and BingfaNum 50, the loop waits after rows 50 and 100, and the
				// last 20 rows are awaited below.
				if(nowNum==InsertMany.BingfaNum){
					// 每满一批并发数，等待本批线程全部完成
					while((errNum+okNum)<processNum){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					nowNum = 0;
				}
			}
			// Waits until every worker has reported, which covers a final partial batch.
			while((errNum+okNum)<insertData.size()){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			long t2 = System.currentTimeMillis();
			System.out.println(">>> time="+(t2-t1));
			System.out.println(">>> allnum="+insertData.size());
			System.out.println(">>> okNum="+okNum);
			System.out.println(">>> errNum="+errNum);
			System.out.println(">>> BingfaNum="+InsertMany.BingfaNum);
			System.out.println();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			isOn = false;
		}
		// Returns only the success count; failures are left in errNum.
		return okNum;
    }
}
