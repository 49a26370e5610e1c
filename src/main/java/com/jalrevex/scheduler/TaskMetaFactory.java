/*
 * Groups tasks by call site: the builder's group is the text of the caller's stack frame, with its
 * class, method, file and line.
 */
package com.jalrevex.scheduler;

/**
 * 任务基本信息创建类
 */
public class TaskMetaFactory {

	/**
	 *
	 * @return 返回当前调用处TaskMeta构造器
	 */
	public static TaskMetaBuilder newTaskMetaBuilder() {
		StackTraceElement stack = Utils.getCallerStack(1);
		return new TaskMetaBuilder().setGroup(stack.toString());
	}

	/**
	 * 私有构造函数
	 */
	private TaskMetaFactory() {}
}
