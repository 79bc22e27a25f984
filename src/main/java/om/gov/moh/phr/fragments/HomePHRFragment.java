/*
 * Shows the home screen for the signed-in civil ID. It fetches one home record from the server, or
 * reads the JSON copy of the last good reply when offline or when the server reports an error. It
 * then spreads that record over a personal-info pager and collapsible sections for vitals, visits,
 * chats, referrals, Hajj entries, defaulters, visit feedback and a donation banner. onAttach must
 * run first, since every later step uses the navigator and host it casts from the context. A
 * shared menuMode flag and a FAB switch between a menu list and the section view, and broadcasts
 * trigger reloads.
 */
package om.gov.moh.phr.fragments;

import app.adapters.AppointmentsListAdapter;
import app.adapters.DefaultersAdapter;
import app.adapters.FragmentListPagerAdapter;
import app.adapters.FriendChatAdapter;
import app.adapters.HajjQrAdapter;
import app.adapters.MainMenuAdapter;
import app.adapters.RecentVitalsAdapter;
import app.adapters.ReferralAdapter;
import app.adapters.VisitFeedbackAdapter;
import app.network.ApiUtils;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.ConfigHolder;
import app.util.DividerDecoration;
import app.util.PersonImageCache;
import app.util.UpdateDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import config.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import okhttp3.ResponseBody;

import om.gov.moh.phr.activities.LoginActivity;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the item listener for every adapter it creates, since each gets this, and as the click
 * listener for all section headers and toggle buttons. It is also the refresh listener of the
 * swipe layout, so one onItemAction, onClick and onRefresh serve the whole screen.
 */
