/*
 * Holds layout ids in the resources package, each field mirroring one R.layout entry under either
 * a camel-case or a snake_case name. Any of them can be passed wherever an int layout id is
 * accepted, so the compiler does not distinguish them from ids of other resource types.
 */
package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private LayoutIds() {
    }

    public static final int alt_dialog_internet = R.layout.alt_dialog_internet;
    public static final int encounterItem = R.layout.encounter_item;
    public static final int fragmentVisitDetailsMedication = R.layout.fragment_visit_details_medication;
    public static final int fragmentVisitDetailsProceduresReports = R.layout.fragment_visit_details_procedures_reports;
    public static final int fragment_blood_donations = R.layout.fragment_blood_donations;
    public static final int fragment_media_procedures_reports = R.layout.fragment_media_procedures_reports;
    /**
     * Holds the same value as resources.Layouts.item_procedure, since both alias
     * R.layout.item_procedure. Editing the right-hand side in one class does not change the other.
     */
    public static final int item_procedure = R.layout.item_procedure;
    public static final int item_procedure_group = R.layout.item_procedure_group;
    public static final int item_tb_feedback = R.layout.item_tb_feedback;
    public static final int item_tb_patient = R.layout.item_tb_patient;
    public static final int item_textual_data = R.layout.item_textual_data;
    public static final int item_timeline_entry = R.layout.item_timeline_entry;
    public static final int item_timeline_status = R.layout.item_timeline_status;
    public static final int linked_dialog = R.layout.linked_dialog;
    public static final int patientItem = R.layout.patient_item;
    public static final int referralItem = R.layout.referral_item;
    public static final int vaccinationItem = R.layout.vaccination_item;
}
