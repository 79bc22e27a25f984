/*
 * Shows a sick leave certificate, whose id comes from the "param1" argument, as a full-height
 * bottom sheet. Once its views are bound, loadCertificate looks for SickLeave/<id>.pdf under the
 * app's files directory and renders that file's first page. If the file is missing and the network
 * is up, it fetches the PDF as base64, writes it there and renders it. The rendered first page is
 * kept in certificateBitmap, and only then is the share button enabled; sharing sends that bitmap
 * to the print framework. A show listener stretches the sheet to the screen height once the dialog
 * appears.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.StyleRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.print.PrintHelper;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import app.network.ApiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hosting context must implement FragmentNavigator, because onAttach casts to it and a host
 * without it fails with ClassCastException.
 */
public class SickLeaveFragment extends BottomSheetDialogFragment {

    private ApiService apiService;
    private FragmentNavigator host;
    private Context activityContext;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Used both as the cached file's name and as the request parameter; with no arguments it stays
     * null, and string concatenation turns the file name into "null.pdf".
     */
    private String certificateId;
    private SubsamplingScaleImageView certificateImageView;
    private CardView certificateCard;
    private ImageButton shareButton;

    /**
     * Holds the rendered first page; it is assigned just before enableShareButton, so printing
     * never sees it unset.
     */
    private Bitmap certificateBitmap;

