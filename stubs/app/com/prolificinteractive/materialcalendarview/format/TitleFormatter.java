package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Stand-in for material-calendarview's TitleFormatter (its 2.x API is not served by any registry
 * here): the title shown above a month, given the month's first day.
 */
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
