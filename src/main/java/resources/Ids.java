/*
 * Maps view ids in the resources package onto fields whose names mostly equal, or are camel-cased
 * from, their resource names. Several resources are reachable through two fields, and some
 * near-identical names point to different views. Choosing a field should therefore follow the R
 * reference on its right, not the field name.
 */
package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Ids() {
    }

    public static final int age = R.id.age;
    public static final int birth_down = R.id.birth_down;
    public static final int card = R.id.card;
    public static final int check_button = R.id.check_button;
    public static final int civilId = R.id.civil_id;
    public static final int clinic_text = R.id.clinic_text;
    public static final int closeButton = R.id.close_button;
    public static final int date_text = R.id.date_text;
    public static final int dependentPic = R.id.dependent_pic;
    public static final int dependent_name = R.id.dependent_name;
    public static final int detail_text = R.id.detail_text;
    public static final int empty_state_layout = R.id.empty_state_layout;
    public static final int empty_view = R.id.empty_view;
    public static final int footer_text = R.id.footer_text;
    public static final int fullName = R.id.full_name;
    public static final int gender = R.id.gender;
    /**
     * This snake_case field refers to the camel-case resource R.id.iconView, so field and resource
     * spelling differ here.
     */
    public static final int icon_view = R.id.iconView;
    /**
     * imageView and image_view both alias R.id.image_view and hold the same int. Changing only one
     * right-hand side would make them diverge.
     */
    public static final int imageView = R.id.image_view;
    public static final int image_view = R.id.image_view;
    public static final int immunization_list = R.id.immunization_list;
    public static final int leftArrow = R.id.left_arrow;
    public static final int list = R.id.list;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int makeCall = R.id.make_call;
    public static final int message_view = R.id.message_view;
    public static final int mobile_no = R.id.mobile_no;
    /**
     * name_text and name_txt alias different ids, so they are not interchangeable despite the near
     * names. name_text has the same value as resources.IdRes.nameText.
     */
    public static final int name_text = R.id.name_text;
    public static final int name_txt = R.id.name_txt;
    public static final int nationality = R.id.nationality;
    public static final int patientCard = R.id.patient_card;
    public static final int patientImage = R.id.patient_image;
    public static final int procedure_card = R.id.procedure_card;
    public static final int pullToRefresh = R.id.pull_to_refresh;
    /**
     * Refers to R.id.recyclerview, whose resource name is all lower case, unlike the field.
     */
    public static final int recyclerView = R.id.recyclerview;
    public static final int resultsLabel = R.id.results_label;
    public static final int rightArrow = R.id.right_arrow;
    /**
     * searchView and search_view both alias R.id.search_view and hold the same int.
     */
    public static final int searchView = R.id.search_view;
    public static final int search_view = R.id.search_view;
    public static final int status = R.id.status;
    public static final int time_text_view = R.id.time_text_view;
    public static final int value_text = R.id.value_text;
}
