/*
 * Layout ids for dialogs, fragments, row items and dropdown entries, each the same int as the
 * R.layout field it references. The constants mix camelCase and underscore names: the underscore
 * ones repeat the resource name, while a camelCase one drops the underscores. Looking a layout up
 * by file name needs both forms in mind.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    /**
     * Each of the twenty-two constants points to a different layout, so unlike ColorRes no
     * resource here has two names.
     */
    public static final int dialogReferral = R.layout.dialog_referral;
    public static final int dialog_message = R.layout.dialog_message;
    public static final int dialog_single_button = R.layout.dialog_single_button;
    public static final int documentSelection = R.layout.document_selection;
    public static final int fragmentOrganDonation = R.layout.fragment_organ_donation;
    public static final int fragmentProceduresReportsContainer = R.layout.fragment_procedures_reports_container;
    public static final int fragmentShifaViewer = R.layout.fragment_shifa_viewer;
    public static final int fragmentSickLeave = R.layout.fragment_sick_leave;
    public static final int fragmentVitalInfo = R.layout.fragment_vital_info;
    public static final int fragment_add_signature = R.layout.fragment_add_signature;
    public static final int fragment_appointments_list = R.layout.fragment_appointments_list;
    public static final int fragment_appointments_reschedule_slots = R.layout.fragment_appointments_reschedule_slots;
    public static final int fragment_cancel_appointment_dialogfragment = R.layout.fragment_cancel_appointment_dialogfragment;
    public static final int fragment_medication = R.layout.fragment_medication;
    /**
     * item_lab_order here and LayoutIds.labOrdersItem are different layout files.
     */
    public static final int item_lab_order = R.layout.item_lab_order;
    public static final int item_slot = R.layout.item_slot;
    public static final int item_tabular_result = R.layout.item_tabular_result;
    public static final int pdfPageItem = R.layout.pdf_page_item;
    public static final int scheduledPatientItem = R.layout.scheduled_patient_item;
    public static final int sourceOptions = R.layout.source_options;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int uploadDetails = R.layout.upload_details;
}
