/*
 * Collects the civil IDs, names and signatures of two witnesses for an organ donation. It renders
 * the whole pledge as a one-page PDF in app storage, then either previews that PDF or uploads it
 * with the donation data. Donation fields arrive as JSON text in the arguments, and both the PDF
 * builder and the request builder read them; witness details come from the text inputs, prefilled
 * from a saved holder when one is given. Preview and Save both run generatePdf, and the
 * previewMode flag decides whether that run ends by opening a viewer dialog or by calling
 * saveDonationToServer. The upload reads the PDF back from disk, so the file must be written
 * before the request map is built.
 */
package om.gov.moh.phr.fragments;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiUtils;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOrganDonationHolder;
import om.gov.moh.phr.dialogfragments.AddSignatureFragment;
import om.gov.moh.phr.dialogfragments.ShareBloodDonorCardFragment;
import om.gov.moh.phr.dialogfragments.ShowPDFOrganDonationFileFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The host activity must implement FragmentNavigator and NavigationHost, since onAttach casts the
 * context to both.
 */
public class WitnessInfoOrganDonationFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; the two sides must use the same
     * key for each of the four arguments.
     */
    private static final String ARG_DONATION_JSON = "param";
    private static final String ARG_HOLDER = "param2";
    private static final String ARG_RELATION_NAME = "param3";
    private static final String ARG_DONOR_NAME = "param4";

    /**
     * Host context saved in onAttach; the network callbacks check it for null before touching any
     * UI.
     */
    private Context context;
    private FragmentNavigator userInfoProvider;
    private View rootView;
    /**
     * Parsed in onCreate and read almost everywhere through opt getters, so a missing key yields
     * "" or 0 instead of throwing.
     */
    private JSONObject donationJson;
    private ApiService apiService;
    private TextInputEditText firstWitnessIdInput, firstWitnessNameInput, secondWitnessIdInput, secondWitnessNameInput;
    private NavigationHost navigationListener;
    private AVLoadingIndicatorView loadingIndicator;
    private String relationName, donorName;
    private TextView firstWitnessStatusView, secondWitnessStatusView;
    private ApiOrganDonationHolder organDonationHolder;
    /**
     * Set true by Preview and false by Save, so the shared generatePdf step knows whether to show
     * the file or upload it.
     */
    private boolean previewMode = false;

    public WitnessInfoOrganDonationFragment() {
        // Required empty public constructor
    }

    /**
     * If any character in the inserted range source[start, end) is not a letter or digit, this
     * returns "" and the whole insertion is dropped; returning null keeps the insertion unchanged.
     * Example: typing "7" is kept, while pasting "12-34" inserts nothing at all.
     */
    private static CharSequence filterAlphanumeric(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
            }
        }
        return null; // Keep original input
    }

    /**
     * donationJson is the donation JSON as a string, relationName the relation name shown in the
     * PDF, and donorName the donor name.
     */
    public static WitnessInfoOrganDonationFragment newInstance(String donationJson, ApiOrganDonationHolder organDonationHolder, String relationName, String donorName) {
        // Packs the four values into the arguments Bundle so they are still there when the
        // fragment is recreated; the holder travels as a Serializable.
        WitnessInfoOrganDonationFragment fragment = new WitnessInfoOrganDonationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DONATION_JSON, donationJson);
        args.putSerializable(ARG_HOLDER, organDonationHolder);
        args.putString(ARG_RELATION_NAME, relationName);
        args.putString(ARG_DONOR_NAME, donorName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removes everything placed in outState, so savedInstanceState brings back none of it; the
        // fragment rebuilds itself from its arguments instead.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException if the host does not implement the interface. The
        // navigation bar stays hidden while this screen is attached.
        userInfoProvider = (FragmentNavigator) context;
        navigationListener = (NavigationHost) context;
        navigationListener.setNavigationVisibility(View.GONE);
    }

    /**
     * When online, shows the spinner, sends the map from buildSaveRequestParams with a bearer
     * header, and handles the reply in the callback. When offline, it only shows the alert dialog
     * and sends nothing.
     */
    private void saveDonationToServer() {
        if (userInfoProvider.isConnected()) {
            loadingIndicator.show();
            String authToken = userInfoProvider.currentUser().getAccessToken();
            authToken = ApiUtils.bearerHeader(authToken);

            // buildSaveRequestParams runs here, on the calling thread, before the call is queued.
            // That includes reading and Base64-encoding the whole PDF.
            apiService.saveDonations(authToken, buildSaveRequestParams()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // The reply can arrive after the user has left the screen; returning early
                    // keeps dialogs and the spinner from being touched on a detached fragment.
                    if (context == null || !isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // Only HTTP 200 is inspected further. The server's own result sits in the
                        // JSON "code" field: 0 opens the share dialog, and any other value shows
                        // the generic error sheet.
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String bodyStr = ((ResponseBody) response.body()).string();
                                    JSONObject bodyJson = new JSONObject(bodyStr);

                                    if (bodyJson.getInt("code") == 0) {
                                        if (getActivity() != null) {
                                            showShareDonorCardDialog();
                                        }
                                    } else {
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            } catch (IOException | JSONException ex) {
                                // A body that cannot be read, or JSON without an integer "code",
                                // ends up here and shows the same error sheet.
                                ex.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        // 401 or 403 means the token was refused, so the user is logged out before
                        // the error sheet appears.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    // Every path that did not return early reaches this line, including a
                    // successful reply with no body, so the spinner is hidden after any reply.
                    loadingIndicator.hide();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (context == null || !isAdded()) {
                        return;
                    }
                    // A failure with no reply at all uses a different sheet from the server-error
                    // cases.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            });
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.alert_title),
                    context.getResources().getString(StringRes.alert_message), context.getResources().getString(StringRes.alert_action),
                    DrawableRes.alert_icon);
        }
    }

    /**
     * Returns the stored PDF as Base64 text, or "" when the file is missing or reading fails. The
     * file is streamed in 10,240-byte chunks through Base64OutputStream with DEFAULT flags, which
     * also inserts line breaks into the output.
     */
    public String encodePdfToBase64() {
        String base64 = "";
        File file = new File(context.getFilesDir() + "/OrganDonation/" + "OrganDonationFile.pdf");
        if (file.exists()) {
            try {
                InputStream inputStream;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both branches open the same file; the NIO route is only available from API
                    // 26.
                    inputStream = Files.newInputStream(Paths.get(file.getAbsolutePath()));
                } else {
                    inputStream = new FileInputStream(file.getAbsolutePath());
                }

                int BUFFER_SIZE = 10240;
                byte[] buffer = new byte[BUFFER_SIZE];
                int byteCount;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Base64OutputStream out = new Base64OutputStream(outputStream, Base64.DEFAULT);
                try {
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, byteCount);
                    }
                } finally {
                    // Closing the input in finally releases the file even when a read fails; the
                    // exception still reaches the outer catch, which leaves the result as "".
                    inputStream.close();
                }
                // Closing the Base64 stream flushes the last partial group and its padding, so
                // reading outputStream before this would lose the tail. Example: a 10-byte file
                // encodes to 16 characters, and the final 4-character group, padded with "==", is
                // written only on close.
                out.close();
                base64 = outputStream.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // ARG_DONATION_JSON must hold JSON object text. A parse failure is only logged,
                // leaving donationJson unset.
                donationJson = new JSONObject(getArguments().getString(ARG_DONATION_JSON));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The holder may be null when none was passed; populateWitnessFields checks for that
            // before reading it.
            organDonationHolder = (ApiOrganDonationHolder) getArguments().getSerializable(ARG_HOLDER);
            relationName = getArguments().getString(ARG_RELATION_NAME);
            donorName = getArguments().getString(ARG_DONOR_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so setupViews and its listeners run only once
        // per fragment instance, even when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_witness_info_organ_donation, container, false);
            setupViews();
        } else {
            // A reused view may still sit in its previous container. A View can have only one
            // parent, so it is detached first to avoid an IllegalStateException when the new
            // container adds it.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    private void setupViews() {// create a filter that matches alphanumeric characters
        // Both witness ID fields get two filters: letters and digits only, and at most 12
        // characters. The length filter trims the excess rather than rejecting the whole
        // insertion.
        InputFilter filter = (source, start, end, dest, dstart, dend) ->
                filterAlphanumeric(source, start, end, dest, dstart, dend);

// create a filter that limits the maximum length of input.
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(12);
        // The API client is created once, here; saveDonationToServer depends on it having been
        // set.
        apiService = ApiUtils.retrofit("https://shifa.moh.gov.om/nehrapi/", context).create(ApiService.class);
        loadingIndicator = rootView.findViewById(AppResourceIds.loading_indicator);
        loadingIndicator.smoothToHide();
        ImageButton closeButton = rootView.findViewById(AppResourceIds.close_button);
        closeButton.setOnClickListener(this::onCloseClicked);
        TextView toolbarTitle = rootView.findViewById(AppResourceIds.toolbar_title);
        toolbarTitle.setText(context.getResources().getString(StringRes.witness_info_title));
        Button saveButton = rootView.findViewById(AppResourceIds.save_button);
        firstWitnessIdInput = rootView.findViewById(AppResourceIds.first_witness_id);
        firstWitnessIdInput.setFilters(new InputFilter[]{filter, maxLengthFilter});
        ImageView firstSignatureView, secondSignatureView;
        firstWitnessNameInput = rootView.findViewById(AppResourceIds.first_witness_name);
        secondWitnessIdInput = rootView.findViewById(AppResourceIds.second_witness_id);
        secondWitnessIdInput.setFilters(new InputFilter[]{filter, maxLengthFilter});
        secondWitnessNameInput = rootView.findViewById(AppResourceIds.second_witness_name);
        saveButton.setOnClickListener(this::onSaveDonationClicked);
        firstWitnessStatusView = rootView.findViewById(AppResourceIds.first_witness_sign);
        firstWitnessStatusView.setOnClickListener(this::onFirstWitnessSignClicked);
        secondWitnessStatusView = rootView.findViewById(AppResourceIds.second_witness_sign);
        secondWitnessStatusView.setOnClickListener(this::onSecondWitnessSignClicked);
        firstSignatureView = rootView.findViewById(AppResourceIds.first_signature_icon);
        secondSignatureView = rootView.findViewById(AppResourceIds.second_signature_icon);
        // Saved witness values are filled in before any TextWatcher below is attached, so the ID
        // watchers do not wipe the prefilled names.
        populateWitnessFields();
        Button previewButton = rootView.findViewById(AppResourceIds.preview_button);
        previewButton.setOnClickListener(this::onPreviewClicked);
        // Save and Preview are made visible up front only when a first witness ID is already
        // present, for example after prefilling.
        if (firstWitnessIdInput.getText().toString().trim().length() > 0) {
            saveButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        }

        firstWitnessIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the first ID does three things. It shows or hides Save and Preview
                // depending on whether the field is empty, sets the sign label from whether that
                // ID's signature file exists, and clears the first witness name.
                if (firstWitnessIdInput.getText().toString().length() > 0) {
                    saveButton.setVisibility(View.VISIBLE);
                    previewButton.setVisibility(View.VISIBLE);
                    if (hasFirstWitnessSignatureFile()) {
                        firstWitnessStatusView.setText(context.getResources().getString(StringRes.witness_signed));
                    } else {
                        firstWitnessStatusView.setText(context.getResources().getString(StringRes.witness_sign));
                    }
                    // An ID containing the user's own civil ID is wiped. The setText("") call
                    // re-enters this watcher with empty text, which then hides the buttons and
                    // clears the name again.
                    if (firstWitnessIdInput.getText().toString().contains(userInfoProvider.currentUser().getCivilId())) {
                        firstWitnessIdInput.setText("");
                    }
                } else {
                    saveButton.setVisibility(View.GONE);
                    previewButton.setVisibility(View.GONE);
                }
                firstWitnessNameInput.setText("");
            }
        });

        secondWitnessIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Edits of the second ID refresh its sign label from the signature file on disk
                // and clear the second witness name.
                if (secondWitnessIdInput.getText().toString().length() > 0) {
                    if (hasSecondWitnessSignatureFile()) {
                        secondWitnessStatusView.setText(context.getResources().getString(StringRes.witness_signed));
                    } else {
                        secondWitnessStatusView.setText(context.getResources().getString(StringRes.witness_sign));
                    }
                    // The second ID is cleared when it contains the first witness ID text or the
                    // user's civil ID.
                    if (secondWitnessIdInput.getText().toString().contains(firstWitnessIdInput.getText().toString()) ||
                            secondWitnessIdInput.getText().toString().contains(userInfoProvider.currentUser().getCivilId())) {
                        secondWitnessIdInput.setText("");
                    }
                }
                secondWitnessNameInput.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        firstWitnessNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty name enables the first witness's sign control; clearing the name
                // later does not disable it again.
                if (!s.toString().isEmpty()) {
                    setWitnessControlsEnabled(firstWitnessStatusView, firstSignatureView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        secondWitnessNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    // Same rule for the second witness: any non-empty name enables its sign label
                    // and icon.
                    setWitnessControlsEnabled(secondWitnessStatusView, secondSignatureView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onCloseClicked(View view) {
        navigationListener.navigateBack();
    }

    /**
     * Switches a witness's sign label and icon to their active look: enabled text colour,
     * clickable and enabled, and the icon fully opaque.
     */
    private void setWitnessControlsEnabled(TextView witnessSignatureStatus, ImageView signatureIcon) {
        witnessSignatureStatus.setTextColor(context.getResources().getColor(ColorRes.enabled_text));
        witnessSignatureStatus.setClickable(true);
        witnessSignatureStatus.setEnabled(true);
        signatureIcon.setAlpha(1.0f);
    }

    private void onSaveDonationClicked(View view) {
        // Save goes through the same PDF step as Preview; with the flag false, generatePdf ends by
        // calling saveDonationToServer.
        previewMode = false;
        generatePdf();
    }

    private void onFirstWitnessSignClicked(View view) {
// Open dialog for witness signature
        if (firstWitnessStatusView.isClickable()) {
            // Passes witness number 1 and the ID as currently typed to the signature dialog, gated
            // on the status view's clickable flag.
            openSignatureDialog(1, firstWitnessIdInput.getText().toString());
        }
    }

    private void onSecondWitnessSignClicked(View view) {
        if (secondWitnessStatusView.isClickable()) {
            // Second-witness counterpart, passing number 2 and the second ID text.
            openSignatureDialog(2, secondWitnessIdInput.getText().toString());
        }
    }

    private void openSignatureDialog(final int witnessNumber, String civilId) {
        // The dialog is non-cancelable and hosted in this fragment's child manager. When its
        // listener fires, the matching witness label is set to signed.
        AddSignatureFragment signatureFragment = AddSignatureFragment.newInstance(witnessNumber, civilId);
        signatureFragment.setCancelable(false);
        signatureFragment.setListener(() -> resetWitnessStatus(witnessNumber));
        signatureFragment.show(getChildFragmentManager(), AddSignatureFragment.class.getSimpleName());
    }

    /**
     * Any witness number other than 1 is treated as the second witness.
     */
    private void resetWitnessStatus(int witnessNumber) {
        if (witnessNumber == 1) {
            firstWitnessStatusView.setText(context.getResources().getString(StringRes.witness_signed));
        } else {
            secondWitnessStatusView.setText(context.getResources().getString(StringRes.witness_signed));
        }
    }

    /**
     * Draws the pledge on one A4 page, 595 x 842 points at 72 per inch, and writes it to
     * filesDir/OrganDonation/OrganDonationFile.pdf. It then previews or uploads, depending on
     * previewMode. All body text goes into one StaticLayout, whose padding spaces and blank lines
     * leave room for signature images stamped afterwards at fixed offsets.
     */
    private void generatePdf() {
        PdfDocument document = new PdfDocument();

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); // A4 size
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        Typeface typeface = Typeface.DEFAULT;
        Typeface boldTypeface = Typeface.create(typeface, Typeface.BOLD);
        paint.setTypeface(boldTypeface);
        paint.setTextSize(20);
        paint.setColor(ContextCompat.getColor(context, ColorRes.pdf_title));
        paint.setTextAlign(Paint.Align.CENTER); // Center align the text

// Get the center of the page and draw the title
        int centerX = canvas.getWidth() / 2;
        // CENTER alignment puts the title's middle at x = 595 / 2 = 297, with its baseline at y =
        // 80.
        canvas.drawText(context.getResources().getString(StringRes.pdf_title), centerX, 80, paint);
        Drawable logo = ContextCompat.getDrawable(context, DrawableRes.pdf_header_logo);
        // The logo fills the top-left box from (10, 1) to (150, 50).
        logo.setBounds(10, 1, 150, 50);
        logo.draw(canvas);

        Drawable emblem = ContextCompat.getDrawable(context, DrawableRes.pdf_header_emblem);
        emblem.setBounds(0, 0, 90, 70);
// Translate the canvas to the right side to draw the second icon
        canvas.translate(500, 0);
        // With the canvas shifted 500 to the right, the emblem's 90 x 70 bounds land at x 500 to
        // 590, inside the page. The shift is undone right after, so later drawing uses page
        // coordinates.
        emblem.draw(canvas);
// Translate the canvas back to its original position
        canvas.translate(-500, 0); // Subtract the same value used above

        String organNames = buildOrganList();
        String donorFullName = donorName;
        // optString returns "" for a missing key, so absent relative details print as empty
        // values.
        String relativeFullName = donationJson.optString("familyMemberName");
        String relativeTel = donationJson.optString("relationContactNo");
        String relativeId = donationJson.optString("realtiveCivilId");
        String relativeRelationship = getRelationDescription();
        // Each witness block lists the name and civil ID, then a signature label pushed right by
        // spaces. The three blank lines after the first witness leave height for its signature
        // image.
        String witness1Section = "   " + context.getResources().getString(StringRes.label_name) + firstWitnessNameInput.getText().toString() + ",\n   " + context.getResources().getString(StringRes.label_civil_id) + firstWitnessIdInput.getText().toString() + "\n                                                       " + context.getResources().getString(StringRes.label_signature) + "\n\n\n";
        String witness2Section = "   " + context.getResources().getString(StringRes.label_name) + secondWitnessNameInput.getText().toString() + ",\n   " + context.getResources().getString(StringRes.label_civil_id) + secondWitnessIdInput.getText().toString() + "\n                                                       " + context.getResources().getString(StringRes.label_signature);
        String relativeInfoSection = "   " + context.getResources().getString(StringRes.label_name) + " " + relativeFullName
                + ",\n   " + context.getResources().getString(StringRes.label_civil_id) + relativeId
                + ",\n   " + context.getResources().getString(StringRes.label_relation) + " " + relativeRelationship
                + ",\n   " + context.getResources().getString(StringRes.label_contact_no) + relativeTel;

        String donorInfoSection = context.getResources().getString(StringRes.label_name) + " " + donorFullName +
                "\n   " + context.getResources().getString(StringRes.label_civil_id) + " " + userInfoProvider.currentUser().getCivilId();
        String utcTimestamp = "";
        // Below API 26 the footer date stays empty and only its label is printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            utcTimestamp = formatter.format(LocalDateTime.now());
        }
        // The text width is the page minus 40 points on each side: 595 - 80 = 515.
        int pageWidth = canvas.getWidth() - 80; // Leave some margin
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16);
        textPaint.setColor(Color.BLACK);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        String text = context.getResources().getString(StringRes.pdf_organs_heading);

        // Body order: organs heading and list; donor heading and details, a signature label and
        // five blank lines; relative heading and details; then both witness blocks. It is drawn
        // from (40, 100).
        StaticLayout staticLayout = new StaticLayout(text + "\n" + organNames +
                "\n" + context.getResources().getString(StringRes.pdf_donor_heading) + "\n" +
                "   " + donorInfoSection + "\n                                                       " +
                context.getResources().getString(StringRes.label_signature) + "\n\n\n\n\n" +
                context.getResources().getString(StringRes.pdf_relative_heading) + "\n" + relativeInfoSection
                + "\n\n" + context.getResources().getString(StringRes.pdf_first_witness_heading) +
                "\n" + witness1Section + "\n" + context.getResources().getString(StringRes.pdf_second_witness_heading) + "\n" + witness2Section
                + "\n", textPaint, pageWidth, alignment, 1.0f, 0.0f, false);

        // save and restore keep the translation local, so the footer and signatures are positioned
        // from the page origin.
        canvas.save();
        canvas.translate(40, 100);
        staticLayout.draw(canvas);
        canvas.restore();

        // Date footer at the bottom of the page
        StaticLayout footerLayout = new StaticLayout(context.getResources().getString(StringRes.pdf_date_label) + utcTimestamp, textPaint, pageWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(40, 820);
        footerLayout.draw(canvas);
        canvas.restore();

        // Signatures are drawn after the text, so they sit on top of it; each one is skipped if
        // its image file does not exist.
        drawDonatorSignature(canvas);
        drawFirstWitnessSignature(canvas);
        drawSecondWitnessSignature(canvas);
        // The page must be finished before writeTo, and nothing more can be drawn on it
        // afterwards.
        document.finishPage(page);

        try {
            if (!new File(context.getFilesDir() + "/OrganDonation/").exists()) {
                // mkdirs creates filesDir/OrganDonation along with any missing parent directories.
                new File(context.getFilesDir() + "/OrganDonation/").mkdirs(); // Use mkdirs to ensure all directories are created
            }

            File file = new File(new File(context.getFilesDir() + "/OrganDonation"), "OrganDonationFile.pdf");

            if (file.exists()) {
                // The old file is removed, so each run writes a fresh copy to the path that the
                // upload reads back.
                file.delete();
            }

            OutputStream pdfOut;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pdfOut = Files.newOutputStream(file.toPath());
            } else {
                pdfOut = new FileOutputStream(file);
            }
            try {
                document.writeTo(pdfOut);
            } finally {
                pdfOut.close();
            }

            // The stream is closed before either branch runs. That matters because
            // buildSaveRequestParams reads the file from disk.
            if (previewMode) {
                showPdfDialog();
            }
            if (!previewMode) {
                saveDonationToServer();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure shows the exception text in a toast, and there is then neither a
            // preview nor an upload.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The document is released after success and after an IOException alike.
        document.close();
    }

    /**
     * Adds one indented line for each organ whose flag equals "y" in any case, always in this
     * fixed order, and returns "" when none is set. Example: kidneysYn "Y" and heartYn "y" give
     * two lines, kidneys and then heart.
     */
    private String buildOrganList() {
        String organNames = "";
        if (donationJson.optString("kidneysYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_kidneys) + "\n";
        }
        if (donationJson.optString("liverYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_liver) + "\n";
        }
        if (donationJson.optString("heartYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_heart) + "\n";
        }
        if (donationJson.optString("lungsYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_lungs) + "\n";
        }
        if (donationJson.optString("pancreasYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_pancreas) + "\n";
        }
        if (donationJson.optString("corneasYn").equalsIgnoreCase("y")) {
            organNames += "   " + context.getResources().getString(StringRes.organ_corneas) + "\n";
        }
        return organNames;
    }

    private String getRelationDescription() {
        if (donationJson != null) {
            // optLong yields 0 when relationCode is missing or not numeric, which prints " -- ".
            // Code 395 prints the free text otherRelationDesc, and any other code prints
            // relationName from the arguments.
            long relationCode = donationJson.optLong("relationCode");
            if (relationCode == 0L) {
                return " -- ";
            } else {
                if (relationCode == 395L) {
                    return donationJson.optString("otherRelationDesc");
                }
                return this.relationName;
            }
        }
        return "";
    }


    /**
     * Looks for filesDir/OrganDonation/FirstWitnessSignature<ID>.jpg, built from the current first
     * ID text, and scales it to 100 x 100 points. It draws the image at (350, 550) when the
     * selected language is "en" and at (170, 510) otherwise.
     */
    private void drawFirstWitnessSignature(Canvas canvas) {
        File newFile = new File(context.getFilesDir() + "/OrganDonation/FirstWitnessSignature" +
                firstWitnessIdInput.getText().toString().concat(".jpg"));
        if (newFile.exists()) {
            Drawable pictureDrawable = Drawable.createFromPath(newFile.toString());
            pictureDrawable.setBounds(0, 0, 100, 100); // Set the size of the picture
            String language = AppUtils.getSelectedLanguage(context.getApplicationContext());
            if (language.equals("en")) {
                // Translating, drawing and translating back leaves the canvas at the page origin
                // for the next image.
                canvas.translate(350, 550);
                pictureDrawable.draw(canvas);
                canvas.translate(-350, -550); // Subtract the same value used above
            } else {
                canvas.translate(170, 510);
                pictureDrawable.draw(canvas);
                canvas.translate(-170, -510); // Subtract the same value used above
            }
        }
    }

    /**
     * Same as for the first witness, but using SecondWitnessSignature<ID>.jpg with the second ID,
     * placed at (350, 720) for "en" or (170, 660) otherwise.
     */
    private void drawSecondWitnessSignature(Canvas canvas) {
        File newFile = new File(context.getFilesDir() +
                "/OrganDonation/SecondWitnessSignature" + secondWitnessIdInput.getText().toString().concat(".jpg"));
        if (newFile.exists()) {
            Drawable pictureDrawable = Drawable.createFromPath(newFile.toString());
            pictureDrawable.setBounds(0, 0, 100, 100); // Set the size of the picture
            String language = AppUtils.getSelectedLanguage(context.getApplicationContext());
            if (language.equals("en")) {
                canvas.translate(350, 720);
                pictureDrawable.draw(canvas);
                canvas.translate(-350, -720);// Subtract the same value used above
            } else {
                canvas.translate(170, 660);
                pictureDrawable.draw(canvas);
                canvas.translate(-170, -660); // Subtract the same value used above
            }

        }
    }

    /**
     * The donor's image is keyed by the logged-in user's civil ID and placed at (350, 300) for
     * "en" or (170, 280) otherwise.
     */
    private void drawDonatorSignature(Canvas canvas) {
        File newFile = new File(context.getFilesDir() +
                "/OrganDonation/DonatorSignature" + userInfoProvider.currentUser().getCivilId() + ".jpg");
        if (newFile.exists()) {
            Drawable pictureDrawable = Drawable.createFromPath(newFile
                    .toString());
            pictureDrawable.setBounds(0, 0, 100, 100); // Set the size of the picture
            String language = AppUtils.getSelectedLanguage(context.getApplicationContext());
            if (language.equals("en")) {
                canvas.translate(350, 300);
                pictureDrawable.draw(canvas);
                canvas.translate(-350, -300); // Subtract the same value used above
            } else {
                canvas.translate(170, 280);
                pictureDrawable.draw(canvas);
                canvas.translate(-170, -280); // Subtract the same value used above
            }
        }
    }

    /**
     * Builds the save request body. Organ flags are normalised to "Y" or "N", and the relation
     * fields and relative civil ID are added only when present. The PDF goes in as a nested map
     * holding its Base64 text, so this must run after generatePdf has written the file.
     */
    private Map buildSaveRequestParams() {
        Map<String, Object> paramsForSave = new HashMap<>();
        paramsForSave.put("civilId", userInfoProvider.getProfile().getCivilId());
        paramsForSave.put("afterDeathYn", "Y");
        paramsForSave.put("mobileNo", donationJson.optString("mobileNo"));
        if (donationJson.optString("kidneysYn").equalsIgnoreCase("y")) {
            paramsForSave.put("kidneysYn", "Y");
        } else {
            paramsForSave.put("kidneysYn", "N");
        }
        if (donationJson.optString("liverYn").equalsIgnoreCase("y")) {
            paramsForSave.put("liverYn", "Y");
        } else {
            paramsForSave.put("liverYn", "N");
        }
        if (donationJson.optString("heartYn").equalsIgnoreCase("y")) {
            paramsForSave.put("heartYn", "Y");
        } else {
            paramsForSave.put("heartYn", "N");
        }
        if (donationJson.optString("lungsYn").equalsIgnoreCase("y")) {
            paramsForSave.put("lungsYn", "Y");
        } else {
            paramsForSave.put("lungsYn", "N");
        }
        if (donationJson.optString("pancreasYn").equalsIgnoreCase("y")) {
            paramsForSave.put("pancreasYn", "Y");
        } else {
            paramsForSave.put("pancreasYn", "N");
        }
        if (donationJson.optString("corneasYn").equalsIgnoreCase("y")) {
            paramsForSave.put("corneasYn", "Y");
        } else {
            paramsForSave.put("corneasYn", "N");
        }
        // A relation code of 0 from optLong means the code is absent or not numeric, so the key is
        // left out.
        if (donationJson.optLong("relationCode") != 0) {
            paramsForSave.put("relationCode", donationJson.optLong("relationCode"));
        }
        if (!donationJson.optString("relationContactNo").isEmpty()) {
            // The contact number is sent as a number: optLong parses a numeric string, and
            // non-numeric text becomes 0.
            paramsForSave.put("relationContactNo", donationJson.optLong("relationContactNo"));
        }
        // Only relation code 395 carries the free-text description, matching the case in
        // getRelationDescription.
        if (donationJson.optLong("relationCode") == 395L) {
            paramsForSave.put("otherRelationDesc", donationJson.optString("otherRelationDesc"));
        }
        paramsForSave.put("email", donationJson.optString("email"));
        paramsForSave.put("familyMemberName", donationJson.optString("familyMemberName"));
        if (!donationJson.optString("realtiveCivilId").isEmpty()) {
            paramsForSave.put("realtiveCivilId", donationJson.optString("realtiveCivilId"));
        }
        paramsForSave.put("witness1_civilId", firstWitnessIdInput.getText().toString().trim());
        paramsForSave.put("witness1_name", firstWitnessNameInput.getText().toString());
        paramsForSave.put("witness2_civilId", secondWitnessIdInput.getText().toString());
        paramsForSave.put("witness2_name", secondWitnessNameInput.getText().toString());
        // Created and modified times share one millisecond value, and each call to this method
        // produces a new one.
        Date cDate = new Date();
        paramsForSave.put("createdTime", cDate.getTime());
        paramsForSave.put("modifiedTime", cDate.getTime());
        Map fileBase64ObjectMap = new HashMap();
        fileBase64ObjectMap.put("fileName", "OrganFile" + userInfoProvider.currentUser().getCivilId() + ".pdf");
        // Holds the Base64 of the stored PDF, or "" if the file is missing or could not be read.
        fileBase64ObjectMap.put("sourceString", encodePdfToBase64());
        fileBase64ObjectMap.put("contentType", "image/jpeg");
        paramsForSave.put("organFile", fileBase64ObjectMap);
        paramsForSave.put("activeYn", "Y");
        return paramsForSave;
    }

    private void populateWitnessFields() {
        if (organDonationHolder != null && organDonationHolder.getResult() != null) {
            // Only non-blank saved values are copied in; a blank value leaves its input as it was.
            if (!organDonationHolder.getResult().getFirstWitnessCivilID().trim().equals("")) {
                firstWitnessIdInput.setText(organDonationHolder.getResult().getFirstWitnessCivilID());
            }
            if (!organDonationHolder.getResult().getFirstWitnessName().trim().equals("")) {
                firstWitnessNameInput.setText(organDonationHolder.getResult().getFirstWitnessName());
            }
            if (!organDonationHolder.getResult().getSecondWitnessCivilID().trim().equals("")) {
                secondWitnessIdInput.setText(organDonationHolder.getResult().getSecondWitnessCivilID());
            }
            if (!organDonationHolder.getResult().getSecondWitnessName().trim().equals("")) {
                secondWitnessNameInput.setText(organDonationHolder.getResult().getSecondWitnessName());
            }
        }
    }

    /**
     * Builds the same path that drawFirstWitnessSignature uses, from the current ID text. The ID
     * watcher uses the result to choose between the signed and sign labels.
     */
    private boolean hasFirstWitnessSignatureFile() {
        File newFile = new File(context.getFilesDir() +
                "/OrganDonation/", "FirstWitnessSignature" + firstWitnessIdInput.getText()
                .toString() + ".jpg");
        return newFile.exists();
    }

    /**
     * Second-witness counterpart, keyed on the current second ID text.
     */
    private boolean hasSecondWitnessSignatureFile() {
        File newFile = new File(context.getFilesDir() +
                "/OrganDonation/", "SecondWitnessSignature" + secondWitnessIdInput.getText()
                .toString() + ".jpg");
        return newFile.exists();
    }

    private void onPreviewClicked(View view) {
        // Preview renders and writes the PDF exactly as Save does, but then only shows it; nothing
        // is sent.
        previewMode = true;
        generatePdf();
    }

    private void showPdfDialog() {
        // A non-cancelable viewer dialog, hosted in this fragment's child manager.
        final DialogFragment dialog = ShowPDFOrganDonationFileFragment.newInstance();
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), AddSignatureFragment.class.getSimpleName());
    }

    private void showShareDonorCardDialog() {
        Bundle bundle = new Bundle();
        // Rebuilds the request map instead of reusing the one that was sent, so it re-reads the
        // PDF and gets fresh timestamps. The cast succeeds because the map is a HashMap, which is
        // Serializable.
        bundle.putSerializable("organHMap", (Serializable) buildSaveRequestParams());
        final DialogFragment shareBloodDonorCardFragment = ShareBloodDonorCardFragment.newInstance(bundle);
        shareBloodDonorCardFragment.setCancelable(false);
        shareBloodDonorCardFragment.show(getChildFragmentManager(), AddSignatureFragment.class.getSimpleName());
    }
}
