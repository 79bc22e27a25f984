/*
 * Holds one mutable static int field that other code reads.
 */
package app.resources;

public abstract class ResourceIdsGroupJ {
  
  public static int resLowerA = 0x7f100000;
  
}
