/*
 * Runs registered Task objects on one background thread, grouped by the interval code each returns
 * from getTime_Type. Callers put tasks into the shared static map through add or addAndRun;
 * addAndRun also starts the singleton thread, at most once. run loops forever with a 61-second
 * sleep and keeps one TimeSign per interval to decide which groups are due. Each due group goes
 * through execute, which calls every task whose code matches. The two daily codes are checked only
 * inside the ten-minute branch, by MyTask24H.
 */
package com.landerex.util.task;

import com.landerex.util.CF;
import com.landerex.util.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 定时器(对Task接口封装在这个类)
 * 1. 定时任务类必须实现Task接口
 * 2. 调用add()方法，将定时任务加入到通知队列
 **/

public class TaskBean extends Thread{

	/**创建系统任务线程TaskBean**/
	public static TaskBean baskBean = null;
	/**任务队列**/
	public static Map<String, Task> taskList = new HashMap<>();

	/**
	 * 获取 TaskBean (单例模式)
	 **/
	public static TaskBean getInstance(){
		if(baskBean == null){
			System.out.println(">>> 创建系统任务线程TaskBean");
			baskBean = new TaskBean();
		}
		return baskBean;
	}

	/**
	 * 单例模式，只能通过 getInstance() 获取
	 **/
	private TaskBean(){
		
	}
	
	/**
	 * Lock held for the whole of the three-argument add, so the remove-then-put and the start
	 * check happen as one step.
	 */
	private static Object SyncObj = new Object();
	
	/**
	 * -- 添加任务到 任务队列
	 * 如果，key已经存在，则删除，再添加
	 **/
	public static void add(String key, Task task){
		add(key, task, false);
	}
	
	/**
	 * -- 添加任务到线程队列 [同时将线程启动]
	 * 如果，key已经存在，则删除，再添加
	 **/
	public static void addAndRun(String key, Task task){
		add(key, task, true);
	}
	
