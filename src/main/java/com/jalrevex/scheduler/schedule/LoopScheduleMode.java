/*
 * Schedule mode that repeats at a fixed interval, held as a RelativeTime.
 */
package com.jalrevex.scheduler.schedule;

import com.jalrevex.scheduler.time.RelativeTime;
import com.jalrevex.scheduler.time.TimeUnit;

public class LoopScheduleMode implements ScheduleMode
{
    private RelativeTime interval;

    /**
     * Wraps the value and unit in a new RelativeTime, e.g. 5 and SECOND.
     */
    public LoopScheduleMode(long interval, TimeUnit unit)
    {
        this.interval = new RelativeTime(interval, unit);
    }

    public LoopScheduleMode(RelativeTime interval)
    {
        this.interval = interval;
    }

    public RelativeTime getInterval()
    {
        return interval;
    }
}
