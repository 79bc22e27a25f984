/*
 * Holds drawable ids in the resources package for three status icons and for five levels:
 * completelySatisfied, satisfied, neutral, notSatisfied and notSatisfiedAtAll. Each level has an
 * outline icon and a fill variant.
 */
package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class DrawableResources {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private DrawableResources() {
    }

    /**
     * Every level has an Icon and a FillIcon field pointing at distinct drawables. Pairing the
     * fields of two different levels still compiles, so a caller switching between plain and
     * filled must keep to one level's pair.
     */
    public static final int completelySatisfiedFillIcon = R.drawable.completely_satisfied_fill_icon;
    public static final int completelySatisfiedIcon = R.drawable.completely_satisfied_icon;
    public static final int encounteredStatusIcon = R.drawable.encountered_status_icon;
    public static final int neutralFillIcon = R.drawable.neutral_fill_icon;
    public static final int neutralIcon = R.drawable.neutral_icon;
    public static final int notSatisfiedAtAllFillIcon = R.drawable.not_satisfied_at_all_fill_icon;
    public static final int notSatisfiedAtAllIcon = R.drawable.not_satisfied_at_all_icon;
    public static final int notSatisfiedFillIcon = R.drawable.not_satisfied_fill_icon;
    public static final int notSatisfiedIcon = R.drawable.not_satisfied_icon;
    /**
     * The three status icons, encounteredStatusIcon, otherDayStatusIcon and todayStatusIcon, sit
     * among the level icons only because of alphabetical ordering.
     */
    public static final int otherDayStatusIcon = R.drawable.other_day_status_icon;
    public static final int satisfiedFillIcon = R.drawable.satisfied_fill_icon;
    public static final int satisfiedIcon = R.drawable.satisfied_icon;
    public static final int todayStatusIcon = R.drawable.today_status_icon;
}
