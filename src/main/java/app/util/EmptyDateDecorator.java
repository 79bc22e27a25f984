package app.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import com.prolificinteractive.materialcalendarview.DayViewDecorator;

/**
 * Disables every day of the calendar; a DayHighlightDecorator added after it enables again the
 * days that have slots.
 */
public class EmptyDateDecorator implements DayViewDecorator {

   @Override
   public boolean shouldDecorate(CalendarDay day) {
      return true;
   }

   @Override
   public void decorate(DayViewFacade widget) {
      widget.setDaysDisabled(true);
   }
}
