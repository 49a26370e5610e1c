package com.jalrevex.scheduler;

import com.jalrevex.scheduler.schedule.ScheduleMode;
import com.jalrevex.scheduler.time.Time;

/**
 * 任务基本信息
 */
public interface TaskMeta {

	/**
	 * 任务分组名称
	 */
	public String getGroup();
	
	/**
	 * 任务行为
	 */
	public TaskBehavior getBehavior();

	/**
	 * 任务开始时间
	 */
	public Time getStartTime();

	/**
	 * 任务结束时间
	 */
	public Time getEndTime();


	/**
	 * 任务执行方式
	 */
	public ScheduleMode getScheduleMode();

	/**
	 * 任务优先级，决定在并发执行条件下，任务的执行顺序，越大越优先。默认为0
	 */
	public int getPriority();

}
