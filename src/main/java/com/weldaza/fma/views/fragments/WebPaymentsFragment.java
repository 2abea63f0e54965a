/*
 * Shows the gym's web payment site in a WebView and signs the stored client into it by filling and
 * submitting the site's login form. onResume loads the payment URL unless the user is anonymous,
 * and onPause loads the logout URL and clears the login flag. After each page loads, WebClient
 * asks the page whether a login button exists. FMAWebChromeClient reads the reply from an alert
 * and sets loggedIn, and WebClient fills in the credentials on payment-host pages while loggedIn
 * is false. JSInterface methods build the scripts, and all WebView calls are queued on mHandler.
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Contact;

public class WebPaymentsFragment extends FMAFragment {

    protected final static String TAG = WebPaymentsFragment.class.getSimpleName();
    private CredentialsManager credentialsManager;
    private Contact contact;

    private TextView loggedOutText;
    private WebView webBrowser;
    private Button leftControl;
    private Button rightControl;
    private TextView controlTitle;
    private ProgressBar progressBar;
    /**
     * Built without a Looper argument, so it is bound to the thread that creates the fragment; the
     * click handlers, page callbacks and bridge methods all post through it, and posts run in the
     * order they were made.
     */
    private Handler mHandler = new Handler();

    /**
     * True once the page reports no login button; it stops loginViaWeb from submitting the form
     * again and is reset to false on every pause.
     */
    private boolean loggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = CredentialsManager.getInstance(getActivity());
        // The contact's site id and location id fill both the payment URL and the logout URL, so
        // both must be set before the fragment resumes or pauses.
        contact = getFMAApplication().getGymContact();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webpayments, container, false);

        loggedOutText = (TextView) v.findViewById(R.id.webpayment_loggedout);
        webBrowser = (WebView) v.findViewById(R.id.webview);

        leftControl = (Button) v.findViewById(R.id.navigation_left);
        rightControl = (Button) v.findViewById(R.id.navigation_right);
        controlTitle = (TextView) v.findViewById(R.id.title);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

        controlTitle.setVisibility(View.INVISIBLE);

        leftControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        webBrowser.goBack();
                    }
                });
            }
        });

        rightControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        webBrowser.goForward();
                    }
                });
            }
        });

        webBrowser.setWebViewClient(new WebClient());
        webBrowser.setWebChromeClient(new FMAWebChromeClient());
        // Exposed to page scripts as window.fma; the javascript: URLs loaded below call back into
        // these methods.
        webBrowser.addJavascriptInterface(new JSInterface(), "fma");

        WebSettings settings = webBrowser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUserAgentString("Android");
        // Lays the page out at its own wide viewport, then zooms out to fit the screen; the zoom
        // settings above let the user zoom back in.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        return v;
    }

    /**
     * Anonymous users get only the logged-out message, and nothing is loaded; otherwise the
     * payment page is reloaded on each call, which is on every resume.
     */
    private void updateUI() {
        if (getFMAApplication().getCredentialsManager().isAnonymousUser()) {
            loggedOutText.setVisibility(View.VISIBLE);
            webBrowser.setVisibility(View.GONE);
        } else {
            loggedOutText.setVisibility(View.GONE);
            webBrowser.setVisibility(View.VISIBLE);
            // The format string takes the site id first and the location id second;
            // isWebPaymentHost rebuilds the same URL to get the expected host.
            String urlString = String.format(ApplicationConstants.WEB_PAYMENT_URL,
                    contact.getSiteid(), contact.getLocationid());
            webBrowser.loadUrl(urlString);
        }
    }

    protected void updateControlsVisibility() {
        // Back and forward buttons follow the WebView history; INVISIBLE rather than GONE keeps
        // the title bar layout from shifting.
        setVisibility(leftControl, webBrowser.canGoBack());
        setVisibility(rightControl, webBrowser.canGoForward());
    }

    protected void setVisibility(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Escapes a value so it can be placed inside a quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for the quotes are not doubled
        // again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading the site's logout URL ends the web session when the fragment leaves the screen,
        // so the next resume has to log in again.
        String urlString = String.format(ApplicationConstants.WEB_LOGOUT_URL, contact.getSiteid());
        webBrowser.loadUrl(urlString);
        loggedIn = false;
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The host is checked before anything is posted. The four posts then run in order: the
            // login check, the autofill, the navigation buttons, then hiding the progress bar.
            final boolean paymentSite = isWebPaymentHost(url);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // This only starts the check: checkIfLogged queues another script whose alert
                    // reaches onJsAlert later, and that is when loggedIn changes.
                    webBrowser.loadUrl("javascript:window.fma.checkIfLogged();");
                }
            });
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (paymentSite) {
                        // Credentials are filled in only on the payment host; pages on other hosts
                        // reached by links never receive them.
                        loginViaWeb();
                    }
                }

            });
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateControlsVisibility();
                }
            });
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself.
            boolean override = true;
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Phone and mail links are handed to another app through an ACTION_VIEW intent.
                startActivity(intent);
            } else if (url.contains("http://www.youtube.com/v/")
                    || url.contains("http://itunes.apple.com/")
                    || url.contains("http://phobos.apple.com/")) {
                // Do not navigate to youtube or itunes
            } else {
                // The default WebViewClient result is false, so other URLs load in the WebView.
                override = super.shouldOverrideUrlLoading(view, url);
            }
            return override;
        }

        private boolean isWebPaymentHost(String url) {
            if (url == null || contact == null) {
                return false;
            }
            String expectedHost = Uri.parse(String.format(ApplicationConstants.WEB_PAYMENT_URL,
                    contact.getSiteid(), contact.getLocationid())).getHost();
            // Hosts are compared without regard to case. URLs with no host, such as about:blank,
            // give null and never match.
            return expectedHost != null && expectedHost.equalsIgnoreCase(Uri.parse(url).getHost());
        }

        private void loginViaWeb() {
            if (!loggedIn) {
                // Each value is escaped once here for the double-quoted literal. setUsername and
                // setPassword escape the decoded value again for their single-quoted literal,
                // because the value goes through two layers of string literal.
                webBrowser.loadUrl("javascript:window.fma.setUsername(\""
                        + escapeJs(credentialsManager.getClientUsername()) + "\");");
                webBrowser.loadUrl("javascript:window.fma.setPassword(\""
                        + escapeJs(credentialsManager.getClientPassword()) + "\");");
                webBrowser.loadUrl("javascript:window.fma.submit();");
            }
        }
    }

    private class FMAWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The check script sends alerts shaped like "loggedin," followed by the login button
            // element. Other alerts are dismissed without being parsed for login state.
            String[] action = message.split(",");
            if ("loggedin".equals(action[0])) {
                // A missing btnLogin turns into the text "null", so "loggedin,null" means logged
                // in; any element text, such as "[object HTMLInputElement]", means the form is
                // still shown.
                loggedIn = "null".equals(action[1]);
            }
            // Confirming the alert and returning true tells the WebView it was handled, so no
            // dialog is shown.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        };
    }

    public class JSInterface {
        private static final String FRAME = "document.getElementsByName(\"mainFrame\")[0].contentDocument";

        @JavascriptInterface
        public void checkIfLogged() {
            // The page's login controls are inside the frame named mainFrame, so every script
            // reads that frame's contentDocument.
            runJSCode("alert('loggedin,' + document.getElementsByName(\"mainFrame\")[0].contentDocument.getElementById('btnLogin'))");
        }

        @JavascriptInterface
        public void setUsername(String name) {
            runJSCode("document.getElementsByName(\"mainFrame\")[0].contentDocument.getElementById('requiredtxtUserName').value='"
                    + escapeJs(name) + "'");
        }

        @JavascriptInterface
        public void setPassword(String password) {
            runJSCode("document.getElementsByName(\"mainFrame\")[0].contentDocument.getElementById('requiredtxtPassword').value='"
                    + escapeJs(password) + "'");
        }

        @JavascriptInterface
        public void submit() {
            // Submits the logon form directly rather than clicking the button, after the two
            // fields above were set.
            runJSCode("document.getElementsByName(\"mainFrame\")[0].contentDocument.forms['frmLogonTop'].submit()");
        }

        /**
         * Bridge methods are called on a WebView background thread, but loadUrl must run on the UI
         * thread, so the script is posted to mHandler.
         */
        private void runJSCode(final String jsCode) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    webBrowser.loadUrl("javascript:" + jsCode + ";");
                }
            });
        }
    }
}
