package biz.ganttproject.core.time;

import java.time.temporal.TemporalUnit;

/**
 * Stand-in for the GanttProject task model: a task's duration. Durations count working days, the
 * one unit its callers give (GPTimeUnitStack.DAY).
 */
public class TimeDurationImpl {
    private final int length;

    public TimeDurationImpl(TemporalUnit unit, int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
