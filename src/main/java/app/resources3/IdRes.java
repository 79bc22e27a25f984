/*
 * Holds integer view identifiers as public static fields that callers read by name. The fields are
 * not final, so any code can reassign them.
 */
package app.resources3;

public abstract class IdRes {
    public static int idProgress = 2131362618;
    public static int idTitle = 2131362634;
    public static int idSubtitle = 2131362653;
    public static int idAppBar = 2131362137;
    public static int idPager = 2131363146;
    public static int idEmptyView = 2131362606;
    public static int idListView = 2131362605;
    public static int idButtonContainer = 2131362884;
    public static int idRefresh = 2131362905;
}
