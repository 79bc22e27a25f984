package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ui.calendar.DateSelectionListener;
import ui.calendar.DayFilter;

/**
 * Stand-in for material-calendarview's MaterialCalendarView (its 2.x API is not served by any
 * registry here). Only the members the app calls: the selection mode, the date listener and the
 * day decorators.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_SINGLE = 1;

    private final List<DayFilter> decorators = new ArrayList<>();
    private DateSelectionListener dateListener;
    private int selectionMode = SELECTION_MODE_SINGLE;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setOnDateChangedListener(DateSelectionListener listener) {
        dateListener = listener;
    }

    public void addDecorator(DayFilter decorator) {
        decorators.add(decorator);
        invalidate();
    }
}
