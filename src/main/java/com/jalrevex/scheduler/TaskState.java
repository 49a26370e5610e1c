/*
 * A task is WAITING until its first fire; each run then goes from RUNNING to DONE or ERROR.
 */
package com.jalrevex.scheduler;

public enum TaskState {
	WAITING, RUNNING, DONE, ERROR
}
