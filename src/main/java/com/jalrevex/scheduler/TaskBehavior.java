/*
 * The callback a scheduled task runs on each fire.
 */
package com.jalrevex.scheduler;

public interface TaskBehavior {
	/**
	 * 任务实际执行的业务接口
	 */
	void doBehavior(TaskExecutionContext context);
}
