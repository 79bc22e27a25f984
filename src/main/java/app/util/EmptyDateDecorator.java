package app.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import ui.calendar.DayFilter;

/**
 * Disables every day of the calendar; a DayHighlightDecorator added after it enables again the
 * days that have slots.
 */
public class EmptyDateDecorator implements DayFilter {

   @Override
   public boolean isDayEnabled(CalendarDay day) {
      return true;
   }

   @Override
   public void attach(DayViewFacade widget) {
      widget.setDaysDisabled(true);
   }
}
