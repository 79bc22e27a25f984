package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for material-calendarview's CalendarMode (its 2.x API is not served by any registry
 * here): the view shows a whole month at a time.
 */
public enum CalendarMode {
    MONTHS
}
