package com.jalrevex.scheduler;

/**
 * 任务状态更新器
 */
public interface TaskStateUpdater {
	/**
	 * 更新任务状态
	 */
	void updateState(TaskState newState);
}
