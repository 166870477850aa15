/*
 * Static helpers that run SQL through a DBProvider built from an Alias picked per call: the PIM or
 * Openfire database, on its read or write alias. Reads go through _db/__db, which turn each result
 * row into a String[] of column values, or through _dbMap, which keys rows by their first column;
 * the dbOne helpers keep only the first row or cell. Each call opens its own provider and closes
 * it in a finally block, and exceptions are printed and turned into empty, null, 0 or -1 results
 * instead of being thrown. updateThread splits a parameter list into index ranges for UpdateThread
 * workers that all receive one int[2] array, then polls that array until every row is counted or
 * updateThreadTimeout runs out.
 */
package com.landerex.util;

import com.landerex.util.db.Alias;
import com.landerex.util.db.AliasManager;
import com.landerex.util.db.DBProvider;
import com.landerex.util.db.UpdateThread;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @memo ArrayList<String[]>返回结果，[行][列]
 * 
 */
public class DBFunctions {
	/**
	 * Limit in milliseconds for the polling loop in updateThread (600000 ms). It is compared with
	 * the summed sleep time, not with wall-clock time, and because it is public and non-final,
	 * changing it affects every later call.
	 */
	public static int updateThreadTimeout = 1000 * 60 * 10; // 10分钟

	public static ArrayList<String[]> db(String sql) {
		return dbPIM(sql, null);
	}

	public static ArrayList<String[]> db(String sql, Object arrObject) {
		return dbPIM(sql, arrObject);
	}

	/**
	 * Returns null only when the array is null or empty, and "" when the first element is null, so
	 * callers of dbOne can tell "no row" apart from an empty cell.
	 */
	public static String arrOne(String[] arr) {
		if (arr != null && arr.length > 0) {
			String retu = arr[0];
			if (retu == null) {
				retu = "";
			}
			return retu;
		}
		return null;
	}

	/**
	 * 获取db()第一行第一列的值
	 * 
	 * @param sql
	 * @param arrObject
	 * @return
	 */
	public static String dbOne(String sql, Object arrObject) {
		return arrOne(dbOneRow(sql, arrObject));
	}

	public static String dbOpenfireOne(String sql, Object arrObject) {
		return arrOne(dbOpenfireOneRow(sql, arrObject));
	}

	/**
	 * The list must not be null. The first row is cloned before the list is cleared, and an empty
	 * list gives null.
	 */
	public static String[] listOneAndClear(ArrayList<String[]> list) {
		if (list.size() > 0) {
			String[] retu = list.get(0).clone();
			list.clear();
			return retu;
		}
		return null;
	}

	public static String[] dbOneRow(String sql, Object arrObject) {
		return listOneAndClear(db(sql, arrObject));
	}

	public static String[] dbOpenfireOneRow(String sql, Object arrObject) {
		return listOneAndClear(dbOpenfire(sql, arrObject));
	}

	public static ArrayList<String[]> dbPIM(String sql, Object arrObject) {
		return _db(sql, arrObject, AliasManager.getPIMReadAlias());
	}

	public static ArrayList<String[]> dbOpenfire(String sql, Object arrObject) {
		return _db(sql, arrObject, AliasManager.getOpenfireReadAlias());
	}

