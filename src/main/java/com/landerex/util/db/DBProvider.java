/*
 * Runs SQL against one pooled database connection that is opened by alias through a
 * proxool-prefixed JDBC URL. Every public query, count and update method checks isOpened, prepares
 * a statement into the shared pst field, binds parameters through setPstPara and setPstOnePara,
 * and then executes. The con, pst and rs fields are overwritten by each call, so close() releases
 * only the statement and result set of the most recent call before it closes the connection. Batch
 * updates switch auto-commit off, then either commit or roll back, and restore auto-commit on both
 * paths.
 */
package com.landerex.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 对下层数据库提供方法
 * 一个DBProvider对象对应一个数据库
 * 
 */
public class DBProvider {
	/**
	 * Shared by all instances; alias stops appending once the buffer holds 500 or more characters,
	 * so it grows to about that size plus one final entry.
	 */
	public static StringBuffer error = new StringBuffer();//连接错误日志
	private Connection con;
	private PreparedStatement pst;
	ResultSet rs = null;
	/**
	 * Set only by alias; while it is false, query returns null and getCount, update and
	 * updateBatch return 0 without touching con.
	 */
	boolean isOpened = false; //是否已经连接
	
	/**
	 * Global switch for all instances: when true, each executed SQL text is printed after it runs.
	 */
	public static boolean IsPrt = false; //是否打印所有的sql语句 

