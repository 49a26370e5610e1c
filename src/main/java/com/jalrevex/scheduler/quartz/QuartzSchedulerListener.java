package com.jalrevex.scheduler.quartz;

import com.jalrevex.scheduler.TaskKey;

import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Quartz调度器监听：任务触发器结束后移除任务
 * Quartz finalizes a trigger when it will fire no more: a one-shot task after its firing, a
 * finite loop after its last repeat, a task past its end time.
 */
public class QuartzSchedulerListener extends SchedulerListenerSupport {

	private QuartzScheduler scheduler;

	public QuartzSchedulerListener(QuartzScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void triggerFinalized(Trigger trigger) {
		JobKey jobKey = trigger.getJobKey();
		scheduler.removeTask(new TaskKey(jobKey.getGroup(), jobKey.getName()));
	}
}
