package biz.ganttproject.core.time.impl;

import biz.ganttproject.core.time.TimeUnitStack;

import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the GanttProject task model: the time units of a project; durations are in days.
 */
public class GPTimeUnitStack implements TimeUnitStack {
    public static final ChronoUnit DAY = ChronoUnit.DAYS;
}
