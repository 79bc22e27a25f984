/*
 * One public static int that is not final, so it can be reassigned.
 */
package ui.calendar;

public abstract class LayoutIds {
  public static int layoutOne = 2131558442;

}
