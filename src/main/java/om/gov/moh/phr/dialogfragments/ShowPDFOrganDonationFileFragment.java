/*
 * Shows an organ donation PDF, read from the OrganDonation folder in app-internal storage, in a
 * full-screen dialog with a close button. onAttach keeps the context and hides the host's
 * navigation. onCreateView renders the file, and onStart stretches the window to full size.
 */
package om.gov.moh.phr.dialogfragments;

import resources.AppLayouts;
import app.resources.AppResourceIds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.rajat.pdfviewer.PdfQuality;
import com.rajat.pdfviewer.PdfRendererView;

import interfaces.NavigationHost;

import java.io.File;

public class ShowPDFOrganDonationFileFragment extends DialogFragment {

    private Context context;

    public static ShowPDFOrganDonationFileFragment newInstance() {
        return new ShowPDFOrganDonationFileFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(AppLayouts.fragment_pdforgan_donation, container, false);
        PdfRendererView pdfView = view.findViewById(AppResourceIds.pdf_view);
        // The path resolves to <filesDir>/OrganDonation/OrganDonationFile.pdf; the file must
        // already exist there.
        File file = new File(new File(context.getFilesDir()+"/OrganDonation"), "OrganDonationFile.pdf");

        pdfView.initWithFile(file, PdfQuality.NORMAL);
        Button closeButton = view.findViewById(AppResourceIds.close_pdf_button);

        closeButton.setOnClickListener(this::onCloseClicked);
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is available and sized only once the dialog is started, so MATCH_PARENT
            // is applied here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        ((NavigationHost)context).setNavigationVisibility(View.GONE);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Clearing the bundle discards anything the superclass saved for this dialog.
        savedInstanceState.clear();
    }
}