	/**
	 * The provider is closed in finally whether or not the query succeeds. If __db throws, the
	 * trace is printed and null is returned instead of a list.
	 */
	public static ArrayList<String[]> _db(String sql, Object arrObject, Alias alias) {
		DBProvider db = new DBProvider(alias);
		ArrayList<String[]> arr = null;
		try {
			arr = __db(db, sql, arrObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedb(db);
		}
		return arr;
	}

	/**
	 * The caller owns the returned provider and must close it, for example with closedb, since
	 * nothing here closes it.
	 */
	public static DBProvider getDBProvider(boolean isRead) {
		return new DBProvider(isRead ? AliasManager.getPIMReadAlias() : AliasManager.getPIMWriteAlias());
	}

	public static DBProvider getDBReadProvider() {
		return getDBProvider(true);
	}

	public static DBProvider getDBWriteProvider() {
		return getDBProvider(false);
	}

	/**
	 * A null provider or a null ResultSet gives an empty list. If an exception occurs partway
	 * through, the rows read so far are returned. Only the ResultSet is closed here; closing the
	 * provider is left to the caller.
	 */
	public static ArrayList<String[]> __db(DBProvider db, String sql, Object arrObject) {
		if (db == null) {
			return new ArrayList<String[]>(0);
		}
		ArrayList<String[]> arr = new ArrayList<String[]>();
		ResultSet rs = null;
		try {
			rs = db.query(sql, arrObject);
			if (rs == null) {
				return new ArrayList<String[]>(0);
			}
			ResultSetMetaData rsm = rs.getMetaData();
			int _ColumnCount = rsm.getColumnCount();
			int _row = 0;
			String[] _ss = null;
			while (rs != null && rs.next()) {
				_ss = new String[_ColumnCount];
				for (int idx = 0; idx < _ColumnCount; idx++) {
					// JDBC columns are 1-based, so array slot idx holds column idx+1, with each
					// value passed through CF.strNull.
					_ss[idx] = CF.strNull(rs.getString(idx + 1));
				}
				arr.add(_row++, _ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closers(rs);
		}
		return arr;
	}

	/**
	 * 获取一维数组 用第1列作为key，其他列作为value，如果只有一列，则value固定为{}，value长度为0
	 * 如果想获取其他列的值，请用db（）获取
	 * 
	 * @param sql
	 * @param arrObject
	 * @return
	 */
	public static Map<String, String[]> dbMap(String sql, Object arrObject) {
		return dbMapPIM(sql, arrObject);
	}

	public static Map<String, String[]> dbMapPIM(String sql, Object arrObject) {
		return _dbMap(sql, arrObject, AliasManager.getPIMReadAlias());
	}

	public static Map<String, String[]> dbMapOpenfire(String sql, Object arrObject) {
		return _dbMap(sql, arrObject, AliasManager.getOpenfireReadAlias());
	}

	/**
	 * Returns an empty map for an empty sql or a null alias. The provider is closed in the outer
	 * finally and the ResultSet in the inner one, so both are released even when the query fails.
	 */
	private static Map<String, String[]> _dbMap(String sql, Object arrObject, Alias alias) {
		if (CF.isNull(sql) || alias == null) {
			return new HashMap<String, String[]>(0);
		}
		DBProvider db = new DBProvider(alias);
		Map<String, String[]> map = new HashMap<String, String[]>();
		try {
			ResultSet rs = null;
			try {
				rs = db.query(sql, arrObject);
				if (rs == null) {
					return new HashMap<String, String[]>(0);
				}
				ResultSetMetaData rsm = rs.getMetaData();
				int _ColumnCount = rsm.getColumnCount();
				String key = null;
				String[] data = null;
				// With a single column, each key maps to a zero-length array. With three columns,
				// the value has length 2 and holds columns 2 and 3.
				boolean isOneColumn = _ColumnCount < 2;
				while (rs != null && rs.next()) {
					// The key is taken raw, without CF.strNull. A later row with the same key
					// replaces the earlier entry in the map.
					key = rs.getString(1);
					if (!isOneColumn) {
						String[] _ss = new String[_ColumnCount - 1];
						for (int idx = 1; idx < _ColumnCount; idx++) {
							_ss[idx - 1] = CF.strNull(rs.getString(idx + 1));
						}
						data = _ss;
					} else {
						data = new String[0];
					}
					map.put(key, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closers(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedb(db);
		}
		return map;
	}

	/**
	 * Plain updates go to the PIM write alias. The Openfire variants differ only in the alias they
	 * use.
	 */
	public static int update(String sql, Object arrObject) {
		return updatePIM(sql, arrObject);
	}

	public static int updatePIM(String sql, Object arrObject) {
		return _update(sql, arrObject, AliasManager.getPIMWriteAlias());
	}

	public static int updateOpenfire(String sql, Object arrObject) {
		return _update(sql, arrObject, AliasManager.getOpenfireWriteAlias());
	}

	public static int updateOf(String sql, Object arrObject) {
		return updateOpenfire(sql, arrObject);
	}

	/**
	 * sql为固定语句，参数paraList每次不同 目前支持ThreadNum超过paraList.size()
	 */
	public static int updateThread(String sql, ArrayList<Object> paraList, int ThreadNum) {
		return updateThread(sql, paraList, ThreadNum, false);
	}

	/**
	 * sql为可变语法
	 * 
	 * <pre>
	 * 每个语法所对应的参数可能不同
	 * 例如 ：
	 *     sql1=update abc set ab=? where id=?
	 * 	   sql2=update abc set cd=? where id=?
	 *     
	 *     uSQLidx.add(1);
	 *     uSQLidx.add(2);
	 *     uSQLidx.add(2);
	 *     uSQLidx.add(1);
	 *     
	 *     uParams.add(new String[]{"aaa","1"});//sql2
	 *     uParams.add(new String[]{"dd","2"});//sql3
	 *     uParams.add(new String[]{"ccc","3"});//sql3
	 *     uParams.add(new String[]{"bbb","2"});//sql2
	 * </pre>
	 * 
	 */
	public static int updateThread(ArrayList<String> sqlList, ArrayList<Integer> sqlIdx, ArrayList<Object> paraList, int ThreadNum) {
		return updateThread(null, sqlList, sqlIdx, paraList, ThreadNum, false);
	}

	/**
	 * 多线程+updateBatch
	 * 
	 * @param sql
	 * @param paraList
	 * @param ThreadNum
	 * @return
	 */
	public static int updateThreadBatch(String sql, ArrayList<Object> paraList, int ThreadNum) {
		return updateThread(sql, paraList, ThreadNum, true);
	}

	private static int updateThread(String sql, ArrayList<Object> paraList, int ThreadNum, boolean isBatch) {
		return updateThread(sql, null, null, paraList, ThreadNum, isBatch);
	}

	/**
	 * A non-empty fixed sql always wins. Otherwise sqlIdx.get(idx) is used as an ArrayList index
	 * into sqlList, so its values are 0-based positions. On any failure, diagnostics are printed
	 * and null is returned.
	 */
	public static String getSQL(String sql, ArrayList<String> sqlList, ArrayList<Integer> sqlIdx, int idx) {
		if (CF.isNull(sql)) {
			try {
				System.out.println(">> getSQL.idx=" + idx);
				Integer i = sqlIdx.get(idx);
				String retu = sqlList.get(i);
				System.out.println(">> getSQL.sql=" + retu);
				return retu;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(">> Exception idx=" + idx);
				System.out.println(">> sqlIdx.size()=" + sqlIdx.size());
				System.out.println(">> sqlIdx.get(idx)=" + sqlIdx.get(idx));
				System.out.println(">> sqlList.size()=" + sqlList.size());
				return null;
			}
		} else {
			return sql;
		}
	}

	/**
	 * 多线程
	 * 
	 * @param ThreadNum
	 * @return
	 */
	@SuppressWarnings("static-access")
	private static int updateThread(String sql, ArrayList<String> sqlList, ArrayList<Integer> sqlIdx, ArrayList<Object> paraList, int ThreadNum, boolean isBatch) {
		// Returns 0 when there is neither a fixed sql nor both lists, when paraList is empty, or
		// when ThreadNum is below 1.
		if ((CF.isNull(sql) && (CF.isNull(sqlList) || CF.isNull(sqlIdx))) || CF.isNull(paraList) || ThreadNum < 1) {
			return 0;
		}
		if (isBatch && CF.isNull(sql)) {
			System.out.println(">> sql isBatch时必须提供sql语句！");
			return 0;
		}
		// The count check runs only when sql is null: each parameter entry needs exactly one
		// sqlIdx entry.
		if (sql == null && sqlIdx.size() != paraList.size()) {
			System.out.println(">> sql 参数的数量跟index的数量不一致");
			return 0;
		}
		// This path runs sequentially and sums the results of update. Because _update returns -1
		// on a failure, failed rows lower the total.
		if (paraList.size() == 1 || ThreadNum == 1) { // 如果只有一个参数不需要多线程
			int retu = 0;
			for (int idx = 0; idx < paraList.size(); idx++) {
				retu += update(getSQL(sql, sqlList, sqlIdx, idx), paraList.get(idx));
			}
			return retu;
		}
		int allNum = paraList.size();
		System.out.println(">> updateThread,updateNum=" + allNum + ",ThreadNum=" + ThreadNum);
		// Integer division gives the chunk size. For example, 10 rows on 3 threads gives chunks of
		// 3 and ranges [0,3), [3,6) and [6,10), with the last thread taking the remainder. For 3
		// rows on 5 threads, the size is raised to 1, and threads 3 and 4 stop at the startIdx
		// check.
		int oneThreadProcessNum = allNum / ThreadNum;
		if (oneThreadProcessNum < 1) {
			oneThreadProcessNum = 1;
		}
		int startIdx = 0;
		int endIdx = 0;
		int[] resultArr = new int[2];// //0=成功数量 1=失败数量
		for (int idx = 0; idx < ThreadNum; idx++) {
			startIdx = idx * oneThreadProcessNum;
			endIdx = startIdx + oneThreadProcessNum;
			if (startIdx > paraList.size() - 1) {
				break;
			}
			if (endIdx > paraList.size()) {
				endIdx = paraList.size();
			}
			if (idx == ThreadNum - 1) {
				if (endIdx < paraList.size()) {
					endIdx = paraList.size();
				}
			}
			System.out.println(">> thread[" + idx + "],idx=" + startIdx + "," + endIdx);
			// Only the fixed-sql path passes isBatch. The sql-list path always passes false, which
			// is consistent because batching without a fixed sql was already rejected above.
			if (CF.isNNull(sql)) {
				UpdateThread uThread = new UpdateThread(resultArr, sql, paraList, startIdx, endIdx, isBatch);
				uThread.start();
			} else {
				UpdateThread uThread = new UpdateThread(resultArr, sqlList, sqlIdx, paraList, startIdx, endIdx, false);
				uThread.start();
			}
		}
		// The loop ends once successes plus failures exceed allNum-1, that is, once every row has
		// been counted.
		int _buffNum = allNum - 1;
		// Shorter polls suit small jobs: 3 ms for under 5 rows, 5 ms for under 10 rows, otherwise
		// 10 ms.
		int sleepTime = 10; // 每隔这么毫秒 休眠一次
		if (allNum < 5) {
			sleepTime = 3;
		} else if (allNum < 10) {
			sleepTime = 5;
		}
		int allSleep = 0;
		int JianGe = 0;
		// A progress line is printed after more than 5000 ms of summed sleep.
		int JianGeMax = 5000;
		while (true) {
			if (JianGe > JianGeMax) { // 每隔多久打印一次
				JianGe = 0;
				System.out.println(">> DB Thread sleep...");
				System.out.print(">> allNum=" + allNum);
				System.out.print(", okNum=" + resultArr[0]);
				System.out.println(", errNum=" + resultArr[1]);
			}
			// On timeout, the number of successes counted so far is returned. The worker threads
			// are not stopped.
			if (allSleep > updateThreadTimeout) {
				System.out.println(">> 执行updateThread超时");
				System.out.println(">> sql=" + sql);
				System.out.println(">> allNum=" + allNum);
				System.out.println(">> okNum=" + resultArr[0]);
				System.out.println(">> errorNum=" + resultArr[1]);
				return resultArr[0];
			}
			if (resultArr[0] + resultArr[1] > _buffNum) {
				System.out.println(">> okNum=" + resultArr[0]);
				System.out.println(">> errorNum=" + resultArr[1]);
				System.out.println(">> end=======================");
				return resultArr[0];
			}
			try {
				Thread.sleep(sleepTime);
				allSleep += sleepTime;
				JianGe += sleepTime;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static int updateBatch(String sql, ArrayList<Object> paraList) {
		// Passes -1 as both bounds to the range overload below.
		return updateBatch(sql, paraList, -1, -1);
	}

	/**
	 * 批量更新
	 * 
	 * @param sql
	 * @param paraList
	 * @param startIdx
	 * @param endIdx
	 * @return
	 */
	public static int updateBatch(String sql, ArrayList<Object> paraList, int startIdx, int endIdx) {
		// Always writes to the PIM database. It returns 0 for an empty sql, a null alias or an
		// empty list, and -1 on an exception.
		Alias alias = AliasManager.getPIMWriteAlias();
		if (CF.isNull(sql) || alias == null || CF.isNull(paraList)) {
			return 0;
		}
		int retu = 0;
		DBProvider db = new DBProvider(alias);
		try {
			retu = db.updateBatch(sql, paraList, startIdx, endIdx);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			closedb(db);
		}
		return retu;
	}

	/**
	 * Returns -1 on an exception, so a failure is distinct from 0 affected rows. An empty sql or a
	 * null alias gives 0 without opening a provider.
	 */
	private static int _update(String sql, Object arrObject, Alias alias) {
		if (CF.isNull(sql) || alias == null) {
			return 0;
		}
		int retu = 0;
		DBProvider db = new DBProvider(alias);
		try {
			retu = db.update(sql, arrObject);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			closedb(db);
		}
		return retu;
	}

	public static int getCount(String sql, Object arrObject) {
		return getSQLCount(sql, arrObject);
	}

	public static int getSQLCount(String sql, Object arrObject) {
		return getSQLPIM(sql, arrObject);
	}

	public static int getSQLPIM(String sql, Object arrObject) {
		return _getSQLCount(sql, arrObject, AliasManager.getPIMReadAlias());
	}

	public static int getSQLCountOpenfire(String sql, Object arrObject) {
		return _getSQLCount(sql, arrObject, AliasManager.getOpenfireReadAlias());
	}

	/**
	 * An exception leaves the result at 0, so a failure cannot be told apart from a real count of
	 * zero.
	 */
	private static int _getSQLCount(String sql, Object arrObject, Alias alias) {
		if (CF.isNull(sql) || alias == null) {
			return 0;
		}
		int retu = 0;
		DBProvider db = new DBProvider(alias);
		try {
			retu = db.getCount(sql, arrObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedb(db);
		}
		return retu;
	}

	/**
	 * Close failures are printed, not rethrown, so this can be called safely in finally blocks.
	 */
	public static void closers(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null-safe, so callers can pass a provider whose construction may not have produced one.
	 */
	public static void closedb(DBProvider db) {
		if (db != null) {
			db.close();
		}
	}
}
