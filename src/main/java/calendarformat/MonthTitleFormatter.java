package calendarformat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

/**
 * The calendar's title: the month's name from the given array (January first) and the year,
 * e.g. "March 2026".
 */
public class MonthTitleFormatter implements TitleFormatter {
    private final CharSequence[] monthNames;

    public MonthTitleFormatter(CharSequence[] monthNames) {
        this.monthNames = monthNames;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return monthNames[day.getDate().getMonthValue() - 1] + " " + day.getDate().getYear();
    }
}
