package app.resources;

import om.gov.moh.phr.R;

/** The array resources that the code reads through this name; each aliases the generated R. */
public final class ArrayRes {
    private ArrayRes() {
    }

    public static final int calendarMonths = R.array.calendar_months;
    public static final int custom_months = R.array.custom_months;
}
