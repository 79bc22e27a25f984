/*
 * Gives the code one class of short Java names for the app's string resources. Each int field
 * holds the id of its R.string field and is read when the class loads. The Java names mix
 * camelCase and the resource's own snake_case, and the two can differ. For example,
 * connectionDialogButton holds R.string.connection_dialog_button, so a search by resource name may
 * miss the Java name.
 */
package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class Strings {
    /**
     * No instances: the class only holds constants.
     */
    private Strings() {
    }

    /**
     * If a string resource is renamed or removed, its field here stops compiling. That points out
     * each alias that needs to change.
     */
    public static final int active_dep_label = R.string.active_dep_label;
    public static final int connectionDialogButton = R.string.connection_dialog_button;
    public static final int connectionDialogTitle = R.string.connection_dialog_title;
    public static final int connectionMessage = R.string.connection_message;
    public static final int dependentsTitle = R.string.dependents_title;
    public static final int female = R.string.female;
    public static final int inactive_dep_label = R.string.inactive_dep_label;
    public static final int labResultsError = R.string.lab_results_error;
    public static final int linkedInstitutesTitle = R.string.linked_institutes_title;
    public static final int loginIdEmptyMessage = R.string.login_id_empty_message;
    public static final int loginRequiredMessage = R.string.login_required_message;
    public static final int loginRequiredTitle = R.string.login_required_title;
    public static final int male = R.string.male;
    public static final int noLabResults = R.string.no_lab_results;
    public static final int no_data = R.string.no_data;
    public static final int not_available = R.string.not_available;
    public static final int ok = R.string.ok;
    public static final int personal_info_action = R.string.personal_info_action;
    public static final int personal_info_message = R.string.personal_info_message;
    public static final int personal_info_title = R.string.personal_info_title;
    public static final int procedure_date_label = R.string.procedure_date_label;
    public static final int searchCodeFourError = R.string.search_code_four_error;
    public static final int searchCodeThreeError = R.string.search_code_three_error;
    public static final int vaccine_permission_required = R.string.vaccine_permission_required;
}
