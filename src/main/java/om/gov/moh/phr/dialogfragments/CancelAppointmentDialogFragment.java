/*
 * Bottom-anchored dialog that lets a signed-in user cancel either a regular clinic appointment or
 * a blood donation appointment. The presence of the blood donation flag key in the arguments picks
 * the mode, and the same key test is repeated in onCreate, onCreateView and onCancelClicked so
 * that each step reads the matching appointment field. The factories store the item and its list
 * position, and onCreate restores them. onCreateView builds the summary text and, for clinic
 * appointments only, the reason spinner. Tapping confirm checks login and sends a Retrofit call;
 * the controls stay disabled until a response or failure arrives, and an accepted reply passes the
 * stored position to the listener.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.AppResourceIds;
import app.resources.LayoutRes;
import app.resources.StringRes;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
import om.gov.moh.phr.apimodels.BloodDonationApptApiHolder;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both success paths call the listener, so setListener must be called before a cancel reply with
 * code 0 can arrive.
 */
public class CancelAppointmentDialogFragment extends DialogFragment {
    private View rootView;
    private DialogFragmentInterface listener;
    private Context context;
    private AVLoadingIndicatorView loadingIndicator;
    private Spinner reasonSpinner;
    /**
     * Parallel to the spinner rows. Index 0 holds 0 for the prompt row, and each later index holds
     * the id of the reason shown in that row.
     */
    private ArrayList reasonIds;
    private ApiAppointmentsListHolder.Appointments appointment;
    private BloodDonationApptApiHolder.BloodDonationAppt bloodDonationAppt;
    /**
     * Holds the list position for clinic mode, while bloodDonationPosition holds it for blood
     * donation mode; only the one for the active mode is filled.
     */
    private int position;
    private int bloodDonationPosition;
    /**
     * A value of 0 means no reason was chosen, and buildCancelParams then leaves out both reason
     * keys.
     */
    private int selectedReasonId;
    private Button confirmButton;
    private ApiService apiService;
    /**
     * This is the hosting activity, cast in onAttach. It supplies login state, the access token
     * and the civil id sent with the cancel request.
     */
    private FragmentNavigator session;

