/*
 * Shows a web page inside the app: the factory stores a URL and a title in the arguments, and
 * onCreateView loads that URL into the layout's WebView with JavaScript turned on.
 */
package om.gov.moh.phr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import om.gov.moh.phr.R;

/** A web page that a menu item links to (the side menu's, a payment's), shown inside the app. */
public class WebSideMenuFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    public static WebSideMenuFragment newInstance(String url, String title) {
        WebSideMenuFragment fragment = new WebSideMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_side_menu, container, false);
        WebView webView = view.findViewById(R.id.web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links tapped on the page load in this same WebView instead
        // of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws IllegalStateException when the fragment has no arguments, so it
        // must be created through newInstance.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return view;
    }
}
