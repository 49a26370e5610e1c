/*
 * RELATIVE-mode time adding a TimeUnit to the base value; the base class holds no unit.
 */
package com.jalrevex.scheduler.time;

public class RelativeTime extends Time
{
    private TimeUnit unit;

    public RelativeTime(long value, TimeUnit unit)
    {
        super(TimeMode.RELATIVE, value);

        this.unit = unit;
    }

    public TimeUnit getUnit()
    {
        return unit;
    }
}
