package com.prolificinteractive.materialcalendarview;

/**
 * Part of the material-calendarview stand-in (see MaterialCalendarView): a decorator chooses the
 * days it applies to and styles them through a DayViewFacade.
 */
public interface DayViewDecorator {
  /**
   * Ask if a day should be decorated
   * @param day
   * @return true to decorate the day
   */
  boolean shouldDecorate(CalendarDay day);
  /**
   * With two abstract methods, this interface cannot be implemented by a lambda.
   */
  void decorate(DayViewFacade calendarView);
}
