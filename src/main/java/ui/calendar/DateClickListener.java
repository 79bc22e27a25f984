package ui.calendar;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * 当单击某个日期时通知观察者。
 */
public interface DateClickListener {
    /**
     * 在单击日期时调用。
     *
     * @param widget
     * 此 DateClickListener 正在观察的 MaterialCalendarView。
     * 允许从同一个 DateClickListener 中观察多个日历
     * @param date
     * 被单击的 CalendarDay。
     */
    void onDateClicked(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date);
}
