package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int fragmentProceduresReportsContainer = R.layout.fragment_procedures_reports_container;
    public static final int fragment_medication = R.layout.fragment_medication;
    public static final int item_lab_order = R.layout.item_lab_order;
    public static final int item_tabular_result = R.layout.item_tabular_result;
}
