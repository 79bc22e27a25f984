package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int documentsRecyclerView = R.id.documents_recycler_view;
    public static final int emptyLayout = R.id.empty_layout;
    public static final int emptyText = R.id.empty_text;
    public static final int searchView = R.id.search_view;
    public static final int swipeRefreshLayout = R.id.swipe_refresh_layout;
    public static final int uploadButton = R.id.upload_button;
}
