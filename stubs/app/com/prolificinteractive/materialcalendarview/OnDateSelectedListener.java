package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Part of the material-calendarview stand-in (see MaterialCalendarView).
 *
 * 通知观察者所选日期已更改。
 */
public interface OnDateSelectedListener {
    /**
     * 在选择日期时调用。
     *
     * @param widget
     * 此 OnDateSelectedListener 正在观察的 MaterialCalendarView。
     * 允许从同一个 OnDateSelectedListener 中观察多个日历
     * @param date
     * 被选中或取消选中的 CalendarDay。
     * @param selected
     * 如果日期刚被选中，则为真，否则为假
     */
    void onDateSelected(
            @NonNull MaterialCalendarView widget,
            @Nullable CalendarDay date,
            boolean selected
    );

}
