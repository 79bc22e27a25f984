/*
 * Shows a clinician's virtual appointments for the chosen institute in three cards: their own for
 * today, other consultants' for today, and every other date. Users with a role also see today's
 * scheduled patients list. bindViews fills the institute picker from shared preferences, then
 * starts loading either the scheduled patients (which can chain into the appointments on refresh)
 * or the appointments alone. Each loader checks the network, then either calls the Retrofit
 * service or falls back to JSON cached per user. Results flow into the show methods, which rebuild
 * adapters. Row callbacks arrive through onItemAction and onItemOpen and lead to image fetches,
 * calls, encounters or chat screens, sharing selectedEstCode, scheduledPatients and the three
 * appointment adapters.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ScheduledPatientsAdapter;
import app.adapters.VirtualAppointmentsAdapter;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.ItemActionListener;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import util.Institute;
import app.util.PersonImageCache;
import app.util.DividerDecoration;
import app.util.AppUtils;

import config.AppConstants;

import app.network.ApiUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiTBScheduledPatientsList;
import om.gov.moh.phr.apimodels.ApiVirtualAppointments;
import om.gov.moh.phr.apimodels.VideoCallNotification;
import om.gov.moh.phr.dialogfragments.TBFeedbackFormFragment;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.network.ApiService;
import om.gov.moh.phr.utils.SwipeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the swipe layout's refresh listener and as the ItemActionListener handed to both
 * adapter types, so row taps call back into onItemAction and onItemOpen here.
 */
