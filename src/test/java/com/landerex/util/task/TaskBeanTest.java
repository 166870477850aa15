/*
 * Registers counting tasks with TaskBean and checks that starting it runs a task, that execute
 * runs only the tasks of the given time type, and that removed tasks no longer run.
 */
package com.landerex.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskBeanTest {

	/**
	 * Counts its runs and opens its latch on the first, so the test can wait on a task run by
	 * another thread.
	 */
	static class CountTask implements Task {
		int type;
		CountDownLatch ran = new CountDownLatch(1);
		int count = 0;

		CountTask(int type) {
			this.type = type;
		}

		public void execute() {
			count++;
			ran.countDown();
		}

		public int getTime_Type() {
			return type;
		}
	}

	@Test
	public void addAndRunStartsTheTimerAndExecuteRunsOneType() throws Exception {
		CountTask minute = new CountTask(Task.Time_1M);
		TaskBean.addAndRun("minute", minute);
		// Waiting at most five seconds shows the task runs right after the start, not after a
		// minute.
		assertTrue(minute.ran.await(5, TimeUnit.SECONDS));

		CountTask tenMinutes = new CountTask(Task.Time_10M);
		CountTask daily = new CountTask(Task.Time_24H);
		TaskBean.add("ten", tenMinutes);
		TaskBean.add("daily", daily);
		// Only the 10-minute task runs; the daily one stays at 0.
		TaskBean.execute(Task.Time_10M);
		assertEquals(1, tenMinutes.count);
		assertEquals(0, daily.count);

		TaskBean.remove("ten");
		assertNull(TaskBean.get("ten"));
		// After remove the task is not run again, so its count stays 1.
		TaskBean.execute(Task.Time_10M);
		assertEquals(1, tenMinutes.count);
	}
}
