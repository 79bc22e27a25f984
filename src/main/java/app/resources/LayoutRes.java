package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int dialogReferral = R.layout.dialog_referral;
    public static final int documentSelection = R.layout.document_selection;
    public static final int fragmentProceduresReportsContainer = R.layout.fragment_procedures_reports_container;
    public static final int fragmentShifaViewer = R.layout.fragment_shifa_viewer;
    public static final int fragmentSickLeave = R.layout.fragment_sick_leave;
    public static final int fragmentVitalInfo = R.layout.fragment_vital_info;
    public static final int fragment_medication = R.layout.fragment_medication;
    public static final int item_lab_order = R.layout.item_lab_order;
    public static final int item_tabular_result = R.layout.item_tabular_result;
    public static final int pdfPageItem = R.layout.pdf_page_item;
    public static final int scheduledPatientItem = R.layout.scheduled_patient_item;
    public static final int sourceOptions = R.layout.source_options;
    public static final int uploadDetails = R.layout.upload_details;
}
