/*
 * Shows a full-screen dialog where the user draws a signature, and writes it as a JPEG under an
 * OrganDonation folder in the app's internal files directory. While the dialog is open the
 * activity is held in landscape; the lock is released on close and after a successful save. The
 * file name depends on signerType from the arguments: the donor's file uses the logged-in user's
 * civil id, and the two witness files use witnessId. After writing the file it notifies the
 * listener and dismisses itself.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.LayoutRes;
import app.util.SignatureView;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import interfaces.FragmentNavigator;

import java.io.File;
import java.io.FileOutputStream;

import om.gov.moh.phr.interfaces.SignatureFragmentListener;

public class AddSignatureFragment extends DialogFragment {


    /**
     * Created in initViews and added to the signature container. Its bitmap is what
     * saveSignatureToFile writes.
     */
    private SignatureView signatureView;

    private Context context;

    private FragmentNavigator host;

    /**
     * 0 selects the donor file name, 1 the first witness and any other value the second witness.
     * It stays 0 when no arguments are set, so that case saves as the donor.
     */
    private int signerType;

    /**
     * Appended to witness file names only. The donor branch ignores it.
     */
    private String witnessId;

    /**
     * Must be set through setListener before saving. saveSignatureToFile calls it without a null
     * check.
     */
    private SignatureFragmentListener listener;


    private void clearSignature(View v){

        signatureView.clear();

    }


    private void closeDialog(View v){


        // Releases the landscape lock set in onCreate, so the activity can rotate freely again
        // after cancelling.
        if (getActivity() != null) {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }

        dismiss();

    }


    private void saveSignature(View v){

        saveSignatureToFile();

    }


    /**
     * Stores both values under the bundle keys that onCreate reads back. Use this factory so the
     * signer type survives into onCreate.
     */
    public static AddSignatureFragment newInstance(int signerType, String witnessId) {

        AddSignatureFragment fragment = new AddSignatureFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM", signerType);
        args.putString("PARAM1", witnessId);

        fragment.setArguments(args);

        return fragment;

    }


    private void saveSignatureToFile() {

        Bitmap signatureBmp = signatureView.getBitmap();

        try {

            // Creates the folder on first use, because FileOutputStream cannot create missing
            // parent directories.
            if(!new File(context.getFilesDir() + "/OrganDonation").exists()){

                new File(context.getFilesDir() + "/OrganDonation").mkdirs();

            }

            File file;


            // Example: signerType 1 with witnessId "W7" gives FirstWitnessSignatureW7.jpg, and
            // signerType 5 gives SecondWitnessSignatureW7.jpg.
            if(signerType == 0){

                file = new File(new File(context.getFilesDir() + "/OrganDonation"), "DonatorSignature"
                        + host.getLoggedInUser().getCivilId() +".jpg");

            }else if(signerType == 1){

                file = new File(new File(context.getFilesDir() + "/OrganDonation"),
                        "FirstWitnessSignature" + witnessId + ".jpg");

            }else{

                file = new File(new File(context.getFilesDir() + "/OrganDonation"),
                        "SecondWitnessSignature" + witnessId + ".jpg");

            }

            // Removes an earlier signature for the same signer, so each signer keeps only one
            // file.
            if (file.exists()) {

                file.delete();

            }


            // Try-with-resources closes the stream even if compress throws. Any exception still
            // reaches the outer catch.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the maximum JPEG quality for Bitmap.compress.
                signatureBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }


            if (getActivity() != null) {

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            }


            // If the listener is null this throws NullPointerException, which the catch below
            // handles. The file is already written and the dialog stays open.
            listener.onSignatureCaptured();

            dismiss();

        } catch (Exception e) {

            // Failures are only logged. The dialog stays open in landscape so the user can try
            // again.
            Log.e("Could not save", e.getMessage());
            e.printStackTrace();

        }
    }


    private void initViews(View v){

        TextView btnSave = v.findViewById(AppResourceIds.btn_save_signature);
        TextView btnClear = v.findViewById(AppResourceIds.btn_clear_signature);
        TextView btnClose = v.findViewById(AppResourceIds.btn_cancel);


        LinearLayout signatureLayout = v.findViewById(AppResourceIds.lyt_signature);

        // The view is created in code and sized to fill the container, so it can only be reached
        // through the signatureView field.
        signatureView = new SignatureView(context, null);
        signatureLayout.addView(signatureView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        btnClear.setOnClickListener(this::clearSignature);

        btnClose.setOnClickListener(this::closeDialog);

        btnSave.setOnClickListener(this::saveSignature);


    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Removes everything the superclass wrote, so the saved bundle is empty.
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(LayoutRes.fragment_add_signature, container, false);

        initViews(view);

        return view;
    }




    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {

            // Stretches the dialog window to the full screen, giving the largest drawing area.
            // This runs in onStart because the window exists by then.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

        }
    }

    public void setListener(SignatureFragmentListener listener){

        this.listener = listener;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;

        // The host activity must implement FragmentNavigator, or attaching throws
        // ClassCastException.
        host = (FragmentNavigator) context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {

            signerType = getArguments().getInt("PARAM");
            witnessId = getArguments().getString("PARAM1");

        }

        if (getActivity() != null) {

            // Forces landscape as soon as the fragment is created. closeDialog and a successful
            // save undo this.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

    }
}