	public String aliasName;
	/**
	 * 获取连接对象
	 * @return
	 */
	public Connection getConnection(){
		return con;
	}
	/**
	 * 获取执行对象
	 * @param sql
	 * @return
	 */
	public PreparedStatement getPreparedStatement(String sql){
		try {
			pst = con.prepareStatement(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			pst = null;
		}
		
		return pst;
	}
	
	public DBProvider(Alias ao) {
		if(ao!=null){
			// With a null alias nothing connects, so isOpened stays false until alias is called.
			alias(ao);//每次new 会去连接数据库
		}
	}

	/**
	 * 根据Alias类型对象连接数据库
	 * 一个别名1个连接
	 * @param ao
	 */
	public void alias(Alias ao) {
		isOpened = false;
		// Tries up to ao.size() times and stops at the first alias that connects; after each
		// failure it logs and calls closeConn before the next attempt.
		for (int ii = 0; ii <ao.size(); ii++) {

			String aliasName = ao.getAlias();
			if (conn(aliasName)) {
				isOpened = true;
				this.aliasName = aliasName;
				break;
			}
			
			System.out.println("DBProvider\ufffd\ufffd\u0221aliasNam\u02a7\ufffd\ufffd="+aliasName);
			if(error.length()<500){
				error.append("[DBProvider\u02a7\ufffd\ufffd:"+aliasName+"]\r\n");
			}
			closeConn();
	
			
		}
		// Prints the whole shared error log, including failures recorded by other instances,
		// whenever it is non-empty.
		if (error.length()>0) {
		   System.out.println(error.toString());
		}
	
	}
	/**
	 * 根据一个别名 连接
	 * 
	 * @param aliasName
	 * @return
	 */
	private boolean conn(String aliasName) {
		if (aliasName == null) {
			System.out.println("DBProvider find alias is null");
			return false;
		}
		try {
			// A null alias or any exception counts as failure, so alias can simply move on to its
			// next attempt.
			con = DriverManager.getConnection("proxool." + aliasName);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 执行查询，返回ResultSet
	 * sqlPara为PreparedStatement 格式的
	 * @param sql
	 * @param sqlPara
	 */
	public ResultSet query(String sql,Object sqlPara){
		// A blank or whitespace-only SQL string is rejected the same way as an unopened
		// connection.
		if(isOpened==false||sql==null||sql.trim().equals("")){
			return null;
		}
		try {
			pst = con.prepareStatement(sql);
			setPstPara(pst,sqlPara);
			rs = pst.executeQuery();
			if (IsPrt){	   
			   System.out.println(" >>> DBProvider(query):"+sql);
			}
		} catch (Exception e) {
			System.out.println("sql=["+sql+"]");
			e.printStackTrace();
			rs = null;
		}  
		// The returned ResultSet stays open, and its statement stays in pst; the caller should
		// release them with close(rs) or close().
		return rs;
	}
	
	/**
	 * 执行查询，返回count(*)的
	 * 只能传过入 select count(*) nums from 的sql语句，返回结果为：count(*)值
	 * @param sql
	 * @return
	 */
	public synchronized int getCount(String sql,Object sqlPara){
		if(isOpened==false||sql==null||sql.trim().equals("")){
			return 0;
		}
		int nums = 0;
		try {
			pst = con.prepareStatement(sql);
			setPstPara(pst,sqlPara);
			rs = pst.executeQuery();
			// Only the first column of the first row is read, so for "select count(*) nums from t"
			// holding 7 rows this gives 7; an empty result or an SQLException yields 0.
			if(rs==null){
				nums = 0;
			}else if(rs.next()){
				nums = rs.getInt(1);
				rs = null;
			}else{
				nums = 0;
				rs = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			nums = 0;
		}
		if (IsPrt){	   
		    System.out.println(" >>> DBProvider(getRowNums):"+sql);
		}
		return nums;
	}
	
	/**
	 * 修改一个：insert update
	 * 
	 * @param sql
	 * @param sqlPara
	 * @return
	 */
	public int update(String sql,Object sqlPara){
		if(isOpened==false||sql==null||sql.trim().equals("")){
			return 0;
		}
		// Keeps the update count from executeUpdate; an SQLException leaves it at 0.
		int ret = 0; //0表示不成功，>0，表示成功

		try {
			pst = con.prepareStatement(sql);
			setPstPara(pst, sqlPara);
			ret = pst.executeUpdate();
			if (IsPrt){	   
				   System.out.println(" >>> DBProvider(update):"+sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 批量修改
	 * 
	 * @param sql
	 * @param paraList
	 * @return 返回批量执行的条数，0代表全部失败了
	 */
	public int updateBatch(String sql, ArrayList<Object> paraList){
		return updateBatch(sql, paraList, -1, -1);
	}
	
	/**
	 * 批量修改
	 * 
	 * @param sql
	 * @param paraList 存放para数据
	 * @param startIdx paraList中的开始位置
	 * @param endIdx  paraList中的结束位置
	 * @return
	 */
	public int updateBatch(String sql, ArrayList<Object> paraList, int startIdx, int endIdx){
		// The default call passes -1 and -1, which passes the startIdx > endIdx check; with a list
		// of 3 entries the loop below then binds indexes 0 to 2.
		if (isOpened==false||sql==null||sql.trim().equals("")||paraList==null||paraList.size()==0||startIdx > endIdx){
			return 0;
		}
		
		int ret = 0; //0表示不成功，>0，表示成功

		try {
			// Auto-commit is off so that the whole batch commits or rolls back together.
			con.setAutoCommit(false);

			pst = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			// endIdx is exclusive, so an explicit range of 2 and 5 binds entries 2, 3 and 4.
			if (startIdx == -1 || endIdx == -1){
				startIdx = 0;
				endIdx = paraList.size();
			}

			
			for(int i=startIdx; i< endIdx; i++){
				Object obj = paraList.get(i);
				setPstPara(pst, obj);
			    pst.addBatch();
			}
            int[] results=pst.executeBatch();
            System.out.println("update : " + results.length);

            // Commit comes before the result check, so rows whose count differs from 1 are only
            // printed, not undone.
            con.commit();
		    con.setAutoCommit(true);
			if (IsPrt){	   
				   System.out.println(" >>> DBProvider(updateBatch):"+sql);
			}
			if (results == null){
				return 0;
			}
			// 每条语句应只影响一行，否则打印出来
			for (int result : results){
				if (result != 1){
					System.out.println(">> batch result is error=" + result);
					System.out.println(">> batch sql is =" + sql);
				}
			}
			return results.length;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// Runs only on SQLException, discarding every statement in the batch and restoring
				// auto-commit; the method then returns 0.
				con.rollback();
				con.setAutoCommit(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
				System.err.println("updateExistsInfo\ufffd\u0639\ufffd\u05b4\ufffd\ufffd\u02a7\ufffd\ufffd!!!");
			}
		}
		
		return ret;
	}
	
	/**
	 * 把传入参数放到pst里面
	 * 如果 sqlPara为一个是String，或其它对象类型则调用setPstOnePara()
	 * 如果是数组，则变量所有变量填入
	 * 类型支持有String，int，long
	 * @param pst
	 * @param sqlPara
	 */
	public void setPstPara(PreparedStatement pst,Object sqlPara){
		if(isOpened==false||pst==null||sqlPara==null){
			return ;
		}
		try {
			// A single scalar or null is bound to placeholder 1; only when setPstOnePara rejects
			// the value are the array and list forms tried.
			if(setPstOnePara(pst, 1, sqlPara)){
				return ;
			}
			// The classes are compared exactly, so a String[] skips this branch and reaches the
			// next one, and other array types fall through to the message at the end.
			if(Object[].class==sqlPara.getClass()){
				Object []arr = (Object [])sqlPara;
				for(int ii=0;ii<arr.length;ii++){
					if(setPstOnePara(pst, ii+1, arr[ii])==false){
						System.out.println(">>> DBProvider \ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd="+arr[ii].toString()+","+arr[ii].getClass());
					}
				}
				return ;
			}
			
			if(String[].class==sqlPara.getClass()){
				String []arr = (String [])sqlPara;
				for(int ii=0;ii<arr.length;ii++){
					pst.setString(ii+1, arr[ii]);
				}
				return ;
			}
			
			// Only an exact ArrayList or Vector matches here; list elements of an unsupported type
			// are skipped without any message.
			if(List.class==sqlPara.getClass()||ArrayList.class==sqlPara.getClass()||Vector.class==sqlPara.getClass()){
				List<?>arr = (List)sqlPara;
				for(int ii=0;ii<arr.size();ii++){
					setPstOnePara(pst, ii+1, arr.get(ii));
				}
				return ;
			}

			System.out.println("DBProvider:setPstPara,\ufffd\ufffd\ufffd\ufffd\u0232\ufffd\ufffd\ufffdString[]\u04b2\ufffd\ufffd\ufffd\ufffdList,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,class="+sqlPara.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 增加一个查询里的参数占位符号，对象类型支持String，Integer，Long，Boolean，Byte
	 * 
	 * @param pst 预计处理对象
	 * @param point 占位符号位置，从1开始
	 * @param obj:参数值
	 * @return
	 */
	public boolean setPstOnePara(PreparedStatement pst,int point,Object obj){
		try {
			// Null is bound as a string null, so it relies on the driver accepting a setString
			// null for any column type.
			if(obj==null){
				pst.setString(point, null);
				return true;	
			}
			// Exact class match: a Double, for example, binds nothing and returns false.
			if(String.class==obj.getClass()){
				pst.setString(point, (String)obj);
				return true;
			}else if(Integer.class==obj.getClass()){
				pst.setInt(point, (Integer)obj);
				return true;
			}else if(Long.class==obj.getClass()){
				pst.setLong(point, (Long)obj);
				return true;
			}else if(Boolean.class==obj.getClass()){
				pst.setBoolean(point, (Boolean)obj);
				return true;
			}else if(Byte.class==obj.getClass()){
				pst.setByte(point, (Byte)obj);
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 关闭ResultSet
	 * @param rs
	 * @throws SQLException
	 */
	public synchronized void close(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
			rs = null;	
		}
	}
	public void closeConn(){
		try {
			if (con != null){
				// The field is cleared only when the connection was still open.
				if (con.isClosed() == false){
					con.close();
					con = null;
					if (IsPrt){	     
                        System.out.println(" >>> DBProvider:close()\n");
                    } 
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases the result set, then the statement, then the connection, because each depends on
	 * the one after it.
	 */
	public synchronized void close() {
		try {
			if(rs!=null&&rs.isClosed()==false){
				rs.close();
				rs = null;	
			}
			if(pst!=null&&pst.isClosed()==false){
				pst.close();
				pst = null;
			}
			closeConn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	@Override
	protected synchronized void finalize() throws  Throwable {
		close();
		
	}
	public static void main(String[]args){
		
	}
}
