/*
 * Holds one public, non-final static integer resource identifier.
 */
package app.resources2;

public abstract class ResourceIds {

    public static int resId = 2132017205;
}
