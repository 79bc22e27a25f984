/*
 * Two public static ints that are not final, so they can change at run time.
 */
package ui.calendar;

public abstract class DrawableIds {
  public static int drawableOne = 2131231125;

  public static int drawableTwo = 2131231126;


}
