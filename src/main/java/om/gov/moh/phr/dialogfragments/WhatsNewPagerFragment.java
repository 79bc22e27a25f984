/*
 * Full-height bottom sheet showing a ViewPager of drawable pages, a TabLayout as page indicator
 * and a button that steps forward. newInstance stores the page type and category in the arguments,
 * and onCreate reads them back. onCreateView picks the drawables from those two values and from
 * whether the selected language is "en". The button label turns to done on the last page, and
 * tapping it there closes the sheet.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import adapters.WhatsNewPagerAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import design.DesignIds;

import app.util.AppUtils;

import java.util.ArrayList;

public class WhatsNewPagerFragment extends BottomSheetDialogFragment
{
    private Context context;
    /**
     * Keeps 10 if no arguments are set. 10 matches no case in onCreateView, which gives an empty
     * pager.
     */
    private int pageType = 10;
    /**
     * Read only when the page type is 2; defaults to 0 without arguments.
     */
    private int category;
    /**
     * Kept as a field so the tab listener can relabel it.
     */
    private Button nextButton;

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
     * Full screen height, fully expanded and not hideable, so a downward drag cannot close the
     * sheet.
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
            behavior.setHideable(false);
        }
    }

    /**
     * With six pages, index 4 passes the check 4 < 5 and the pager moves to 5; at index 5 the
     * check fails and the sheet closes. With no adapter, or an empty page list where 0 < -1 fails,
     * the first tap closes it.
     */
    private void onNextClick(View clickedView)
    {
        // Tapping the button advances the pager, and calls dismiss() on the last page.
        ViewPager viewPager = getView().findViewById(AppResourceIds.viewPager);

        if(viewPager.getAdapter() != null && viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        else
        {
            dismiss();
        }
    }

    public WhatsNewPagerFragment()
    {
        // Required empty public constructor
    }

    public static WhatsNewPagerFragment newInstance(int pageType, int category)
    {
        WhatsNewPagerFragment fragment = new WhatsNewPagerFragment();
        Bundle args = new Bundle();
        // The same keys are read back in onCreate.
        args.putInt("PARAM", pageType);
        args.putInt("PARAM1", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialogInterface));
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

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

        if (getArguments() != null)
        {
            pageType = getArguments().getInt("PARAM");
            category = getArguments().getInt("PARAM1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        // Inflate the layout for this fragment
        view = inflater.inflate(LayoutRes.fragmentWhatsNewPager, container, false);

        nextButton = view.findViewById(AppResourceIds.nextButton);

        nextButton.setOnClickListener(clickedView -> onNextClick(clickedView));

        ViewPager viewPager = view.findViewById(AppResourceIds.viewPager);
        TabLayout tabLayout = view.findViewById(AppResourceIds.tabLayout);
        // Linking before the adapter is set still works, because setupWithViewPager follows later
        // adapter changes, so tabs appear once setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);

        ArrayList<Integer> pages = new ArrayList<>();

        // Type 2 also uses the category: 1 gives six appointment images, 2 gives three
        // virtual-appointment images, and any other category gives none. Types 3 and 4 give one
        // and two images whatever the category. Any other type leaves the list empty.
        switch (pageType)
        {
            case 2:
                // Any language other than "en" gets the Ar drawables, here and in the other cases.
                if (AppUtils.getSelectedLanguage(context).equals("en"))
                {
                    if(category == 1)
                    {
                        pages.add(DrawableRes.whatsNewAppointmentEn1);
                        pages.add(DrawableRes.whatsNewAppointmentEn2);
                        pages.add(DrawableRes.whatsNewAppointmentEn3);
                        pages.add(DrawableRes.whatsNewAppointmentEn4);
                        pages.add(DrawableRes.whatsNewAppointmentEn5);
                        pages.add(DrawableRes.whatsNewAppointmentEn6);
                    }
                    else if(category == 2)
                    {
                        pages.add(DrawableRes.whatsNewVirtualAppointmentEn1);
                        pages.add(DrawableRes.whatsNewVirtualAppointmentEn2);
                        pages.add(DrawableRes.whatsNewVirtualAppointmentEn3);
                    }
                }
                else
                {
                    if(category == 1)
                    {
                        pages.add(DrawableRes.whatsNewAppointmentAr1);
                        pages.add(DrawableRes.whatsNewAppointmentAr2);
                        pages.add(DrawableRes.whatsNewAppointmentAr3);
                        pages.add(DrawableRes.whatsNewAppointmentAr4);
                        pages.add(DrawableRes.whatsNewAppointmentAr5);
                        pages.add(DrawableRes.whatsNewAppointmentAr6);
                    }
                    else if(category == 2)
                    {
                        pages.add(DrawableRes.whatsNewVirtualAppointmentAr1);
                        pages.add(DrawableRes.whatsNewVirtualAppointmentAr2);
                        pages.add(DrawableRes.whatsNewVirtualAppointmentAr3);
                    }
                }
                break;
            case 3:
                if (AppUtils.getSelectedLanguage(context).equals("en"))
                {
                    pages.add(DrawableRes.whatsNewBloodDonationEn);
                }
                else
                {
                    pages.add(DrawableRes.whatsNewBloodDonationAr);
                }
                break;
            case 4:
                if (AppUtils.getSelectedLanguage(context).equals("en"))
                {
                    pages.add(DrawableRes.whatsNewMoreFeaturesEn1);
                    pages.add(DrawableRes.whatsNewMoreFeaturesEn2);
                }
                else
                {
                    pages.add(DrawableRes.whatsNewMoreFeaturesAr1);
                    pages.add(DrawableRes.whatsNewMoreFeaturesAr2);
                }
                break;
        }

        viewPager.setAdapter(new WhatsNewPagerAdapter(context, pages));

        // With a single page no later tab change happens, so the listener below would not relabel
        // the button; it is set to done here instead.
        if(pages.size() == 1)
        {
            nextButton.setText(StringRes.done);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }

            // Runs after each tab selection, whether by swipe or by tapping a tab. With three
            // pages, selecting index 2 shows done and going back to index 1 shows next.
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                if(pages.size() > 0)
                {
                    int selectedTab = tabLayout.getSelectedTabPosition();

                    if(selectedTab == pages.size() - 1)
                    {
                        nextButton.setText(StringRes.done);
                    }
                    else
                    {
                        nextButton.setText(StringRes.next);
                    }
                }
            }
        });

        return view;
    }
}
