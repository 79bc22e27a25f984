/*
 * Holds integer layout identifiers in public, non-final static fields.
 */
package app.resources3;

public abstract class LayoutRes {
    public static int layoutItemDependent = 2131558432;
    public static int layoutEmpty = 2131558681;
    public static int layoutDialog = 2131558580;
}
