/*
 * Holds one integer identifier in a public, non-final static field.
 */
package app.resources3;

public abstract class RawRes {
    public static int rawConfig = 2131689472;
}