public class HomePHRFragment extends Fragment implements ItemActionListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static reference set in onCreate, so it points at the most recently created instance, not
     * necessarily the one on screen.
     */
    private static HomePHRFragment instance;
    private ViewPager personalInfoPager;
    private TabLayout personalInfoTabs;
    private RecyclerView vitalsRecycler, visitsRecycler, chatRecycler, referralsRecycler,
            feedbackRecycler, hajjRecycler, defaultersRecycler;
    private RecyclerView mainRecycler;
    private TextView noVitalsText, noVisitsText, noChatText, noReferralsText;
    /**
     * Holds the last home reply or the record read from the cache. It is replaced by every HTTP
     * 200 reply with a body, even one whose code is not 0, so the null checks in openFragment see
     * whatever arrived last.
     */
    private ApiHomeHolder homeHolder;
    /** The age of this home's record, trimmed as its personal-info page trims it, or "--" while it is unknown. */
    private String recordAge = "--";
    /**
     * One list is reused across loads. showVitals clears it before refilling, and the vitals
     * adapter is built over this same object.
     */
    private final ArrayList vitalsList = new ArrayList<>();
    private MainMenuAdapter mainMenuAdapter;
    private DefaultersAdapter defaultersAdapter;
    private AppointmentsListAdapter visitsAdapter;
    private FriendChatAdapter chatAdapter;
    private VisitFeedbackAdapter feedbackAdapter;
    private ReferralAdapter referralsAdapter;
    private CardView vitalsCard, visitsCard, chatCard, referralsCard;
    private ImageButton vitalsButton, visitsButton, chatButton, referralsButton, feedbackButton, hajjButton, defaultersButton;
    private FragmentNavigator navigator;
    private ApiService apiService;
    private NestedScrollView scrollView;
    private FloatingActionButton toggleFab;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private NavigationHost host;
    private ImageButton donateCloseButton;
    private Button donateButton;
    /**
     * Height and weight text, each a value and unit joined by a space, taken from recent vitals by
     * showVitals and passed to the first personal-info page. Each stays "--" until a matching
     * vital arrives, and keeps its earlier value if a later list lacks one.
     */
    private String heightValue = "--";
    private String weightValue = "--";
    private LinearLayout vitalsLayout, visitsLayout, chatLayout, referralsLayout, feedbackLayout, hajjLayout, defaultersLayout;
    private ConstraintLayout chatSection, feedbackSection, donateSection, hajjSection, defaultersSection;
    /**
     * Set by setHasReferrals before setupReferralsList reads it. It is true only for a non-null,
     * non-empty referral list.
     */
    private boolean hasReferrals = false;
    /**
     * Loaded once in onCreateView and reused on every switch between the menu list and the section
     * view.
     */
    private LayoutAnimationController layoutAnimation;
    /**
     * Kept across onCreateView calls, so the inflated layout, its adapters and the data already
     * shown survive when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * Created lazily in onStart and never reset to null, so each onStart registers the same object
     * that onStop unregisters.
     */
    private NotificationReceiver notificationReceiver;

    /**
     * Stores the flag under ARG_FLAG in a fresh argument bundle handed to setArguments.
     */
    public static HomePHRFragment newInstanceWithFlag(boolean menuViewFlag) {
        HomePHRFragment fragment = new HomePHRFragment();
        Bundle args = new Bundle();
        args.putBoolean(AppConstants.ARG_FLAG, menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public static HomePHRFragment newInstance() {
        return newInstanceWithFlag(false);
    }

    /**
     * Returns null until some instance has run onCreate.
     */
    public static HomePHRFragment getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver object is created once and reused, so the unregister in onStop always targets
        // the same object that was registered here.
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
        }

        // Only this action is registered, so the action check the receiver makes for chat extras
        // always passes for intents delivered here.
        IntentFilter filter = new IntentFilter("NOTIFICATION_ACTION");
        // The overload taking an export flag exists from API 33; older releases require the
        // app's signature permission instead, so other apps cannot deliver to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.notificationReceiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Anything written into outState before this point is removed, so this method leaves
        // nothing in the bundle for a recreated fragment.
        outState.clear();
    }

    /**
     * Reloads the home record when a broadcast carries appointment or chat notification data. The
     * appointment check ignores the action, while the chat check also needs NOTIFICATION_ACTION,
     * so an intent carrying both extras starts two fetches.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getSerializableExtra("APPOINTMENT_NOTIFICATION_DATA") != null) {
                    fetchHomeFromServer();
                }
                if (intent.getAction().equals("NOTIFICATION_ACTION")) {
                    if (intent.getSerializableExtra("CHAT_NOTIFICATION_DATA") != null) {
                        fetchHomeFromServer();
                    }
                }
            }
        }
    }

    @Override
    public void onItemAction(Object item, String action, int position) {
        if (item instanceof String) {
            // The request is enqueued from a new thread. Its callback later caches the image and
            // redraws the chat row at position.
            new Thread(() -> fetchPersonImage((String) item, position)).start();
        }
        if (item instanceof ApiHomeHolder.VisitFeedback) {
            ApiHomeHolder.VisitFeedback feedback = (ApiHomeHolder.VisitFeedback) item;
            if (action.equals("C")) {
                // The bottom bar is hidden before moving to the feedback screen with the encounter
                // id and row position.
                host.setBottomBarVisibility(View.GONE);
                navigator.navigateTo(VisitFeedbackFragment.newInstance(feedback.getEncounterId(), position, 2), VisitFeedbackFragment.class.getSimpleName());
            } else if (action.equals("DONE")) {
                // The row is removed only locally, and nothing is sent to the server here. When
                // the last row goes, the whole feedback section is hidden.
                if (feedbackAdapter != null) {
                    feedbackAdapter.removeItem(position);
                    if (feedbackAdapter.getFeedbackCount() == 0) {
                        feedbackSection.setVisibility(View.GONE);
                    }
                }
                // After a feedback is handled, the donation banner appears if its preference is
                // on.
                if (isDonateEnabled()) {
                    showDonateBanner();
                }
            } else {
                // Any action other than C or DONE declines the feedback. The row disappears only
                // if the server answers with code 0.
                submitVisitFeedback(feedback.getEncounterId(), position);
            }
        }

        if (item instanceof ApiHomeHolder.ApiDefaulter) {

            if (action.equals("DONE")) {
                if (defaultersAdapter != null) {
                    defaultersAdapter.removeItem(position);
                    if (defaultersAdapter.getDefaulterCount() == 0) {
                        defaultersSection.setVisibility(View.GONE);
                    }
                }
            } else {

                host.setBottomBarVisibility(View.GONE);
                ApiHomeHolder.ApiDefaulter defaulter = (ApiHomeHolder.ApiDefaulter) item;
                String appointmentId = null;
                // A reservation id of 0 counts as none, so VisitFeedbackFragment receives null
                // rather than the string "0".
                if (defaulter.getReservationId() != 0) appointmentId = String.valueOf(defaulter.getReservationId());
                navigator.navigateTo(VisitFeedbackFragment.newInstance(appointmentId, position, 6), VisitFeedbackFragment.class.getSimpleName());
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        navigator = (FragmentNavigator) context;
        host = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            args.getBoolean(AppConstants.ARG_FLAG, false);
        }
        // The first call inflates and wires everything. Later calls, made after the fragment's
        // view was destroyed, reuse the same view tree, so the data already shown stays without a
        // new request.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_home_phr, container, false);
            layoutAnimation = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
            // One Retrofit service is built per inflated view, and every request in this class
            // goes through it.
            apiService = ApiUtils.retrofit("https://api.example/nehrapi/", context).create(ApiService.class);

            // Order matters here. bindViews fills the view fields that setupMainMenu and
            // setupVisitsList use, and loadHome must come last because applyHomeData writes into
            // the menu and visits adapters they create.
            bindViews(rootView);
            setupMainMenu();
            setupVisitsList();
            loadHome();

            toggleFab.setOnClickListener(v -> onToggleFabClick(v));
            vitalsButton.setOnClickListener(this);
            visitsButton.setOnClickListener(this);
            chatButton.setOnClickListener(this);
            referralsButton.setOnClickListener(this);

            vitalsLayout.setOnClickListener(this);
            visitsLayout.setOnClickListener(this);
            chatLayout.setOnClickListener(this);
            referralsLayout.setOnClickListener(this);
            feedbackLayout.setOnClickListener(this);
            hajjLayout.setOnClickListener(this);
            defaultersLayout.setOnClickListener(this);
            feedbackButton.setOnClickListener(this);
            hajjButton.setOnClickListener(this);
            defaultersButton.setOnClickListener(this);
        } else {
            // A reused view may still be attached to its old container. It has to be detached
            // first, because a view that already has a parent cannot be added to another one.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            // The shared refreshPending flag, which this class clears only in showListView, forces
            // the section view when the view is reused.
            if (AppConstants.refreshPending) {
                showMenuView();
            }
        }
        // Runs on every call, so a banner dismissed elsewhere stays hidden when the view is
        // reused, and a home made anew (the refresh after a feedback) shows it while it is on.
        if (!isDonateEnabled()) {
            if (donateSection != null) {
                donateSection.setVisibility(View.GONE);
            }
        } else if (donateSection != null) {
            showDonateBanner();
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        toggleSection(view);
    }


    @Override
    public void openFragment(Object item, String fragmentTag) {

        if (item instanceof DependentsFragment) {
            if (homeHolder != null && homeHolder.getmResult() != null && homeHolder.getmResult().getmHome() != null) {
                // fragmentTag is used both as the new fragment's argument and as the tag given to
                // navigateTo.
                navigator.navigateTo(DependentsFragment.newInstance(fragmentTag), fragmentTag);
                return;
            }
        }
        if (item instanceof BodyMeasurementsFragment) {
            if (homeHolder != null && homeHolder.getmResult() != null
                    && homeHolder.getmResult().getmHome() != null
                    && homeHolder.getmResult().getmHome().getmRecentVitals() != null) {
                // The recent vitals of the loaded record go to the body measurements screen. When
                // they are null, the generic branch opens the supplied instance instead.
                navigator.navigateTo(BodyMeasurementsFragment.newInstance(homeHolder.getmResult().getmHome().getmRecentVitals(), fragmentTag), fragmentTag);
                return;
            }
        }
        if (item instanceof AppointmentsListFragment) {
            if (homeHolder != null && homeHolder.getmResult() != null
                    && homeHolder.getmResult().getmHome() != null) {
                navigator.navigateTo(AppointmentsListFragment.newInstance(), fragmentTag);
                return;
            }
        }
        // By Java precedence the last condition reads (not organ and not blood donation) or age is
        // "--" or age >= 18. Every other fragment opens freely. The two donation screens open only
        // for an unknown age or an age of 18 or more: the age of this home's record, not of the
        // record built last. recordAge must be "--" or an integer, or parseInt throws.
        if (item instanceof ApiFriendChatListHolder.Result.ApiFriendListInfo) {
            openChat((ApiFriendChatListHolder.Result.ApiFriendListInfo) item, fragmentTag);
        } else if (item instanceof ApiHomeHolder.Referrals) {
            // A referral item opens VitalInfoFragment, tagged with that class's simple name rather
            // than with fragmentTag.
            navigator.navigateTo(VitalInfoFragment.newInstance(fragmentTag), VitalInfoFragment.class.getSimpleName());
        } else if (!(item instanceof OrganDonationFragment) && !(item instanceof BloodDonationsFragment)
                || recordAge.equals("--") || Integer.parseInt(recordAge) >= 18) {
            navigator.navigateTo((Fragment) item, fragmentTag);
        } else {
            // For example, recordAge "15" with an OrganDonationFragment fails all three
            // conditions, so only this snackbar appears and no screen opens.
            Snackbar.make(requireActivity().findViewById(android.R.id.content),
                    context.getResources().getString(StringRes.age_restriction_message), Snackbar.LENGTH_SHORT)
                    .setBackgroundTint(getResources().getColor(ColorRes.colorPrimary)).show();
        }
    }

    @Override
    public void onRefresh() {
        loadHome();
    }


    @Override
    public void onStop() {
        super.onStop();
        // This undoes the registration made in onStart. Because the field keeps its object, the
        // next onStart registers the same receiver again.
        if (notificationReceiver != null) {
            context.unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Looks up every view field from the given root and sets their fixed behaviour, so it must run
     * before any show method touches a view. It also runs from applyHomeData when mainMenuAdapter
     * is still null.
     */
    private void bindViews(View rootView) {

        refreshLayout = rootView.findViewById(AppResourceIds.swipe_refresh);
        // The pull distance that triggers a refresh is set to the app's tile size in pixels.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);

        personalInfoPager = rootView.findViewById(AppResourceIds.personal_info_pager);
        personalInfoTabs = rootView.findViewById(AppResourceIds.personal_info_tabs);
        // The true argument makes the tabs follow changes to the pager's adapter, which
        // setupPersonalInfo replaces on each load.
        personalInfoTabs.setupWithViewPager(personalInfoPager, true);

        mainRecycler = rootView.findViewById(AppResourceIds.main_menu_recycler);
        scrollView = rootView.findViewById(AppResourceIds.home_scroll_view);
        toggleFab = rootView.findViewById(AppResourceIds.toggle_fab);

        vitalsRecycler = rootView.findViewById(AppResourceIds.vitals_recycler);
        // Nested scrolling is turned off on each inner list so that the outer NestedScrollView
        // handles the scrolling.
        vitalsRecycler.setNestedScrollingEnabled(false);

        vitalsButton = rootView.findViewById(AppResourceIds.vitals_toggle_button);
        visitsButton = rootView.findViewById(AppResourceIds.visits_toggle_button);
        referralsButton = rootView.findViewById(AppResourceIds.referrals_toggle_button);
        visitsRecycler = rootView.findViewById(AppResourceIds.visits_recycler);
        visitsRecycler.setNestedScrollingEnabled(false);

        referralsRecycler = rootView.findViewById(AppResourceIds.referrals_recycler);
        referralsRecycler.setNestedScrollingEnabled(false);

        chatSection = rootView.findViewById(AppResourceIds.chat_section);
        donateSection = rootView.findViewById(AppResourceIds.donate_section);
        hajjSection = rootView.findViewById(AppResourceIds.hajj_section);
        defaultersSection = rootView.findViewById(AppResourceIds.defaulters_section);

        chatRecycler = rootView.findViewById(AppResourceIds.chat_recycler);
        chatRecycler.setNestedScrollingEnabled(false);
        chatButton = rootView.findViewById(AppResourceIds.chat_toggle_button);

        // This is set again just below from menuMode, which decides the final state.
        mainRecycler.setVisibility(View.GONE);

        vitalsCard = rootView.findViewById(AppResourceIds.vitals_card);
        visitsCard = rootView.findViewById(AppResourceIds.visits_card);
        chatCard = rootView.findViewById(AppResourceIds.chat_card);
        referralsCard = rootView.findViewById(AppResourceIds.referrals_card);
        feedbackSection = rootView.findViewById(AppResourceIds.feedback_section);
        feedbackRecycler = rootView.findViewById(AppResourceIds.feedback_recycler);
        feedbackRecycler.setNestedScrollingEnabled(false);
        hajjRecycler = rootView.findViewById(AppResourceIds.hajj_recycler);
        hajjRecycler.setNestedScrollingEnabled(false);
        defaultersRecycler = rootView.findViewById(AppResourceIds.defaulters_recycler);
        defaultersRecycler.setNestedScrollingEnabled(false);
        feedbackLayout = rootView.findViewById(AppResourceIds.feedback_header);
        hajjLayout = rootView.findViewById(AppResourceIds.hajj_header);
        defaultersLayout = rootView.findViewById(AppResourceIds.defaulters_header);
        feedbackButton = rootView.findViewById(AppResourceIds.feedback_toggle_button);
        hajjButton = rootView.findViewById(AppResourceIds.hajj_toggle_button);
        defaultersButton = rootView.findViewById(AppResourceIds.defaulters_toggle_button);

        vitalsLayout = rootView.findViewById(AppResourceIds.vitals_header);
        visitsLayout = rootView.findViewById(AppResourceIds.visits_header);
        chatLayout = rootView.findViewById(AppResourceIds.chat_header);
        referralsLayout = rootView.findViewById(AppResourceIds.referrals_header);
        donateButton = rootView.findViewById(AppResourceIds.donate_button);
        donateCloseButton = rootView.findViewById(AppResourceIds.donate_close_button);

        // menuMode is shared static state, so the last choice made by any instance decides which
        // view a new layout starts with. True shows the sections with a back-arrow FAB, and false
        // shows the menu list with a list FAB.
        if (AppConstants.menuMode) {
            scrollView.setVisibility(View.VISIBLE);
            mainRecycler.setVisibility(View.GONE);
            toggleFab.setImageResource(DrawableRes.ic_app_backarrow);
        } else {
            scrollView.setVisibility(View.GONE);
            mainRecycler.setVisibility(View.VISIBLE);
            toggleFab.setImageResource(DrawableRes.ic_fab_list);
        }
        // Two page listeners are added. The second also overrides onPageSelected so that
        // pull-to-refresh is enabled only when the reported position is 0.
        personalInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(personalInfoTabs));
        personalInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(personalInfoTabs) {
            @Override
            public void onPageSelected(int position) {
                setRefreshEnabled(position == 0);
            }
        });

        noVitalsText = rootView.findViewById(AppResourceIds.no_vitals_text);
        noVisitsText = rootView.findViewById(AppResourceIds.no_visits_text);
        noReferralsText = rootView.findViewById(AppResourceIds.no_referrals_text);
        noChatText = rootView.findViewById(AppResourceIds.no_chat_text);
        // Tapping an empty-state text opens the full appointments list or the chat screen.
        noVisitsText.setOnClickListener(this::openAppointments);
        noChatText.setOnClickListener(this::openChatScreen);
        // On the onCreateView path, setupVisitsList replaces this adapter right after bindViews
        // returns.
        visitsAdapter = new AppointmentsListAdapter(context, this);
    }

    /**
     * The FAB flips between the two views according to the current menuMode, and each show method
     * then updates the flag.
     */
    private void onToggleFabClick(View view) {
        if (AppConstants.menuMode) {
            showListView();
        } else {
            showMenuView();
        }
    }

    private void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    private void setupMainMenu() {
        mainMenuAdapter = new MainMenuAdapter(this, context);
        // A grid with a span count of 1 lays the menu out as a single column.
        mainRecycler.setLayoutManager(new GridLayoutManager(context, 1));
        mainRecycler.setItemAnimator(new DefaultItemAnimator());
        // The menu list gets its own layout animation instance rather than the shared field.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        mainRecycler.setLayoutAnimation(controller);
        mainRecycler.setAdapter(mainMenuAdapter);
    }

    /**
     * Shows the section scroll view. The FAB fades out over 100 ms, then gets its icon again and
     * fades back in (without the listener, which would restart the fade), but only while isAdded()
     * is true. The icon is also set at once, so it is correct even if the fade-in is skipped.
     */
    private void showMenuView() {
        toggleFab.animate()
                .alpha(0)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAdded()) {
                            toggleFab.setImageResource(DrawableRes.ic_app_backarrow);
                            toggleFab.animate().setListener(null).alpha(1);
                        }
                    }
                });

        toggleFab.setImageResource(DrawableRes.ic_app_backarrow);
        mainRecycler.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // The shared animation is attached so these lists animate their rows on their next layout.
        vitalsRecycler.setLayoutAnimation(layoutAnimation);
        visitsRecycler.setLayoutAnimation(layoutAnimation);
        chatRecycler.setLayoutAnimation(layoutAnimation);

        AppConstants.menuMode = true;
    }

    /**
     * Works like showMenuView but for the menu list, with the same 100 ms fade, the list icon and
     * menuMode set to false. It also clears refreshPending, so a later reuse of the view in
     * onCreateView does not force the section view back.
     */
    private void showListView() {
        toggleFab.animate()
                .alpha(0)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The fade-in is skipped once the fragment is detached or has no context.
                        // The icon is set at once below, so it stays correct either way.
                        if (isAdded() && context != null) {
                            toggleFab.setImageResource(DrawableRes.ic_fab_list);
                            toggleFab.animate().setListener(null).alpha(1);
                        }
                    }
                });

        toggleFab.setImageResource(DrawableRes.ic_fab_list);
        mainRecycler.setVisibility(View.VISIBLE);
        mainRecycler.setLayoutAnimation(layoutAnimation);
        scrollView.setVisibility(View.GONE);

        AppConstants.menuMode = false;
        AppConstants.refreshPending = false;
    }

    /**
     * Builds the raw map sent as the home request body. The civil ID is read from
     * navigator.getIdentity() at call time.
     */
    private Map buildHomeParams() {
        Map params = new HashMap();
        params.put("civilId", navigator.getIdentity().getCivilId());
        params.put("data", "");
        params.put("source", "");
        return params;
    }

    /**
     * Has the same shape as the home body, but takes any civil ID, such as the one a chat row asks
     * a photo for.
     */
    private Map buildPersonImageParams(String civilId) {
        Map params = new HashMap();
        params.put("civilId", civilId);
        params.put("data", "");
        params.put("source", "");
        return params;
    }

    /**
     * Builds the body of the decline request sent by submitVisitFeedback, with declineYn always
     * set to Y.
     */
    private Map buildFeedbackParams(String encounterId) {
        Map params = new HashMap();
        params.put("civilId", navigator.getIdentity().getCivilId());
        params.put("feedbackType", 2);
        params.put("declineYn", "Y");
        params.put("encounterId", encounterId);
        return params;
    }

    /**
     * Called only when at least one Hajj entry is flagged for the home page. It switches to the
     * section view first, so a visible Hajj section is not left behind the menu list, then builds
     * a fresh adapter for the filtered list.
     */
    private void showHajj(ArrayList list) {
        showMenuView();
        hajjSection.setVisibility(View.VISIBLE);

        HajjQrAdapter hajjQrAdapter = new HajjQrAdapter(list);
        hajjLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Item decorations pile up across calls, so the divider is added only while none is
        // attached. Without this check each reload would draw one more divider.
        if (hajjRecycler.getItemDecorationCount() == 0) {
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
            hajjRecycler.addItemDecoration(itemDecorator);
        }
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        hajjRecycler.setLayoutAnimation(controller);
        hajjRecycler.setLayoutManager(layoutManager);
        hajjRecycler.setItemAnimator(new DefaultItemAnimator());
        hajjRecycler.setAdapter(hajjQrAdapter);
        // Pull-to-refresh follows this list's scroll. It is enabled only when findFirstCompletelyVisibleItemPosition() returns 0, and
        // this overrides the pager listener's last setting.
        hajjRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }

    private void openChatScreen(View view) {
        navigator.navigateTo(ChatFragment.newInstance(context.getResources().getString(StringRes.chat_title)), ChatFragment.class.getSimpleName());
    }

    /**
     * The preference is switched off before navigating, so isDonateEnabled returns false and the
     * banner stays hidden on the next onCreateView. The English URL and name are used only when
     * the selected language is en, and every other language gets the Arabic pair.
     */
    private void openDonationPage(String englishUrl, String englishName, String arabicUrl, String arabicName, View view) {
        saveDonatePref(false);
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            navigator.navigateTo(WebSideMenuFragment.newInstance(englishUrl, englishName), WebSideMenuFragment.class.getSimpleName());
        else
            navigator.navigateTo(WebSideMenuFragment.newInstance(arabicUrl, arabicName), WebSideMenuFragment.class.getSimpleName());
    }

    /**
     * Closing stores the off state as well as hiding the section, so the banner stays hidden on
     * later views.
     */
    private void closeDonateBanner(View view) {
        saveDonatePref(false);
        donateSection.setVisibility(View.GONE);
    }


    /**
     * Expands or collapses one section per tap. The state is read from the button image: if it
     * holds the same Bitmap object (an == comparison) as ic_left_arrow loaded here, the section
     * counts as open and is collapsed, otherwise it is expanded. A header row and its button lead
     * to the same branch, and an id that matches no branch does nothing.
     */
    private void toggleSection(View view) {
        // ic_left_arrow is shown while a section is expanded
        Drawable drawable = ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow);
        // ic_left_arrow must load as a non-null BitmapDrawable. A null throws
        // NullPointerException, and any other drawable type fails the cast below.
        Objects.requireNonNull(drawable);
        Bitmap leftArrowBitmap = ((BitmapDrawable) drawable).getBitmap();
        int id = view.getId();
        if ((id == AppResourceIds.vitals_toggle_button) || (id == AppResourceIds.vitals_header)) {
            BitmapDrawable vitalsDrawable = (BitmapDrawable) vitalsButton.getDrawable();
            // To collapse, the card is hidden and the right arrow is shown for English, or a
            // mirrored copy of it for other languages. The mirrored bitmap is a new object, so the
            // next tap reads as collapsed and expands the section.
            if (vitalsDrawable.getBitmap() == leftArrowBitmap) {
                vitalsCard.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    vitalsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    vitalsButton.setImageBitmap(createMirroredBitmap());
            } else {
                vitalsCard.setVisibility(View.VISIBLE);
                vitalsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.visits_toggle_button) || (id == AppResourceIds.visits_header)) {
            BitmapDrawable visitsDrawable = (BitmapDrawable) visitsButton.getDrawable();
            if (visitsDrawable.getBitmap() == leftArrowBitmap) {
                visitsCard.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    visitsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    visitsButton.setImageBitmap(createMirroredBitmap());
            } else {
                visitsCard.setVisibility(View.VISIBLE);
                visitsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.chat_toggle_button) || (id == AppResourceIds.chat_header)) {
            BitmapDrawable chatDrawable = (BitmapDrawable) chatButton.getDrawable();
            if (chatDrawable.getBitmap() == leftArrowBitmap) {
                chatCard.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    chatButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    chatButton.setImageBitmap(createMirroredBitmap());
            } else {
                chatCard.setVisibility(View.VISIBLE);
                chatButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.referrals_toggle_button) || (id == AppResourceIds.referrals_header)) {
            BitmapDrawable referralsDrawable = (BitmapDrawable) referralsButton.getDrawable();
            if (referralsDrawable.getBitmap() == leftArrowBitmap) {
                referralsCard.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    referralsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    referralsButton.setImageBitmap(createMirroredBitmap());
            } else {
                referralsCard.setVisibility(View.VISIBLE);
                referralsButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.feedback_toggle_button) || (id == AppResourceIds.feedback_header)) {
            BitmapDrawable feedbackButtonDrawable = (BitmapDrawable) feedbackButton.getDrawable();
            if (feedbackButtonDrawable.getBitmap() == leftArrowBitmap) {
                // For feedback, Hajj and defaulters the recycler itself is hidden and shown, not a
                // card.
                feedbackRecycler.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    feedbackButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    feedbackButton.setImageBitmap(createMirroredBitmap());
            } else {
                feedbackRecycler.setVisibility(View.VISIBLE);
                feedbackButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.hajj_toggle_button) || (id == AppResourceIds.hajj_header)) {
            BitmapDrawable hajjButtonDrawable = (BitmapDrawable) hajjButton.getDrawable();
            if (hajjButtonDrawable.getBitmap() == leftArrowBitmap) {
                hajjRecycler.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    hajjButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    hajjButton.setImageBitmap(createMirroredBitmap());
            } else {
                hajjRecycler.setVisibility(View.VISIBLE);
                hajjButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        } else if ((id == AppResourceIds.defaulters_toggle_button) || (id == AppResourceIds.defaulters_header)) {
            BitmapDrawable defaultersButtonDrawable = (BitmapDrawable) defaultersButton.getDrawable();
            if (defaultersButtonDrawable.getBitmap() == leftArrowBitmap) {
                defaultersRecycler.setVisibility(View.GONE);
                if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                    defaultersButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_right_arrow));
                else
                    defaultersButton.setImageBitmap(createMirroredBitmap());
            } else {
                defaultersRecycler.setVisibility(View.VISIBLE);
                defaultersButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_left_arrow));
            }
        }
    }

    /**
     * Decodes ic_right_arrow and returns a horizontally flipped copy. preScale(-1, 1) negates x,
     * and createBitmap applies that matrix with filtering across the full width and height. The
     * copy stands in for the right arrow for every language other than en.
     */
    private Bitmap createMirroredBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_right_arrow);

        // Flip the bitmap horizontally
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Runs once per inflated view, which is why the divider is added here without the count check
     * the other lists use.
     */
    private void setupVisitsList() {
        visitsAdapter = new AppointmentsListAdapter(context, this);
        visitsLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
        visitsRecycler.addItemDecoration(itemDecorator);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        visitsRecycler.setLayoutAnimation(controller);
        visitsRecycler.setLayoutManager(layoutManager);
        visitsRecycler.setItemAnimator(new DefaultItemAnimator());
        visitsRecycler.setAdapter(visitsAdapter);
        visitsRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The list that scrolled last decides the refresh state. Refresh is enabled only
                // while this list's first row is fully visible, which overrides the pager's
                // setting.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }

    /**
     * A null or empty list shows the tappable no-visits text. Otherwise the rows go to the adapter
     * built in setupVisitsList.
     */
    private void showAppointments(ArrayList list) {
        if ((list == null) || (list.isEmpty()))
            showNoVisits();
        else {
            showVisitList(list);
        }
    }

    private void showNoVisits() {
        noVisitsText.setVisibility(View.VISIBLE);
        visitsRecycler.setVisibility(View.GONE);
    }

    /**
     * Shows the banner, spotlights it with a showcase and wires its two buttons. The button
     * targets come from the PREFS_DONATE file, with a built-in default for each of the four
     * strings. They are read on every call, so stored values take effect the next time the banner
     * is shown.
     */
    private void showDonateBanner() {
        donateSection.setVisibility(View.VISIBLE);
        // The showcase needs a non-null getActivity(). Without it the banner still shows and its buttons
        // are still wired.
        if (getActivity() != null) {
            Animation animation = AnimationUtils.loadAnimation(context, AnimRes.showcase_animation);
            // showOnce gives this showcase a fixed id, so the library shows it only once for that
            // id. The other showcases in this class have no such id and appear on each call.
            new FancyShowCaseView.Builder(getActivity())
                    .focusOn(donateSection)
                    .title(context.getResources().getString(StringRes.donate_showcase_title))
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .closeOnTouch(true)
                    .focusDashedBorder(10.0f, 10.0f)
                    .backgroundColor(ContextCompat.getColor(context, ColorRes.colorPrimary))
                    .enableAutoTextPosition()
                    .titleStyle(0, Gravity.TOP)
                    .titleSize(16, TypedValue.COMPLEX_UNIT_SP)
                    .focusCircleRadiusFactor(3.0)
                    .showOnce("4")
                    .enterAnimation(animation)
                    .build()
                    .show();
        }
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE);
        String donationNameEn = sharedPref.getString("PARAM_DONATE_NAME", "Health Endowment Foundation");
        String donationNameAr = sharedPref.getString("PARAM_DONATE_NAME_AR", "مؤسسة الصحة الوقفية");
        String donationUrlEn = sharedPref.getString("PARAM_DONATE_URL_EN", "https://atharfoundation.om/donate/");
        String donationUrlAr = sharedPref.getString("PARAM_DONATE_URL_AR", "https://atharfoundation.om/ar/تبرّع/");
        donateButton.setOnClickListener(v -> openDonationPage(donationUrlEn, donationNameEn, donationUrlAr, donationNameAr, v));
        donateCloseButton.setOnClickListener(this::closeDonateBanner);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so an
     * isDonateEnabled call right after already sees it.
     */
    private void saveDonatePref(boolean donateEnabled) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("PARAM_DONATE", donateEnabled);
        editor.apply();
    }

    /**
     * A missing key and a stored false both give false, so the banner stays off until true is
     * stored. This class only ever writes false.
     */
    private boolean isDonateEnabled() {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE);
        if (sharedPref.contains("PARAM_DONATE")) {
            return sharedPref.getBoolean("PARAM_DONATE", false);
        } else {
            return false;
        }
    }

    /**
     * The list is made visible before the adapter receives the rows.
     */
    private void showVisitList(ArrayList list) {
        showVisits();
        visitsAdapter.setAppointments(list);
    }

    private void showVisits() {
        noVisitsText.setVisibility(View.GONE);
        visitsRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * The chat section is always made visible, even when empty, and keeps only chats whose unread
     * count is above zero. For example, chats with unread counts 0, 2 and 0 give one row, while
     * all zeros or a null list show the no-chat text. Elements are cast without a check, so the
     * list must hold ApiFriendListInfo items.
     */
    private void showChatMessages(ArrayList chatList) {
        chatSection.setVisibility(View.VISIBLE);

        // Only chats with unread messages are listed
        ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo> filteredList = new ArrayList<>();
        if (chatList != null && !chatList.isEmpty()) {
            for (ApiFriendChatListHolder.Result.ApiFriendListInfo chat : (ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo>) chatList) {
                if (chat.getUnreadCount() > 0) {
                    filteredList.add(chat);
                }
            }
            if ((filteredList.isEmpty())) {
                showNoChat();
            } else {
                showChatList(filteredList);
            }
        } else {
            showNoChat();
        }
    }

    private void showNoChat() {
        chatRecycler.setVisibility(View.GONE);
        noChatText.setVisibility(View.VISIBLE);
    }

    /**
     * Guarded by isAdded() because this can run from a network callback.
     */
    private void showUpdateDialog() {
        if (isAdded()) {
            new UpdateDialog(context);
        }
    }

    private void showChatRecycler() {
        chatRecycler.setVisibility(View.VISIBLE);
        noChatText.setVisibility(View.GONE);
    }

    /**
     * Each call creates a new adapter and layout manager. The divider decoration is attached to
     * chatRecycler only once.
     */
    private void showChatList(ArrayList list) {
        showChatRecycler();
        chatLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        chatAdapter = new FriendChatAdapter(this, list, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        if (chatRecycler.getItemDecorationCount() == 0) {
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
            chatRecycler.addItemDecoration(itemDecorator);
        }
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        chatRecycler.setLayoutAnimation(controller);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // As with the other lists, refresh is allowed only while the first chat row is
                // fully visible.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }


    /**
     * Called when a patient ID is set but the record has no chat details. It passes null where
     * loadChatDetailsById passes a message id to the same host call.
     */
    private void loadChatDetails() {
        host.showTab(0, null);
    }


    private void loadChatDetailsById(String messageId) {
        host.showTab(0, messageId);
    }

    /**
     * setHasReferrals must run first, because setupReferralsList reads hasReferrals. With
     * referrals, a new adapter is built and filled. Without them, the empty text shows, the list
     * is hidden and the old adapter is left in place.
     */
    private void showReferrals(ArrayList list) {

        setHasReferrals(list);
        if (!hasReferrals) {
            noReferralsText.setVisibility(View.VISIBLE);
            referralsRecycler.setVisibility(View.GONE);
        } else {
            noReferralsText.setVisibility(View.GONE);
            referralsRecycler.setVisibility(View.VISIBLE);
            referralsLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
            setupReferralsList(referralsRecycler);
            updateReferrals(list);
        }
    }

    /**
     * Creates a fresh ReferralAdapter on each call, so updateReferrals must follow it. When
     * hasReferrals is false, for example before any referral list has been seen, it shows the
     * empty text and still attaches the empty adapter.
     */
    private void setupReferralsList(RecyclerView recycler) {
        if (hasReferrals) {
            recycler.setVisibility(View.VISIBLE);
        } else {
            noReferralsText.setVisibility(View.VISIBLE);
        }
        referralsAdapter = new ReferralAdapter(this, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        recycler.setLayoutAnimation(controller);
        if (recycler.getItemDecorationCount() == 0) {
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
            recycler.addItemDecoration(itemDecorator);
        }
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(referralsAdapter);
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }



    /**
     * Splits recent vitals three ways. Body height and Weight Measured (exact names) become the
     * text fields for the personal-info page, G6PD and blood group (any case) are dropped, and the
     * rest become rows. For example, height 170 cm, Weight Measured 70 kg and one pulse entry give
     * heightValue "170 cm", weightValue "70 kg" and a single row.
     */
    private void showVitals(ArrayList list) {
        vitalsLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        // A null list and a list of size 0 are handled alike. The empty-state text is shown and
        // the list is hidden.
        if ((list == null) || (list.size() <= 0)) {
            noVitalsText.setVisibility(View.VISIBLE);
            vitalsRecycler.setVisibility(View.GONE);
        } else {
            vitalsList.clear();
            for (int i = 0; i < list.size(); i++) {

                ApiHomeHolder.ApiRecentVitals apiRecentVitals = (ApiHomeHolder.ApiRecentVitals) list.get(i);
                String unit;
                // The unit text follows the language: getUnit for en and getUnitNls for any other
                // language.
                if (AppUtils.getSelectedLanguage(context).equals("en"))
                    unit = apiRecentVitals.getUnit();
                else
                    unit = apiRecentVitals.getUnitNls();

                if (apiRecentVitals.getName().equals("Body height")) {
                    heightValue = apiRecentVitals.getValue() + " " + unit;
                } else if (apiRecentVitals.getName().equals("Weight Measured")) {
                    weightValue = apiRecentVitals.getValue() + " " + unit;
                } else if (!apiRecentVitals.getName().equals("G6PD") && !apiRecentVitals.getName().equalsIgnoreCase("blood group")) {
                    vitalsList.add(apiRecentVitals);
                }
            }
            // If every item was filtered out, the empty text shows, but the adapter below is still
            // attached to the hidden list.
            if (vitalsList.size() > 0) {
                vitalsRecycler.setVisibility(View.VISIBLE);
                noVitalsText.setVisibility(View.GONE);
            } else {
                noVitalsText.setVisibility(View.VISIBLE);
                vitalsRecycler.setVisibility(View.GONE);
            }

            RecentVitalsAdapter adapter = new RecentVitalsAdapter(vitalsList, context, this);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
            vitalsRecycler.setLayoutAnimation(controller);
            vitalsRecycler.setLayoutManager(layoutManager);
            vitalsRecycler.setItemAnimator(new DefaultItemAnimator());
            if (vitalsRecycler.getItemDecorationCount() == 0) {
                DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
                vitalsRecycler.addItemDecoration(itemDecorator);
            }
            vitalsRecycler.setAdapter(adapter);
            vitalsRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        }
    }

    /**
     * Switches to the section view, spotlights the defaulters section with an untitled showcase on
     * every call, and binds a new adapter over the server list. Rows that onItemAction later
     * removes on DONE are removed through this adapter.
     */
    private void showDefaulters(ArrayList list) {
        showMenuView();
        defaultersSection.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, AnimRes.showcase_animation);
        if (getActivity() != null) {
            new FancyShowCaseView.Builder(getActivity())
                    .focusOn(defaultersSection)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .closeOnTouch(true)
                    .focusDashedBorder(10.0f, 10.0f)
                    .backgroundColor(ContextCompat.getColor(context, ColorRes.colorPrimary))
                    .enableAutoTextPosition()
                    .titleStyle(0, Gravity.TOP)
                    .titleSize(16, TypedValue.COMPLEX_UNIT_SP)
                    .focusCircleRadiusFactor(3.0)
                    .enterAnimation(animation)
                    .build()
                    .show();
        }
        defaultersAdapter = new DefaultersAdapter(context, list, this);
        defaultersLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        if (defaultersRecycler.getItemDecorationCount() == 0) {
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
            defaultersRecycler.addItemDecoration(itemDecorator);
        }
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        defaultersRecycler.setLayoutAnimation(controller);
        defaultersRecycler.setLayoutManager(layoutManager);
        defaultersRecycler.setItemAnimator(new DefaultItemAnimator());
        defaultersRecycler.setAdapter(defaultersAdapter);
        defaultersRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }

    /**
     * Follows the same pattern as showDefaulters, but with a titled showcase. The feedbackAdapter
     * built here is the one that onItemAction and submitVisitFeedback remove rows from.
     */
    private void showFeedbacks(ArrayList list) {
        showMenuView();
        Animation animation = AnimationUtils.loadAnimation(context, AnimRes.showcase_animation);
        feedbackSection.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            new FancyShowCaseView.Builder(getActivity())
                    .focusOn(feedbackSection)
                    .title(context.getResources().getString(StringRes.feedback_showcase_title))
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .closeOnTouch(true)
                    .focusDashedBorder(10.0f, 10.0f)
                    .backgroundColor(ContextCompat.getColor(context, ColorRes.colorPrimary))
                    .enableAutoTextPosition()
                    .titleStyle(0, Gravity.TOP)
                    .titleSize(16, TypedValue.COMPLEX_UNIT_SP)
                    .focusCircleRadiusFactor(3.0)
                    .enterAnimation(animation)
                    .build()
                    .show();
        }

        feedbackAdapter = new VisitFeedbackAdapter(context, this, list);
        feedbackLayout.setAnimation(BottomSheetDialogs.Companion.loadAnimation2(context, AnimRes.section_animation));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        if (feedbackRecycler.getItemDecorationCount() == 0) {
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider_line));
            feedbackRecycler.addItemDecoration(itemDecorator);
        }
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        feedbackRecycler.setLayoutAnimation(controller);
        feedbackRecycler.setLayoutManager(layoutManager);
        feedbackRecycler.setItemAnimator(new DefaultItemAnimator());
        feedbackRecycler.setAdapter(feedbackAdapter);
        feedbackRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
    }

    /**
     * Offline, the cached record is shown if one exists, a dialog appears and the spinner stops at
     * once. Online, fetchHomeFromServer starts the spinner and its callback stops it.
     */
    private void loadHome() {
        if (navigator.isOnline()) {
            fetchHomeFromServer();
        } else {
            loadCachedHome();
            BottomSheetDialogs.Companion.showStringDialog(context);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests the home record with a bearer header built from the session token. A successful 200
     * reply with a body is sorted by its code: 0 caches the JSON and applies it, 99 clears the
     * session and returns to login, and any other code falls back to the cache with a dialog. HTTP
     * errors show the dialog, and 401 or 403 log out first.
     */
    private void fetchHomeFromServer() {
        refreshLayout.setRefreshing(true);
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAuthToken());
        apiService.phrHome(authHeader, buildHomeParams()).enqueue(new Callback<ApiHomeHolder>() {
            @Override
            public void onResponse(Call<ApiHomeHolder> call,
                                   Response<ApiHomeHolder> response) {
                // The reply can arrive after the fragment is detached. In that case the callback
                // returns without touching views, leaving the spinner as it was.
                if ((context == null) || (!isAdded())) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.code() == 200 && response.body() != null) {
                        // homeHolder is assigned before the code check, so it holds this reply
                        // even for code 99 or an error code, unless a cached record replaces it.
                        homeHolder = response.body();
                        if (homeHolder.getCode() == 0) {
                            Gson gson = new Gson();
                            // The reply is serialised again with Gson and cached before it is
                            // applied, so loadCachedHome can rebuild the same object offline.
                            String json = gson.toJson(response.body());
                            storeDemographics(json);
                            applyHomeData(false);
                        } else if (homeHolder.getCode() == 99) {
                            // Code 99 clears the three session preference files, starts
                            // LoginActivity and finishes the current activity. The home data is
                            // not applied.
                            clearSessionPrefs();
                            Activity activity = getActivity();
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            startActivity(loginIntent);
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            loadCachedHome();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403) {
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                // Reached on every path after the detach check, including a 200 reply without a
                // body, which changes nothing else.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiHomeHolder> call, Throwable t) {
                if ((context == null) || (!isAdded())) {
                    return;
                }
                BottomSheetDialogs.Companion.showStringDialog(context);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Spreads homeHolder over the screen, and fromCache only skips the update check. Nothing
     * happens when the result is null, and a result without a home part only shows the error
     * dialog. Order matters: showVitals runs before setupPersonalInfo, so the height and weight it
     * extracts reach the first personal-info page.
     */
    private void applyHomeData(boolean fromCache) {
        if (homeHolder.getmResult() != null) {
            if (!fromCache) {
                if ((homeHolder.getmResult().getSystemAppsVersion() != null) && !homeHolder.getmResult().getSystemAppsVersion().isEmpty()) {
                    if (isUpdateRequired(homeHolder.getmResult().getSystemAppsVersion()))
                        showUpdateDialog();
                }
            }
            // mainMenuAdapter is null only if setupMainMenu has not run for this instance. The
            // views are then bound first, so the adapters used below exist.
            if (mainMenuAdapter == null) {
                bindViews(rootView);
                setupMainMenu();
                setupReferralsList(referralsRecycler);
            }
            // getmHome() and getmDemographics() are dereferenced here only when both are present.
            if ((homeHolder.getmResult().getmHome() != null) && (homeHolder.getmResult().getmHome().getmDemographics() != null)) {
                // The mobile number, the full name stored as the organ donor entry and the gender
                // are written only when both the home part and the demographics exist.
                AppConstants.mobileNumber = homeHolder.getmResult().getmHome().getmDemographics().getMobile();
                ConfigHolder.userFullName = getUserFullName();
                saveOrganDonor(ConfigHolder.userFullName);
                if (homeHolder.getmResult().getmHome().getmDemographics().getGender() != null) {
                    saveGender(homeHolder.getmResult().getmHome().getmDemographics().getGender());
                }
            }
            if (homeHolder.getmResult().getmHome() != null) {
                showVitals(homeHolder.getmResult().getmHome().getmRecentVitals());
                // Without a patient ID, the server flag decides clinical notes: Y in any case
                // enables them, and a null flag keeps the old value. With a patient ID they are
                // always enabled.
                if (navigator.getSession().getPatientId() == null) {
                    if (homeHolder.getmResult().getmHome().getClinicalNotesEnableYN() != null) {
                        AppConstants.clinicalNotesEnabled = homeHolder.getmResult().getmHome().getClinicalNotesEnableYN().equalsIgnoreCase("y");
                    }
                } else {
                    AppConstants.clinicalNotesEnabled = true;
                }
                // The chat and appointment flags are copied only when present, so a missing flag
                // keeps the value from the previous load.
                if (homeHolder.getmResult().getmHome().getChatEnableYN() != null)
                    AppConstants.chatEnabled = homeHolder.getmResult().getmHome().getChatEnableYN();
                if (homeHolder.getmResult().getmHome().getAppointmentEnableYN() != null)
                    AppConstants.appointmentEnabled = homeHolder.getmResult().getmHome().getAppointmentEnableYN();
                if (homeHolder.getmResult().getmHome().getmMainMenus() != null) {
                    mainMenuAdapter.setMenuItems(homeHolder.getmResult().getmHome().getmMainMenus());
                }
                if (homeHolder.getmResult().getmHome().getmDemographics() != null) {
                    // recordAge is updated here, and openFragment checks it before opening the
                    // donation screens. It keeps its old value when demographics are missing.
                    recordAge = FirstPersonalInfoFragment.trimAge(homeHolder.getmResult().getmHome().getmDemographics().getAge());
                    setupPersonalInfo(homeHolder.getmResult().getmHome().getmDemographics(), homeHolder.getmResult().getmHome().getmDependents(), homeHolder.getmResult().getmHome().getInstitutesArrayList());
                }
                // With a patient ID, chat handling goes to the host: it gets the message id and
                // block flag when chat details exist, and no id otherwise. Without a patient ID,
                // the unread chat list is shown on the home screen.
                if (navigator.getSession().getPatientId() != null) {
                    if (homeHolder.getmResult().getChatDetails() != null) {
                        loadChatDetailsById("" + homeHolder.getmResult().getChatDetails().getMessageId());
                        setChatBlocked(homeHolder.getmResult().getChatDetails().getChatBlocked());
                    } else {
                        loadChatDetails();
                    }
                } else {
                    showChatMessages(homeHolder.getmResult().getmHome().getmChatMessages());
                }
                // The toolbar title becomes the full name only for a non-blank patient ID.
                if ((navigator.getSession() != null) && (navigator.getSession().getPatientId() != null) && (navigator.getSession().getPatientId().trim().length() > 0)) {
                    loadChatHeader();
                }
                showAppointments(homeHolder.getmResult().getmHome().getmAppointments());
                showReferrals(homeHolder.getmResult().getmHome().getReferralsArrayList());
                // Institute lists are handed to MainActivity only when they are non-empty.
                if ((homeHolder.getmResult().getmHome().getInstitutesArrayList() != null) && (!homeHolder.getmResult().getmHome().getInstitutesArrayList().isEmpty())) {
                    showPatientsSelection(homeHolder.getmResult().getmHome().getInstitutesArrayList());
                }
                if ((homeHolder.getmResult().getmHome().getmHajj() != null) && (!homeHolder.getmResult().getmHome().getmHajj().isEmpty())) {
                    ArrayList<ApiHomeHolder.ApiHajj> filteredList = new ArrayList<>();
                    for (ApiHomeHolder.ApiHajj hajj : homeHolder.getmResult().getmHome().getmHajj()) {
                        // Each Hajj entry must have a non-null show-on-home flag. Only entries
                        // flagged Y (any case) are shown, and the section is left as it was when
                        // none qualify.
                        if (hajj.getShowHomePageYn().equalsIgnoreCase("y")) {
                            filteredList.add(hajj);
                        }
                    }
                    if (!(filteredList.isEmpty())) {
                        showHajj(filteredList);
                    }

                }

                if ((homeHolder.getmResult().getmHome().getmDefaulters() != null) && (!homeHolder.getmResult().getmHome().getmDefaulters().isEmpty())) {
                    showDefaulters(homeHolder.getmResult().getmHome().getmDefaulters());
                }
                if ((homeHolder.getmResult().getmHome().getVisitFeedbacks() != null) && (!homeHolder.getmResult().getmHome().getVisitFeedbacks().isEmpty())) {
                    // Visit feedback is offered only when no patient ID is set.
                    if (navigator.getSession().getPatientId() == null) {
                        showFeedbacks(homeHolder.getmResult().getmHome().getVisitFeedbacks());
                    }
                }
            } else {
                BottomSheetDialogs.Companion.showLayoutDialog(context);
            }
        }
    }

    /**
     * Scans the server list for the first item that applies to this device: app id 5 when Play
     * Services are available, or app id 7 when AppUtils.isNotSupported is true. That item alone
     * decides, by comparing its getCurrentVersion() with the local 4.0. For example, a matching
     * item at 4.1 returns true and one at 4.0 returns false, and no matching item also returns
     * false.
     */
    private boolean isUpdateRequired(ArrayList systemAppsVersion) {
        double currentVersion = 4.0;
        boolean updateRequired = false;
        for (int i = 0; i < systemAppsVersion.size(); i++) {
            ApiHomeHolder.SystemAppVersion item = (ApiHomeHolder.SystemAppVersion) systemAppsVersion.get(i);

            if ((AppUtils.isPlayServicesAvailable(context)) && (item.getAppId() == 5)) {
                if (currentVersion < item.getCurrentVersion())
                    updateRequired = true;
                break;
            } else if ((AppUtils.isNotSupported(context)) && (item.getAppId() == 7)) {
                if (currentVersion < item.getCurrentVersion())
                    updateRequired = true;
                break;
            }
        }
        return updateRequired;
    }

    /**
     * Joins the first, second, third and sixth name parts with single spaces, using the Nls
     * variants for any language other than en. It needs a non-null result and home part, and
     * returns an empty string when there are no demographics.
     */
    private String getUserFullName() {
        if (homeHolder.getmResult().getmHome().getmDemographics() != null) {
            if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en")) {
                return (homeHolder.getmResult().getmHome().getmDemographics().getFirstName() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getSecondName() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getThirdName() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getSixthName());
            } else {
                return (homeHolder.getmResult().getmHome().getmDemographics().getFirstNameNls() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getSecondNameNls() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getThirdNameNls() + " "
                        + homeHolder.getmResult().getmHome().getmDemographics().getSixthNameNls());

            }
        }
        return "";
    }

    /**
     * Rebuilds homeHolder from the JSON that storeDemographics saved for the current civil ID and
     * applies it without the update check. When nothing is cached, homeHolder and the screen are
     * left unchanged.
     */
    private void loadCachedHome() {
        String civilId = navigator.getIdentity().getCivilId();
        if (PersonImageCache.contains(context, "Demographics", civilId)) {
            String json = PersonImageCache.read(context, "Demographics", navigator.getIdentity().getCivilId());
            Gson gson = new Gson();
            homeHolder = gson.fromJson(json, ApiHomeHolder.class);
            applyHomeData(true);
        }
    }

    /**
     * The cache is keyed by civil ID, so each person keeps a separate cached record.
     */
    private void storeDemographics(String json) {
        String civilId = navigator.getIdentity().getCivilId();
        PersonImageCache.save(context, json, "Demographics", civilId);
    }

    /**
     * Stores the returned image text under personImage for that civil ID.
     */
    private void cachePersonImage(String imageBase64, String civilId) {
        PersonImageCache.save(context, imageBase64, "personImage", civilId);
    }

    /**
     * Builds two arrays that line up by index, so estCodes[i] and patientIds[i] come from the same
     * entry, and hands them to MainActivity. Under any other activity they are dropped.
     */
    private void showPatientsSelection(ArrayList list) {
        String[] estCodes = new String[list.size()];
        String[] patientIds = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            estCodes[i] = ((ApiHomeHolder.Patients) list.get(i)).getEstCode();
            patientIds[i] = ((ApiHomeHolder.Patients) list.get(i)).getEstPatientId();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setInstitutes(estCodes, patientIds);
        }
    }

    /**
     * Rebuilds the pager with three pages in the order Second, First, Third, then moves the tabs
     * and the pager to index 1 so the First page shows first. The adapter uses the child fragment
     * manager, so the pages are nested fragments of this one.
     */
    private void setupPersonalInfo(ApiHomeHolder.ApiDemographics demographics, ArrayList dependents, ArrayList patients) {
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());
        personalInfoPager.setAdapter(null);
        SecondPersonalInfoFragment secondInfoFragment = SecondPersonalInfoFragment.newInstance(demographics);
        pagerAdapter.addFragment(secondInfoFragment, SecondPersonalInfoFragment.class.getSimpleName());
        FirstPersonalInfoFragment firstInfoFragment = FirstPersonalInfoFragment.newInstance(demographics, heightValue, weightValue);
        pagerAdapter.addFragment(firstInfoFragment, FirstPersonalInfoFragment.class.getSimpleName());
        ThirdPersonalInfoFragment thirdInfoFragment = ThirdPersonalInfoFragment.newInstance(dependents, patients);
        pagerAdapter.addFragment(thirdInfoFragment, ThirdPersonalInfoFragment.class.getSimpleName());
        personalInfoPager.setAdapter(pagerAdapter);
        // Pull-to-refresh works only on page 0, the Second page, through the pager listener added
        // in bindViews.
        personalInfoTabs.setScrollPosition(1, 0.0f, true);
        personalInfoPager.setCurrentItem(1);
    }

    private void openAppointments(View view) {
        navigator.navigateTo(AppointmentsListFragment.newInstance(), AppointmentsListFragment.class.getSimpleName());
    }

    /**
     * Builds a new chat item through the nested inner classes, each of which needs its outer
     * instance. It copies the tapped chat's fields with the message id as a string, sets
     * accessFromPHR, marks the message read and opens WebSocFragment. The read request is not
     * awaited, so navigation happens at once.
     */
    private void openChat(ApiFriendChatListHolder.Result.ApiFriendListInfo item, String fragmentTag) {
        ApiFriendChatListHolder friendChatList = new ApiFriendChatListHolder();
        ApiFriendChatListHolder.Result result = friendChatList.new Result();
        ApiFriendChatListHolder.Result.ApiFriendListInfo chatItem = result.new ApiFriendListInfo();
        chatItem.setCreatedBy(item.getCreatedBy());
        chatItem.setCreatedDate(item.getCreatedDate());
        chatItem.setCreatedName(item.getCreatedName());
        chatItem.setMessageId("" + item.getMessageId());
        chatItem.setUnreadCount(item.getUnreadCount());
        chatItem.setChatBlocked(item.getChatBlocked());
        chatItem.setAccessFromPHR(true);
        markChatAsRead(chatItem.getMessageId());

        WebSocFragment webSocFragment = WebSocFragment.newInstance(chatItem, false);
        navigator.navigateTo(webSocFragment, fragmentTag);
    }

    private void loadChatHeader() {
        String patientName = getUserFullName();
        host.setToolbarTitle(0, patientName);
    }

    private void setChatBlocked(String chatBlocked) {
        host.updateChatBlocked(chatBlocked);
    }

    private void markChatAsRead(String messageId) {
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAuthToken());
        // Both callbacks are empty, so the outcome of the read request is ignored.
        apiService.markAsRead(authHeader, messageId, navigator.getSession().getUserId()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Sends the decline for an encounter. Only when the body's code field is 0 does it remove the
     * row at the position captured when the request was sent, hiding the section once it is empty.
     * Non-200 replies, failures and parse errors change nothing on screen.
     */
    private void submitVisitFeedback(String encounterId, int position) {
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAuthToken());
        apiService.saveShifaVisitFeedback(authHeader, buildFeedbackParams(encounterId)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if ((context == null) || (!isAdded())) {
                    return;
                }
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            // string() consumes the body stream, so the raw text is read once into
                            // a local before parsing.
                            String raw = response.body().string();
                            JSONObject jsonObj = new JSONObject(raw);
                            int code = jsonObj.getInt("code");
                            if (code == 0) {
                                if (feedbackAdapter != null) {
                                    feedbackAdapter.removeItem(position);
                                    if (feedbackAdapter.getFeedbackCount() == 0) {
                                        feedbackSection.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Requests the photo for a civil ID. When code is 0 and result is present and non-empty, the
     * text is cached and the chat row at position redraws. Other replies and failures are ignored.
     */
    private void fetchPersonImage(String civilId, int position) {
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAuthToken());
        apiService.getPersonImage(authHeader, buildPersonImageParams(civilId))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if ((context == null) || (!isAdded())) {
                            return;
                        }
                        if (response.isSuccessful() && response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String raw = response.body().string();
                                    JSONObject jsonObj = new JSONObject(raw);
                                    if (jsonObj.getInt("code") == 0 && !jsonObj.optString("result").equals("")) {
                                        cachePersonImage(jsonObj.optString("result"), civilId);
                                        if (chatAdapter != null) {
                                            chatAdapter.notifyItemChanged(position);
                                        }
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    private void setHasReferrals(ArrayList list) {
        // Null and empty both count as having no referrals.
        hasReferrals = (list != null) && (!list.isEmpty());
    }

    /**
     * referralsAdapter must already exist, so setupReferralsList has to run first.
     */
    private void updateReferrals(ArrayList list) {
        referralsAdapter.setItems(list);
    }

    /**
     * Maps Male to M and Female to F under usr_gndr. Any other value writes nothing and leaves the
     * previous gender, and commit writes synchronously on this thread.
     */
    private void saveGender(String gender) {

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("current_gender", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        switch (gender) {
            case "Male":
                editor.putString("usr_gndr", "M");
                break;
            case "Female":
                editor.putString("usr_gndr", "F");
                break;
        }
        editor.commit();
    }

    /**
     * Stores the full name under usr_donor, overwriting it on every load that has demographics.
     */
    private void saveOrganDonor(String userName) {
        SharedPreferences sharedPref = context.getSharedPreferences("current_organ_donor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("usr_donor", userName);
        editor.commit();
    }


    /**
     * Empties the three session preference files before the return to login. apply makes each
     * clear asynchronous on disk but visible in memory at once.
     */
    private void clearSessionPrefs() {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        preferences = context.getApplicationContext().getSharedPreferences("current_user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.clear();
        editor.apply();
        preferences = context.getApplicationContext().getSharedPreferences("api_register_device", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.clear();
        editor.apply();
    }
}
