/*
 * Shows one document's metadata and fetches its body from the API service, rendering it as HTML in
 * a WebView that can then be printed. onCreate restores the document info from the arguments.
 * onCreateView fills the title, location, establishment and indexed fields and, when the host
 * reports being online, calls loadDocument with the document reference id. The reply carries
 * base64 data that is decoded to UTF-8 HTML and loaded into the WebView. Once the page finishes,
 * the print button is shown and loadedWebView is set, and printing depends on that field.
 */
package om.gov.moh.phr.fragments;

import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutResourceIds;
import resources.StringResourceIds;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOtherDocsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class OtherDocsDetailsFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate for the serialized document info.
     */
    private static final String ARG_API_PROCEDURE_REPORT_ITEM = "PARAM_API_PROCEDURE_REPORT_ITEM";

    private Context context;
    private NavigationHost navigationHost;
    private FragmentNavigator fragmentNavigator;

    private TextView errorText, locationText, fullNameText, indexedText, titleText;

    private WebView webView;

    ImageButton printButton;

    /**
     * Stays null until the first page load finishes; onPrintClicked uses it to tell whether there
     * is anything to print.
     */
    WebView loadedWebView;

    private ApiOtherDocsHolder.ApiDocInfo docInfo;

    private AVLoadingIndicatorView loadingIndicator;

    private ApiService apiService;

    PrintJob printJob;


    /**
     * Set to true each time printing starts.
     */
    boolean printRequested = false;

    /**
     * Hides the metadata fields and the WebView along with showing the text, so after an error
     * only the message remains visible.
     */
    private void showError(String message) {
        errorText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        indexedText.setVisibility(View.GONE);
        fullNameText.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorText.setText(message);
    }

    /**
     * Sends the session token as a bearer header and handles the reply asynchronously. The
     * indicator shown here is hidden again on every callback path that runs while the fragment is
     * still attached, including caught exceptions.
     */
    private void loadDocument(String documentRefId) {
        loadingIndicator.show();
        String authorization = ApiUtils.bearerHeader(fragmentNavigator.getSession().getToken());
        Call<ResponseBody> responseCall = apiService.getDocumentReportDetails(authorization, documentRefId);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can arrive after the fragment has been detached; then nothing is
                // touched, not even the loading indicator.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Other 2xx codes fall through both branches: no content and no dialog,
                        // only the indicator is hidden.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            try {
                                if (response.body() != null) {
                                    // string() reads the whole body at once, and the body cannot
                                    // be read again afterwards.
                                    String responseBody = response.body().string();
                                    JSONObject jsonConvert = new JSONObject(responseBody);
                                    int code = jsonConvert.getInt("code");
                                    // A zero code in the JSON envelope means success. Only the
                                    // first element of the result array is used, and its data
                                    // field holds the base64 document. A missing field throws
                                    // JSONException, which is only logged, so no message is shown.
                                    if (code == 0) {
                                        // get object details
                                        JSONObject result = jsonConvert.getJSONArray("result").getJSONObject(0);
                                        String base64Data = result.getString("data");
                                        try {
                                            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                                            String decoded = new String(bytes, StandardCharsets.UTF_8);
                                            // The client is set before loading so onPageFinished
                                            // fires for this content.
                                            webView.setWebViewClient(new WebViewClient() {

                                                @Override
                                                public void onPageFinished(WebView view, String url) {
                                                    printButton.setVisibility(View.VISIBLE);
                                                    loadedWebView = webView;
                                                }
                                            });
                                            webView.getSettings().setDefaultFontSize(10);
                                            // loadData treats non-base64 data as URL-encoded, so
                                            // the HTML is percent-encoded first. URLEncoder writes
                                            // spaces as '+', and these are turned back into
                                            // spaces, while literal plus signs stay as %2B.
                                            // Example: "a b+c" becomes "a+b%2Bc" and then "a
                                            // b%2Bc".
                                            webView.loadData(URLEncoder.encode(decoded, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        showError(context.getResources().getString(StringResourceIds.document_load_error));
                                    }
                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Unauthorized or forbidden first logs the user out; the generic dialog is
                        // shown for every unsuccessful status either way.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);


                    }
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null && isAdded()) {
                    // Network or conversion failures show a dialog only, and the content fields
                    // stay as they were.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Before the page has finished loading, print falls back to an error message, which through
     * showError also hides the document and its metadata.
     */
    private void onPrintClicked(View v) {
        if (loadedWebView != null) {
            printWebView(loadedWebView);
        } else {
            showError(context.getResources().getString(StringResourceIds.print_unavailable));
        }
    }

    private void onTitleClicked(View v) {
        navigationHost.navigateBack();
    }

    private void onBackClicked(View v) {
        navigationHost.navigateBack();
    }


    public OtherDocsDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * The info object is stored as a Serializable in the arguments and read back in onCreate.
     */
    public static OtherDocsDetailsFragment newInstance(ApiOtherDocsHolder.ApiDocInfo info) {
        OtherDocsDetailsFragment fragment = new OtherDocsDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_API_PROCEDURE_REPORT_ITEM, info);
        fragment.setArguments(args);
        return fragment;
    }

    private void printWebView(WebView webView) {
        printRequested = true;
        // The print service is looked up from the host activity rather than from the stored
        // context.
        PrintManager printManager = (PrintManager) fragmentNavigator.getHostActivity()
                .getSystemService(Context.PRINT_SERVICE);
        // The job name is the localized prefix followed by the WebView's current URL, and the same
        // name labels both the adapter and the job.
        String jobName = "" + getString(StringResourceIds.print_job_name) + webView.getUrl();
        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(jobName);

        // Default print attributes are passed; the returned job is kept in printJob.
        printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super leaves the outgoing bundle empty, so this screen saves no fragment
        // state.
        outState.clear();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement both navigation interfaces, or these casts throw
        // ClassCastException.
        fragmentNavigator = (FragmentNavigator) context;
        navigationHost = (NavigationHost) context;
        navigationHost.setToolbarVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // docInfo stays null without arguments; onCreateView then leaves the fields empty and
        // sends no request.
        if (getArguments() != null && getArguments().getSerializable(ARG_API_PROCEDURE_REPORT_ITEM) != null) {
            docInfo = (ApiOtherDocsHolder.ApiDocInfo) getArguments().getSerializable(ARG_API_PROCEDURE_REPORT_ITEM);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated afresh on each call, so each recreated view requests the document
        // again when online.
        View rootView = inflater.inflate(LayoutResourceIds.fragment_other_docs_details, container, false);
        TextView titleTextView = rootView.findViewById((AppResourceIds.titleView));
        titleTextView.setText(context.getResources().getString(StringResourceIds.other_docs_details_title));
        ImageButton backButton = rootView.findViewById((AppResourceIds.backButton));
        printButton = rootView.findViewById((AppResourceIds.printButton));
        printButton.setImageResource(DrawableRes.printIcon);
        printButton.setOnClickListener(v -> onPrintClicked(v));
        titleTextView.setOnClickListener(v -> onTitleClicked(v));
        backButton.setOnClickListener(v -> onBackClicked(v));
        // retrofit
        apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService.class);
        loadingIndicator = rootView.findViewById(AppResourceIds.loadingIndicator);
        // The indicator starts hidden, and loadDocument shows it only when a request is actually
        // sent.
        loadingIndicator.smoothToHide();
        errorText = rootView.findViewById(AppResourceIds.errorText);
        titleText = rootView.findViewById(AppResourceIds.titleText);
        indexedText = rootView.findViewById(AppResourceIds.indexedText);
        fullNameText = rootView.findViewById(AppResourceIds.fullNameText);
        locationText = rootView.findViewById(AppResourceIds.locationText);
        webView = rootView.findViewById(AppResourceIds.webView);
        if (docInfo != null) {
            titleText.setText(docInfo.getTitle());
            locationText.setText(context.getResources().getString(StringResourceIds.location_label) + " " + docInfo.getLocationName());
            fullNameText.setText(context.getResources().getString(StringResourceIds.establishment_label) + " " + docInfo.getEstFullname());
            indexedText.setText(docInfo.getIndexed());
            // When offline no request is sent: the user gets an info dialog and the metadata stays
            // visible without a document.
            if (fragmentNavigator.isOnline()) {
                loadDocument(docInfo.getDocumentRefId());
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(context,
                        context.getResources().getString(StringResourceIds.offline_title),
                        context.getResources().getString(StringResourceIds.offline_message), context.getResources().getString(StringResourceIds.offline_button),
                        DrawableRes.alert_icon);
            }
        }
        return rootView;
    }

}
