/*
 * Holds two mutable static int fields whose values rise from resLowerA to resLowerB.
 */
package app.resources;

public abstract class ResourceIdsGroupK {
  
  public static int resLowerA = 0x7f120000;
  public static int resLowerB = 0x7f120014;
  
}
