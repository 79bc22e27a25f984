/*
 * Holds further layout ids in the resources package. It shares its simple name with res.Layouts,
 * whose fields differ, so the import chooses which set resolves.
 */
package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Layouts() {
    }

    public static final int fragmentSearchForPatient = R.layout.fragment_search_for_patient;
    public static final int fragmentSelfDocs = R.layout.fragment_self_docs;
    public static final int fragmentVisitDetailsLabResults = R.layout.fragment_visit_details_lab_results;
    public static final int fragment_personal_info_two = R.layout.fragment_personal_info_two;
    public static final int fragment_rad = R.layout.fragment_rad;
    public static final int fragment_scheduled_vaccination = R.layout.fragment_scheduled_vaccination;
    public static final int item_clinic = R.layout.item_clinic;
    public static final int item_dependent = R.layout.item_dependent;
    public static final int item_donation_slot = R.layout.item_donation_slot;
    public static final int item_image = R.layout.item_image;
    /**
     * Same value as resources.LayoutIds.item_procedure; both alias R.layout.item_procedure.
     */
    public static final int item_procedure = R.layout.item_procedure;
}
