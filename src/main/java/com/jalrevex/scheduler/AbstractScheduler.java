/*
 * Holds what scheduler implementations share: the lifecycle state and a concurrent map from task
 * key to task state, exposed read-only through getTaskStates. Subclasses register a task as
 * WAITING before scheduling it, update it while it runs, and unregister or clear it on removal or
 * stop.
 */
package com.jalrevex.scheduler;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractScheduler implements Scheduler {
	private static ConcurrentHashMap<String, AtomicLong> taskNameCounterMap = new ConcurrentHashMap<String, AtomicLong>();

	protected static TaskKey generateTaskKey(TaskMeta taskMeta) {
		String groupName = taskMeta.getGroup();
		taskNameCounterMap.putIfAbsent(groupName, new AtomicLong(0));
		// Two tasks in group g get names 1 and 2, and counters are never reset.
		long taskId = taskNameCounterMap.get(groupName).incrementAndGet();
		return new TaskKey(groupName, Long.toString(taskId));
	}

	private Scheduler.State state = Scheduler.State.STOPPED;		// 调度器状态

	private Map<TaskKey, TaskState> taskStates = new ConcurrentHashMap<TaskKey, TaskState>();
	private Map<TaskKey, TaskState> readOnlyTaskStates = Collections.unmodifiableMap(this.taskStates);

	@Override
	public Scheduler.State getState() {
		return this.state;
	}

	protected void setState(State state) {
		if (state != null) {
			this.state = state;
		}
	}

	protected void registerTask(TaskKey taskKey) {
		if (taskKey != null) {
			this.taskStates.put(taskKey, TaskState.WAITING);
		}
	}

	protected void unregisterTask(TaskKey taskKey) {
		this.taskStates.remove(taskKey);
	}

	protected void updateTaskState(TaskKey taskKey, TaskState taskState) {
		// replace only updates a key that exists, so updates made after removal or clearing add
		// nothing back.
		this.taskStates.replace(taskKey, taskState);
	}

	@Override
	public Map<TaskKey, TaskState> getTaskStates() {
		return this.readOnlyTaskStates;
	}

	protected void clearTaskInfoCache() {
		taskStates.clear();
	}
}
