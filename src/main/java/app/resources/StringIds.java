package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int defaultStatusText = R.string.default_status_text;
    public static final int deferredStatusText = R.string.deferred_status_text;
    public static final int donationStatusText = R.string.donation_status_text;
}
