/*
 * One public static int that is not final, so it can be reassigned.
 */
package ui.calendar;

public abstract class StringIds {
  public static int stringOne = 2132017255;

}
