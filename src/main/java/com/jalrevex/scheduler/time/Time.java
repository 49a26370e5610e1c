/*
 * Base of time kinds: a mode tag and long value, set once in construction, with no setters.
 */
package com.jalrevex.scheduler.time;

public abstract class Time
{
    private TimeMode mode;
    private long value;

    public Time(TimeMode mode, long value)
    {
        this.mode = mode;
        this.value = value;
    }

    public TimeMode getMode()
    {
        return mode;
    }

    public long getValue()
    {
        return value;
    }
}
