package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-calendarview's DayViewFacade (its 2.x API is not served by any registry
 * here): what a decorator asks of the days it decorates, the spans for their labels, their background
 * and whether they can be chosen. Only the members the app calls.
 */
public class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();
    private boolean daysDisabled;
    private Drawable background;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    Drawable getBackground() {
        return background;
    }

    List<Object> getSpans() {
        return spans;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
