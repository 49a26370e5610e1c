/*
 * Extends the loop mode with a repeat count; each constructor lets the parent build or keep the
 * interval, then stores the count.
 */
package com.jalrevex.scheduler.schedule;

import com.jalrevex.scheduler.time.RelativeTime;
import com.jalrevex.scheduler.time.TimeUnit;

public class FiniteLoopScheduleMode extends LoopScheduleMode
{
    /**
     * Kept as given, zero or negative included.
     */
    private int repeatCount;

    public FiniteLoopScheduleMode(long interval, TimeUnit unit, int repeatCount)
    {
        super(interval, unit);

        this.repeatCount = repeatCount;
    }

    public FiniteLoopScheduleMode(RelativeTime interval, int repeatCount)
    {
        super(interval);

        this.repeatCount = repeatCount;
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }
}
