/*
 * Shows a full-screen dialog that displays the terms page from the app's assets in a WebView, with
 * two buttons that pass the user's answer to the listener. onAttach stores the context that
 * setupTermsView later reads for the font size, labels and language. setListener must be called
 * before either button is pressed. Accept calls the listener's onCancel and Decline calls onRetry;
 * the fragment never calls dismiss itself.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.Dimen;
import resources.LayoutRes;
import resources.StringRes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import om.gov.moh.phr.interfaces.DialogFragmentInterface;

public class DisclaimerDialogFragment extends DialogFragment {
    private Context context;
    private DialogFragmentInterface listener;

    public static DisclaimerDialogFragment newInstance() {
        DisclaimerDialogFragment fragment = new DisclaimerDialogFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.disclaimer_dialog, container, false);
        WebView webView = rootView.findViewById(AppResourceIds.webview);
        // btnRetry and btnCancel are relabelled in setupTermsView as accept and decline.
        Button btnRetry = rootView.findViewById(AppResourceIds.btnRetry);
        Button btnCancel = rootView.findViewById(AppResourceIds.btnCancel);

        btnRetry.setOnClickListener(this::onAcceptClicked);
        btnCancel.setOnClickListener(this::onDeclineClicked);

        setupTermsView(webView, btnRetry, btnCancel);


        return rootView;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setupTermsView(WebView webView, Button btnRetry, Button btnCancel) {
        WebSettings webSettings = webView.getSettings();

        if (webSettings != null) {
            // A wide viewport with overview mode scales the page to fit the WebView width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // getDimension returns pixels, truncated to an int here, and that number becomes the
            // default font size.
            int textSize = (int) context.getResources().getDimension(Dimen.terms_text_size);
            webSettings.setDefaultFontSize(textSize);
        }

        btnRetry.setText(context.getResources().getString(StringRes.accept));
        btnCancel.setText(context.getResources().getString(StringRes.decline));

        String lang = AppUtils.getSelectedLanguage(context.getApplicationContext());
        // Any language other than en loads the Arabic terms page.
        if (lang.equals("en")) {
            webView.loadUrl("file:///android_asset/terms.html");
        } else {
            webView.loadUrl("file:///android_asset/terms-ar.html");
        }

    }

    /**
     * Accept is reported through onCancel, and decline through onRetry below.
     */
    private void onAcceptClicked(View view) {
        listener.onCancel();
    }

    private void onDeclineClicked(View view) {
        listener.onRetry();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions match the parent, so the dialog fills the screen.
            dialog.getWindow().setLayout(width, height);
        }

    }

    public  void setListener(DialogFragmentInterface listener){
        this.listener = listener;
    }

}