    /**
     * The flag key is not set here, so onCreate and every later key test treat the dialog as a
     * clinic appointment.
     */
    public static CancelAppointmentDialogFragment newInstance(ApiAppointmentsListHolder.Appointments item, int position) {
        CancelAppointmentDialogFragment frag = new CancelAppointmentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM_APPOINTMENTS", item);
        args.putInt("PARAM_POSITION", position);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Only the presence of the flag key is ever checked, never its value, so passing false still
     * selects blood donation mode.
     */
    public static CancelAppointmentDialogFragment newBloodDonationInstance(
            BloodDonationApptApiHolder.BloodDonationAppt item, int position, boolean isBloodDonationAppt) {
        CancelAppointmentDialogFragment frag = new CancelAppointmentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM_APPOINTMENTS", item);
        args.putInt("PARAM_POSITION", position);
        args.putBoolean("PARAM_BLOOD_DONATION_APT", isBloodDonationAppt);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stretches the window to full width and content height and pins it to the bottom. The
     * transparent background inset by 40 pixels leaves a margin around the layout's own
     * background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable inset = new InsetDrawable(back, 40);
            dialog.getWindow().setBackgroundDrawable(inset);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The cast requires the host to implement FragmentNavigator; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        session = (FragmentNavigator) context;
    }

    /**
     * Only one of appointment and bloodDonationAppt is assigned and the other stays null, which is
     * why later code branches on the same key test.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("PARAM_BLOOD_DONATION_APT")) {
                bloodDonationAppt = (BloodDonationApptApiHolder.BloodDonationAppt) getArguments().getSerializable("PARAM_APPOINTMENTS");
                bloodDonationPosition = getArguments().getInt("PARAM_POSITION");
            } else {
                appointment = (ApiAppointmentsListHolder.Appointments) getArguments().getSerializable("PARAM_APPOINTMENTS");
                position = getArguments().getInt("PARAM_POSITION");
            }
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_cancel_appointment_dialogfragment, container, false);
        loadingIndicator = rootView.findViewById(AppResourceIds.spinner);
        // The indicator starts hidden and is shown only while a request is in flight.
        loadingIndicator.smoothToHide();

        // Builds a new service instance each time the view is created, against the fixed base URL.
        apiService = ApiUtils.retrofit("https://health-api.example/api/", context).create(ApiService.class);

        TextView estNameTextView = rootView.findViewById(AppResourceIds.tv_est_name);
        confirmButton = rootView.findViewById(AppResourceIds.btn_confirm);
        reasonSpinner = rootView.findViewById(AppResourceIds.sp_reasons);

        if (getArguments().containsKey("PARAM_BLOOD_DONATION_APT")) {
            // The leading space separates the formatted date from the clock symbol placed before
            // it in the markup.
            String startDate = " " + DateFormat.format("E , dd-MMM-yyyy hh:mm a", bloodDonationAppt.getAppointmentDate());
            estNameTextView.append(Html.fromHtml("<br><br>📍 " + getBloodDonationEstName()
                    + "<br>" + getPlaceholderText() + "<br><br><strong>" +
                    "<font color='" + context.getResources().getColor(ColorRes.colorPrimary) + "'>⌚" + startDate + "</font></strong>"));
            // Blood donation cancellation sends no reason, so the spinner is hidden and
            // populateReasons is never called in this mode.
            reasonSpinner.setVisibility(View.GONE);
        } else {
            String startDate = " " + DateFormat.format("E , dd-MMM-yyyy hh:mm a", appointment.getStartDate());
            estNameTextView.append(Html.fromHtml("<br><br>📍 " + getEstNameLocalized()
                    + "<br>" + getClinicNameLocalized() + "<br><br><strong>" +
                    "<font color='" + context.getResources().getColor(ColorRes.colorPrimary) + "'>⌚" + startDate + "</font></strong>"));
            // The reason choices arrive with the appointment itself.
            populateReasons(appointment.getReasons());
        }

        confirmButton.setOnClickListener(this::onCancelClicked);
        return rootView;
    }

    /**
     * Builds the label list and reasonIds in step so that indices match. For example, reasons with
     * ids 7 and 9 give labels [prompt, first, second] and ids [0, 7, 9], so picking row 2 yields
     * id 9. When reasons is null only the prompt id is stored and no adapter is set.
     */
    private void populateReasons(List<ApiAppointmentsListHolder.Reasons> reasons) {
        List<String> reasonsList = new ArrayList<>();
        reasonIds = new ArrayList<>();

        // first entry is the prompt and maps to no reason
        reasonsList.add(context.getResources().getString(StringRes.select_reason));
        reasonIds.add(0);

        if (reasons != null) {
            for (int i = 0; i < reasons.size(); i++) {
                // English uses the plain reason text; any other language uses the NLS variant.
                if (AppUtils.getSelectedLanguage(context).equals("en"))
                    reasonsList.add(reasons.get(i).getReason());
                else
                    reasonsList.add(reasons.get(i).getReasonNls());
                reasonIds.add(reasons.get(i).getReasonId());
            }

            // The anonymous subclass keeps row 0 as a disabled grey prompt while the real reasons
            // use the primary colour.
            ArrayAdapter adapter = new ArrayAdapter(context, LayoutRes.spinner_dropdown_item, reasonsList) {
                @Override
                public boolean isEnabled(int position) {
                    // Row 0 cannot be chosen from the dropdown. It remains the initial selection,
                    // which is how "no reason" reaches readSelectedReason.
                    return position != 0;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == 0) {
                        tv.setTextColor(Color.GRAY);
                    } else {
                        tv.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                    }
                    return view;
                }
            };

            reasonSpinner.setAdapter(adapter);
        }
    }

