/*
 * Bottom sheet that lists new app features. Tapping an entry records a seen flag in the
 * "PREFS_WHATS_NEW" shared preferences and opens a WhatsNewPagerFragment as a child sheet with a
 * page type and a category. The got-it button records the overall flag and closes the sheet.
 * selectedCategory carries the last appointment entry tapped into the pagers opened from the blood
 * donation and more-features entries. onAttach must run before any handler, because the preference
 * writes and the sizing code all use the stored context.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import resources.LayoutRes;
import resources.StyleRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import design.DesignIds;

public class WhatsNewFeaturesFragment extends BottomSheetDialogFragment
{
    private Context context;
    /**
     * Starts at 10 and becomes 1 or 2 after an appointment entry is tapped. It is passed as the
     * category to later pagers.
     */
    private int selectedCategory = 10;

    /**
     * Requires the stored context to be an Activity, and returns the display height in pixels.
     */
    private int getScreenHeight()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private void onDialogShow(DialogInterface dialog)
    {
        setupBottomSheet((BottomSheetDialog) dialog);
    }

    /**
     * Stretches the sheet to the full screen height and expands it. Unlike the pager, it stays
     * hideable, so a downward drag can close it.
     */
    private void setupBottomSheet(BottomSheetDialog dialog)
    {
        FrameLayout bottomSheet = dialog.findViewById(DesignIds.designBottomSheet);

        if(bottomSheet != null)
        {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight = getScreenHeight();

            if(layoutParams != null)
            {
                layoutParams.height = windowHeight;
            }

            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(true);
        }
    }

    /**
     * Marks the appointment entry seen, then opens pager type 2 with category 1, which the pager
     * fills with six pages. setCancelable(false) keeps back presses and outside taps from closing
     * the pager, so the user steps through it with its button.
     */
    private void onAppointmentClick(View view)
    {
        markAppointmentSeen();

        selectedCategory = 1;

        WhatsNewPagerFragment moreFragment = WhatsNewPagerFragment.newInstance(2, 1);
        moreFragment.setCancelable(false);
        // The child fragment manager ties the pager to this sheet, and every pager opened here
        // uses the same tag.
        moreFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Same flow as the appointment entry, but with category 2, which the pager fills with three
     * pages. It also records 2 for later pagers.
     */
    private void onVirtualAppointmentClick(View view)
    {
        markVirtualAppointmentSeen();

        selectedCategory = 2;

        WhatsNewPagerFragment moreFragment = WhatsNewPagerFragment.newInstance(2, 2);
        moreFragment.setCancelable(false);
        moreFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Opens the single-page pager type 3. The category passed is whatever selectedCategory holds,
     * which is 10 if no appointment entry was tapped.
     */
    private void onVirtualBloodDonationClick(View view)
    {
        markVirtualBloodDonationSeen();

        WhatsNewPagerFragment moreFragment = WhatsNewPagerFragment.newInstance(3, selectedCategory);
        moreFragment.setCancelable(false);
        moreFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Opens pager type 4, which has two pages. Unlike the others, this pager can be cancelled by
     * back press or outside tap, and no seen flag is written for this entry.
     */
    private void onMoreFeaturesClick(View view)
    {
        WhatsNewPagerFragment moreFragment = WhatsNewPagerFragment.newInstance(4, selectedCategory);
        moreFragment.setCancelable(true);
        moreFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * The overall flag is written before dismissing, so it is set even though the sheet closes
     * right after.
     */
    private void onGotItClick(View view)
    {
        markWhatsNewSeen();

        dismiss();
    }

    public WhatsNewFeaturesFragment()
    {
        // Required empty public constructor
    }

    public static WhatsNewFeaturesFragment newInstance()
    {
        return new WhatsNewFeaturesFragment();
    }


    /**
     * Each mark method sets one boolean key to true in the same private preference file, through
     * the application context. apply() updates the in-memory values at once and writes to disk in
     * the background.
     */
    private void markAppointmentSeen()
    {
        Context applicationContext = context.getApplicationContext();

        SharedPreferences preferences = applicationContext.getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("PARAM_WHATS_NEW_APPOINTMENT", true);

        editor.apply();
    }

    private void markVirtualBloodDonationSeen()
    {
        Context applicationContext = context.getApplicationContext();

        SharedPreferences preferences = applicationContext.getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("PARAM_WHATS_NEW_VIRTUAL_BLOOD_DONATIONS", true);

        editor.apply();
    }

    private void markWhatsNewSeen()
    {
        Context applicationContext = context.getApplicationContext();

        SharedPreferences preferences = applicationContext.getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("PARAM_WHATS_NEW", true);

        editor.apply();
    }

    private void markVirtualAppointmentSeen()
    {
        Context applicationContext = context.getApplicationContext();

        SharedPreferences preferences = applicationContext.getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("PARAM_WHATS_NEW_VIRTUAL_APPOINTMENT", true);

        editor.apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing waits for the show listener because the sheet container exists only once the
        // dialog is shown.
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialogInterface));
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Stored for the preference writes and for getScreenHeight, which casts it to Activity.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same animation is set in onCreateDialog. This branch takes effect only if a dialog
        // already exists when onCreate runs.
        if (getDialog() != null)
        {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        // Inflate the layout for this fragment
        view = inflater.inflate(LayoutRes.fragmentWhatsNewFeatures, container, false);

        // Every lookup is null-checked, so a layout without one of these views still inflates and
        // that entry simply gets no click handler.
        Button button = view.findViewById(AppResourceIds.gotItButton);

        TextView appointmentTextView = view.findViewById(AppResourceIds.appointmentText);

        if(appointmentTextView != null)
        {
            appointmentTextView.setOnClickListener(clickedView -> onAppointmentClick(clickedView));
        }

        TextView virtualAppointmentTextView = view.findViewById(AppResourceIds.virtualAppointmentText);

        if(virtualAppointmentTextView != null)
        {
            virtualAppointmentTextView.setOnClickListener(clickedView -> onVirtualAppointmentClick(clickedView));
        }

        TextView virtualBloodDonationTextView = view.findViewById(AppResourceIds.virtualBloodDonationText);

        if(virtualBloodDonationTextView != null)
        {
            virtualBloodDonationTextView.setOnClickListener(clickedView -> onVirtualBloodDonationClick(clickedView));
        }

        TextView moreFeaturesTextView = view.findViewById(AppResourceIds.moreFeaturesText);

        if(moreFeaturesTextView != null)
        {
            moreFeaturesTextView.setOnClickListener(clickedView -> onMoreFeaturesClick(clickedView));
        }

        if(button != null)
        {
            button.setOnClickListener(clickedView -> onGotItClick(clickedView));
        }

        return view;
    }
}
