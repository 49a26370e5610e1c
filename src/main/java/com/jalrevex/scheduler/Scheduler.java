/*
 * Defines the lifecycle STOPPED, STARTING, STARTED, STOPPING and the task operations; the key that
 * addTask returns identifies the task for removeTask and getTaskStates.
 */
package com.jalrevex.scheduler;

import java.util.Map;

public interface Scheduler {
	
	/**
	 * Pool size that start uses when apply was not called and the property below is unset.
	 */
	public static final int DEFAULT_THREAD_POOL_SIZE = 32;
	public static final String SYSTEM_PROPERTY_KEY_THREAD_POOL_SIZE = "scheduler.threadPoolSize";

	enum State {
		STARTING, STARTED, STOPPING, STOPPED
	}

	/**
	 * 获取调度器状态
	 */
	State getState();
	
	/**
	 * 设置调度器参数
	 * 可选，必须在启动前调用
	 * 未调用时由调度器确定
	 */
	void apply(int threadPoolSize) throws SchedulerException;
	

	/**
	 * 启动调度器
	 */
	void start();

	/**
	 * 停止调度器
	 */
	void stop();


	TaskKey addTask(TaskMeta taskMeta);

	void removeTask(TaskKey taskKey);

	/**
	 * 只读且线程安全
	 */
	Map<TaskKey, TaskState> getTaskStates();

}