    /**
     * Neither branch sends a request while logged out; each shows the sign-in info dialog instead.
     * In clinic mode the selected reason id is read before the login check.
     */
    private void onCancelClicked(View view) {
        if (getArguments().containsKey("PARAM_BLOOD_DONATION_APT")) {
            if (session.isLoggedIn()) {
                cancelBloodDonationAppointment();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.res_no_authentication)
                        , context.getResources().getString(StringRes.res_to)
                        , context.getResources().getString(StringRes.res_signin)
                        , DrawableRes.ic_close_dialog);
            }
        } else {
            readSelectedReason(reasonSpinner);
            if (session.isLoggedIn()) {
                cancelAppointment();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.res_no_authentication)
                        , context.getResources().getString(StringRes.res_to)
                        , context.getResources().getString(StringRes.res_signin)
                        , DrawableRes.ic_close_dialog);
            }
        }
    }

    private void cancelAppointment() {
        // Disabling first blocks repeated taps and back-dismissal until one of the callbacks
        // re-enables the controls.
        disableControls();
        String token = ApiUtils.bearerHeader(session.getAccessToken().getToken());
        apiService.cancelAppointment(token, buildCancelParams())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // The reply can arrive after the fragment has been detached. The method
                        // then returns without touching views, and the controls stay disabled.
                        if (context == null || !isAdded())
                            return;

                        if (response.isSuccessful()) {
                            // Only HTTP 200 is parsed. Any other 2xx status skips parsing and only
                            // re-enables the controls.
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        // The raw body is read as text because the
                                        // application-level result is carried in the JSON "code"
                                        // field, not in the HTTP status.
                                        String reply = ((ResponseBody) response.body()).string();
                                        JSONObject responseObj = new JSONObject(reply);
                                        // Code 0 means the server accepted the cancellation. Any
                                        // other code shows the error dialog, and the dialog
                                        // dismisses itself in both cases.
                                        if (responseObj.getInt("code") == 0) {
                                            Toast.makeText(context, context.getResources().getString(StringRes.cancel_success), Toast.LENGTH_SHORT).show();
                                            listener.onOptionSelected(position);
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                        dismiss();
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An auth rejection logs the user out before the generic error dialog
                            // is shown.
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        enableControls();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (context == null || !isAdded())
                            return;

                        // Covers transport failures where no HTTP response was received.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        enableControls();
                    }
                });
    }

    private void cancelBloodDonationAppointment() {
        disableControls();
        String token = ApiUtils.bearerHeader(session.getAccessToken().getToken());
        // The numeric appointment id is turned into a string by concatenation before being passed
        // to the call.
        apiService.cancelBloodDonationAppointment(token, "" + bloodDonationAppt.getAppId())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (context == null || !isAdded())
                            return;

                        if (response.isSuccessful()) {
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String reply = ((ResponseBody) response.body()).string();
                                        JSONObject responseObj = new JSONObject(reply);
                                        // Stricter than the clinic path: success needs both code 0
                                        // and a true "result" flag.
                                        if (responseObj.getInt("code") == 0 && responseObj.getBoolean("result")) {
                                            Toast.makeText(context, context.getResources().getString(StringRes.cancel_success), Toast.LENGTH_SHORT).show();
                                            listener.onOptionSelected(bloodDonationPosition);
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                        dismiss();
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        enableControls();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (context == null || !isAdded())
                            return;

                        BottomSheetDialogs.Companion.showStringDialog(context);
                        enableControls();
                    }
                });
    }

    /**
     * Each localized getter returns the English field when the selected language is "en" and the
     * NLS field for any other language.
     */
    private String getEstNameLocalized() {
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            return appointment.getEstName();
        else
            return appointment.getEstNameNls();
    }

    private String getClinicNameLocalized() {
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            return appointment.getClinicName();
        else
            return appointment.getClinicNameNls();
    }

    private String getBloodDonationEstName() {
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            return bloodDonationAppt.getEstName();
        else
            return bloodDonationAppt.getEstNameNls();
    }

    /**
     * Shown in the line where clinic mode shows the clinic name.
     */
    private String getPlaceholderText() {
        return context.getResources().getString(StringRes.blood_donation_label);
    }


    /**
     * estCode, reservationId and civilId are parsed to Long so that they are sent as numbers; a
     * non-numeric string throws NumberFormatException.
     */
    private Map buildCancelParams() {
        Map queryParams = new HashMap();

        queryParams.put("estCode", Long.parseLong(appointment.getEstCode()));
        if (selectedReasonId != 0) {
            // Sends the displayed label, so the reason text depends on the current language, while
            // reasonId stays language-independent.
            queryParams.put("reason", reasonSpinner.getSelectedItem());
            queryParams.put("reasonId", selectedReasonId);
        }
        queryParams.put("reservationId", Long.parseLong(appointment.getReservationId()));
        queryParams.put("civilId", Long.parseLong(session.getUserData().getCivilId()));

        return queryParams;
    }

    /**
     * Looks for the index in reasonIds equal to the spinner's selected position and copies the id
     * at that index. For example, a selection of 2 with ids [0, 7, 9] sets 9, and the prompt row
     * sets 0. Calling setSelection re-selects the row that is already current.
     */
    private void readSelectedReason(Spinner spinner) {
        for (int i = 0; i < reasonIds.size(); i++) {
            if (spinner.getSelectedItemPosition() == i) {
                spinner.setSelection(i);
                this.selectedReasonId = (Integer) reasonIds.get(i);
            }
        }
    }

    /**
     * setCancelable(false) stops back-press and outside-touch dismissal while the request runs,
     * and the 0.4 alpha dims the button as a visual cue.
     */
    private void disableControls() {
        loadingIndicator.show();
        setCancelable(false);
        rootView.setClickable(false);
        rootView.setEnabled(false);
        confirmButton.setClickable(false);
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.4f);
    }

    /**
     * Reverses every change made by disableControls, including cancelability and the full button
     * alpha.
     */
    private void enableControls() {
        loadingIndicator.hide();
        setCancelable(true);
        rootView.setClickable(true);
        rootView.setEnabled(true);
        confirmButton.setClickable(true);
        confirmButton.setEnabled(true);
        confirmButton.setAlpha(1f);
    }

    /**
     * Whoever shows the dialog registers here to receive the position of the cancelled item.
     */
    public void setListener(DialogFragmentInterface listener) {
        this.listener = listener;
    }
}
