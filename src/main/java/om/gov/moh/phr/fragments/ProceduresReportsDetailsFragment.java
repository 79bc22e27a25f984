/*
 * Shows the detail of one clinical report picked from a list. A factory stores the kind ("RAD",
 * "PROC" or "MEDIA") and either the item or a media id in the arguments, and onCreate reads them
 * back into fields. onCreateView fills the title and a one-row summary; then, when the device is
 * online, loadReport posts a request chosen by whichever field is set. The reply is read as raw
 * JSON, where "code" picks between showing the body, a not-available message or an error dialog,
 * and showReport picks the view using the same fields. The host activity must implement both
 * FragmentNavigator and NavigationHost.
 */
package om.gov.moh.phr.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NurseNotesAdapter;
import app.adapters.ProceduresReportsAdapter;
import app.network.ApiUtils;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.R;
import om.gov.moh.phr.apimodels.ApiProceduresNurseNoteHolder;
import om.gov.moh.phr.apimodels.ApiProceduresReportsHolder;
import om.gov.moh.phr.apimodels.ApiRadiologyHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One report opened from a list: a radiology report ("RAD"), a procedure's report, or the nurse
 * notes of a profile-113 procedure ("PROC"), or a procedure's media file ("MEDIA"). The top shows
 * the order's date and status; the body is fetched by the kind of report.
 */
public class ProceduresReportsDetailsFragment extends Fragment {

    /**
     * Bundle keys shared by the factories and onCreate, so a change to one key must be made on
     * both sides.
     */
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_ITEM = "ARG_ITEM";
    private static final String ARG_MEDIA_ID = "ARG_MEDIA_ID";

    /**
     * One row of the summary list: a date and a status, as shown.
     */
    public static class SummaryItem {
        private final String date;
        private final String status;

