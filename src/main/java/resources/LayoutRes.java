/*
 * Lists layout ids for screens and dialogs in the resources package, the largest of its layout
 * holders. It shares its simple name with res.LayoutRes, whose fields are entirely different. A
 * caller's import therefore decides whether names such as activityLogin or
 * fragmentAppointmentSlots resolve.
 */
package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private LayoutRes() {
    }

    public static final int activityLogin = R.layout.activity_login;
    /**
     * Field names here mix camel case, as in dialogConfirmPhone and dialogOtpChoice, with
     * snake_case such as dialog_about. Each spelling is what callers compile against, so renaming
     * one means updating every use.
     */
    public static final int dialogConfirmPhone = R.layout.dialog_confirm_phone;
    public static final int dialogOtpChoice = R.layout.dialog_otp_choice;
    public static final int dialog_about = R.layout.dialog_about;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int disclaimer_dialog = R.layout.disclaimer_dialog;
    public static final int dropDownItem = R.layout.drop_down_item;
    public static final int fragmentAppointmentsNehr = R.layout.fragment_appointments_nehr;
    public static final int fragmentBodyMeasurements = R.layout.fragment_body_measurements;
    public static final int fragmentChat = R.layout.fragment_chat;
    public static final int fragmentGivenImmunization = R.layout.fragment_given_immunization;
    public static final int fragmentHealthRecordDetails = R.layout.fragment_health_record_details;
    public static final int fragmentHealthRecordList = R.layout.fragment_health_record_list;
    public static final int fragmentHomeNehr = R.layout.fragment_home_nehr;
    public static final int fragmentImpression = R.layout.fragment_impression;
    public static final int fragmentLabResults = R.layout.fragment_lab_results;
    public static final int fragmentProceduresReports = R.layout.fragment_procedures_reports;
    public static final int fragmentProviderDocuments = R.layout.fragment_provider_documents;
    public static final int fragmentWhatsNewFeatures = R.layout.fragment_whats_new_features;
    public static final int fragmentWhatsNewPager = R.layout.fragment_whats_new_pager;
    public static final int fragment_bd_questions = R.layout.fragment_bd_questions;
    public static final int fragment_display_patient_list = R.layout.fragment_display_patient_list;
    public static final int fragment_home_phr = R.layout.fragment_home_phr;
    public static final int fragment_witness_info_organ_donation = R.layout.fragment_witness_info_organ_donation;
    public static final int layout_biometrics_switch = R.layout.layout_biometrics_switch;
    /**
     * loaderDialog and dialog_loading alias different layouts, R.layout.loader_dialog and
     * R.layout.dialog_loading, despite the similar names.
     */
    public static final int loaderDialog = R.layout.loader_dialog;
    public static final int personalInfoLayout = R.layout.personal_info_layout;
    public static final int spinner_item = R.layout.spinner_item;
    /**
     * webSocFragment and webSocFragmentLocalized are distinct layouts. Choosing between them is
     * left to the caller, and because both are plain ints, passing either one compiles.
     */
    public static final int webSocFragment = R.layout.web_soc_fragment;
    public static final int webSocFragmentLocalized = R.layout.web_soc_fragment_localized;
}
