package ui.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * This interface defines a method to determine if a certain day is enabled or disabled.
 */
public interface DayFilter {
  /**
   * Ask if a day should be enabled or not
   * @param day
   * @return true for enabling the day, false to disable it
   */
  boolean isDayEnabled(CalendarDay day);
  /**
   * With two abstract methods, this interface cannot be implemented by a lambda.
   */
  void attach(com.prolificinteractive.materialcalendarview.DayViewFacade calendarView);
}
