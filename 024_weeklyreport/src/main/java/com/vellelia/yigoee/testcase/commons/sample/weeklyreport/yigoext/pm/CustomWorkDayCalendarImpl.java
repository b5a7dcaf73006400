/*
 * Decides working days for the project plan. setPublicHolidays replaces the whole table of dated
 * events, and isWorkingDay looks a day up in that table before falling back to Monday to Friday.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm;

import biz.ganttproject.core.calendar.CalendarEvent;
import biz.ganttproject.core.calendar.GPCalendarCalc;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 项目计划的工作日历：按给定的节假日信息(WORKING_DAY 工作日, HOLIDAY 节假日)判断工作日，
 * 其余日期周一至周五为工作日。
 * <p>
 * A later event for the same day replaces an earlier one.
 */
public class CustomWorkDayCalendarImpl implements GPCalendarCalc {

	private final Map<LocalDate, CalendarEvent.Type> dayTypes = new HashMap<LocalDate, CalendarEvent.Type>();

	@Override
	public void setPublicHolidays(Collection<CalendarEvent> holidays) {
		dayTypes.clear();
		for (CalendarEvent event : holidays) {
			// Each event date becomes a calendar day in the JVM's default time zone, so a
			// different zone can move an event onto the adjacent day.
			dayTypes.put(Instant.ofEpochMilli(event.getDate().getTime()).atZone(ZoneId.systemDefault()).toLocalDate(), event.getType());
		}
	}

	@Override
	public boolean isWorkingDay(LocalDate day) {
		CalendarEvent.Type type = dayTypes.get(day);
		if (null != type) {
			// A listed day is a working day only when its type is WORKING_DAY. So a listed
			// Saturday can be a working day, and a listed Monday of another type is not.
			return CalendarEvent.Type.WORKING_DAY == type;
		}
		return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
	}
}
