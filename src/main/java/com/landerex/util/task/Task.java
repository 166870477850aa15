package com.landerex.util.task;

/** 定时器执行的方法 -- 必须实现这个接口 **/
public interface Task{
	public final static int Time_1M    = 1;    //1分钟
	public final static int Time_3M    = 3;    //3分钟
	public final static int Time_10M   = 10;   //10分钟
	public final static int Time_30M   = 30;   //30分钟
	public final static int Time_2H    = 120;  //2小时
	public final static int Time_11H   = 660;  //11小时
	public final static int Time_24H   = 1440; //每天的 (23点) -- 调用执行:execute{Time_24H}
	public final static int Time_24H_2 = -1440; //每天的 (2点) -- 调用执行:execute{Time_24H_2}
	
	/** 执行具体的方法 **/
	public void execute();
	
	/** 获取回调的类型(1M,3M,10M,30M,2H,11H,24H ...)
	 * -- 10分钟执行一次的为：Task.Time_10M
	 * -- 每天23点执行的为：Task.Time_24H
	 * ......................
	 **/
	public int getTime_Type();
}
