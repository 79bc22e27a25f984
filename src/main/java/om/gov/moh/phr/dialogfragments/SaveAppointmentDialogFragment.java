/*
 * Shows a bottom-anchored confirmation dialog that either books a new clinic appointment or
 * reschedules an existing one. Which one depends on whether a serialized appointment was put in
 * the arguments. One of the two static factories fills the argument bundle, onCreate copies it
 * into fields, onAttach takes the host activity as the source of session and token, and
 * onCreateView builds the confirmation text and wires the submit button. On submit the form is
 * locked, a parameter map is built and the call is enqueued. The callback reads a numeric "code"
 * from the JSON body to choose between notifying the listener, showing an error sheet or logging
 * out, then unlocks the form.
 */
package om.gov.moh.phr.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;
import app.network.ApiUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.R;
import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveAppointmentDialogFragment extends DialogFragment {
  private static final String PARAM_EST_CODE = "PARAM_EST_CODE";
  private static final String PARAM_CLINIC_ID = "PARAM_CLINIC_ID";
  private static final String PARAM_PATIENT = "PARAM_PATIENT";
  private static final String PARAM_RUN_ID = "PARAM_RUN_ID";
  private static final String PARAM_TIME = "PARAM_TIME";
  private static final String PARAM_EST_NAME = "PARAM_EST_NAME";
  private static final String PARAM_CLINIC_NAME = "PARAM_CLINIC_NAME";
  private static final String PARAM_DEPARTMENT_NAME = "PARAM_DEPARTMENT_NAME";
  private static final String PARAM_DIV_CODE = "PARAM_DIV_CODE";
  private static final String PARAM_APPOINTMENT = "PARAM_APPOINTMENT";

  private Context context;
  private FragmentNavigator host;
  /**
   * Set through setDialogFragmentListener; the response callbacks call it without a null check, so
   * it must be set before a response with code 0 or 7 arrives.
   */
  private DialogFragmentInterface dialogListener;

  private ApiService apiService;

  private AVLoadingIndicatorView loadingIndicator;
  private EditText remarksInput;
  private Button submitButton;

  private String estCode;
  private String clinicId;
  /**
   * Sent as a string for a new booking, and only when non-null; the reschedule path parses it with
   * Long.parseLong, so there it must hold digits.
   */
  private String runId;
  private long patientId;
  private long appointmentTime;
  /**
   * Defaults to empty so that, when no department name is passed, string concatenation in the
   * confirmation HTML adds an empty line rather than the text "null".
   */
  private String departmentName = "";
  private String estNameFallback;
  private String clinicNameFallback;
  private long divisionCode;
  /**
   * Non-null only when built by newRescheduleInstance, and this one check selects reschedule mode
   * in the labels, the name lookups and the submit path.
   */
  private ApiAppointmentsListHolder.Appointments appointment;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    View rootView = inflater.inflate(R.layout.dialogfragment_save_appointment, container, false);

    // onAttach runs before onCreateView, so context is already set when the Retrofit service is
    // created here.
    apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService.class);

    loadingIndicator = rootView.findViewById(R.id.progrssbar);
    // Stays hidden until lockFormState shows it for an in-flight request.
    loadingIndicator.smoothToHide();

    TextView labelAction = rootView.findViewById(R.id.label_action);
    TextView labelConfirmMsg = rootView.findViewById(R.id.label_confirmation_msg);

    if (appointment != null) {
      labelAction.setText(context.getResources().getString(R.string.reschedule_current));
      labelConfirmMsg.setText(context.getResources().getString(R.string.save_appointment_msg));
    } else {
      labelAction.setText(context.getResources().getString(R.string.make));
      labelConfirmMsg.setText(context.getResources().getString(R.string.make_appointment_msg));
    }
    // E gives the short weekday name, hh the 12-hour hour and a the AM/PM marker; appointmentTime
    // is read as epoch milliseconds by DateFormat.format, and the leading space separates it from
    // the watch symbol.
    String timeFormat = "E , dd-MMM-yyyy hh:mm a";
    String timeString = " " + DateFormat.format(timeFormat, appointmentTime);
    // Appended after the localized message, so the place and time follow it; the names come from
    // resolveEstName and resolveClinicName, so reschedule mode shows the existing appointment's
    // names and booking mode shows the ones passed to newInstance.
    labelConfirmMsg.append(
        Html.fromHtml(
            "<br><br>\uD83D\uDCCD <font color='" + context.getResources()
                .getColor(R.color.colorAccent) + "'>" + resolveEstName() + "<br>" + departmentName + "<br>" + resolveClinicName() + "<br><br><strong>⌚" + timeString + "</font></strong>"
        )
    );

    remarksInput = rootView.findViewById(R.id.input_remarks);

    submitButton = rootView.findViewById(R.id.btn_submit);
    submitButton.setOnClickListener(this::onSaveClicked);

    return rootView;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
    // The host activity must implement FragmentNavigator, otherwise this cast throws
    // ClassCastException at attach time.
    this.host = (FragmentNavigator) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no arguments every field keeps its default (null strings, zero longs), and the later
    // Long.parseLong calls throw NumberFormatException on the null codes.
    if (getArguments() != null) {
      estCode = getArguments().getString(PARAM_EST_CODE);
      clinicId = getArguments().getString(PARAM_CLINIC_ID);
      runId = getArguments().getString(PARAM_RUN_ID);
      // getLong returns 0 for a missing key, which is what the reschedule factory leaves for
      // patient and division.
      patientId = getArguments().getLong(PARAM_PATIENT);
      appointmentTime = getArguments().getLong(PARAM_TIME);
      estNameFallback = getArguments().getString(PARAM_EST_NAME);
      clinicNameFallback = getArguments().getString(PARAM_CLINIC_NAME);
      divisionCode = getArguments().getLong(PARAM_DIV_CODE);

      // Only overwritten when present, keeping the empty-string default otherwise.
      if (getArguments().getString(PARAM_DEPARTMENT_NAME) != null) {
        departmentName = getArguments().getString(PARAM_DEPARTMENT_NAME);
      }
      if (getArguments().getSerializable(PARAM_APPOINTMENT) != null) {
        appointment = (ApiAppointmentsListHolder.Appointments) getArguments().getSerializable(PARAM_APPOINTMENT);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Full-width dialog anchored to the bottom with a transparent inset background
    Dialog dialog = getDialog();
    if (dialog != null) {
      // The dialog window exists only after super.onStart, so sizing and gravity are applied here
      // rather than in onCreateView.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setGravity(Gravity.BOTTOM);
      ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
      // The transparent background is inset 40 pixels on each side, leaving a margin between the
      // content and the screen edges.
      InsetDrawable inset = new InsetDrawable(back, 40);
      dialog.getWindow().setBackgroundDrawable(inset);
    }
  }

  public void setDialogFragmentListener(DialogFragmentInterface listener) {
    dialogListener = listener;
  }

  /**
   * Blocks double submission and back or outside-touch dismissal while a request is in flight;
   * each callback undoes this through restoreFormState when the fragment is still attached.
   */
  private void lockFormState() {
    loadingIndicator.show();
    setCancelable(false);
    submitButton.setClickable(false);
    submitButton.setEnabled(false);
    remarksInput.setClickable(false);
    remarksInput.setEnabled(false);
    submitButton.setAlpha(0.4f);
  }

  private void restoreFormState() {
    loadingIndicator.hide();
    setCancelable(true);
    submitButton.setClickable(true);
    submitButton.setEnabled(true);
    remarksInput.setClickable(true);
    remarksInput.setEnabled(true);
    submitButton.setAlpha(1f);
  }

  /**
   * The session is checked before any network work; with an invalid session only an info sheet is
   * shown and no request is made.
   */
  private void onSaveClicked(View v) {
    if (host.hasValidSession()) {
      if (appointment != null) {
        submitReschedule();
      } else {
        submitNewAppointment();
      }
    } else {
      BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(R.string.lbl_invalid_sc), context.getResources().getString(R.string.lbl_invalid_sc_msg), context.getResources().getString(R.string.go_back), R.drawable.icon_error);
    }
  }

  private void submitNewAppointment() {
    lockFormState();
    // The bearer token is read from the host at send time, not cached in the fragment.
    String authorization = ApiUtils.bearerHeader(host.getTokenInfo().getAccessToken());
    apiService.saveAppointment(authorization, buildSaveParams()).enqueue(
        new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            // A callback can arrive after the dialog is gone; the guard keeps it from touching
            // views or resources of a detached fragment.
            if (context != null && isAdded()) {
              BottomSheetDialogs.Companion.showStringDialog(context);
              SaveAppointmentDialogFragment.this.restoreFormState();
            }
          }

          @Override
          public void onResponse(Call call, Response response) {
            if (context != null && isAdded()) {

              if (response.isSuccessful()) {
                // Only HTTP 200 is parsed; any other 2xx code skips straight to restoring the form
                // and dismissing, with no message.
                if (response.code() == 200) {
                  try {
                    if (response.body() != null) {
                      // string() reads the whole body and can throw IOException, and getInt throws
                      // JSONException when "code" is absent; both are caught below and show the
                      // generic sheet.
                      String result = ((ResponseBody) response.body()).string();
                      JSONObject root = new JSONObject(result);
                      // Code 0 reports success through the listener's onCancel, code 7 shows a
                      // re-fetch message and asks the listener to retry, and any other code shows
                      // the generic layout sheet.
                      if (root.getInt("code") == 0) {
                        dialogListener.onCancel();
                      } else if (root.getInt("code") == 7) {
                        BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(R.string.action_failed), context.getResources().getString(R.string.re_fetch), context.getResources().getString(R.string.go_back), R.drawable.icon_error);
                        dialogListener.onRetry();
                      } else {
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                      }
                    }
                  } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                  }

                }
              } else {
                // A 401 or 403 logs the user out, and the generic sheet is still shown afterwards.
                if (response.code() == 401 || response.code() == 403) {
                  AppUtils.logout(context);
                }
                BottomSheetDialogs.Companion.showLayoutDialog(context);
              }
              // Runs after every outcome of an attached response, so a new booking closes the
              // dialog whether it succeeded or not.
              SaveAppointmentDialogFragment.this.restoreFormState();
              dismiss();
            }
          }
        });
  }

  /**
   * Differs from submitNewAppointment: code 3 shows a reschedule-specific error and dismisses,
   * code 7 shows the re-fetch message without calling onRetry, and this method dismisses only on
   * code 3.
   */
  private void submitReschedule() {
    lockFormState();
    String authorization = ApiUtils.bearerHeader(host.getTokenInfo().getAccessToken());
    apiService.saveRescheduleAppointment(authorization, buildRescheduleParams()).enqueue(
        new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            if (context != null && isAdded()) {
              BottomSheetDialogs.Companion.showStringDialog(context);
              SaveAppointmentDialogFragment.this.restoreFormState();
            }
          }

          @Override
          public void onResponse(Call call, Response response) {
            if (context != null && isAdded()) {
              if (response.isSuccessful()) {
                if (response.code() == 200) {
                  try {
                    if (response.body() != null) {
                      String result = ((ResponseBody) response.body()).string();
                      JSONObject root = new JSONObject(result);
                      if (root.getInt("code") == 0) {
                        dialogListener.onCancel();
                      } else if (root.getInt("code") == 3) {
                        BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(R.string.action_failed), context.getResources().getString(R.string.reschedule_error_msg), context.getResources().getString(R.string.go_back), R.drawable.icon_error);
                        dismiss();
                      } else if (root.getInt("code") == 7) {
                        BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(R.string.action_failed), context.getResources().getString(R.string.re_fetch), context.getResources().getString(R.string.go_back), R.drawable.icon_error);
                      } else {
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                      }
                    }
                  } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                  }
                }
              } else {
                if (response.code() == 401 || response.code() == 403) {
                  AppUtils.logout(context);
                }
                BottomSheetDialogs.Companion.showLayoutDialog(context);
              }
              // No dismiss here, so after other failures the dialog stays open and unlocked for
              // another attempt.
              SaveAppointmentDialogFragment.this.restoreFormState();
            }
          }
        });
  }

  /**
   * estCode and the user's civil ID must be numeric strings or Long.parseLong throws before the
   * request is sent; divisionCode is sent under the key "clinicDept", and runId is left out when
   * null.
   */
  private Map buildSaveParams() {
    Map params = new HashMap<>();
    params.put("estCode", Long.parseLong(estCode));
    params.put("clinicId", clinicId);
    params.put("remarks", remarksInput.getText().toString());
    params.put("patientId", patientId);
    if (runId != null) {
      params.put("runId", runId);
    }
    params.put("clinicDept", divisionCode);
    params.put("civilId", Long.parseLong(host.getUserInfo().getCivilId()));
    return params;
  }

  /**
   * The establishment code comes from the existing appointment rather than the arguments, and
   * runId is sent as a long here.
   */
  private Map buildRescheduleParams() {
    Map params = new HashMap<>();
    params.put("estCode", Long.parseLong(appointment.getEstCode()));
    params.put("reservationId", appointment.getReservationId());
    params.put("remarks", remarksInput.getText().toString());
    params.put("runId", Long.parseLong(runId));
    return params;
  }

  /**
   * An "en" language setting picks the English name and any other value the NLS name; without an
   * appointment the name passed to newInstance is used.
   */
  private String resolveEstName() {
    if (appointment != null) {
      if (AppUtils.getSelectedLanguage(context).equals("en")) {
        return appointment.getEstName();
      } else {
        return appointment.getEstNameNls();
      }
    }
    return estNameFallback;
  }

  /**
   * For an appointment the same clinic-name getter is returned whatever the language; otherwise
   * the name passed to newInstance is used.
   */
  private String resolveClinicName() {
    if (appointment != null) {
      if (AppUtils.getSelectedLanguage(context).equals("en")) {
        return appointment.getClinicName();
      } else {
        return appointment.getClinicName();
      }
    }
    return clinicNameFallback;
  }

  /**
   * Booking mode: PARAM_APPOINTMENT is never put, so appointment stays null; clinicDept is stored
   * under PARAM_DIV_CODE and becomes divisionCode.
   */
  public static SaveAppointmentDialogFragment newInstance(final String estCode, final String clinicId, final long patientId,
                                                          final String runId, final long time, final String estName,
                                                          final String clinicName, final String departmentName, final long clinicDept) {
    SaveAppointmentDialogFragment fragment = new SaveAppointmentDialogFragment();
    Bundle args = new Bundle();
    args.putString(PARAM_EST_CODE, estCode);
    args.putString(PARAM_CLINIC_ID, clinicId);
    args.putLong(PARAM_PATIENT, patientId);
    args.putString(PARAM_RUN_ID, runId);
    args.putLong(PARAM_TIME, time);
    args.putString(PARAM_EST_NAME, estName);
    args.putString(PARAM_CLINIC_NAME, clinicName);
    args.putString(PARAM_DEPARTMENT_NAME, departmentName);
    args.putLong(PARAM_DIV_CODE, clinicDept);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only the appointment, time and run ID are stored; the other fields keep their defaults, which
   * the reschedule path never reads, and departmentName stays empty in the message.
   */
  public static SaveAppointmentDialogFragment newRescheduleInstance(final ApiAppointmentsListHolder.Appointments appointment, final long time,
                                                                    final String runId) {
    SaveAppointmentDialogFragment fragment = new SaveAppointmentDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(PARAM_APPOINTMENT, appointment);
    args.putLong(PARAM_TIME, time);
    args.putString(PARAM_RUN_ID, runId);
    fragment.setArguments(args);
    return fragment;
  }
}
