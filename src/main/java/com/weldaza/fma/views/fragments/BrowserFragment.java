/*
 * Hosts a WebView that loads a URL passed in its arguments, covers the page with a progress bar
 * and a translucent overlay while loading, and adds an action-bar button that opens the same URL
 * in an external app. getFragment builds the argument bundle, onCreateView configures the WebView
 * and starts the load through processArguments, and onResume and onPause install and clear the
 * custom action-bar view. That last pair requires the host activity to implement
 * FMAActionBarCustomViewInterface. The inner client classes update the shared progressBar and
 * modalView, and subclasses can replace them or the argument handling through the protected
 * factory methods.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.ProgressBar;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.interfaces.FMAActionBarCustomViewInterface;
import com.joanzapata.android.iconify.Iconify;

/**
 * BrowserFragment is a WebView based browser. It can be instantiated by passing a URL to a fragment.
 */
public class BrowserFragment extends FMAFragment {

    /**
     * getFragment stores the URL under this key, and both processArguments and the external-link
     * button read it back.
     */
    public static final String ARGUMENT_URL = "BrowserActivity.EXTRA_URL";

    private WebView webView;
    private ProgressBar progressBar;
    private View modalView;
    /**
     * WebClient posts its visibility changes here, so they run in the order the page callbacks
     * posted them.
     */
    protected Handler mHandler = new Handler();

    public static FMAFragment getFragment(String link) {
        FMAFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, link);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browser, container, false);
        webView = (WebView) v.findViewById(R.id.webview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        modalView = v.findViewById(R.id.modal);
        // The overlay color is menuBackgroundFrost passed through ColorHelper.adjustAlpha with a
        // factor of 0.8.
        modalView.setBackgroundColor(ColorHelper.adjustAlpha(getResources().getColor(R.color.menuBackgroundFrost), 0.8f));

        Bundle arguments = getArguments();

        // Both clients are attached before processArguments starts the first load, so that load's
        // callbacks already reach them.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        processArguments(arguments);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kept final for the listener below, which opens the original argument URL rather than the
        // page the WebView has since navigated to.
        final Bundle arguments = getArguments();
        FMAActionBarCustomViewInterface activity = (FMAActionBarCustomViewInterface) getActivity();
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);

        IconTextView openExternalBrowserButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id
                .schedule_share);
        openExternalBrowserButton.setText(Iconify.IconValue.fa_external_link.formattedName());
        openExternalBrowserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (arguments != null && arguments.containsKey(ARGUMENT_URL)) {
                    String external_url = arguments.getString(ARGUMENT_URL);
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(external_url));
                    getActivity().startActivity(linkIntent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        FMAActionBarCustomViewInterface activity = (FMAActionBarCustomViewInterface) getActivity();
        // Clearing the custom view on pause removes the external-link button when this fragment
        // leaves the screen.
        activity.setActionBarCustomView(null);
    }

    protected void processArguments(Bundle extras) {
        // Without arguments or without the key, nothing is loaded and the WebView stays blank,
        // with no error.
        if (extras != null && extras.containsKey(ARGUMENT_URL)) {
            String external_url = extras.getString(ARGUMENT_URL);
            webView.loadUrl(external_url);
        }
    }

    protected void popFragment() {
        // Returns inside a MainNavigationActivity by popping its fragment stack, and closes any
        // other host activity.
        if (getActivity() instanceof MainNavigationActivity) {
            ((MainNavigationActivity)getActivity()).popFragmentStack();
        } else {
            getActivity().finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    protected WebViewClient getWebViewClient() {
        return new WebClient();
    }

    protected WebChromeClient getWebChromeClient() {
        return new FMAWebChromeClient();
    }

    private class FMAWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, matching the bar's progress as the page loads.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    protected class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // A page start shows the overlay and resets the bar to 0, and the matching finish
            // hides both. Because both go through mHandler, a finish posted after a start always
            // ends with them hidden.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    modalView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading every link into this same WebView and returning true keeps navigation inside
            // the fragment instead of handing links to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    modalView.setVisibility(View.GONE);
                }
            });
        }
    }
}