public class AppointmentsNEHRFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener,
    ItemActionListener {
  /**
   * Built only when rootView is first inflated, so every fetch depends on onCreateView having run
   * at least once.
   */
  private ApiService apiService;

  private Dialog loadingDialog;
  private RecyclerView scheduledPatientsList;
  private Context context;
  private LinearLayout listLayout;
  private LinearLayout emptyLayout;
  private CardView extraCard;
  private TextView institutionLabel;

  private RecyclerView ownAppointmentsList;
  private RecyclerView otherAppointmentsList;
  private RecyclerView futureAppointmentsList;
  private CardView ownCard;
  private CardView otherCard;
  private CardView futureCard;
  private TextView ownHeader;
  private TextView otherHeader;
  private TextView futureHeader;
  private SwipeRefreshLayout refreshLayout;
  private ScheduledPatientsAdapter scheduledAdapter;

  private VirtualAppointmentsAdapter ownAdapter;
  private VirtualAppointmentsAdapter otherAdapter;
  private VirtualAppointmentsAdapter futureAdapter;

  /**
   * Holds the number from a Long item action until the permission result arrives, because the
   * permission callback only receives a Boolean.
   */
  private long pendingPhone;
  /**
   * Kept across view recreation so onCreateView reuses the same tree; setViewsEnabled walks it to
   * block or restore input around the loading dialog.
   */
  private View rootView;
  /**
   * The attached activity cast to FragmentNavigator; it supplies network checks, session data and
   * chat navigation.
   */
  private FragmentNavigator session;
  private NavigationHost host;
  private AutoCompleteTextView institutionInput;
  private Spinner institutesSpinner;
  private ImageView clearIcon;
  /**
   * Stays null until a non-empty scheduled result arrives and keeps its old value when a later
   * result is empty; showEmptyState reads it, and the swipe button indexes into it by row
   * position.
   */
  private ArrayList<ApiTBScheduledPatientsList.Result> scheduledPatients;
  /**
   * Sent as estCode in appointment and encounter requests; the clear icon sets it to 0 without
   * reloading.
   */
  private long selectedEstCode;

  /**
   * Runs on a worker thread started by onItemAction, with item being a civil id string and
   * listType the action string naming the adapter to refresh. It returns at once when the image is
   * already cached, and fetches nothing while offline.
   */
  private void loadPersonImage(Object item, String listType, int position) {
    String civilId =(String) item;
    if (PersonImageCache.exists(context, "personImage", civilId)) return;
    if (session.isNetworkAvailable()) fetchPersonImage(civilId, listType, position);
  }

  /**
   * Writes the code both to the global AppConstants field and to the local one, and hides every
   * card before loading, so sections of the previous institute don't stay visible when the new
   * result lacks them.
   */
  private void selectInstitute(Institute institute) {
    AppConstants.selectedInstituteCode = institute.getEstCode();
    selectedEstCode = institute.getEstCode();
    hideAppointmentCards();
    loadAppointments();
  }

  /**
   * Copies a non-empty result into a fresh list before building the adapter; a null or empty
   * result only hides the list and shows the empty layout, leaving scheduledPatients unchanged.
   */
  private void showScheduledPatients(ApiTBScheduledPatientsList patientsList) {
    if (patientsList.getResult() != null && patientsList.getResult().size() > 0) {
      scheduledPatients = new ArrayList<>();
      scheduledPatients.addAll(patientsList.getResult());
      showScheduledList();
      if (scheduledPatients.size() == 0) {
        hideScheduledListView();
      } else {
        showScheduledListView();
      }
    } else {
      hideScheduledListView();
    }
  }

  /**
   * Flags set to 0 clear any flags on the intent; the civil id travels as the "civilId" extra.
   */
  private void openPatientDetails(String civilId) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.setFlags(0);
    intent.putExtra("civilId", civilId);
    context.startActivity(intent);
  }

  /**
   * Packs the token, feedback flag and appointment id into one VideoCallNotification extra; it
   * uses the fragment's startActivity, so the fragment must still be attached.
   */
  private void startVideoCallActivity(String drToken, boolean needFeedback, String appointmentId) {
    Intent intent = new Intent(context, VideoCallActivity.class);
    VideoCallNotification notification = new VideoCallNotification();
    notification.setNeedFeedback(needFeedback);
    notification.setDrToken(drToken);
    notification.setAppointmentId(appointmentId);
    intent.putExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION", notification);
    startActivity(intent);
  }

  public static AppointmentsNEHRFragment newInstance() {
    return new AppointmentsNEHRFragment();
  }

  /**
   * Stored under the current user's id; loadCachedScheduledPatients reads it back with that same
   * getter, so both sides must stay in step.
   */
  private void saveTbAppointmentsCache(String json) {
    PersonImageCache.save(context, json, "DIR_TB_APPOINTMENTS",
        session.getCurrentUser().getUserId());
  }

  @Override
  public void onAttach(Context attachedContext) {
    super.onAttach(attachedContext);
    context = attachedContext;
    session = (FragmentNavigator) attachedContext;
    host = (NavigationHost) attachedContext;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if (rootView == null) {
      rootView = inflater.inflate(LayoutRes.fragmentAppointmentsNehr, container, false);
      // The service is created before bindViews because bindViews starts the first request.
      apiService =
          ApiUtils.retrofit("https://records.example/nehrapi/", context).create(
              ApiService.class);
      bindViews(rootView);
    } else {
      // A retained view may still be attached to its old container; Android throws
      // IllegalStateException when a view that still has a parent is added again, so it is
      // detached first.
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }
    return rootView;
  }

  /**
   * Stored under the session's user id; loadCachedVirtualAppointments reads it with the same key.
   */
  private void saveVirtualAppointmentsCache(String json) {
    PersonImageCache.save(context, json, "DIR_VIRTUAL_APPOINTMENTS",
        session.getSession().getUserId());
  }

  /**
   * Reads a JSON array from the "PARAM_INSTITUTES" preference. Every object must hold estCode,
   * estFullName, esNameNls and defaultYn, because a missing key throws JSONException, which
   * abandons the whole list and leaves the picker without an adapter. An empty preference string
   * skips everything.
   */
  private void loadInstitutes() {
    ArrayList<Institute> allInstitutes = new ArrayList<>();
    ArrayList<Institute> sorted = new ArrayList<>();
    SharedPreferences prefs =
        context.getApplicationContext().getSharedPreferences(
            "api_gettoken_inst", Context.MODE_PRIVATE);
    String json = prefs.getString("PARAM_INSTITUTES", "");
    if (!json.isEmpty()) {
      try {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<String> institutions = new ArrayList<>();
        Institute defaultInstitute = null;
        for (int index = 0; index < jsonArray.length(); index++) {
          JSONObject object = jsonArray.getJSONObject(index);
          int estCode = object.getInt("estCode");
          String estFullName = object.getString("estFullName");
          String estFullNameNls = object.getString("esNameNls");
          String defaultYn = object.getString("defaultYn");
          allInstitutes.add(new Institute(estCode, estFullName, estFullNameNls));
          // Any case of "y" marks the default; if several entries do, the last one read wins
          // because the variable is overwritten.
          if (defaultYn.equalsIgnoreCase("y"))
            defaultInstitute = new Institute(estCode, estFullName,
                estFullNameNls);
          institutions.add(estFullName);
        }
        // Names are sorted in the current language, and then the default is moved to the front.
        // Example: C (default), A, B sorts to A, B, C and is listed as C, A, B.
        Collections.sort(allInstitutes, this.institutionComparator);
        // The default institute is listed first, followed by the others in sorted order
        if (defaultInstitute != null) {
          sorted.add(defaultInstitute);
          for (int i = 0; i < allInstitutes.size(); i++) {
            // Filtering is by estCode, so any entry sharing the default's code is dropped, not
            // just the default itself.
            if (allInstitutes.get(i).getEstCode() != defaultInstitute.getEstCode()) {
              sorted.add(allInstitutes.get(i));
            }
          }
        } else {
          sorted.addAll(allInstitutes);
        }
        // The adapter holds Institute objects, which the item click listener casts back from the
        // parent.
        DropDownAdapter adapter = new DropDownAdapter(context, sorted);
        institutionInput.setAdapter(adapter);
        if (defaultInstitute != null) {
          // The appointments asked for are those of the institute shown.
          selectedEstCode = defaultInstitute.getEstCode();
          // English shows getName and any other language shows getNameNls, matching the comparator
          // and the row text in InstituteAdapter.
          if (AppUtils.getSelectedLanguage(context).equals("en")) {
            institutionInput.setText(defaultInstitute.getName());
          } else {
            institutionInput.setText(defaultInstitute.getNameNls());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the language on every comparison; String.compareTo is case-sensitive, and a null name
   * would throw NullPointerException.
   */
  Comparator institutionComparator = new Comparator<Institute>() {
    @Override
    public int compare(Institute n1, Institute n2) {
      if (AppUtils.getSelectedLanguage(context).equals("en")) {
        return n1.getName().compareTo(n2.getName());
      } else {
        return n1.getNameNls().compareTo(n2.getNameNls());
      }
    }
  };

  /**
   * A null result leaves the screen as it is, and an empty list shows the empty state. Because
   * only non-empty sections get shown, callers hide the cards first.
   */
  private void showVirtualAppointments(ApiVirtualAppointments appointments) {
    if (appointments.getmResult() != null) {
      if (appointments.getmResult().getVirtualAppointmentsList() != null
          && !appointments.getmResult().getVirtualAppointmentsList().isEmpty()) {
        splitAppointmentsByOwner(appointments.getmResult().getVirtualAppointmentsList());
      } else {
        showEmptyState();
      }
    }
  }

  /**
   * Detaches the old adapter, reveals the card and header, then installs a new adapter. The
   * divider is added only when the list has no decoration yet, since each call would otherwise
   * stack another one. The layout animation is set before the adapter so the new rows animate in.
   */
  private void showOwnAppointments(ArrayList<ApiVirtualAppointments.VirtualAppointments> appointments) {
    ownAppointmentsList.setAdapter(null);
    showSection(ownCard, ownHeader);
    ownAdapter = new VirtualAppointmentsAdapter(context,
            AppointmentsNEHRFragment.this, appointments);
    LinearLayoutManager llm =
            new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    DividerDecoration dividerDecoration =
            new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider));
    if (ownAppointmentsList.getItemDecorationCount() == 0) {
      ownAppointmentsList.addItemDecoration(dividerDecoration);
    }
    LayoutAnimationController controller =
            AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
    ownAppointmentsList.setLayoutAnimation(controller);
    ownAppointmentsList.setLayoutManager(llm);
    ownAppointmentsList.setItemAnimator(new DefaultItemAnimator());
    ownAppointmentsList.setAdapter(ownAdapter);
  }

  /**
   * Same steps as showOwnAppointments, applied to the list of other consultants' appointments for
   * today.
   */
  private void showOtherAppointments(ArrayList<ApiVirtualAppointments.VirtualAppointments> appointments) {
    otherAppointmentsList.setAdapter(null);
    showSection(otherCard, otherHeader);
    otherAdapter = new VirtualAppointmentsAdapter(context,
            AppointmentsNEHRFragment.this, appointments);
    LinearLayoutManager llm =
            new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    DividerDecoration dividerDecoration =
            new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider));
    if (otherAppointmentsList.getItemDecorationCount() == 0) {
      otherAppointmentsList.addItemDecoration(dividerDecoration);
    }
    LayoutAnimationController controller =
            AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
    otherAppointmentsList.setLayoutAnimation(controller);
    otherAppointmentsList.setLayoutManager(llm);
    otherAppointmentsList.setItemAnimator(new DefaultItemAnimator());
    otherAppointmentsList.setAdapter(otherAdapter);
  }

  // Today's appointments without a clinic encounter are listed before those with one
  private void splitAppointmentsByOwner(ArrayList<ApiVirtualAppointments.VirtualAppointments> appointments) {
    // First pass for clinicEncounterYn "N": today plus a consultant id equal to the trimmed person
    // code, ignoring case, goes to own; today with any other consultant goes to other; every date
    // that is not today, past ones included, goes to future. The types 1, 2 and 3 set here match
    // the "1", "2" and "3" cases fetchPersonImage switches on.
    ArrayList<ApiVirtualAppointments.VirtualAppointments> own = new ArrayList<>();
    ArrayList<ApiVirtualAppointments.VirtualAppointments> other = new ArrayList<>();
    ArrayList<ApiVirtualAppointments.VirtualAppointments> future = new ArrayList<>();
    for (int i = 0; i < appointments.size(); i++) {
      ApiVirtualAppointments.VirtualAppointments item = appointments.get(i);
      // isToday needs an exact string match, so the appointment date must be in the same
      // dd-MMM-yyyy English form.
      if (isToday(item.getAppointmentDate().trim())
              && session.getSession().getPersonCode().trim().equalsIgnoreCase(
              item.getConsultantId()) && item.getClinicEncounterYn().equalsIgnoreCase("N")) {
        item.setmVirtualAppointmentType(1);
        own.add(item);
      } else if (isToday(item.getAppointmentDate().trim()) &&
              !session.getSession().getPersonCode().trim().equalsIgnoreCase(
              item.getConsultantId()) && item.getClinicEncounterYn().equalsIgnoreCase("N")) {
        item.setmVirtualAppointmentType(2);
        other.add(item);
      } else if (!isToday(item.getAppointmentDate().trim())) {
        item.setmVirtualAppointmentType(3);
        future.add(item);
      }
    }
    // Second pass appends today's "Y" items after the "N" ones. Example: own items A (Y) and B (N)
    // end up as B, A. A today item whose flag is neither value lands in no list.
    for (int i = 0; i < appointments.size(); i++) {
      ApiVirtualAppointments.VirtualAppointments item = appointments.get(i);
      if (isToday(item.getAppointmentDate().trim())
              && session.getSession().getPersonCode().trim().equalsIgnoreCase(
              item.getConsultantId()) && item.getClinicEncounterYn().equalsIgnoreCase("Y")) {
        item.setmVirtualAppointmentType(1);
        own.add(item);
      } else if (isToday(item.getAppointmentDate().trim()) &&
              !session.getSession().getPersonCode().trim().equalsIgnoreCase(
              item.getConsultantId()) && item.getClinicEncounterYn().equalsIgnoreCase("Y")) {
        item.setmVirtualAppointmentType(2);
        other.add(item);
      }
    }
    // Empty sections are left alone, so they stay hidden only if an earlier hideAppointmentCards
    // or showEmptyState hid them.
    if (!own.isEmpty()) {
      showOwnAppointments(own);
    }
    if (!other.isEmpty()) {
      showOtherAppointments(other);
    }
    if (!future.isEmpty()) {
      showFutureAppointments(future);
    }
  }

  /**
   * Same steps as showOwnAppointments, applied to appointments on any date other than today.
   */
  private void showFutureAppointments(ArrayList<ApiVirtualAppointments.VirtualAppointments> appointments) {
    futureAppointmentsList.setAdapter(null);
    showSection(futureCard, futureHeader);
    futureAdapter = new VirtualAppointmentsAdapter(context,
            AppointmentsNEHRFragment.this, appointments);
    LinearLayoutManager llm =
            new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    DividerDecoration dividerDecoration =
            new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider));
    if (futureAppointmentsList.getItemDecorationCount() == 0) {
      futureAppointmentsList.addItemDecoration(dividerDecoration);
    }
    LayoutAnimationController controller =
            AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
    futureAppointmentsList.setLayoutAnimation(controller);
    futureAppointmentsList.setLayoutManager(llm);
    futureAppointmentsList.setItemAnimator(new DefaultItemAnimator());
    futureAppointmentsList.setAdapter(futureAdapter);
  }

  /**
   * Rebuilds the scheduled list and then works out which rows can be swiped: every patient whose
   * scheduleStatus is not "A", ignoring case. Example: statuses A, P, a, X give swipe positions 1
   * and 3.
   */
  private void showScheduledList() {
    LayoutAnimationController controller =
            AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
    scheduledAdapter = new ScheduledPatientsAdapter(AppointmentsNEHRFragment.this,
            context, scheduledPatients);
    LinearLayoutManager llm =
            new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    scheduledPatientsList.setLayoutManager(llm);
    scheduledPatientsList.setItemAnimator(new DefaultItemAnimator());
    scheduledPatientsList.setLayoutAnimation(controller);
    scheduledPatientsList.setAdapter(scheduledAdapter);
    // Swipe items section
    List<Integer> positions = new ArrayList<>();
    for (ApiTBScheduledPatientsList.Result t : scheduledPatients) {
      if (t.getScheduleStatus().compareToIgnoreCase("A") != 0) {
        positions.add(scheduledPatients.indexOf(t));
      }
    }
    // The anonymous SwipeHelper supplies one feedback button per swipeable row; the pos it reports
    // indexes scheduledPatients, so the adapter and the list must keep the same order.
    new SwipeHelper(requireActivity(), scheduledPatientsList, positions) {
      @Override
      public void createButtons(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buttons) {
        buttons.add(new SwipeHelper.SwipeButton(requireActivity(),
                getResources().getString(StringRes.feedback), DrawableRes.swipeIcon,
                requireActivity().getColor(ColorRes.swipeRed),
                new ButtonClickListener() {
                  @Override
                  public void onButtonClick(int pos) {
                    // The civil id is turned into a string by concatenation with "".
                    showFeedbackForm("" +
                            scheduledPatients.get(pos).getCivilId());
                  }
                }));
      }
    };
  }

  /**
   * Looks up every view, turns off nested scrolling on the three appointment lists and sets the
   * pull distance. loadInstitutes runs before the first load so that selectedEstCode already holds
   * the default institute's code when loadAppointments sends it.
   */
  private void bindViews(View root) {
    ownCard = root.findViewById(AppResourceIds.ownAppointmentsCard);
    otherCard = root.findViewById(AppResourceIds.otherAppointmentsCard);
    futureCard = root.findViewById(AppResourceIds.futureAppointmentsCard);
    extraCard = root.findViewById(AppResourceIds.extraCard);
    ownAppointmentsList = root.findViewById(AppResourceIds.ownAppointmentsList);
    ownAppointmentsList.setNestedScrollingEnabled(false);
    otherAppointmentsList = root.findViewById(AppResourceIds.otherAppointmentsList);
    otherAppointmentsList.setNestedScrollingEnabled(false);
    futureAppointmentsList = root.findViewById(AppResourceIds.futureAppointmentsList);
    futureAppointmentsList.setNestedScrollingEnabled(false);
    ownHeader = root.findViewById(AppResourceIds.ownHeader);
    otherHeader = root.findViewById(AppResourceIds.otherHeader);
    futureHeader = root.findViewById(AppResourceIds.futureHeader);
    refreshLayout = root.findViewById(AppResourceIds.refreshLayout);
    // The refresh only triggers after pulling the full tile size, in pixels.
    refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
    refreshLayout.setOnRefreshListener(this);
    emptyLayout = root.findViewById(AppResourceIds.emptyLayout);
    scheduledPatientsList = root.findViewById(AppResourceIds.scheduledPatientsList);
    institutesSpinner = root.findViewById(AppResourceIds.institutesSpinner);
    institutionInput = root.findViewById(AppResourceIds.institutionInput);
    clearIcon = root.findViewById(AppResourceIds.clearIcon);
    institutionLabel = root.findViewById(AppResourceIds.institutionInput);
    extraCard = root.findViewById(AppResourceIds.extraCard);
    listLayout = root.findViewById(AppResourceIds.listLayout);
    loadInstitutes();

    institutionInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        // Moves the cursor to the start so a long institute name shows its beginning; the chosen
        // item is cast back to Institute and triggers a reload.
        institutionInput.setSelection(0);
        ApiUtils.hideKeyboard(context, view);
        Institute selectedInstitute = (Institute) parent.getItemAtPosition(position);
        selectInstitute(selectedInstitute);
      }
    });
    // Opens the full suggestion list on any touch, even with no typed text; returning false lets
    // the normal touch handling (focus, cursor) still run.
    institutionInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        institutionInput.showDropDown();
        return false;
      }
    });
    institutionInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.toString().length() > 0) {
          clearIcon.setVisibility(View.VISIBLE);
        } else {
          clearIcon.setVisibility(View.INVISIBLE);
        }
      }
    });
    clearIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clearing the text also fires afterTextChanged, which hides the icon; nothing reloads
        // until the next refresh, which then asks for estCode 0.
        institutionInput.setText("");
        selectedEstCode = 0;
      }
    });
    // With a role, the scheduled patients load first and the false flag keeps appointments out of
    // that chain; without one, only the appointments load.
    boolean hasRole = ApiUtils.hasRole(AppointmentsNEHRFragment.this.requireContext());
    if (hasRole) {
      loadScheduledPatients(false);
    } else {
      loadAppointments();
    }
  }

  /**
   * The dialog cannot be cancelled by back or outside touches, so only hideLoadingDialog closes
   * it.
   */
  private void showLoadingDialog() {
    loadingDialog = new Dialog(context, StyleRes.loadingTheme);
    loadingDialog.setContentView(LayoutRes.loaderDialog);
    TextView message = loadingDialog.findViewById(AppResourceIds.loadingText);
    AVLoadingIndicatorView loadingIndicatorView =
        loadingDialog.findViewById(AppResourceIds.loadingIndicator);
    loadingIndicatorView.show();
    message.setText(context.getResources().getString(StringRes.loadingMessage));
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.show();
  }

  /**
   * The feedback form cannot be cancelled and is shown through the parent fragment manager under
   * the class's simple name as its tag.
   */
  private void showFeedbackForm(String civilId) {
    DialogFragment newFragment = TBFeedbackFormFragment.newInstance(civilId);
    newFragment.setCancelable(false);
    newFragment.show(getParentFragmentManager(),
        TBFeedbackFormFragment.class.getSimpleName());
  }

  private void showScheduledListView() {
    listLayout.setVisibility(View.VISIBLE);
    emptyLayout.setVisibility(View.GONE);
  }

  /**
   * Posts the estCode, person code and visit id. When the body code is 0 and successFlagYn is "y",
   * it reloads the appointments and starts the video call with the returned drToken and no
   * feedback request. Every other outcome hides the loading dialog and shows a message.
   */
  private void startClinicalEncounter(long estCode, long visitId) {
    String bearer = ApiUtils.bearerHeader(session.getSession().getAccessToken());
    apiService.createClinicalEncounter(bearer,
            buildEncounterParams(estCode, visitId)).
            enqueue(new Callback<ResponseBody>() {
              @Override
              public void onResponse(Call<ResponseBody> call,
                                     Response<ResponseBody> response) {
                // Callbacks can arrive after the fragment is detached, when context and views must
                // no longer be touched.
                if (context == null || !isAdded())
                  return;
                if (response.isSuccessful()) {
                  if (response.code() == 200) {
                    try {
                      if (response.body() != null) {
                        String rawJson = response.body().string();
                        JSONObject object = new JSONObject(rawJson);
                        // optString returns "" for a missing flag, so a missing successFlagYn
                        // takes the error branch, whose toast shows errorDesc or an empty text.
                        if (object.getInt("code") == 0) {
                          if (object.getJSONObject("result").optString("successFlagYn").
                                  equalsIgnoreCase("y")) {
                            fetchVirtualAppointments(estCode);
                            launchVideoCall(object.getJSONObject("result").getString("drToken"), false, "");
                          } else {
                            Toast.makeText(context,
                                    object.getJSONObject("result").optString("errorDesc"), Toast.LENGTH_SHORT).show();
                            hideLoadingDialog();
                          }
                        } else {
                          BottomSheetDialogs.Companion.showLayoutDialog(context);
                          hideLoadingDialog();
                        }
                      }
                    } catch (IOException | JSONException e) {
                      e.printStackTrace();
                      hideLoadingDialog();
                    }
                  }
                } else {
                  // 401 and 403 log the user out before the error dialog is shown.
                  if (response.code() == 401 || response.code() == 403) {
                    AppUtils.logout(context);
                  }
                  hideLoadingDialog();
                  BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
              }

              @Override
              public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (context == null || !isAdded())
                  return;
                BottomSheetDialogs.Companion.showStringDialog(context);
                hideLoadingDialog();
              }
            });
  }

  /**
   * Hides all cards, and shows the empty layout only when no scheduled patients are held, so a
   * populated patients list keeps the empty message away. The own header goes GONE while the other
   * two stay INVISIBLE and keep their space.
   */
  private void showEmptyState() {
    ownCard.setVisibility(View.GONE);
    otherCard.setVisibility(View.GONE);
    futureCard.setVisibility(View.GONE);

    ownHeader.setVisibility(View.GONE);
    otherHeader.setVisibility(View.INVISIBLE);
    futureHeader.setVisibility(View.INVISIBLE);

    if (scheduledPatients == null) {
      emptyLayout.setVisibility(View.VISIBLE);
    } else if (scheduledPatients.isEmpty()) {
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Also re-enables the whole tree that onItemAction disabled before showing the dialog; the null
   * check lets it run before any dialog exists.
   */
  private void hideLoadingDialog() {
    setViewsEnabled(rootView, true);
    if (loadingDialog != null) loadingDialog.dismiss();
  }

  /**
   * Recurses through every descendant and sets the same state on each one, including views that
   * were disabled for other reasons.
   */
  private void setViewsEnabled(View view, boolean isEnabled) {
    view.setEnabled(isEnabled);

    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;

      for (int idx = 0; idx < group.getChildCount(); idx++) {
        setViewsEnabled(group.getChildAt(idx), isEnabled);
      }
    }
  }

  /**
   * The cache is stored per user id under "DIR_VIRTUAL_APPOINTMENTS". With no cache entry the screen is
   * left unchanged.
   */
  private void loadCachedVirtualAppointments() {
    if (PersonImageCache.exists(context, "DIR_VIRTUAL_APPOINTMENTS",
        session.getSession().getUserId())) {
      Gson gson = new Gson();
      // The cached text was written by saveVirtualAppointmentsCache from the same model type, so
      // Gson reads it back into that type.
      ApiVirtualAppointments userList =
          gson.fromJson(PersonImageCache.load(context, "DIR_VIRTUAL_APPOINTMENTS",
                  session.getSession().getUserId()),
              ApiVirtualAppointments.class);
      showVirtualAppointments(userList);
    }
  }

  /**
   * Like showEmptyState, but it also hides the empty layout, so neither stale cards nor an empty
   * message show while a reload is in flight.
   */
  private void hideAppointmentCards() {
    ownCard.setVisibility(View.GONE);
    otherCard.setVisibility(View.GONE);
    futureCard.setVisibility(View.GONE);

    ownHeader.setVisibility(View.GONE);
    otherHeader.setVisibility(View.INVISIBLE);
    futureHeader.setVisibility(View.INVISIBLE);
    emptyLayout.setVisibility(View.GONE);
  }

  /**
   * Also hides the empty layout, so any section that has items overrides an earlier empty state.
   */
  private void showSection(CardView appointmentCard,
                           TextView headerLabel) {
    appointmentCard.setVisibility(View.VISIBLE);
    headerLabel.setVisibility(View.VISIBLE);
    emptyLayout.setVisibility(View.GONE);
  }

  /**
   * Offline, it stops the spinner, shows the cached appointments if any, and shows an info dialog;
   * online, it fetches for the current selectedEstCode.
   */
  private void loadAppointments() {
    if (session.isNetworkAvailable()) {
      fetchVirtualAppointments(selectedEstCode);
    } else {
      refreshLayout.setRefreshing(false);
      loadCachedVirtualAppointments();
      BottomSheetDialogs.Companion.showInfoDialog(context,
          context.getResources().getString(StringRes.infoDialogTitle),
          context.getResources().getString(StringRes.infoDialogMessage),
          context.getResources().getString(StringRes.infoDialogButton),
          DrawableRes.dialogIcon);
    }
  }

  /**
   * isRefresh true means the appointments are reloaded too: after the scheduled response when
   * online, or from cache when offline. On the first offline load only the scheduled cache is
   * shown.
   */
  private void loadScheduledPatients(boolean isRefresh) {
    if (session.isNetworkAvailable()) {
      fetchScheduledPatients(isRefresh);
    } else {
      refreshLayout.setRefreshing(false);
      loadCachedScheduledPatients();
      if (isRefresh) {
        loadCachedVirtualAppointments();
      }
      BottomSheetDialogs.Companion.showInfoDialog(context,
          context.getResources().getString(StringRes.infoDialogTitle),
          context.getResources().getString(StringRes.infoDialogMessage),
          context.getResources().getString(StringRes.infoDialogButton),
          DrawableRes.dialogIcon);
    }
  }

  /**
   * Reads the cached scheduled list and sends it through the same showScheduledPatients path as
   * live data.
   */
  private void loadCachedScheduledPatients() {
    if (PersonImageCache.exists(context, "DIR_TB_APPOINTMENTS",
        session.getCurrentUser().getUserId())) {
      Gson gson = new Gson();
      AccessToken userObj = session.getCurrentUser();
      if (userObj == null || userObj.getUserId() == null) return;
      ApiTBScheduledPatientsList scheduledPatients =
          gson.fromJson(PersonImageCache.load(context, "DIR_TB_APPOINTMENTS",
                  userObj.getUserId()),
              ApiTBScheduledPatientsList.class);
      showScheduledPatients(scheduledPatients);
    }
  }

  /**
   * The image request sends the civil id with empty data and source fields.
   */
  private Map buildPersonImageParams(String civilId) {
    Map<String, Object> fields = new HashMap<>();
    fields.put("civilId", civilId);
    fields.put("data", "");
    fields.put("source", "");
    return fields;
  }
  /**
   * Asks for a seven-day window from now, in seconds. 1000*60*60*24*7 is 604,800,000 ms, which
   * fits in an int, so the int product does not overflow; for example, now at 1,700,000,000 s
   * gives toDate 1,700,604,800.
   */
  private Map buildVirtualAppointmentParams(long estCode) {
    Date inputDate = new Date();
    Date nextWeek = new Date(inputDate.getTime() + (1000 * 60 * 60 * 24 * 7));
    long timestamp = new Date().getTime() / 1000;
    Map<String, Object> fields = new HashMap<>();
    fields.put("estCode", estCode);
    fields.put("fromDate", timestamp);
    fields.put("toDate", nextWeek.getTime() / 1000);
    fields.put("persCode", session.getSession().getPersonCode());
    return fields;
  }
  /**
   * The bounds come straight from AppUtils' start-of-day and end-of-day helpers, without the
   * division by 1000 applied to the virtual appointment window.
   */
  private Map buildScheduledParams() {
    Map<String, Object> fields = new HashMap<>();
    fields.put("scheduleFrom", AppUtils.getStartOfDayMillis());
    fields.put("scheduleTo", AppUtils.getEndOfDayMillis());
    return fields;
  }
  private Map buildInitiateCallParams(int civilId) {
    Map<String, Object> fields = new HashMap<>();
    fields.put("civilId", civilId);
    return fields;
  }
  /**
   * The person code key is spelled "perscode" here and "persCode" in
   * buildVirtualAppointmentParams; each must match its server field exactly.
   */
  private Map buildEncounterParams(long estCode, long visitId) {
    Map<String, Object> fields = new HashMap<>();
    fields.put("estCode", estCode);
    fields.put("perscode", session.getSession().getPersonCode());
    fields.put("visitId", visitId);
    return fields;
  }
  /**
   * Caches the image under the civil id, then redraws one row. Failures and empty results are
   * silently ignored, so the row keeps its placeholder. Retrofit on Android delivers callbacks on
   * the main thread, so notifyItemChanged runs there even though the request was started from a worker
   * thread.
   */
  private void fetchPersonImage(String civilId, String  listType, int position) {
    String bearer = ApiUtils.bearerHeader(session.getSession().getAccessToken());
    apiService.getPersonImage(bearer,
            buildPersonImageParams(civilId)).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (context == null || !isAdded())
          return;
        if (response.isSuccessful()) {
          if (response.code() == 200) {
            try {
              if (response.body() != null) {
                String rawJson = response.body().string();
                JSONObject object = new JSONObject(rawJson);
                // The image is cached only when code is 0 and result is a non-empty string;
                // otherwise the row is left as it was.
                if (object.getInt("code") == 0
                        && !object.optString("result").equals("")) {
                  savePersonImage(object.optString("result"), civilId);
                  // The image is saved before this switch, so an unknown listType still caches it
                  // but redraws no row; a null listType would throw NullPointerException, as
                  // Java's switch on a String does.
                  switch (listType) {
                    case "1":
                      if (ownAdapter != null) {
                        ownAdapter.notifyItemChanged(position);
                      }
                      break;
                    case "2":
                      if (otherAdapter != null) {
                        otherAdapter.notifyItemChanged(position);
                      }
                      break;
                    case "3":
                      if (futureAdapter == null) return;
                        futureAdapter.notifyItemChanged(position);
                      break;
                  }
                }
              }
            } catch (IOException | JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable throwable) {
      }
    });
  }

  /**
   * Turns the spinner on and asks for today's scheduled patients. Code 0 parses the whole body,
   * re-serialises it into the cache and shows it. Code 4 is treated as having no patients. Any
   * other code shows an error on the first load, or reloads the appointments on refresh, and then
   * falls back to the cached list.
   */
  private void fetchScheduledPatients(boolean isRefresh) {
    refreshLayout.setRefreshing(true);
    String bearer = ApiUtils.bearerHeader(session.getSession().getAccessToken());
    apiService.getTBScheduledPatients(bearer,
            buildScheduledParams()).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call,
                             Response<ResponseBody> response) {
        if (context == null || !isAdded())
          return;
        if (response.isSuccessful()) {
          if (response.code() == 200) {
            try {
              if (response.body() != null) {
                String rawJson = response.body().string();
                JSONObject object = new JSONObject(rawJson);
                // An empty model: showScheduledPatients hides the list when its result is null or
                // empty, so code 4 ends with the empty layout.
                ApiTBScheduledPatientsList scheduledPatientsAll =
                        new ApiTBScheduledPatientsList();
                if (object.getInt("code") == 0) {
                  Gson gson = new Gson();
                  ApiTBScheduledPatientsList scheduledPatients =
                          gson.fromJson(rawJson, ApiTBScheduledPatientsList.class);
                  String json = gson.toJson(scheduledPatients);
                  saveTbAppointmentsCache(json);
                  if (isRefresh) {
                    loadAppointments();
                  }
                  showScheduledPatients(scheduledPatients);
                } else if (object.getInt("code") == 4) {
                  if (isRefresh) {
                    loadAppointments();
                  }
                  showScheduledPatients(scheduledPatientsAll);
                } else {
                  if (!isRefresh) {
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                  } else {
                    loadAppointments();
                  }
                  loadCachedScheduledPatients();
                }
              }
            } catch (IOException | JSONException e) {
              e.printStackTrace();
            }
          }
        } else {
          if (response.code() == 401
                  || response.code() == 403) {
            AppUtils.logout(context);
          } else {
            if (!isRefresh) {
              BottomSheetDialogs.Companion.showStringDialog(context);
            } else {
              loadAppointments();
            }
          }
        }
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        if (context == null || !isAdded())
          return;

        if (isRefresh) {
          loadAppointments();
        } else {
          BottomSheetDialogs.Companion.showStringDialog(context);
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }

  /**
   * Retrofit parses the body into ApiVirtualAppointments. Code 0 caches and shows it; code 4 shows
   * the empty state; any other code shows an error and then the cached copy. A non-success HTTP
   * status logs out on 401 or 403 and always shows the error dialog.
   */
  private void fetchVirtualAppointments(long estCode) {
    refreshLayout.setRefreshing(true);
    String bearer = ApiUtils.bearerHeader(session.getSession().getAccessToken());
    apiService.getVirtualAppointments(bearer,
            buildVirtualAppointmentParams(estCode)).enqueue(new Callback<ApiVirtualAppointments>() {
      @Override
      public void onResponse(Call<ApiVirtualAppointments> call,
                             Response<ApiVirtualAppointments> response) {
        if (context == null || !isAdded())
          return;

        if (response.isSuccessful()) {
          if (response.code() == 200 && response.body() != null) {
            ApiVirtualAppointments genericResponse = response.body();
            if (genericResponse.getCode() == 0) {
              // The cache holds the re-serialised model, so only the fields the model keeps
              // survive a cache round trip.
              String json = new Gson().toJson(response.body());
              saveVirtualAppointmentsCache(json);
              showVirtualAppointments(genericResponse);
            } else if (genericResponse.getCode() == 4) {
              showEmptyState();
            } else {
              BottomSheetDialogs.Companion.showLayoutDialog(context);
              loadCachedVirtualAppointments();
            }
          }
        } else {
          if (response.code() == 401
                  || response.code() == 403) {
            AppUtils.logout(context);
          }
          BottomSheetDialogs.Companion.showLayoutDialog(context);
        }
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onFailure(Call<ApiVirtualAppointments> call, Throwable throwable) {
        if (context == null || !isAdded())
          return;

        BottomSheetDialogs.Companion.showStringDialog(context);
        refreshLayout.setRefreshing(false);
      }
    });

  }
  /**
   * The reverse of showScheduledListView: the list is hidden and the empty layout shown.
   */
  private void hideScheduledListView() {
    listLayout.setVisibility(View.GONE);
    emptyLayout.setVisibility(View.VISIBLE);
  }

  /**
   * On body code 0 the result string is used as the doctor token, and the call starts with a
   * feedback request and the civil id as its appointment id. The early return skips the later
   * hideLoadingDialog because launchVideoCall already hides the dialog.
   */
  private void initiateCall(int civilId) {
    String bearer = ApiUtils.bearerHeader(session.getSession().getAccessToken());
      apiService.initiateCall(bearer,
              buildInitiateCallParams(civilId)).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (context == null || !isAdded())
          return;
        if (response.isSuccessful()) {
          if (response.code() == 200) {
            try {
              if (response.body() != null) {
                String rawJson = response.body().string();
                // A blank body gets a toast and an error dialog instead of a JSON parse.
                if (rawJson.trim().length() > 0) {
                  JSONObject object = new JSONObject(rawJson);
                  if (object.getInt("code") == 0) {
                    String drToken = object.getString("result");
                    launchVideoCall(drToken, true, "" + civilId);
                    return;
                  } else {
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                  }
                } else {
                  Toast.makeText(context,
                          context.getResources().getString(StringRes.containSomeThingWentWrong),
                          Toast.LENGTH_SHORT).show();
                  BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                hideLoadingDialog();
              }
            } catch (IOException | JSONException e) {
              e.printStackTrace();
              hideLoadingDialog();
            }
          }
        } else {
          if (response.code() == 401
                  || response.code() == 403) {
            AppUtils.logout(context);
          }
          hideLoadingDialog();
          BottomSheetDialogs.Companion.showLayoutDialog(context);
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        if (context == null || !isAdded())
          return;
        BottomSheetDialogs.Companion.showStringDialog(context);
        hideLoadingDialog();
      }
    });
  }

  /**
   * Formats the current time in the default time zone as a two-digit day, an English three-letter
   * month and a four-digit year joined by hyphens, then compares exact strings, so any difference
   * in case or padding counts as not today.
   */
  private boolean isToday(String timestamp) {
    Date currentDate = new Date();
    SimpleDateFormat displayDate =
            new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    if (displayDate.format(currentDate).equals(timestamp)) return true;
    return false;
  }

  /**
   * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout and fills the
   * dropDownText view itself.
   */
  public abstract class InstituteAdapter extends ArrayAdapter {
    public InstituteAdapter(Context context, ArrayList data) {
      super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView =
            LayoutInflater.from(AppointmentsNEHRFragment.this.context)
                .inflate(LayoutRes.dropDownItem, parent, false);
      }

      Institute institute = (Institute) getItem(position);
      TextView name = convertView.findViewById(AppResourceIds.dropDownText);
      // A null item shows empty text; otherwise the row shows the name in English or the NLS name,
      // depending on the selected language.
      name.setText(institute != null ? AppUtils.getSelectedLanguage(AppointmentsNEHRFragment.this.context)
              .equalsIgnoreCase("en") ? institute.getName()
              : institute.getNameNls() : "");
      return convertView;
    }
  }

  /**
   * A null or empty token shows the error dialog instead of opening the call screen; the loading
   * dialog is hidden on both paths.
   */
  private void launchVideoCall(String drToken, boolean needFeedback, String appointmentId) {
    if (drToken != null && !TextUtils.isEmpty(drToken)) {
      hideLoadingDialog();
      startVideoCallActivity(drToken, needFeedback, appointmentId);
    } else {
      hideLoadingDialog();
      BottomSheetDialogs.Companion.showLayoutDialog(context);
    }
    hideLoadingDialog();
  }

  /**
   * Registered as a field initialiser, so the launcher exists before the fragment is created,
   * which registerForActivityResult requires.
   */
  private final ActivityResultLauncher<String> permissionLauncher =
      registerForActivityResult(new RequestPermission(),
          this ::onPermissionResult);

  /**
   * A granted permission shows the call confirmation for the number stored in pendingPhone; a
   * denial only shows a toast.
   */
  private void onPermissionResult(Boolean isAllowed) {
    if (isAllowed) {
      AppUtils.showCallConfirmation(context, pendingPhone);
    } else {
      Toast.makeText(context, context.getResources().getString(StringRes.permissionDenied),
              Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Dispatches on the runtime type of item, and since the four types are distinct at most one
   * branch runs. A String fetches a row image on a new thread, an appointment starts a clinical
   * encounter, a scheduled patient starts a call, and a Long asks to phone that number.
   */
  @Override
  public void onItemAction(Object item, String action, int position) {
    if (item instanceof String) {
      new Thread(() -> loadPersonImage(item, action, position)).start();
    }
    if (item instanceof ApiVirtualAppointments.VirtualAppointments) {
      ApiVirtualAppointments.VirtualAppointments appointment =
              (ApiVirtualAppointments.VirtualAppointments) item;
      // A visit id of 0, or an appointment whose date is over, does nothing: no dialog and no
      // request.
      if (appointment.getVisitId() != 0 && !appointment.isDateOver()) {
        setViewsEnabled(rootView, false);
        showLoadingDialog();
        startClinicalEncounter(selectedEstCode, appointment.getVisitId());
      }
    }
    if (item instanceof ApiTBScheduledPatientsList.Result) {
      ApiTBScheduledPatientsList.Result scheduledPatient =
          (ApiTBScheduledPatientsList.Result) item;
      setViewsEnabled(rootView, false);
      showLoadingDialog();
      initiateCall(scheduledPatient.getCivilId());
    }
    if (item instanceof Long) {
      pendingPhone = (Long) item;
      // The phone path shows no loading dialog, so it re-enables the views directly before
      // checking the CALL_PHONE permission.
      setViewsEnabled(rootView, true);
      if (ContextCompat.checkSelfPermission(context,
              Manifest.permission.CALL_PHONE) !=
              PackageManager.PERMISSION_GRANTED) {
        permissionLauncher.launch(Manifest.permission.CALL_PHONE);
      } else {
        AppUtils.showCallConfirmation(context, pendingPhone);
      }
    }
  }

  /**
   * A String with a null action opens the patient's details; an appointment or scheduled patient
   * opens a chat screen titled with the name in the current language.
   */
  @Override
  public void onItemOpen(Object item, String action) {
    if (item instanceof String && action == null) {
      openPatientDetails((String) item);
    } else if (item instanceof ApiVirtualAppointments.VirtualAppointments) {
      ApiVirtualAppointments.VirtualAppointments appointments =
              (ApiVirtualAppointments.VirtualAppointments) item;
      ApiFriendChatListHolder friend = new ApiFriendChatListHolder();
      ApiFriendChatListHolder.Result resultObject = friend.new Result();
      ApiFriendChatListHolder.Result.ApiFriendListInfo chatObj =
              resultObject.new ApiFriendListInfo();
      chatObj.setCreatedBy(appointments.getCivilId());
      chatObj.setMessageId(appointments.getMessageId());
      chatObj.setChatBlocked(appointments.getChatBlocked());
      String selectedLanguage = "en";
      String displayName = "";
      if (AppUtils.getSelectedLanguage(context).equals(selectedLanguage)) {
        displayName = appointments.getFullname();
      } else {
        displayName = appointments.getFullnameNls();
      }
      // With a message id the chat opens the existing conversation built from chatObj; without one
      // it opens a new chat addressed by civil id.
      if (appointments.getMessageId() != null) {
        session.navigateTo(WebSocFragment.newInstance(chatObj, true), displayName);
      } else {
        session.navigateTo(WebSocFragment.newInstance(null, appointments.getCivilId(),
                false), displayName);
      }
    } else if (item instanceof ApiTBScheduledPatientsList.Result) {
      ApiTBScheduledPatientsList.Result scheduledPatient =
          (ApiTBScheduledPatientsList.Result) item;
      ApiFriendChatListHolder placeHolder = new ApiFriendChatListHolder();
      ApiFriendChatListHolder.Result resultPlaceHolderObject = placeHolder.new Result();
      ApiFriendChatListHolder.Result.ApiFriendListInfo chatPlaceHolderObj =
              resultPlaceHolderObject.new ApiFriendListInfo();
      chatPlaceHolderObj.setCreatedBy("" + scheduledPatient.getCivilId());

      String selectedLanguageTB = "en";
      String displayNameTB = "";
      if (AppUtils.getSelectedLanguage(context).equals(selectedLanguageTB)) {
        displayNameTB = scheduledPatient.getFullName();
      } else {
        displayNameTB = scheduledPatient.getFullNameNls();
      }
      session.navigateTo(WebSocFragment
                              .newInstance(null, scheduledPatient.getCivilId() + "",
                                      false),
              displayNameTB);
    }
  }

  /**
   * Clears the cards, then reloads along the same role-based path as the first load, with
   * isRefresh true so the appointments are reloaded as well.
   */
  @Override
  public void onRefresh() {
    hideAppointmentCards();
    boolean hasRole = ApiUtils.hasRole(AppointmentsNEHRFragment.this.requireContext());
    if (hasRole) {
      loadScheduledPatients(true);
    } else {
      loadAppointments();
    }
  }

  /**
   * Stored under "personImage" keyed by civil id, the same key loadPersonImage checks before
   * fetching.
   */
  private void savePersonImage(String image, String civilId) {
    PersonImageCache.save(context, image, "personImage", civilId);
  }

  /**
   * Styles each drop-down row with 10 sp text and the drop-down text and background colours on top
   * of ArrayAdapter's default drop-down view.
   */
  private class DropDownAdapter
      extends AppointmentsNEHRFragment.InstituteAdapter {
    @Override
    public View getDropDownView(int position,
                                View convertView,
                                ViewGroup parent) {
      TextView view =
          (TextView) super.getDropDownView(position, convertView, parent);
      view.setTextSize(10f);
      view.setTextColor(AppointmentsNEHRFragment.this.context.getResources().getColor(ColorRes.dropDownText));
      view.setBackgroundColor(AppointmentsNEHRFragment.this.context.getResources().getColor(ColorRes.dropDownBackground));
      return view;
    }

    public DropDownAdapter(Context context, ArrayList institutes) {
      super(context, institutes);
    }
  }
}
