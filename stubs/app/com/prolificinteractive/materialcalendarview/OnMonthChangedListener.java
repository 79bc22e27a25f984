package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for material-calendarview's OnMonthChangedListener (its 2.x API is not served by any
 * registry here): told the first day of the month that the user moved to.
 */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
