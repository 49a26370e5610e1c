/*
 * ABSOLUTE-mode time: a bare long value with no unit.
 */
package com.jalrevex.scheduler.time;

public class AbsoluteTime extends Time
{
    public AbsoluteTime(long value)
    {
        super(TimeMode.ABSOLUTE, value);
    }
}
