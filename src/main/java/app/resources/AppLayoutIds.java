/*
 * Layout ids used when inflating screens and rows; InstituteItemBinding and TbPatientListBinding
 * inflate instituteItem and tbPatientList from here.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class AppLayoutIds {
    private AppLayoutIds() {
    }

    /**
     * Each value is the generated id of the layout file named in the R field, so renaming a layout
     * file needs its line here changed too.
     */
    public static final int call = R.layout.call;
    public static final int dashboard = R.layout.dashboard;
    public static final int feed = R.layout.feed;
    public static final int fragmentSchedule = R.layout.fragment_schedule;
    public static final int fragmentTbPatientFilter = R.layout.fragment_tb_patient_filter;
    public static final int instituteItem = R.layout.institute_item;
    public static final int itemCard = R.layout.item_card;
    public static final int listLoading = R.layout.list_loading;
    public static final int loadingForm = R.layout.loading_form;
    public static final int materialCard = R.layout.material_card;
    public static final int tbFeedbackHistory = R.layout.tb_feedback_history;
    public static final int tbPatientList = R.layout.tb_patient_list;
}
