/*
 * Holds one public static int that is not final, so code may reassign it.
 */
package res.ids;

public abstract class ResourceIds {
  public static int resourceId = 2131231112;

}