	/**
	 * Replaces any task under the same key. When isStartTask is true, it also starts the singleton
	 * thread unless that thread has already marked itself running.
	 */
	public static void add(String key, Task task, boolean isStartTask){
		synchronized (SyncObj) {
			//1. 先删除key
			remove(key);
			//2. 加入链表
			taskList.put(key, task);
	
			//3. * 启动定时器-有效的，只要加入到 taskList 这样 TaskBean 的 Run()
			// -- 就会被执行了，
			if(isStartTask){
				//3.1 如果 TaskBean 已经启动过，就不再启动
				if( TaskBean.getInstance().isRun ){
					// start is skipped here because calling start twice on one Thread throws
					// IllegalThreadStateException. isRun only turns true once run begins on the
					// new thread, and the one-millisecond sleep after start gives it that moment.
					return;
				}
				
				//3.2 执行run方法
				getInstance().start();
				try { 
					Thread.sleep(1);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * -- 在任务队列中，删除任务
	 **/
	public static void remove(String key){
		if(taskList.containsKey(key)){
			taskList.remove(key);
		}
	}
	
	/**
	 * -- 在任务队列中，获取Key对应的任务
	 **/
	public static Task get(String key){
		return taskList.get(key);
	}
	
	/**
	 * 执行定时器 -- 在定时器队列里面执行所有定时任务(所以，是定时的)
	 **/
	public static void execute(int time_type){
		// An empty map returns at once.
		if(taskList == null || taskList.size() == 0) return;
		
		Iterator<Map.Entry<String, Task>> iterator = taskList.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Task> entry = iterator.next();
			// A task runs only when its code equals time_type exactly. For example, a task
			// returning Time_24H (1440) is skipped by a ten-minute pass (10). A code outside the
			// listed constants never runs.
			Task t = entry.getValue();
			//只执行对应时间点的,不然，10分钟跑一次，所有的都跑了，就和Timer1-线程的乌烟瘴气了
			if(t.getTime_Type() == time_type)
				t.execute();
		}
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	private boolean isRun = false;
	/**
	 * A second call on an instance that is already running prints a message and returns.
	 */
	public void run() {
		if(isRun){
			System.out.println(">>> TaskBean have bean run, can not run more!!!");
			return;
		}
			
		isRun = true;
		// With 61-second passes, each interval stretches to the first pass after it ends. For
		// example, the 3-minute sign (180000 ms) fires at 0, 183, 366 seconds.
		int sleep_time = 61* 1000;// 休眠约1分钟
		TimeSign _1m = new TimeSign(Task.Time_1M);
		TimeSign _3m = new TimeSign(Task.Time_3M);
		TimeSign _10m = new TimeSign(Task.Time_10M);
		TimeSign _30m = new TimeSign(Task.Time_30M);
		TimeSign _2Hm = new TimeSign(Task.Time_2H);
		TimeSign _11H = new TimeSign(Task.Time_11H);
		while (true) {
			////////// 以下为每10分钟执行 //////////
			if (_10m.isOld()) { // 距上次已超过10分钟
				try {
					// Called once per ten-minute firing, which is every 610 seconds. That gives
					// each of hours 2 and 23 at least five checks. Its failure is caught
					// separately, so the ten-minute tasks still run.
					MyTask24H(); // 判断是否到了每天2点/23点的任务
				} catch (Exception e) {
					e.printStackTrace();
					servertaskLog(">>> servertask error:"+ e +",\r\ndetail0=\r\n"+ CF.getExpMessage(e));
				}
				try {
					MyTask10M();
				} catch (Exception e) {
					e.printStackTrace();
					servertaskLog(">>> servertask error:"+ e +",\r\ndetail1=\r\n"+ CF.getExpMessage(e));
				}
			}
			////////// 以上为每10分钟执行 //////////

			try { if (_1m.isOld()) { MyTask1M(); } } catch (Exception e) { e.printStackTrace();servertaskLog(">>> servertask error:"+ e +",\r\ndetail2=\r\n"+ CF.getExpMessage(e)); }
			try { if (_3m.isOld()) { MyTask3M(); } } catch (Exception e) { e.printStackTrace();servertaskLog("servertask error:"+ e +",\r\ndetail3=\r\n"+ CF.getExpMessage(e)); }
			try { if (_30m.isOld()) { MyTask30M(); } } catch (Exception e) { e.printStackTrace();servertaskLog("servertask error:"+ e +",\r\ndetail4=\r\n"+ CF.getExpMessage(e)); }
			try { if (_2Hm.isOld()) { MyTask2H(); } } catch (Exception e) { e.printStackTrace();servertaskLog("servertask error:"+ e +",\r\ndetail5=\r\n"+ CF.getExpMessage(e)); }
			try { 
				if (_11H.isOld()) { MyTask11H(); }
				Thread.sleep(sleep_time); 
			} catch (Exception e) {
				e.printStackTrace();
				servertaskLog("servertask error:"+ e +",\r\ndetail7=\r\n"+ CF.getExpMessage(e));
			}
		}
	}

	/**
	 * isOld returns true and stamps the current time on its first call, and after that only once
	 * more than lastTimeMin minutes have passed. A value below 1, such as Time_24H_2, never fires.
	 */
	class TimeSign {
		Date lastUpdate = null;
		long lastTimeMin = -1;// minute
		public TimeSign(long lastTime) {
			lastTimeMin = lastTime;
		}
		public void setLast(long lastTime) {
			lastTimeMin = lastTime;
		}
		public boolean isOld() {
			if (lastTimeMin < 1)
				return false;
			if (lastUpdate != null) {
				// For lastTimeMin 10 the window is 10*60*1000 = 600000 ms after lastUpdate.
				if (new Date().getTime() <= lastUpdate.getTime() + lastTimeMin * 60 * 1000) {
					return false;
				}
			}
			lastUpdate = new Date();
			return true;
		}
	}
	
	/** finalize 析构 **/
	public void finalize(){
		System.out.println( "**********"+ DateTime.getToday() +", finalize!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	//----这里是分钟的定时器--------------------------------------------------------------------
	// 每分钟都会被执行
	public static void MyTask1M() {
		execute(Task.Time_1M);
	}
	// 3分钟执行一次
	private static void MyTask3M() {
		execute(Task.Time_3M);
	}
	private static void MyTask10M() {
		execute(Task.Time_10M);
	}
	private static void MyTask30M() {
		execute(Task.Time_30M);
	}
	private static void MyTask2H() {
		execute(Task.Time_2H);
	}
	private static void MyTask11H() {
		execute(Task.Time_11H);
	}

	//----这里是小时的定时器--------------------------------------------------------------------
	
	private static int  oldDay_23 = -1;// 上次执行23点任务的日期(月中的第几天)
	/**
	 * Both fields hold the day of the month, not a full date, and are compared against the current
	 * day.
	 */
	private static int  oldDay_23_2 = -1;// 上次执行2点任务的日期(月中的第几天)
	
	/** 【一天的2点】要执行的任务(同一天只执行一次) **/
	private static void MyTask24H_2(){
		System.out.println( "\n==================== 执行每晚的操作_2点_("+ DateTime.getNowDateStr() +") ====================");
		execute(Task.Time_24H_2);
	}
	/** 【一天的23点】要执行的任务(同一天只执行一次) **/
	private static void MyTask24H_23(){
		System.out.println( "\n==================== 执行每晚的操作_23点_("+ DateTime.getNowDateStr() +") ====================");
		execute(Task.Time_24H);
	}

	/** 【每天】定时器任务 -- 控制每天的任务,在这个方法中执行(这个方法每10分钟执行一次) **/
	private static void MyTask24H() {
		Calendar calendar = new GregorianCalendar();
		java.util.Date nowtime1 = new java.util.Date(System.currentTimeMillis());
		calendar.setTime(nowtime1);
		// Calendar.DATE is the day of the month and HOUR_OF_DAY runs from 0 to 23.
		int _nowDate = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		//----2点 -- 执行一次--------------------------------------------------------------------
		if((oldDay_23_2 != _nowDate) && (hour == 2)) {
			// The day is recorded before the tasks run, so a task that throws is not retried later
			// that day.
			oldDay_23_2 = _nowDate;
			MyTask24H_2();
		}
		//----23点 -- 执行一次--------------------------------------------------------------------
		else if((oldDay_23 != _nowDate) && (hour == 23)) {
			// else-if means the 23 o'clock branch is never reached during hour 2; the two hours
			// cannot overlap anyway.
			oldDay_23 = _nowDate;
			MyTask24H_23();
		}
	}
	
	/**
	 * 任务错误日志(当前不做记录)
	 */
	public static void servertaskLog(String str) {
	}
}
