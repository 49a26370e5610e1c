/*
 * Unchecked wrapper for engine and configuration failures; the cause is kept only in its own
 * field, read by getInternalException.
 */
package com.jalrevex.scheduler;

/**
 * 调度器异常
 */
public class SchedulerException extends RuntimeException {
    private static final long serialVersionUID = 0L;

    private Exception exception;

    public SchedulerException(Exception exception) {
        this.exception = exception;
    }

    public Exception getInternalException(){
        return exception;
    }
}
