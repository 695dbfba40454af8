/*
 * Opens a store's URL inside an in-app WebView, with the store name as its title and a close
 * button that finishes the activity. The Store comes from the "store" intent extra, and nothing is
 * loaded without it. The custom client keeps page navigation in the same WebView, and back walks
 * the WebView history before leaving. Pop-up windows get a child WebView stacked on the outer
 * layout. The chrome client drives the progress bar from load progress, while the view client
 * tracks redirects with two flags shared across its callbacks.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;

public class StoreWebViewActivity extends BaseActivity {
    private Store store;
    private WebView webView;
    private RelativeLayout webViewOuterLayout;
    private LinearLayout webViewInnerLayout;
    private ProgressBar progressBar;
    /**
     * Set false by onPageStarted and by each intercepted navigation, and set true by
     * onPageFinished only when no redirect is pending.
     */
    private boolean loadingFinished;
    /**
     * Set when a navigation is intercepted before the previous page finished; the next
     * onPageFinished clears it.
     */
    private boolean redirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getIntent().getExtras() != null) {
            store = (Store) getIntent().getExtras().getSerializable("store");
        }

        webView = findViewById(R.id.webview);
        webViewOuterLayout = findViewById(R.id.webviewOuterLayout);
        webViewInnerLayout = findViewById(R.id.webview_relativelayout1);
        TextView titleTxt = findViewById(R.id.webviewTitle);
        progressBar = findViewById(R.id.webviewProgressbar);
        // Hidden at first; the chrome client shows it once load progress starts coming in.
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.webviewCloseImg).setOnClickListener(v -> finish());
        if (store != null) {
            titleTxt.setText(store.getName());
            loadUrl(store.getUrl());
        }
    }

    private void loadUrl(String url) {
        // This inner layout is hidden whenever a load starts, and only onReceivedError makes it
        // visible again.
        webViewInnerLayout.setVisibility(View.GONE);
        // Cookies, JavaScript, app cache and DOM storage are enabled before the first load so
        // store pages can keep sessions and run scripts.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new CustomWebChromeClient());

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // A back press is ignored while webView is null.
        if (webView == null) return;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every page navigation is kept inside the activity's WebView by loading it here and returning
     * true. redirect marks a navigation that arrived before the previous page finished. The next
     * onPageFinished then only clears that mark and leaves the progress bar alone.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            // The load goes to the activity's main webView rather than the view argument, so a
            // link followed inside a pop-up child window also loads in the main view.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A frame loads in its own place. The request-based overload delegates the page's own
            // navigations here, so both callback paths share the same flag handling.
            if (!request.isForMainFrame()) return false;
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error makes the inner layout visible, whether or not an external
            // app is tried.
            webViewInnerLayout.setVisibility(View.VISIBLE);
            // On an unsupported-scheme error, the failing link is handed to an external app. If no
            // app can take it, a toast is shown instead.
            if (errorCode == ERROR_UNSUPPORTED_SCHEME && failingUrl != null) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(failingUrl));
                    // FLAG_ACTIVITY_NEW_TASK lets the external app open in its own task.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(StoreWebViewActivity.this, "No browser application found to open this url", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: with redirect false, loadingFinished becomes true and the bar is hidden. With
            // redirect true, loadingFinished is left unchanged and the else branch only clears
            // redirect, so the next finish can hide the bar.
            if (!redirect) loadingFinished = true;
            if (loadingFinished && !redirect) {
                progressBar.setVisibility(View.GONE);
            } else {
                redirect = false;
            }
        }
    }

    /**
     * progressChanged records that the bar is already shown for the current load, so it is made
     * visible once per load rather than on every progress tick.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        private boolean progressChanged = false;

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child WebView fills the outer layout on top of the main view and uses the same
            // view client. It is handed back through the WebViewTransport in resultMsg, and
            // sendToTarget completes the window creation; returning true reports that a window was
            // made.
            WebView childWebView = new WebView(getApplicationContext());
            childWebView.setVerticalScrollBarEnabled(false);
            childWebView.setHorizontalScrollBarEnabled(false);
            childWebView.setWebViewClient(new CustomWebViewClient());
            childWebView.getSettings().setJavaScriptEnabled(true);
            childWebView.getSettings().setDomStorageEnabled(true);
            childWebView.getSettings().setSavePassword(true);
            childWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webViewOuterLayout.addView(childWebView);
            WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
            webViewTransport.setWebView(childWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: progress 10 shows the bar and sets the flag, 60 changes nothing, and 100
            // hides the bar and clears the flag for the next load.
            if ((newProgress < 100) && !progressChanged) {
                progressBar.setVisibility(View.VISIBLE);
                progressChanged = true;
            } else if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
                progressChanged = false;
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }
}
