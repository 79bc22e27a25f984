package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int CatchSorryDialogTitle = R.string.catch_sorry_dialog_title;
    public static final int calendarPermissionDenied = R.string.calendar_permission_denied;
    public static final int indefinite = R.string.indefinite;
    public static final int indormal = R.string.indormal;
    public static final int mediaTabTitle = R.string.media_tab_title;
    public static final int noMedications = R.string.no_medications;
    public static final int noRecentMedications = R.string.no_recent_medications;
    public static final int normal = R.string.normal;
    public static final int offlineAction = R.string.offline_action;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int order_date_title = R.string.order_date_title;
    public static final int ordered_by = R.string.ordered_by;
    public static final int proceduresTabTitle = R.string.procedures_tab_title;
    public static final int relased_time = R.string.relased_time;
    public static final int sorryDialogButton = R.string.sorry_dialog_button;
}
