/*
 * Shows typical use: size the shared scheduler's pool, start it, add a delayed one-shot, a
 * three-repeat loop, a cron task ended after two seconds and a task whose behavior throws, print
 * the state table twice, then remove the failing task and stop.
 */
package com.jalrevex.scheduler.example;

import com.jalrevex.scheduler.Scheduler;
import com.jalrevex.scheduler.SchedulerManager;
import com.jalrevex.scheduler.TaskBehavior;
import com.jalrevex.scheduler.TaskKey;
import com.jalrevex.scheduler.TaskMetaFactory;
import com.jalrevex.scheduler.time.TimeUnit;

/**
 * 示例：一个调用方如何使用调度器
 * Runs a few tasks for about three seconds, prints their firings and states, then stops.
 */
public class SchedulerExample {

	private static TaskBehavior printing(String task) {
		return context -> System.out.println(task + " fired at " + context.getFireTime());
	}

	public static void main(String[] args) throws InterruptedException {
		Scheduler scheduler = SchedulerManager.getScheduler();
		// apply has to come before start, since a started scheduler rejects it.
		scheduler.apply(4);
		scheduler.start();

		scheduler.addTask(TaskMetaFactory.newTaskMetaBuilder()
				.setBehavior(printing("delayed")).setStartDelay(1, TimeUnit.SECOND).build());
		scheduler.addTask(TaskMetaFactory.newTaskMetaBuilder()
				.setBehavior(printing("finite loop")).setScheduleMode(500, TimeUnit.MILLISECOND, 3).build());
		scheduler.addTask(TaskMetaFactory.newTaskMetaBuilder()
				.setBehavior(printing("cron")).setScheduleMode("* * * * * ?")
				.setEndDelay(2, TimeUnit.SECOND).build());
		TaskKey failing = scheduler.addTask(TaskMetaFactory.newTaskMetaBuilder()
				.setBehavior(context -> {
					System.out.println("failing fired at " + context.getFireTime());
					// With an hourly schedule this fires once, and the task then shows as ERROR in
					// the state table.
					throw new IllegalStateException("this task always fails");
				}).setScheduleMode(1, TimeUnit.HOUR).build());

		// At 700 ms the one-second delayed task has not fired yet, so it is still listed.
		Thread.sleep(700);
		System.out.println("states: " + scheduler.getTaskStates());
		Thread.sleep(2000);
		System.out.println("states: " + scheduler.getTaskStates());
		scheduler.removeTask(failing);
		System.out.println("removed " + failing + ", states: " + scheduler.getTaskStates());
		scheduler.stop();
	}
}
