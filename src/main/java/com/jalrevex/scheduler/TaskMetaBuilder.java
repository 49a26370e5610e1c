/*
 * Collects a task's settings through chained setters, and build wraps them as a TaskMeta. Start
 * and end times can be absolute dates or delays, and the schedule is a finite loop, an endless
 * loop or a cron expression; for each of these the last setter called wins. Unset fields stay null
 * and priority stays 0.
 */
package com.jalrevex.scheduler;

import com.jalrevex.scheduler.schedule.CronScheduleMode;
import com.jalrevex.scheduler.schedule.FiniteLoopScheduleMode;
import com.jalrevex.scheduler.schedule.LoopScheduleMode;
import com.jalrevex.scheduler.schedule.ScheduleMode;
import com.jalrevex.scheduler.time.AbsoluteTime;
import com.jalrevex.scheduler.time.RelativeTime;
import com.jalrevex.scheduler.time.Time;
import com.jalrevex.scheduler.time.TimeUnit;

import java.util.Date;

/**
 * 任务基本信息建造器
 */
public class TaskMetaBuilder {
	// 默认任务分组名
	private String group = "default";

	/**
	 * A null behavior makes each fire end in ERROR.
	 */
	private TaskBehavior behavior = null;
	private Time startTime = null;
	private Time endTime = null;
	private ScheduleMode scheduleMode = null;

	// 默认任务优先级为0
	private int priority = 0;

	/**
	 * 设置任务分组
	 */
	public TaskMetaBuilder setGroup(String group) {
		this.group = group;
		return this;
	}

	/**
	 * 设置任务行为
	 */
	public TaskMetaBuilder setBehavior(TaskBehavior behavior) {
		this.behavior = behavior;
		return this;
	}

	/**
	 * 设置任务开始时间
	 */
	public TaskMetaBuilder setStartTime(Date date) {
		// Stored as epoch milliseconds; a null date throws here.
		this.startTime = new AbsoluteTime(date.getTime());
		return this;
	}


	/**
	 * 设置任务开始延迟
	 * @param interval 间隔
	 * @param unit 时间单位
	 */
	public TaskMetaBuilder setStartDelay(long interval, TimeUnit unit) {
		// Resolved against the clock when addTask builds the trigger, not here: a delay of 5
		// SECOND on a task added at time t first fires near t+5s.
		this.startTime = new RelativeTime(interval, unit);
		return this;
	}

	/**
	 * 设置任务结束时间
	 */
	public TaskMetaBuilder setEndTime(Date date) {
		this.endTime = new AbsoluteTime(date.getTime());
		return this;
	}

	/**
	 * 设置任务结束延迟
	 * @param interval 间隔
	 * @param unit 时间单位
	 */
	public TaskMetaBuilder setEndDelay(long interval, TimeUnit unit) {
		this.endTime = new RelativeTime(interval, unit);
		return this;
	}

	/**
	 * 设置有限的循环执行任务
	 * @param interval 间隔
	 * @param unit 时间单位
	 * @param repeatCount 重复次数(0标识一次)
	 */
	public TaskMetaBuilder setScheduleMode(long interval, TimeUnit unit, int repeatCount) {
		// Quartz fires repeatCount + 1 times, so 2 gives three runs.
		this.scheduleMode = new FiniteLoopScheduleMode(interval, unit, repeatCount);
		return this;
	}

	/**
	 * 设置永久的循环执行任务
	 * @param interval 间隔
	 * @param unit 时间单位
	 */
	public TaskMetaBuilder setScheduleMode(long interval, TimeUnit unit) {
		this.scheduleMode = new LoopScheduleMode(interval, unit);
		return this;
	}

	/**
	 * 任务执行方式:设置Cron表达式相关内容
	 */
	public TaskMetaBuilder setScheduleMode(String cron) {
		this.scheduleMode = new CronScheduleMode(cron);
		return this;
	}

	/**
	 * 设置任务优先级
	 */
	public TaskMetaBuilder setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * 组装任务基本信息
	 */
	public TaskMeta build() {
		// The anonymous TaskMeta reads the builder's fields on every call instead of copying them,
		// so setters called after build also change what it returns.
		return new TaskMeta() {

			@Override
			public String getGroup() {
				return group;
			}

			@Override
			public TaskBehavior getBehavior() {
				return behavior;
			}

			@Override
			public Time getStartTime() {
				return startTime;
			}

			@Override
			public Time getEndTime() {
				return endTime;
			}


			@Override
			public ScheduleMode getScheduleMode() {
				return scheduleMode;
			}


			@Override
			public int getPriority() {
				return priority;
			}
			
		};
	}


}
