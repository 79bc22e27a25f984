/*
 * Five public static ints that are not final; they are not compile-time constants, so reads see
 * any reassignment.
 */
package ui.calendar;

public abstract class ViewIds {
  public static int viewOne = 2131362252;

  public static int viewTwo = 2131362455;

  public static int viewThree = 2131362504;

  public static int viewFour = 2131362561;

  public static int viewFive = 2131362631;


}
