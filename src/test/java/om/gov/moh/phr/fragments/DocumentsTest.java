/*
 * Drives MainActivity under Robolectric against the Backend rule's server. Before each test a
 * session is stored, and the test then goes in through the Provider Documents and My Documents
 * tiles. Helpers wait for a screen of a given class to show, for its documents list to bind a
 * given number of rows, and for the PDF viewer to lay out its pages; the tests then tap rows,
 * dialogs and pickers and check text, toasts and view state. The upload helpers run in a fixed
 * order: openUploadSheet starts a picker, pick answers it, and submit fills the details dialog
 * that follows.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.models.AccessToken;

/** Provider documents and the sick-leave certificate, my uploaded documents and the upload, from the home's tiles. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /** A 4x2 picture, as a gallery holds one. */
    private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAFUlEQVR42mM4YWMDRBo2PUDEgMwBAHY6CMHt28aAAAAAAElFTkSuQmCC";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Backend
     * rule object.
     */
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // The session is stored before the activity is built because setup() takes the activity
        // through create, start and resume in one call.
        backend.storeSession("10234567");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** The screen of this class once it shows, on top of MainActivity. */
    private <T extends Fragment> T screen(Class<T> type) {
        // Screen changes land asynchronously, so this polls until a fragment of the wanted class
        // is the shown one, then casts it.
        Backend.waitUntil(() -> type.isInstance(Screens.shown(main)));
        return type.cast(Screens.shown(main));
    }

    /** The documents list of the showing screen of this class, once it has this many rows. */
    private RecyclerView rows(Class<? extends Fragment> type, int count) {
        // Both the adapter's item count and the laid-out child count must equal count, so the rows
        // exist as bound views that can be tapped, and not only as data.
        Backend.waitUntil(() -> {
            RecyclerView list = screen(type).getView().findViewById(R.id.documents_recycler_view);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        // The list is looked up again after the wait instead of being kept from inside the lambda.
        return screen(type).getView().findViewById(R.id.documents_recycler_view);
    }

    private static void tap(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null until the row at that position is laid
        // out, so the click waits for it.
        Backend.waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Opens a row in the viewer and waits until its controls are enabled: the document's pages are
     * written and shown. The backend answers only once the viewer is laid out, as on a phone, where
     * the first frame comes before the network's answer (the viewer sizes its pages by its width).
     */
    private View viewerPages(RecyclerView rows, int position) {
        // The tap and the wait for a nonzero pdf_view width both happen while backend.server's
        // monitor is held, and the monitor is released only after that layout.
        synchronized (backend.server) {
            tap(rows, position);
            Backend.waitUntil(() -> Screens.shown(main) instanceof ShifaViewerFragment
                    && Screens.shown(main).getView().findViewById(R.id.pdf_view).getWidth() > 0);
        }
        ShifaViewerFragment viewer = screen(ShifaViewerFragment.class);
        // The viewer is fetched once the lock is released, and the enabled delete button is the
        // signal that its pages are done.
        Backend.waitUntil(() -> viewer.getView().findViewById(R.id.delete_button).isEnabled());
        return viewer.getView().findViewById(R.id.pdf_view);
    }

    private static int pagesShown(View pdfView) {
        // Counts the children of pdf_view's first child's first child, which is where the pages
        // sit; each level is cast to ViewGroup, so a different viewer layout fails with a
        // ClassCastException.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) pdfView).getChildAt(0)).getChildAt(0)).getChildCount();
    }

    private static Dialog latestDialog() {
        // The latest dialog must also be showing, so a dialog that has already been dismissed is
        // never returned.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void providerDocumentShowsItsReportAndTheSickLeaveItsCertificate() {
        Screens.tapTile(main, "Provider Documents");
        // The provider list has three rows: row 0 is a report that opens in
        // OtherDocsDetailsFragment, row 1 is a sick leave with a certificate, and row 2, used in
        // another test, is one without.
        RecyclerView rows = rows(ProviderDocumentsFragment.class, 3);
        assertTrue(Screens.allText(rows).contains("Discharge summary"));
        tap(rows, 0);

        View details = screen(OtherDocsDetailsFragment.class).getView();
        assertTrue(Screens.allText(details).contains("Internal Medicine Ward 4"));
        WebView report = details.findViewById(R.id.webview);
        // The report HTML reaches the WebView asynchronously, so the test waits until the shadow
        // has recorded load data before checking its text.
        Backend.waitUntil(() -> shadowOf(report).getLastLoadData() != null);
        assertTrue(shadowOf(report).getLastLoadData().data.contains("community-acquired pneumonia"));
        // The print button is checked by the resource its drawable was created from, not by
        // pixels.
        assertEquals(R.drawable.print_icon, shadowOf(((ImageButton) details.findViewById(R.id.print_button)).getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.back_button).performClick();
        // Going back shows the provider list again, so its rows are awaited anew before row 1 is
        // opened in the viewer.
        View certificate = viewerPages(rows(ProviderDocumentsFragment.class, 3), 1);
        assertEquals("Sick leave", Screens.allText(screen(ShifaViewerFragment.class).getView().findViewById(R.id.title_text)).trim());
        assertEquals(1, pagesShown(certificate));
    }

    @Test
    public void myDocumentIsShownThenDeletedAndAnotherPublished() {
        Screens.tapTile(main, "My Documents");
        // My Documents starts with two rows, and the first one opens as a single page.
        assertEquals(1, pagesShown(viewerPages(rows(SelfDocsFragment.class, 2), 0)));
        // Delete asks for confirmation through an androidx AlertDialog, and its positive button
        // carries out the delete.
        screen(ShifaViewerFragment.class).getView().findViewById(R.id.delete_button).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the delete the list reloads with the one remaining row.
        RecyclerView rows = rows(SelfDocsFragment.class, 1);
        assertTrue(Screens.allText(rows).contains("Private clinic report"));
        assertEquals(1, pagesShown(viewerPages(rows, 0)));
        // Publishing confirms through a platform AlertDialog, read through ShadowAlertDialog,
        // unlike the androidx dialog used for delete.
        screen(ShifaViewerFragment.class).getView().findViewById(R.id.publish_switch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View row = rows(SelfDocsFragment.class, 1).getChildAt(0);
        // After the confirm, the row's status text reads status_pending.
        assertEquals(main.getString(R.string.status_pending), Screens.allText(row.findViewById(R.id.doc_status_text)).trim());
    }

    /** Opens the upload sheet from My Documents' "+" and picks a source; returns the sheet. */
    private Fragment openUploadSheet(int source) {
        Screens.tapTile(main, "My Documents");
        // Waits for both rows so the screen has loaded before its upload button is tapped.
        rows(SelfDocsFragment.class, 2);
        SelfDocsFragment docs = screen(SelfDocsFragment.class);
        docs.getView().findViewById(R.id.upload_button).performClick();
        // The sheet is found by its "ModalBottomSheet" tag in the child fragment manager; both the
        // fragment and its view must exist before any view inside it can be looked up.
        Backend.waitUntil(() -> docs.getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null
                && docs.getChildFragmentManager().findFragmentByTag("ModalBottomSheet").getView() != null);
        Fragment sheet = docs.getChildFragmentManager().findFragmentByTag("ModalBottomSheet");
        // Add is tapped only once the sheet's loading indicator has gone.
        Backend.waitUntil(() -> sheet.getView().findViewById(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
        sheet.getView().findViewById(R.id.add_button).performClick();
        // source is the id of an option in the dialog that add opens, for example
        // R.id.gallery_option or R.id.pdf_option.
        latestDialog().findViewById(source).performClick();
        return sheet;
    }

    /** Hands the picked item back to the sheet, as the host's picker does. */
    private void pick(Uri uri, byte[] content) {
        // The shadow content resolver returns these bytes whenever the sheet opens the picked URI.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        // getNextStartedActivityForResult consumes the picker intent that the option started; it
        // is answered with RESULT_OK and the URI as data.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Fills the upload details (type position, title, remarks) and submits them. */
    private void submit(int type, String title, String remarks) {
        Dialog details = latestDialog();
        Spinner types = details.findViewById(R.id.doc_type_spinner);
        // Waits until the type spinner has laid out its items before selecting one.
        Backend.waitUntil(() -> types.getChildCount() > 0);
        // type is a spinner position; position 0 is refused with select_document_type, as
        // uploadRefusesAMissingTypeTitleOrFile shows.
        types.setSelection(type);
        ((EditText) details.findViewById(R.id.title_input)).setText(title);
        ((EditText) details.findViewById(R.id.description_input)).setText(remarks);
        // Each call reuses whatever dialog is latest, so repeated submits after a refusal fill the
        // same details dialog again.
        details.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndListed() {
        Fragment sheet = openUploadSheet(R.id.gallery_option);
        // Uses peek instead of get so the intent is left for pick to consume.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        pick(Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000042"), Base64.decode(PICTURE, Base64.DEFAULT));
        // The crop view becomes visible only after the picked bytes have been read and shown.
        Backend.waitUntil(() -> sheet.getView().findViewById(R.id.crop_image_view).getVisibility() == View.VISIBLE);
        sheet.getView().findViewById(R.id.upload_button).performClick();
        submit(1, "Eye test", "Optician's prescription");
        // The success toast is the only signal that the upload has finished.
        Backend.waitUntil(() -> main.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));

        SelfDocsFragment docs = screen(SelfDocsFragment.class);
        // onRefresh is called directly to reload the list, which should then show three rows.
        docs.onRefresh();
        String listed = Screens.allText(rows(SelfDocsFragment.class, 3));
        assertTrue(listed, listed.contains("Eye test") && listed.contains("Medical Report"));
    }

    /** The documents provider that hands back the picked PDF's name. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PDF.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing here; the upload only queries the name and
            // type.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadRefusesAMissingTypeTitleOrFile() {
        // Registers PickedFiles under the authority "files.test", so the URI given to pick
        // resolves to it.
        Robolectric.setupContentProvider(PickedFiles.class, "files.test");
        Fragment sheet = openUploadSheet(R.id.pdf_option);
        // The picked PDF has zero bytes.
        pick(Uri.parse("content://files.test/empty.pdf"), new byte[0]);
        sheet.getView().findViewById(R.id.upload_button).performClick();

        // The checks come in this order: position 0 gives select_document_type; a title of one
        // space gives title_required, so a blank title counts as missing; a valid type and title
        // with the empty file gives file_required.
        submit(0, "Scan", "");
        assertEquals(main.getString(R.string.select_document_type), ShadowToast.getTextOfLatestToast());
        submit(1, " ", "");
        assertEquals(main.getString(R.string.title_required), ShadowToast.getTextOfLatestToast());
        submit(1, "Scan", "");
        assertEquals(main.getString(R.string.file_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sickLeaveWithoutCertificateShowsTheNotice() {
        Screens.tapTile(main, "Provider Documents");
        // Row 2 is a sick leave without a certificate, which still opens the viewer.
        tap(rows(ProviderDocumentsFragment.class, 3), 2);
        screen(ShifaViewerFragment.class);
        // The notice is matched by the text of whichever dialog is latest, because it has no view
        // id to look up.
        Backend.waitUntil(() -> Screens.allText(latestDialog().getWindow().getDecorView()).contains(main.getString(R.string.leave_notice_title)));
    }

    @Test
    public void noUploadedDocumentsShowTheEmptyLayout() throws Exception {
        // Both uploaded documents are deleted directly over HTTP with the session's bearer token,
        // before the tile is opened, so the list loads empty.
        for (String docId : new String[]{"7001", "7002"}) {
            HttpURLConnection http = (HttpURLConnection) new URL(backend.server.baseUrl() + "/nehrapi/file/delete/" + docId).openConnection();
            http.setRequestProperty("Authorization", "Bearer " + AccessToken.getInstance().getAccessToken());
            assertEquals(HttpURLConnection.HTTP_OK, http.getResponseCode());
        }
        Screens.tapTile(main, "My Documents");
        View docs = screen(SelfDocsFragment.class).getView();
        // An empty answer hides the recycler view with GONE and shows empty_layout.
        Backend.waitUntil(() -> docs.findViewById(R.id.documents_recycler_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.empty_layout).getVisibility());
    }
}
