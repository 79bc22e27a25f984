package app.interfaces;

/**
 * How a filter sheet hands its choices back to the list that opened it: the filter object when
 * the user searches, or the filter and a message when the sheet closes without one.
 */
public interface FilterListener {

    void onFilterApplied(Object filter);

    void onFilterDismissed(Object filter, String message);
}
