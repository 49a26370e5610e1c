package com.jalrevex.scheduler;

import java.util.Objects;

/**
 * 任务标识：分组名加组内编号
 * Two keys of the same group and name are equal, so a key rebuilt from Quartz's job key finds the
 * task that addTask returned.
 */
public class TaskKey {
	private final String group;
	private final String name;

	public TaskKey(String group, String name) {
		this.group = group;
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TaskKey)) {
			return false;
		}
		TaskKey other = (TaskKey) obj;
		return Objects.equals(group, other.group) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(group, name);
	}

	@Override
	public String toString() {
		return group + "." + name;
	}
}
