package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-calendarview's DayViewFacade (its 2.x API is not served by any registry
 * here): what a decorator asks of the days it decorates, the spans for their labels and whether
 * they can be chosen. Only the members the app calls.
 */
public class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();
    private boolean daysDisabled;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    List<Object> getSpans() {
        return spans;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
