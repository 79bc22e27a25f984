/*
 * Runs a full-height bottom sheet where a signed-in user picks one document from the camera, the
 * image picker or a PDF file, previews it, and uploads it with a type, title and remarks. When the
 * view is created, the sheet fetches the document-type list and turns it into a spinner adapter
 * that the upload dialog uses later. A picked image goes into the crop view and is Base64-encoded
 * only when the upload button crops it. A PDF is Base64-encoded whole at once, and its pages are
 * rendered into a list for preview. The shared fields sourceMode, imageString and pages carry the
 * choice from the pickers to the upload request, and resetSelection returns the sheet to its empty
 * state.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.StyleRes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ImageAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;

import design.DesignIds;

import interfaces.FragmentNavigator;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.FileUtils;
import app.util.ImageCompressor;
import app.util.ImageItem;

import app.network.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

import okhttp3.ResponseBody;

import om.gov.moh.phr.network.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound in onCreateView, so the launcher callbacks and click handlers below rely on
 * those fields being set, which holds only once the view exists.
 */
public class DocumentSelectionFragment extends BottomSheetDialogFragment {
    /**
     * Visible in the empty state; showUploadButton swaps it for uploadButton once a source is
     * loaded, and resetSelection brings it back.
     */
    ExtendedFloatingActionButton addButton;
    private CropImageView cropView;
    Button uploadButton;
    /**
     * Bound to the view with id removeButton. Its click runs resetSelection, and it is enabled
     * only while something is selected.
     */
    ImageButton cropButton;
    /**
     * MediaStore row created by launchCamera before the camera starts. The camera writes the photo
     * there and cameraLauncher reads it back, so it must keep its value until the result arrives.
     */
    private Uri photoUri;
    private Context context;
    private FragmentNavigator host;
    private ApiService apiService;
    private AVLoadingIndicatorView loadingIndicator;
    TextView emptyText;
    /**
     * Holds the code of the chosen type, not its display name. readSelectedDocType copies it from
     * docTypeCodes just before the upload params are built.
     */
    private String selectedDocType;
    /**
     * Base64 payload sent as imageString: the cropped JPEG for images, or the whole PDF file for
     * documents. Null means nothing is ready to upload.
     */
    private String imageString = null;
    /**
     * Parallel to the spinner's name list: index 0 is the hint with code "None", and index i+1
     * holds the code of the i-th type from the server.
     */
    private  ArrayList docTypeCodes;
    private ArrayAdapter dropDownAdapter;
    View rootView;
    /**
     * 0 means nothing is chosen, 1 an image in the crop view, 2 a PDF shown as pages. It decides
     * which preview is visible and which file extension is sent on upload.
     */
    int sourceMode = 0;
    /**
     * Shared by reference with pagesAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final ArrayList<ImageItem> pages = new ArrayList<>();
    private RecyclerView pagesList;
    private ImageAdapter pagesAdapter;

    /**
     * Sends the result to onCameraPermissionResult, which opens the camera only when the user
     * grants CAMERA.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> onCameraPermissionResult(granted));

    /**
     * Handles the camera result after launchCamera. The image is read from photoUri, not from the
     * result intent, because the camera was told through EXTRA_OUTPUT to write there.
     */
    ActivityResultLauncher<Intent> cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Cancelling the camera closes the whole sheet, not only the camera.
            if (result.getResultCode() == Activity.RESULT_OK) {
                try {
                    enableUploadButtons();
                    showUploadButton();
                    // Mode is set before showSourceView, which reads it to show the crop view
                    // instead of the pages list.
                    sourceMode = 1;
                    showSourceView();
                    // The photo is shrunk and re-encoded through ImageCompressor, then decoded
                    // back into a Bitmap for the crop view. Any exception in these steps lands in
                    // the catch below.
                    byte[] compressedBytes = ImageCompressor.compressToBytes(requireContext(), photoUri,8, 1080, 1920, 90);
                    Log.d("CompressedImage", "Byte array size: " + compressedBytes.length);
                    Bitmap bmp = BitmapFactory.decodeByteArray(compressedBytes, 0, compressedBytes.length);
                    cropView.setImageToCrop(bmp);

                } catch (Exception e) {
                    // A failure here returns the sheet to the empty state.
                    e.printStackTrace();
                    resetSelection();
                    Toast.makeText(context, "Unable to load the photo.", Toast.LENGTH_SHORT).show();
                }
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                dismiss();
            }
        }
    });

    /**
     * The photo picker, as ActivityResultContracts.PickVisualMedia (androidx.activity 1.7, which
     * this build can't take) opens it: Android's own picker where there is one, else the documents
     * picker for images. It delivers null when the user backs out. onPhotoPicked handles that case.
     */
    ActivityResultLauncher<String[]> photoPickerLauncher = this.registerForActivityResult(new ActivityResultContracts.OpenDocument() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String[] mimeTypes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)
                return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(mimeTypes[0]);
            // On other devices OpenDocument's own intent is used, which opens the documents
            // picker.
            return super.createIntent(context, mimeTypes);
        }
    }, uri -> onPhotoPicked(uri));

    /**
     * Sends the result to onGalleryPermissionResult, which runs launchGalleryPicker when the
     * permission is granted.
     */
    private final ActivityResultLauncher<String> galleryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> onGalleryPermissionResult(granted));

    /**
     * Result of launchGalleryPicker's ACTION_PICK. The picked URI is turned into a file path
     * through the MediaStore DATA column, and the file is decoded scaled into the crop view.
     */
    ActivityResultLauncher<Intent> galleryLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    showUploadButton();
                    enableUploadButtons();
                    sourceMode = 1;
                    showSourceView();

                    Uri uri = result.getData().getData();
                    // getRealPathFromUri returns null when its query finds no row, and that null
                    // is passed straight to decodeScaled.
                    Bitmap bmp = ImageCompressor.decodeScaled(12,getRealPathFromUri(uri));
                    cropView.setImageToCrop(bmp);
                }
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                dismiss();
            }
        }
    });

    /**
     * Result of launchPdfPicker. Any earlier pages are cleared first, so only the newly picked PDF
     * is listed.
     */
    ActivityResultLauncher<Intent> filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            if (result.getResultCode() == Activity.RESULT_OK) {
                if (pages.size() > 0) {
                    clearPageList();
                }
                if (result.getData() != null && result.getData().getData() != null) {

                    Uri pdfUri = result.getData().getData();
                    try {
                        showUploadButton();
                        sourceMode = 2;
                        enableUploadButtons();
                        showSourceView();

                        // The content URI is copied to a local file because both the Base64 read
                        // and PdfRenderer work from a file path or descriptor.
                        File pdfFile = FileUtils.saveUriToFile(context.getApplicationContext(), pdfUri);
                        // The upload payload is the whole PDF file, encoded before rendering; the
                        // rendered pages serve only as a preview.
                        imageString = readFileBase64(pdfFile.getAbsolutePath());

                        // This local list shadows the pages field, hence the qualified
                        // DocumentSelectionFragment.this.pages when items are added.
                        ArrayList<Bitmap> pages = renderPdfPagesToList(pdfFile);
                        for (int i = 0; i < pages.size(); i++){
                            // Each page bitmap is paired with the pdfPageItem layout so the
                            // adapter can inflate its row.
                            DocumentSelectionFragment.this.pages.add(new ImageItem(pages.get(i), LayoutRes.pdfPageItem));
                        }
                        showPages();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing imageString keeps a partly read PDF from passing the upload
                        // checks in onUploadClicked.
                        imageString = null;
                        resetSelection();
                    }
                }
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                dismiss();
            }
        }
    });


    /**
     * Attached to the upload dialog's spinner. parent.getChildAt(0) is the view that shows the
     * current selection in the closed spinner, so the hint at position 0 looks gray and real types
     * use the regular color.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = (new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // The default position (hint) is shown in gray,
            // all other entries in the regular text color
            if (position == 0) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
            } else {
                ((TextView) parent.getChildAt(0)).setTextColor(context.getResources().getColor(ColorRes.spinnerText));
            }
            ((TextView) parent.getChildAt(0)).setTextSize(12.0F);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    });

    /**
     * Makes uploadButton and the button held in cropButton usable once a source is loaded.
     * resetSelection undoes only the cropButton part and hides uploadButton instead.
     */
    private void enableUploadButtons() {
        uploadButton.setFocusable(true);
        uploadButton.setEnabled(true);
        uploadButton.setClickable(true);

        cropButton.setFocusable(true);
        cropButton.setEnabled(true);
        cropButton.setClickable(true);
    }

    /**
     * Inserts an empty MediaStore image row to get a content URI, stores it in photoUri and asks
     * the camera to write the capture there. The insert must come before launch so the result
     * handler can read the photo.
     */
    private void launchCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        photoUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
        );
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cameraLauncher.launch(intent);
    }

    /**
     * Either asks for CAMERA first, continuing in onCameraPermissionResult, or opens the camera at
     * once when permission is already granted.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // request
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            // permission granted, open the camera
            launchCamera();
        }
    }

    /**
     * Opens an image picker through ACTION_PICK; galleryLauncher handles its result.
     */
    private void launchGalleryPicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        galleryLauncher.launch(photoPickerIntent);
    }

    /**
     * Turns the cropped bitmap into the Base64 upload payload: JPEG at quality 100, encoded with
     * NO_WRAP so the string has no line breaks. Returns null for a null bitmap or a failed
     * compress, and onCropClicked then opens no dialog.
     */
    private @Nullable String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("ConvertPic", "Failed to decode bitmap from Uri: " + photoUri);
            return null;
        }

        // Convert the bitmap to a byte array using a compression format
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        if (!success) {
            Log.e("ConvertPic", "Failed to compress bitmap");
            return null;
        }

        // Encode the byte array to a Base64 string
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Gives a bitmap with transparency a white backdrop by drawing it over a white-filled bitmap
     * of the same size and config. A bitmap without alpha comes back unchanged. Null in gives
     * null, and a RuntimeException while creating the copy also gives null.
     */
    private Bitmap flattenAlpha(Bitmap bitmap) {
        if (bitmap == null) return null;

        if (!bitmap.hasAlpha()) {
            return bitmap;
        }

        try {
            Bitmap flat = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    bitmap.getConfig()
            );

            Canvas canvas = new Canvas(flat);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            return flat;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Also dims the button to 40 percent alpha while an upload runs; enableButton restores full
     * opacity and clickability after the response.
     */
    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setClickable(false);
        button.setAlpha(0.4f);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setClickable(true);
        button.setAlpha(1f);
    }

    /**
     * Reads the file in 100 KB chunks into memory and returns it as Base64 with DEFAULT flags,
     * which insert line breaks. On a read error the bytes read so far are encoded, so a file that
     * fails to open gives an empty string, which onUploadClicked rejects as no file.
     */
    private String readFileBase64(String filePath) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[1024 * 100];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = output.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Fetches the document-type master list with the session's bearer token and, on success,
     * builds the spinner adapter used by the upload dialog. The indicator is shown here and hidden
     * again on any response or failure that arrives while the fragment is still added.
     */
    private void loadDocTypes() {
        loadingIndicator.show();

        String token = ApiUtils.bearerHeader(host.getSession().getToken());

        Call<ResponseBody> call = apiService.getDocTypesMaster(token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Callbacks can arrive after the sheet has closed; the isAdded check keeps them
                // from touching resources or views of a detached fragment.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String data = response.body().string();

                                    JSONObject json = new JSONObject(data);
                                    // The body's own code field must be 0 for success. Any other
                                    // value shows the doc-type error dialog and builds no adapter.
                                    if (json.getInt("code") == 0) {
                                        JSONArray result = json.optJSONArray("result");

                                        // codes and names
                                        ArrayList<String> docTypeNames = new ArrayList<>();
                                        docTypeCodes = new ArrayList<>();

                                        // first to indicate Select action
                                        docTypeNames.add(context.getResources().getString(StringRes.selectDocumentType) + "*");
                                        // The hint takes position 0 with code "None" so codes stay
                                        // aligned with names: spinner position i maps to
                                        // docTypeCodes.get(i).
                                        docTypeCodes.add("None");

                                        if (result != null) {
                                            for(int i = 0; i < result.length(); i++) {
                                                JSONObject docType = result.optJSONObject(i);
                                                // get names based on selected language
                                                String language = AppUtils.getSelectedLanguage(context);
                                                // Arabic names are used when the language setting
                                                // contains "ar" and the entry has a non-empty
                                                // typeNameNls; otherwise typeName is used. For
                                                // example, {typeName: "Report", typeNameNls: ""}
                                                // shows "Report" even in Arabic.
                                                if (language.contains("ar") && !docType.optString("typeNameNls").equals("")) {
                                                    docTypeNames.add(docType.optString("typeNameNls"));
                                                } else {
                                                    docTypeNames.add(docType.optString("typeName"));
                                                }
                                                docTypeCodes.add(docType.optString("typeCode"));
                                            }
                                        }
                                        setupDocTypeAdapter(docTypeNames);
                                    } else {
                                        showDocTypeError();
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                // On a read or parse error no new adapter is built, so
                                // dropDownAdapter keeps its previous value; the indicator is still
                                // hidden below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // check if the token is expired and log out
                        if (response.code() == 401 || response.code() == 403) {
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
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Copies the code at the spinner's current position into selectedDocType. The loop matches
     * only the index equal to that position, so position 3 reads docTypeCodes.get(3). Position 0
     * would give "None", which onUploadClicked already rules out.
     */
    private void readSelectedDocType(Spinner spinner) {
        for (int i = 0; i < docTypeCodes.size(); i++) {
            if (spinner.getSelectedItemPosition() == i) {
                spinner.setSelection(i);
                selectedDocType = (String) docTypeCodes.get(i);
            }
        }
    }

    /**
     * Builds the upload body. fileName joins "File", the civil ID, the current time in
     * milliseconds and the extension; for example, civil ID 123 at time 456 with ".pdf" gives
     * "File123456.pdf". civilId is parsed to a long, which throws NumberFormatException for a
     * non-numeric ID. imageString is left out when it is null.
     */
    private Map buildUploadParams(String title, String description, String fileExt) {
        Map map = new HashMap();
        map.put("civilId", Long.parseLong(host.currentUser().getCivilId()));
        map.put("docType", selectedDocType);
        long timestamp = Calendar.getInstance().getTimeInMillis();
        map.put("fileName", "File" + host.currentUser().getCivilId() + timestamp + fileExt);
        if (imageString != null) {
            map.put("imageString", imageString);
        }
        map.put("remarks", description);
        map.put("sourceRef", title);
        return map;
    }

    private void launchPhotoPicker() {
        photoPickerLauncher.launch(new String[]{"image/*"});
    }

    /**
     * Reads the display height in pixels. It casts context to Activity, so the host must be an
     * Activity.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Hides the empty text and shows the preview for sourceMode; with mode 0 no preview becomes
     * visible. Callers set sourceMode before calling this.
     */
    private void showSourceView() {
        emptyText.setVisibility(View.GONE);

        if (sourceMode == 1) {
            cropView.setVisibility(View.VISIBLE);
        } else if (sourceMode == 2) {
            pagesList.setVisibility(View.VISIBLE);
        }
    }
    private void showUploadButton() {
        addButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
    }
    private void onGalleryPermissionResult(Boolean granted) {
        if (granted) {
            // permission granted
            launchGalleryPicker();
        } else {
            // permission denied
            Toast.makeText(context, context.getResources().getString(StringRes.galleryPermissionDenied), Toast.LENGTH_SHORT).show(); }
    }
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            // permission granted
            launchCamera();
        } else {
            // permission denied
            Toast.makeText(context, context.getResources().getString(StringRes.cameraPermissionDenied), Toast.LENGTH_SHORT).show(); }
    }
    /**
     * A null URI means the user backed out of the picker. The sheet then stays as it was, unlike
     * the camera, gallery and file launchers, which dismiss it on cancel.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            loadImageFromUri(uri);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }
    /**
     * Runs when the dialog is shown, because the bottom sheet container can be found only then.
     */
    private void onDialogShown(DialogInterface dialogInterface) {
        setupBottomSheet((BottomSheetDialog)dialogInterface);
    }
    private void onCloseClicked(View view) {
        dismiss();
    }
    private void onAddClicked(View view) {
        showSourceDialog();
    }
    private void onRemoveClicked(View view) {
        resetSelection();
    }
    /**
     * Bound to uploadButton. For an image, the cropped area becomes the Base64 payload. For a PDF,
     * imageString already holds the file and the crop output is ignored. The upload dialog opens
     * only when a payload exists.
     */
    private void onCropClicked(View view) {
        Bitmap crop = cropView.crop();
        if (sourceMode == 1) {
            imageString = encodeBitmap(crop);
        }
        if (imageString != null) {
            showUploadDialog();
        }
    }
    /**
     * Each source option closes the chooser before starting its picker, so only this sheet remains
     * underneath.
     */
    private void onCameraOptionClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        checkCameraPermission();
    }
    private void onGalleryOptionClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        launchPhotoPicker();
    }
    private void onFileOptionClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        launchPdfPicker();
    }

    /**
     * Checks in order: signed in, a real document type (position 0 is the hint), a non-blank
     * title, then a non-empty payload. The first check that fails shows its message, and nothing
     * is sent.
     */
    private void onUploadClicked(
            Spinner docTypeSpinner,
            TextInputEditText titleEditText,
            Button uploadButton,
            TextInputEditText docDescriptionBox,
            BottomSheetDialog dialog,
            View view
    ) {
        if (host.isLoggedIn()) {
            if (docTypeSpinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(context, context.getResources().getString(StringRes.selectDocumentType), Toast.LENGTH_SHORT).show();
            } else if (titleEditText.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(StringRes.titleRequired), Toast.LENGTH_SHORT).show();
            }  else if (imageString == null || TextUtils.isEmpty(imageString)) {
                Toast.makeText(context, context.getResources().getString(StringRes.fileRequired), Toast.LENGTH_SHORT).show(); }
            else {
                if (imageString != null) {
                    // imageString holds Base64 data, so the decoded size is estimated from its length
                    long fileSizeInBytes = imageString.length() * 3L / 4;

                    // Every 4 Base64 characters decode to 3 bytes, so 1,000,000 characters
                    // estimate 750,000 bytes. The 20,000,000-byte limit is reached at about
                    // 26,666,668 characters.
                    if (fileSizeInBytes > 20000000) {
                        Toast.makeText(context, context.getResources().getString(StringRes.fileTooLarge), Toast.LENGTH_SHORT).show(); }
                    else {
                        // Disabled before the request so repeated taps can't send twice;
                        // uploadFile's callbacks enable it again.
                        disableButton(uploadButton);

                        // Mode 1 uploads as .jpg and any other mode as .pdf, matching what
                        // imageString holds.
                        String fileExt = sourceMode == 1 ? ".jpg" : ".pdf";

                        uploadFile(
                                docTypeSpinner,
                                titleEditText.getText().toString(),
                                docDescriptionBox.getText().toString(),
                                dialog,
                                fileExt
                        );
                    }
                }
            }
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(
                    context,
                    context.getResources().getString(StringRes.loginRequiredTitle),
                    context.getResources().getString(StringRes.loginRequiredMessage),
                    context.getResources().getString(StringRes.dialogButton),
                    DrawableRes.dialogIcon);
        }
    }

    /**
     * Stores p1 in the arguments under "param1".
     */
    public static DocumentSelectionFragment newInstance(int p1) {
        DocumentSelectionFragment fragment = new DocumentSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("param1", p1);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The show listener is needed because the bottom sheet container can be found only once
        // the dialog is showing.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialogInterface));
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
        return dialog;
    }

    /**
     * Shown when the doc-type response carries a non-zero code.
     */
    private void showDocTypeError() {
        String title = context.getResources().getString(StringRes.docTypesErrorTitle);
        String message = context.getResources().getString(StringRes.docTypesErrorMessage);
        String button = context.getResources().getString(StringRes.dialogButton);

        BottomSheetDialogs.Companion.showInfoDialog(context, title, message, button, DrawableRes.dialogIcon);
    }

    /**
     * Looks up the file path stored in the MediaStore DATA column for the URI. Returns null when
     * the query yields no row.
     */
    public String getRealPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(index);
        }
        cursor.close();
        return path;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context must implement FragmentNavigator, or this cast throws
        // ClassCastException. It supplies the session token, login state and current user.
        host = (FragmentNavigator) context;
    }

    /**
     * Asks for an openable PDF through ACTION_GET_CONTENT. If no app can handle the request, a
     * toast is shown instead of a crash.
     */
    void launchPdfPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");

        try {
            filePickerLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Unable to pick file. Please check the File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders each page of the PDF into its own bitmap and returns the bitmaps in page order. On
     * any error it returns the pages rendered so far, and the finally block closes whatever page,
     * renderer and descriptor are still open.
     */
    private ArrayList<Bitmap> renderPdfPagesToList(File pdfFile) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            fd =
                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);

            renderer = new PdfRenderer(fd);

            int pageCount = renderer.getPageCount();

            for (int i = 0; i < pageCount; i++) {
                page = renderer.openPage(i);

                // Scales PDF points (72 per inch) to screen pixels using integer division. 480 dpi
                // gives 6, so a 612 by 792 point page becomes 3672 by 4752 pixels, and 160 dpi
                // gives 2. Below 72 dpi the scale is 0, createBitmap throws, and the catch ends
                // the loop.
                int scale =
                        getResources().getDisplayMetrics().densityDpi / 72;

                Bitmap bitmap = Bitmap.createBitmap(
                        page.getWidth() * scale,
                        page.getHeight() * scale,
                        Bitmap.Config.ARGB_8888
                );

                // A new ARGB_8888 bitmap has alpha, so this returns a white-filled bitmap and the
                // page is drawn onto white instead of onto transparency.
                bitmap = flattenAlpha(bitmap);

                page.render(bitmap, null, null,
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                bitmaps.add(bitmap);

                // A PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage. Setting it to null keeps the finally block from closing it
                // twice.
                page.close();
                page = null;
            }

            renderer.close();
            // Set to null after closing so the finally block does not close it again.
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
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmaps;
    }

    /**
     * Shows the PDF pages in place of the crop view and refreshes the adapter for the items just
     * added.
     */
    private void showPages() {
        cropView.setVisibility(View.GONE);
        pagesList.setVisibility(View.VISIBLE);
        if (pagesAdapter != null) {
            pagesAdapter.notifyDataSetChanged();
        }
    }

    private void clearPageList() {
        pages.clear();
        if (pagesAdapter != null) {
            pagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stretches the sheet container to the full screen height, opens it expanded and makes it
     * non-hideable, so it can't be dragged away.
     */
    private void setupBottomSheet(BottomSheetDialog dialog) {
        View bottomSheet = dialog.findViewById(DesignIds.designBottomSheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int screenHeight = getScreenHeight();
            if (layoutParams != null) {
                layoutParams.height = screenHeight;
            }

            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    /**
     * Creates the adapter for the upload dialog's spinner from the names built in loadDocTypes. It
     * is kept in dropDownAdapter and attached each time showUploadDialog runs.
     */
    private void setupDocTypeAdapter(ArrayList<String> docTypes) {
        dropDownAdapter = new ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                docTypes
        ) {

            // Dropdown rows get 12-point text on the dropdown background color. The hint at
            // position 0 is gray, and isEnabled below keeps it from being picked.
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(12);
                tv.setBackgroundColor(context.getResources().getColor(ColorRes.dropdownBackground));
                // set the text color of first item to gray
                // set the text color of all other items to the regular text color
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(context.getResources().getColor(ColorRes.spinnerText));
                }
                return view;
            }

            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public boolean isEnabled(int position) {
                // disable the first item of dropdownlist for selection
                return (position != 0);
            }
        };
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Opens the source chooser. Each option, when present in the layout, closes the chooser and
     * starts the camera, the image picker or the PDF picker.
     */
    private void showSourceDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(LayoutRes.sourceOptions);
        dialog.setCancelable(true);

        TextView cameraBtn = dialog.findViewById(AppResourceIds.cameraOption);
        if (cameraBtn != null) {
            cameraBtn.setOnClickListener((view) -> {
                onCameraOptionClicked(dialog, view);
            });
        }

        TextView galleryBtn = dialog.findViewById(AppResourceIds.galleryOption);
        if (galleryBtn != null) {
            galleryBtn.setOnClickListener((view) -> {
                onGalleryOptionClicked(dialog, view);
            });
        }

        TextView pdfBtn = dialog.findViewById(AppResourceIds.pdfOption);
        if (pdfBtn != null) {
            pdfBtn.setOnClickListener((view) -> { onFileOptionClicked(dialog, view); });
        }
        dialog.show();
    }

    /**
     * Opens the details sheet. The spinner gets the shared adapter only when doc types have
     * loaded, and submit is wired only when all four views exist in the layout.
     */
    private void showUploadDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);

        dialog.setContentView(LayoutRes.uploadDetails);
        dialog.setCancelable(true);

        Spinner docTypeSpinner = dialog.findViewById(AppResourceIds.docTypeSpinner);
        TextInputEditText docDescriptionBox = dialog.findViewById(AppResourceIds.descriptionInput);
        TextInputEditText titleEditText = dialog.findViewById(AppResourceIds.titleInput);

        if (dropDownAdapter != null && docTypeSpinner != null) {
            docTypeSpinner.setAdapter(dropDownAdapter);
            docTypeSpinner.setOnItemSelectedListener(spinnerListener);
        }

        Button submitButton = dialog.findViewById(AppResourceIds.submitButton);
        if (
            docTypeSpinner != null &&
            docDescriptionBox != null &&
            titleEditText != null &&
            submitButton != null
        ) {
            submitButton.setOnClickListener((view) -> {
                onUploadClicked(docTypeSpinner, titleEditText, submitButton, docDescriptionBox, dialog, view);
            });
        }

        dialog.show();
    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        pagesList.setVisibility(View.GONE);
    }

    /**
     * Returns to the empty state: mode 0, add button back, upload button hidden and the button
     * held in cropButton disabled.
     */
    private void resetSelection() {
        sourceMode = 0;
        addButton.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);

        cropButton.setFocusable(false);
        cropButton.setEnabled(false);
        cropButton.setClickable(false);
        showEmptyView();
    }

    /**
     * Follows the same steps as the camera result, applied to the URI from the photo picker and
     * with different ImageCompressor arguments.
     */
    private void loadImageFromUri(Uri uri) {
        showUploadButton();
        enableUploadButtons();
        sourceMode = 1;
        showSourceView();
        byte[] compressedBytes = ImageCompressor.compressToBytes(requireContext(), uri,12, 1080, 1920, 80);
        Bitmap bmp = BitmapFactory.decodeByteArray(compressedBytes, 0, compressedBytes.length);
        cropView.setImageToCrop(bmp);
    }

    /**
     * Sends the payload with the selected type, title and remarks. readSelectedDocType must run
     * first so buildUploadParams sees the current code. On body code 0, both the details dialog
     * and this sheet close; otherwise an error dialog shows. The submit button is enabled again
     * after any response that arrives while the fragment is added.
     */
    private void uploadFile(
            Spinner docTypeSpinner,
            String title, String description,
            BottomSheetDialog dialog,
            String fileExt)
    {
        readSelectedDocType(docTypeSpinner);

        // The same button that onUploadClicked disabled, looked up again so the callbacks can
        // re-enable it.
        Button submitButton = dialog.findViewById(AppResourceIds.submitButton);

        loadingIndicator.show();

        String token = ApiUtils.bearerHeader(host.getSession().getToken());
        Call<ResponseBody> call = apiService.uploadFile(
                token,
                buildUploadParams(title, description, fileExt)
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {

                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String data = response.body().string();
                                    JSONObject json = new JSONObject(data);
                                    if (json.getInt("code") == 0) {
                                        Toast.makeText(context,
                                                context.getResources().getString(StringRes.uploadSuccess),
                                                Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        dismiss();
                                    } else {
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // check if the token is expired and log out
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    loadingIndicator.hide();
                    enableButton(submitButton);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                    enableButton(submitButton);
                }
            }
        });
    }

    /**
     * Binds the views and wires their clicks. loadingIndicator and apiService are set before
     * loadDocTypes runs, since that call uses both. The button held in cropButton starts disabled
     * until a source loads.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.documentSelection
                , container, false);

        apiService = ApiUtils.retrofit("https://api.example/", this.context).create(ApiService.class);

        loadingIndicator = rootView.findViewById(AppResourceIds.loadingIndicator);
        loadingIndicator.smoothToHide();

        cropView = rootView.findViewById(AppResourceIds.cropImageView);

        ImageButton closeButton = rootView.findViewById(AppResourceIds.closeButton);
        closeButton.setOnClickListener((view) -> {
            onCloseClicked(view);
        });

        cropButton = rootView.findViewById(AppResourceIds.removeButton);
        emptyText = rootView.findViewById(AppResourceIds.emptyText);

        pagesList = rootView.findViewById(AppResourceIds.pagesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        pagesList.setLayoutManager(layoutManager);
        // The adapter holds the pages field itself, so later changes to that list appear after
        // notifyDataSetChanged.
        pagesAdapter = new ImageAdapter(pages);
        pagesList.setAdapter(pagesAdapter);

        addButton = rootView.findViewById(AppResourceIds.addButton);
        addButton.setOnClickListener((view) -> {
            onAddClicked(view);
        });

        // check if the user logged in the App
        if (host.isLoggedIn()) {
            addButton.setVisibility(View.VISIBLE);
            loadDocTypes();
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(
                    context,
                    context.getResources().getString(StringRes.loginRequiredTitle),
                    context.getResources().getString(StringRes.loginRequiredMessage),
                    context.getResources().getString(StringRes.dialogButton),
                    DrawableRes.dialogIcon);
        }

        cropButton.setEnabled(false);
        cropButton.setOnClickListener((view) -> {
            onRemoveClicked(view);
        });

        // Bound after the login branch; its click crops the image and opens the details dialog.
        uploadButton = rootView.findViewById(AppResourceIds.uploadButton);
        uploadButton.setOnClickListener((view) -> {
            onCropClicked(view);
        });
        return rootView;
    }

    /**
     * Sets the window animation if a dialog already exists; onCreateDialog also sets it on each
     * new dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getDialog() != null) {
            this.getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }
}
