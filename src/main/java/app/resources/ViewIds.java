package app.resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int alertText = R.id.alert_text;
    public static final int closeButton = R.id.close_button;
    public static final int deleteButton = R.id.delete_button;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int pdfView = R.id.pdf_view;
    public static final int publishSwitch = R.id.publish_switch;
    public static final int titleText = R.id.title_text;
}