        public SummaryItem(String date, String status) {
            this.date = date;
            this.status = status;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Set in onAttach; the network callbacks check it for null and check isAdded before they touch
     * any view.
     */
    private Context context;
    private FragmentNavigator navigator;
    private NavigationHost host;
    private ApiService apiService;
    /**
     * onCreate restores radiology only when this is "RAD", so the radiology factory must be given
     * "RAD" for its item to be used; with any other value both items stay null and loadReport
     * takes the media branch.
     */
    private String type;
    private ApiRadiologyHolder.Radiology radiology;
    private ApiProceduresReportsHolder.Procedures procedures;
    /**
     * Set only by the media factory; it stays null for the other kinds.
     */
    private String mediaId;

    private AVLoadingIndicatorView loader;
    private TextView reportText;
    private TextView messageText;
    private ImageView mediaImage;
    private RecyclerView notesList;

    public static ProceduresReportsDetailsFragment newInstance(ApiRadiologyHolder.Radiology radiology, String type) {
        ProceduresReportsDetailsFragment fragment = new ProceduresReportsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putSerializable(ARG_ITEM, radiology);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always tagged "PROC"; whether nurse notes or a text report is fetched is decided later from
     * the procedure's profile code.
     */
    public static ProceduresReportsDetailsFragment newInstance(ApiProceduresReportsHolder.Procedures procedures) {
        ProceduresReportsDetailsFragment fragment = new ProceduresReportsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, "PROC");
        args.putSerializable(ARG_ITEM, procedures);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No item is stored, so the title and the summary stay empty, and loadReport falls through to
     * the media request.
     */
    public static ProceduresReportsDetailsFragment newInstance(String mediaId) {
        ProceduresReportsDetailsFragment fragment = new ProceduresReportsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, "MEDIA");
        args.putString(ARG_MEDIA_ID, mediaId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is cast to both interfaces here, so attaching to an activity that lacks either
     * one throws ClassCastException at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        navigator = (FragmentNavigator) context;
        host = (NavigationHost) context;
    }

    /**
     * Assumes getArguments is non-null, which holds when the fragment is built through a factory;
     * ARG_ITEM is cast to the type that the matching factory stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        type = args.getString(ARG_TYPE);
        mediaId = args.getString(ARG_MEDIA_ID);
        if ("RAD".equals(type))
            radiology = (ApiRadiologyHolder.Radiology) args.getSerializable(ARG_ITEM);
        else if ("PROC".equals(type))
            procedures = (ApiProceduresReportsHolder.Procedures) args.getSerializable(ARG_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_procedures_reports_details, container, false);
        apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);
        ImageButton back = view.findViewById(R.id.back_button);
        back.setOnClickListener(v -> host.navigateBack());
        TextView title = view.findViewById(R.id.title_text);
        loader = view.findViewById(R.id.loadingIndicator);
        // Stays hidden until loadReport starts a request.
        loader.hide();
        reportText = view.findViewById(R.id.report_text);
        messageText = view.findViewById(R.id.message_text);
        mediaImage = view.findViewById(R.id.media_image);
        notesList = view.findViewById(R.id.nurse_notes_list);
        notesList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        ArrayList<SummaryItem> summary = new ArrayList<>();
        // A radiology or procedure item yields exactly one summary row; for media the list stays
        // empty.
        if (radiology != null) {
            title.setText(radiology.getProcName());
            summary.add(new SummaryItem(formatDate(radiology.getReportDoneDate()), radiology.getStatus()));
        } else if (procedures != null) {
            // Expects at least one entry in getProcedure(); the title is the first entry's name.
            title.setText(procedures.getProcedure().get(0).getName());
            summary.add(new SummaryItem(formatDate(procedures.getStartTime()), procedures.getStatus()));
        }
        RecyclerView summaryList = view.findViewById(R.id.summary_list);
        summaryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        summaryList.setAdapter(new ProceduresReportsAdapter(summary, context));

        // Offline, no request is sent; the message view and an info dialog both tell the user why.
        if (navigator.isOnline()) {
            loadReport();
        } else {
            showMessage(getString(R.string.no_connection_message));
            BottomSheetDialogs.Companion.showInfoDialog(context, getString(R.string.no_connection_title),
                    getString(R.string.no_connection_message), getString(R.string.ok), R.drawable.ic_no_connection);
        }
        return view;
    }

    /**
     * Epoch milliseconds as dd/MM/yyyy; 0 means no date and gives "--".
     */
    private String formatDate(long time) {
        // For example, 0 gives "--", while 86400000 gives "02/01/1970" when the device zone is
        // UTC, because the format uses the device's default zone and locale.
        return time == 0 ? "--" : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(time));
    }

    private void loadReport() {
        // The access token is read from the session for each request.
        String auth = ApiUtils.bearerHeader(navigator.getSession().getAccessToken());
        Map<String, Object> body = new HashMap<>();
        Call<ResponseBody> call;
        // The order of checks matters: a profile-113 procedure must be tested before the general
        // procedure branch, or it would fetch a notes report instead of the nurse notes; the final
        // branch serves media whenever neither item is set.
        if (radiology != null) {
            // The civil id is held as text but sent as a number; a non-numeric id throws
            // NumberFormatException before any request is made.
            body.put("civilId", Long.parseLong(navigator.currentUser().getCivilId()));
            body.put("reportId", radiology.getReportId());
            call = apiService.getDiagnosticReportDetails(auth, body);
        } else if (procedures != null && procedures.getProfileCode() == 113) {
            body.put("procedureId", procedures.getProcedureId());
            call = apiService.getProcedureNurseNotes(auth, body);
        } else if (procedures != null) {
            body.put("reportId", procedures.getReportId());
            call = apiService.getProcedureNotes(auth, body);
        } else {
            body.put("civilId", Long.parseLong(navigator.currentUser().getCivilId()));
            body.put("mediaId", mediaId);
            call = apiService.getMediaFile(auth, body);
        }
        // Shown just before enqueue and hidden again in both callbacks.
        loader.smoothToShow();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can arrive after the user has left the screen; returning here keeps it
                // from touching the views of a detached fragment.
                if (context == null || !isAdded())
                    return;
                loader.hide();
                if (!response.isSuccessful()) {
                    // A 401 or 403 logs the user out, and the error dialog is still shown after
                    // that.
                    if (response.code() == 401 || response.code() == 403)
                        AppUtils.logout(context);
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                    return;
                }
                try {
                    // A missing body is read as "{}", which has no "code", so getInt throws
                    // JSONException and the catch shows the generic error dialog.
                    String json = response.body() == null ? "{}" : response.body().string();
                    int code = new JSONObject(json).getInt("code");
                    // Code 0 shows the body and code 4 shows the not-available message; any other
                    // code shows the error dialog.
                    if (code == 0)
                        showReport(json);
                    else if (code == 4)
                        showMessage(getString(R.string.message_report_not_available));
                    else
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                } catch (IOException | JSONException e) {
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context == null || !isAdded())
                    return;
                loader.hide();
                // Covers network failures and requests that could not be made; this uses a
                // different dialog from server errors.
                BottomSheetDialogs.Companion.showStringDialog(context);
            }
        });
    }

    /**
     * Nurse notes come as a list; a media file as base64 image bytes under result.file; a report as
     * text under result.report.
     */
    private void showReport(String json) throws JSONException {
        // Uses the same branch test as loadReport, so the parser matches the request that was
        // sent.
        if (procedures != null && procedures.getProfileCode() == 113) {
            ApiProceduresNurseNoteHolder notes = new Gson().fromJson(json, ApiProceduresNurseNoteHolder.class);
            notesList.setAdapter(new NurseNotesAdapter(notes.getResult()));
            notesList.setVisibility(View.VISIBLE);
        } else if ("MEDIA".equals(type)) {
            // Expects Base64 text under result.file; decodeByteArray returns null for bytes that
            // are not an image, which leaves the view visible but empty.
            byte[] bytes = Base64.decode(new JSONObject(json).getJSONObject("result").getString("file"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mediaImage.setImageBitmap(bitmap);
            mediaImage.setVisibility(View.VISIBLE);
        } else {
            // Radiology and ordinary procedure reports both end here and must carry result.report;
            // a missing key throws JSONException to the caller's catch.
            reportText.setText(new JSONObject(json).getJSONObject("result").getString("report"));
            reportText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used both for the offline case and for reply code 4.
     */
    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }
}