    /**
     * Writes the decoded PDF into the cache and displays it. If rendering yields no pages or the
     * write throws, the file is deleted so that loadCertificate fetches again instead of finding
     * an unusable cache.
     */
    private void saveAndShowPdf(String pdfBase64) {
        //create storage directory if it does not exist
        File folder = new File(activityContext.getFilesDir() + "/SickLeave");
        if (!folder.exists()) {
            // Only the SickLeave level is created here; the files directory above it belongs to
            // the app.
            folder.mkdir();
        }
        File file = new File(folder, certificateId + ".pdf");

        byte[] fileBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
        try {

            // Write the decoded PDF to a file
            try (FileOutputStream ostream = new FileOutputStream(file, false)) {
                ostream.write(fileBytes);
                ostream.flush();
                ostream.close();
            }
            // renderPdfPages catches its own exceptions and returns an empty list for a file it
            // cannot open or parse, so a size of zero covers corrupt data too.
            if (renderPdfPages(file).size() > 0) {
                certificateBitmap = renderPdfPages(file).get(0);

                certificateImageView.setImage(ImageSource.bitmap(renderPdfPages(file).get(0)));
                certificateCard.setVisibility(View.VISIBLE);
                enableShareButton();
            } else {
                // Removing the file keeps loadCertificate from treating a PDF with no pages as a
                // valid cache entry.
                file.delete();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Tries the cache first and the network second. A cached file that renders no pages shows
     * nothing and triggers no fetch, and when offline only an info dialog appears.
     */
    private void loadCertificate() {

        File folder = new File(activityContext.getFilesDir() + "/SickLeave");
        File file = new File(folder, certificateId + ".pdf");
        if (file.exists()) {
            if (renderPdfPages(file).size() > 0) {
                certificateBitmap = renderPdfPages(file).get(0);

                certificateImageView.setImage(ImageSource.bitmap(renderPdfPages(file).get(0)));
                certificateCard.setVisibility(View.VISIBLE);
                enableShareButton();
            }
        } else {
            if(host.isNetworkAvailable()) {
                fetchLeaveCertificate();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(activityContext
                        ,activityContext.getResources().getString(StringRes.offlineTitle)
                        ,activityContext.getResources().getString(StringRes.offlineMessage)
                        , activityContext.getResources().getString(StringRes.ok)
                        ,DrawableRes.dialogIcon);
            }
        }

    }

    /**
     * Dims the button to 30% opacity as well as blocking clicks, so the user can see it is
     * unavailable until a certificate is displayed.
     */
    private void disableShareButton() {
        shareButton.setClickable(false);
        shareButton.setEnabled(false);
        shareButton.setAlpha(0.3f);
    }

    private void enableShareButton() {
        shareButton.setClickable(true);
        shareButton.setEnabled(true);
        shareButton.setAlpha(1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discards whatever super stored in the bundle, so nothing of this fragment's saved state
        // reaches a recreated instance.
        outState.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
        // Sizing is deferred to the show event, when the sheet's container view can be found
        // inside the dialog.
        dialog.setOnShowListener(this::onDialogShown);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityContext = context;
        // Kept as a context for resources and dialogs, and as a host for network state, the auth
        // session, the current user and the print activity.
        host = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            certificateId = getArguments().getString("param1");
        }
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragmentSickLeave, container, false);
        bindViews(v);
        // Must come after bindViews, because loading touches the image view, the card, the share
        // button and the loading indicator.
        loadCertificate();
        return v;
    }

    private void bindViews(View parent) {

        // The service is built before loadCertificate runs, since fetchLeaveCertificate depends on
        // it.
        apiService = ApiUtils.retrofit("https://records.example/api/", activityContext).create(ApiService.class);

        shareButton = parent.findViewById(AppResourceIds.toolbarEndButton);
        shareButton.setImageResource(DrawableRes.shareIcon);
        shareButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activityContext,
                ColorRes.iconTint)));
        shareButton.setVisibility(View.VISIBLE);
        // The button stays disabled until a bitmap has been rendered.
        disableShareButton();
        TextView sheetTypeText = parent.findViewById(AppResourceIds.sheetTypeText);
        sheetTypeText.setVisibility(View.GONE);
        ImageButton closeButton = parent.findViewById(AppResourceIds.closeButton);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        loadingIndicator = parent.findViewById(AppResourceIds.loadingIndicator);
        // Hidden at start; fetchLeaveCertificate shows it only for the duration of a request.
        loadingIndicator.smoothToHide();
        certificateImageView = parent.findViewById(AppResourceIds.certificateImage);
        certificateCard = parent.findViewById(AppResourceIds.certificateCard);
        shareButton.setOnClickListener(v -> onShareClicked(v));

    }

    /**
     * called when a dialog is shown, This method as to set the BottomSheetDialog to
     * full screen height
     *
     * @param dialogInterface - the bottomsheet dialog
     */
    private void onDialogShown(DialogInterface dialogInterface) {
        configureBottomSheet((BottomSheetDialog) dialogInterface);
    }

    /**
     * handles the close click listener, this will dismiss the bottomsheet
     *
     * @param view - the clicked view
     */
    private void onCloseClicked(View view) {
        this.dismiss();
    }


    private void onShareClicked(View view) {

        shareCertificate();
    }

    /**
     * Sends the bearer token, the patient id and the certificate id. A patient id that is not
     * numeric after trimming throws NumberFormatException here, before any request is queued.
     */
    private void fetchLeaveCertificate() {
        loadingIndicator.show();
        String token = ApiUtils.bearerHeader(host.getAuthSession().getAccessToken());
        Call<ResponseBody> call = apiService.getLeaveCertificate(token
                , Long.parseLong(host.currentUser().getPatientId().trim())
                , certificateId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Callbacks can arrive after the fragment has left its activity; without isAdded
                // the view and resource calls below would run on a detached fragment.
                if (activityContext != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Other successful codes such as 204 skip all processing and only hide the
                        // indicator.
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String responseBodyStr = response.body().string();
                                    JSONObject plainObject = new JSONObject(responseBodyStr);
                                    // The body carries its own status: 0 means the result holds
                                    // the PDF as base64 in imageString, 3 leads to the error info
                                    // dialog, and any other value leads to the generic layout
                                    // dialog.
                                    if (plainObject.getInt("code") == 0) {
                                        if (plainObject.optJSONObject("result") != null) {
                                            JSONObject result = plainObject.optJSONObject("result");
                                            if (result != null) {
                                                String imageString = result.optString("imageString");
                                                saveAndShowPdf(imageString);
                                            }
                                        }
                                    } else if (plainObject.getInt("code") == 3) {

                                        BottomSheetDialogs.Companion.showInfoDialog(activityContext
                                                , activityContext.getResources().getString(StringRes.errorTitle)
                                                , activityContext.getResources().getString(StringRes.errorMessage)
                                                , activityContext.getResources().getString(StringRes.ok)
                                                , DrawableRes.dialogIcon);
                                    } else {
                                        BottomSheetDialogs.Companion.showLayoutDialog(activityContext);
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(activityContext);
                            }
                        }
                    } else {
                        // An unauthorized or forbidden reply logs the user out first and then
                        // shows the generic dialog too.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(activityContext);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(activityContext);
                    }
                    // Reached on every response that passes the guard, so the indicator never
                    // stays visible after a reply.
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (activityContext != null && isAdded()) {
                    // Transport failures, such as no connection or a timeout, use a separate
                    // dialog from server errors.
                    BottomSheetDialogs.Companion.showStringDialog(activityContext);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Renders every page to its own ARGB_8888 bitmap. On an exception it returns the pages
     * rendered so far, which may be none.
     */
    private ArrayList<Bitmap> renderPdfPages(File file) {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);

            final int pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                page = renderer.openPage(i);

                // Page size is in points (1/72 inch); scale it to the screen density
                int width = getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                int height = getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(
                        width,
                        height,
                        Bitmap.Config.ARGB_8888
                );

                // With no clip and no transform, the whole page is scaled to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                list.add(bitmap);
                page.close();
                // Clearing page, and renderer below, after closing them stops the finally block
                // from closing them a second time.
                page = null;
            }
            renderer.close();
            renderer = null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (page != null) {
                page.close();
            }
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Printing runs through the host activity, with a job name made of the certificate label, " |
     * " and the id. SCALE_MODE_FIT fits the whole bitmap inside the printable area.
     */
    private void shareCertificate() {
        PrintHelper printHelper = new PrintHelper(host.getHostActivity());
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(activityContext.getResources().getString(StringRes.sickLeaveCertificate) + " | " + certificateId, certificateBitmap);

    }

    /**
     * Casts the context to Activity to reach the window manager; it returns the default display's
     * height in pixels.
     */
    private int getScreenHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)activityContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Configures the bottomsheet properties
     *
     * @param dialog - the bottomsheetdialog
     */
    private void configureBottomSheet(BottomSheetDialog dialog) {
        // get the bottomsheet layout that inflates the bottomsheetdialog
        FrameLayout bottomSheet =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // get the bottomsheet behaviour
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            // Sets the sheet's own height to the full screen height, so that expanding fills the
            // screen instead of stopping at the content's height.
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            int height = getScreenHeight(); // Use screen height
            if (params != null) params.height = height;
            bottomSheet.setLayoutParams(params);
            // set the bottomsheet state to expanded
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The sheet cannot be dragged to its hidden state, so closing goes through the close
            // button or the dialog's cancel path.
            behavior.setHideable(false);
        }
    }

}
