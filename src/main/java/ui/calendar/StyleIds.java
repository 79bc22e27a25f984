/*
 * Three public static ints that are not final, so each can be reassigned.
 */
package ui.calendar;

public abstract class StyleIds {
  public static int styleOne = 2132083236;

  public static int styleTwo = 2132083237;

  public static int styleThree = 2132083238;

}
