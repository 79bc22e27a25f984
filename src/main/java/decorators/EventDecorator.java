package decorators;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

import com.prolificinteractive.materialcalendarview.DayViewDecorator;

/**
 * Marks the days that have an event (in the TB feedback history, a day with feedback) with a
 * drawable behind the day.
 */
public class EventDecorator implements DayViewDecorator {

    private final Context context;
    private final HashSet days;
    private final int drawableRes;

    public EventDecorator(Context context, Collection days, int drawableRes) {
        this.context = context;
        this.days = new HashSet<>(days);
        this.drawableRes = drawableRes;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
