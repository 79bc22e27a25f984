package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    private Ids() {
    }

    public static final int age = R.id.age;
    public static final int civilId = R.id.civil_id;
    public static final int closeButton = R.id.close_button;
    public static final int fullName = R.id.full_name;
    public static final int leftArrow = R.id.left_arrow;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int nationality = R.id.nationality;
    public static final int patientCard = R.id.patient_card;
    public static final int patientImage = R.id.patient_image;
    public static final int recyclerView = R.id.recyclerview;
    public static final int resultsLabel = R.id.results_label;
    public static final int rightArrow = R.id.right_arrow;
    public static final int searchView = R.id.search_view;
}
