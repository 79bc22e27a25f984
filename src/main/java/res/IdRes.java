/*
 * Gives the view ids that callers look up short static names in the res package. A class named
 * IdRes also exists in the resources package with different fields, so a caller's import decides
 * which names resolve.
 */
package res;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class IdRes {
    /**
     * The private constructor stops the class from being instantiated, so it only holds static
     * ids.
     */
    private IdRes() {
    }

    public static final int btn_close = R.id.btn_close;
    public static final int indicator = R.id.indicator;
    public static final int iv_organ_cornia = R.id.iv_organ_cornia;
    public static final int iv_organs1 = R.id.iv_organs1;
    public static final int iv_organs2 = R.id.iv_organs2;
    public static final int iv_organs3 = R.id.iv_organs3;
    public static final int iv_organs4 = R.id.iv_organs4;
    public static final int iv_organs5 = R.id.iv_organs5;
    public static final int tv_share_donation_phrase = R.id.tv_share_donation_phrase;
    public static final int tv_share_donation_thank = R.id.tv_share_donation_thank;
    public static final int tv_title = R.id.tv_title;
    public static final int view_pager = R.id.view_pager;
}
