package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for material-calendarview's MaterialCalendarView (its 2.x API is not served by any
 * registry here). The app's listeners name it; it has no members that they call.
 */
public class MaterialCalendarView extends LinearLayout {

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
