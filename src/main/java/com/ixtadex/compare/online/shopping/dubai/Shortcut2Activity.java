/*
 * Shows one store's website in a WebView themed with that store's color, under a bottom sheet that
 * pages through the store's daily deals. onCreate reads the store extras from the launching
 * Intent, colors the toolbars, status bar and task entry, and sets up the WebView with its two
 * clients and a download listener. It then loads the URL and requests the first 20 deals. Deal
 * pages arrive through TaskHandler into onResponse and updateUI, which append them to
 * dailyDealList, a list the adapter also holds. Scrolling calls loadMoreDeals, which adds a null
 * loading row and asks for the next page, while isLoading blocks repeat requests. When a
 * connectivity check fails, showOrHideElements swaps the page for a no-internet panel and stores
 * the URL that the retry and refresh buttons later reload.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixtadex.compare.online.shopping.dubai.adapters.DailyDealRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeals;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;
import com.ixtadex.compare.online.shopping.dubai.widget.LinearLayoutManagerSmoothScroll;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Shortcut2Activity extends AppCompatActivity {

    /**
     * storeId selects the deal feed and the cached icon file "store-" plus storeId. colorCode is a
     * color string passed to Color.parseColor for the themed views. imagePath holds the "file:"
     * URI of the last camera output file. currentUrl is the page that retry and refresh reload
     * after an offline check.
     */
    private String storeId,name,colorCode,imagePath,currentUrl;

    private LinearLayout webViewParentLayout;
    private LinearLayout webViewNoInternetLayout;
    private ImageView webViewRefresh;
    private ProgressBar progressBar;
    private FrameLayout progressBarHolder;
    private WebView webView;
    private View viewOverlay;
    private BottomSheetBehavior bottomSheetBehavior;

    private RecyclerView dealListRecyclerView;
    private DailyDealRecyclerViewAdapter adapter;
    private DailyDeals deals;
    /**
     * Number of deals requested so far. updateUI adds 20 per response whatever the page size, and
     * loadMoreDeals compares it with the last visible position.
     */
    private int dealsCount = 0;
    /**
     * Size of the most recent page. A page smaller than 20 means the feed is exhausted, so
     * loadMoreDeals stops asking.
     */
    private int listItemCount = 0;
    /**
     * Set while a next-page request is in flight, so repeated scroll events don't queue duplicate
     * requests. updateUI and the offline branch of fetchStoreDeals clear it.
     */
    private boolean isLoading;
    /**
     * The same list instance is given to the adapter. A null element stands for the loading row at
     * the bottom.
     */
    private List<DailyDeal> dailyDealList;
    private TextView noDealsView;
    /**
     * Pending WebView upload callback. The WebView waits until it gets a value, so every path must
     * call onReceiveValue once, with null on cancel.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_apps);

        storeId = getIntent().getStringExtra("storeId");
        colorCode = getIntent().getStringExtra("colorCode");
        name = getIntent().getStringExtra("name");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        String url = getIntent().getStringExtra("url");

        // A missing color, or any value containing "ffffff" in any case, is replaced by the
        // primary color with its alpha dropped. For example, 0xFF3F51B5 masked with 0x00ffffff
        // gives 0x3F51B5, which becomes "#3f51b5".
        if(Utils.isNullOrEmpty(colorCode) || colorCode.toLowerCase().contains("ffffff")){
            colorCode = "#"+Integer.toHexString(ContextCompat.getColor(Shortcut2Activity.this, R.color.colorPrimary) & 0x00ffffff);
        }

        Bundle bundle = new Bundle();
        bundle.putString("Store Name", name);
        GlobalTracker.from(Shortcut2Activity.this).sendCustomEvent("Lite App Created",bundle);

        //Find Ids
        webView = findViewById(R.id.webView);
        dealListRecyclerView = findViewById(R.id.dealListRecyclerView);
        webViewParentLayout = findViewById(R.id.webViewParentLayout);
        webViewNoInternetLayout = findViewById(R.id.webViewNoInternetLayout);
        TextView webViewRetry = findViewById(R.id.retryButton);
        viewOverlay = findViewById(R.id.overlay);
        CardView dealsBottomSheet = findViewById(R.id.dealsBottomSheet);
        LinearLayout materialSheetToolbar = findViewById(R.id.materialSheetToolbar);
        ImageView arrowBottomSheet = findViewById(R.id.arrowBottomSheet);
        LinearLayout sheetTopBar = findViewById(R.id.sheetTopBar);
        webViewRefresh = findViewById(R.id.webviewRefresh);
        noDealsView = findViewById(R.id.noDealsView);
        progressBarHolder = findViewById(R.id.progressBarHolder);
        progressBar = findViewById(R.id.progressBar);

        // Color.parseColor throws IllegalArgumentException on a string it can't read, so each
        // themed view falls back to the primary color.
        try {
            webViewRetry.setBackgroundColor(Color.parseColor(colorCode));
        }catch(Exception e){
            webViewRetry.setBackgroundColor(ContextCompat.getColor(Shortcut2Activity.this,R.color.colorPrimary));
        }

        // Retry reloads currentUrl, which showOrHideElements stored when the page went offline. If
        // the network is still down, the panel stays and the URL is kept.
        webViewRetry.setOnClickListener(v -> {
            if(Utils.isNetworkConnected(getApplicationContext())) {
                webViewParentLayout.setVisibility(View.VISIBLE);
                webViewNoInternetLayout.setVisibility(View.GONE);
                webView.loadUrl(currentUrl);
            }
            else {
                showOrHideElements(currentUrl);
            }
        });

        dailyDealList = new ArrayList<>();
        adapter = new DailyDealRecyclerViewAdapter(
                getApplicationContext(), Shortcut2Activity.this,
                dailyDealList,  "liteapp",colorCode);
        dealListRecyclerView.setAdapter(adapter);

        // Each scroll event, in either direction and of any distance, runs the paging check in
        // loadMoreDeals.
        final LinearLayoutManager layoutManager = new LinearLayoutManagerSmoothScroll(Shortcut2Activity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        dealListRecyclerView.setLayoutManager(layoutManager);

        dealListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                loadMoreDeals(layoutManager, dx, dy );
            }
        });

        // The overlay is visible only while the sheet is expanded, so a tap on it always means
        // collapse.
        viewOverlay.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        bottomSheetBehavior = BottomSheetBehavior.from(dealsBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A lite app pinned outside "in" shows the store page alone, without the deals sheet.
        if (getIntent().getBooleanExtra("hideDeals", false)) {
            dealsBottomSheet.setVisibility(View.GONE);
            webViewParentLayout.setPadding(0, 0, 0, 0);
        }

        try {
            materialSheetToolbar.setBackgroundColor(Color.parseColor(colorCode));
        }catch(Exception e){
            materialSheetToolbar.setBackgroundColor(ContextCompat.getColor(Shortcut2Activity.this,R.color.colorPrimary));
        }

        arrowBottomSheet.setColorFilter(Color.parseColor(colorCode));
        // The arrow and the top bar share one toggle. Any state other than expanded, including
        // dragging or settling, leads to expand.
        arrowBottomSheet.setOnClickListener(view -> {
            if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        try {
            sheetTopBar.setBackgroundColor(Color.parseColor(colorCode));
        }catch(Exception e){
            sheetTopBar.setBackgroundColor(ContextCompat.getColor(Shortcut2Activity.this,R.color.colorPrimary));
        }

        sheetTopBar.setOnClickListener(view -> {
            if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Refresh has three cases. Offline shows the panel and keeps the current page URL. If the
        // panel is showing but the network is back, it restores currentUrl. Otherwise it reloads
        // the page in place.
        webViewRefresh.setOnClickListener(v -> {
            if(!Utils.isNetworkConnected(getApplicationContext())) showOrHideElements(webView.getUrl());
            else if (webViewParentLayout.getVisibility() != View.VISIBLE) {
                webViewParentLayout.setVisibility(View.VISIBLE);
                webViewNoInternetLayout.setVisibility(View.GONE);
                webView.loadUrl(currentUrl);
            }
            else {
                webView.reload();
            }
        });

        // The refresh button is hidden only while the sheet is fully expanded, and the overlay is
        // shown only then. Every other state reverses both.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_EXPANDED){
                    viewOverlay.setVisibility(View.VISIBLE);
                    webViewRefresh.setVisibility(View.GONE);
                }
                else {
                    viewOverlay.setVisibility(View.GONE);
                    webViewRefresh.setVisibility(View.VISIBLE);
                }
            }
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });

        findViewById(R.id.dealsClose).setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        // A refresh drops the loaded deals and starts again at offset 0.
        findViewById(R.id.dealsRefresh).setOnClickListener(v -> {
            dailyDealList.clear();
            dealsCount = 0;
            fetchStoreDeals(true, 0, 20);
        });

        findViewById(R.id.dealsScrollToTop).setOnClickListener(v -> dealListRecyclerView.smoothScrollToPosition(0));

        // The status bar color and task description APIs exist from API 21 on. Older devices keep
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Shortcut2Activity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar gets colorCode passed through Utils.darkenColor with 12.
            window.setStatusBarColor(Utils.darkenColor(Color.parseColor(colorCode),12));
            // The recents entry is labelled with the store name plus " Lite", so a store named
            // "Acme" shows as "Acme Lite". It starts with the launcher icon until a store icon is
            // found.
            setTaskDescription(new ActivityManager.TaskDescription(name+" Lite", BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher), Color.parseColor(colorCode)));
        }

        // The store icon is read first from the app's private file "store-" plus storeId. Only if
        // that read throws is it fetched from iconUrl with Picasso.
        try {
            java.io.InputStream iconStream = openFileInput("store-" + storeId);
            Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
            iconStream.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTaskDescription(new ActivityManager.TaskDescription(name+" Lite", bitmap, Color.parseColor(colorCode)));
            }
        } catch (Exception e) {
            Picasso.with(Shortcut2Activity.this).load(iconUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setTaskDescription(new ActivityManager.TaskDescription(name+" Lite", bitmap, Color.parseColor(colorCode)));
                    }
                }

                // When the download fails, the private file is tried once more, and then the
                // launcher icon is used.
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            setTaskDescription(new ActivityManager.TaskDescription(name + " Lite",
                                    BitmapFactory.decodeStream(openFileInput("store-" + storeId)), Color.parseColor(colorCode)));
                        }catch(Exception e2){
                            setTaskDescription(new ActivityManager.TaskDescription(name + " Lite",
                                    BitmapFactory.decodeResource(Shortcut2Activity.this.getResources(),
                                R.mipmap.ic_launcher), Color.parseColor(colorCode)));
                        }
                    }
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        // The bar starts at 24 of 100 so progress shows before the first onProgressChanged call.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Utils.lightenColor(Color.parseColor(colorCode),12)));
        }
        progressBar.setProgress(24);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        // Unless the URL contains the excluded host string, a mobile browser user agent is sent.
        // It is built from the OS release and the device name that getDeviceIdentifier gives.
        if(!Utils.isNullOrEmpty(url) && !url.toLowerCase().contains("flipkart")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android " +
                    Build.VERSION.RELEASE + "; " + getDeviceIdentifier() +
                    ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Mobile Safari/537.36");
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCachePath(getApplication().getCacheDir().toString());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        // All file access from page content is turned off. Camera images reach pages only through
        // the file chooser callback.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.requestFocus();

        // Downloads are handed to the system DownloadManager. Without WRITE_EXTERNAL_STORAGE the
        // permission is requested and this download is dropped, so the user has to start it again.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                                long contentLength) {
                if (isPermissionGranted()) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    // The page's cookies and user agent are copied onto the request, so the server
                    // sees the same session as the WebView.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.setMimeType(mimeType);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                    request.allowScanningByMediaScanner();

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved to the public Downloads folder under a name guessed from
                    // the URL, Content-Disposition and MIME type.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                    // getSystemService can return null, and in that case nothing is queued and no
                    // toast is shown.
                    if (dm != null) {
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                    }
                }
                else requestPermission();
            }

            private boolean isPermissionGranted() {
                return ContextCompat.checkSelfPermission(Shortcut2Activity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }

            private void requestPermission() {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Shortcut2Activity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 23 matches the case in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Shortcut2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                } else {
                    ActivityCompat.requestPermissions(Shortcut2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                }
            }
        });

        // When offline at start, the panel is shown and the intent URL is kept as currentUrl for
        // retry.
        if(Utils.isNetworkConnected(Shortcut2Activity.this)) webView.loadUrl(url);
        else showOrHideElements(url);

        fetchStoreDeals(true, 0, 20);
    }

    /**
     * For example, after a first page of 20, dealsCount is 20 and listItemCount is 20. When
     * position 19 becomes visible, 19 + 1 >= 20, so a null row is added and offset 20 is
     * requested. A second page of 7 sets listItemCount to 7, which stops further requests.
     */
    private void loadMoreDeals(LinearLayoutManager layoutManager, int dx, int dy)
    {
        int currentItems = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (!isLoading && (lastVisibleItemPosition + 1) >= dealsCount && listItemCount >= 20) {
            dailyDealList.add(null);
            adapter.notifyItemInserted(dailyDealList.size()-1);
            // The offset is taken before the null row was added. After a first page of 20, the
            // next call asks for offset 20.
            isLoading = true;
            fetchStoreDeals(false, currentItems, 20);
        }
    }

    /**
     * showProgress is passed to TaskHandler only for the first page and for a manual refresh.
     * Pages loaded by scrolling pass false, and the null row shows their loading instead.
     */
    private void fetchStoreDeals(final boolean showProgress, int offset, int size){
        // When offline, no request is sent. The loading row goes, so a later scroll asks again, the
        // no-internet view is shown, and the page's current URL is kept for retry.
        if(Utils.isNetworkConnected(Shortcut2Activity.this))
        TaskHandler.getInstance().fetchDailyDeals(Shortcut2Activity.this,
                offset, size, storeId,
                null, null, true, showProgress, new TaskHandler.ResponseHandler<DailyDeals>() {
            @Override
            public void onError(String error) {
                // An empty error string leaves the list and the no-deals view as they were.
                if (!error.isEmpty()) {
                    noDealsView.setVisibility(View.VISIBLE);
                    dealListRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(DailyDeals dailyDeals) {
                deals = dailyDeals;
                // Timestamps are in seconds and are scaled to milliseconds. The text is relative
                // to now at minute resolution, so a deal posted 300 seconds ago reads "5 minutes
                // ago".
                for(DailyDeal dailyDeal : deals.getDeals()){
                    String timeAgo= DateUtils.getRelativeTimeSpanString(dailyDeal.getTimestamp()*1000L,
                            System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                    dailyDeal.setTimeAgo(timeAgo);
                }
                updateUI();
            }
        });
        else {
            isLoading = false;
            if (dailyDealList.remove(null)) adapter.notifyItemRemoved(dailyDealList.size());
            showOrHideElements(webView.getUrl() != null ? webView.getUrl() : currentUrl);
        }
    }

    /**
     * updateUI must run after deals has been set. It swaps the loading row for the new page, shows
     * the list or the empty view, and moves the paging counters forward.
     */
    private void updateUI(){
        listItemCount = deals.getDeals().size();
        if (dailyDealList.size() > 0) {
            // The last element is removed whatever it is. After a scroll-triggered load it is the
            // null loading row that loadMoreDeals added.
            dailyDealList.remove(dailyDealList.size() - 1);
            adapter.notifyItemChanged(dailyDealList.size());
        }
        // A response is always appended, even when it is empty. An empty list with no earlier
        // deals shows the no-deals view.
        dailyDealList.addAll(deals.getDeals());
        if (dailyDealList.size() > 0) {
            adapter.setDealsData(dailyDealList);
            noDealsView.setVisibility(View.GONE);
            dealListRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noDealsView.setVisibility(View.VISIBLE);
            dealListRecyclerView.setVisibility(View.GONE);
        }
        isLoading = false;
        dealsCount += 20 ;
    }

    /**
     * Takes over page navigation so that offline checks and app-scheme rewrites apply to links the
     * user follows.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!Utils.isNetworkConnected(getApplicationContext())) showOrHideElements(url);
            else if(url.contains("market://")) webView.loadUrl(webView.getOriginalUrl());
            else if(url.contains("intent://")) webView.loadUrl(url.replace("intent://","http://"));
            else if(url.contains("snapdeal://")) webView.loadUrl(url.replace("snapdeal://","http://"));
            else webView.loadUrl(url);
            // Returning true means the WebView never handles a page navigation itself. Every page
            // load goes through the branches above.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
           // A frame loads in its own place. The request-based overload delegates the page's own
           // navigations so both callback variants follow the same rules.
           if (!request.isForMainFrame()) return false;
           return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        /**
         * Defers to the default WebViewClient handling, which cancels the load on a certificate
         * error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Adds image upload through the camera or the gallery, and drives the top progress bar.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // An earlier chooser that got no result is given null first, so the WebView is not
            // left waiting before the new callback replaces it.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = filePathCallback;

            // The camera option is offered only when a camera app resolves and a temporary output
            // file can be created. If the file is null, takePictureIntent becomes null and only
            // the gallery picker remains.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                try {
                    photoFile = getTemporaryFilePath();
                    takePictureIntent.putExtra("PhotoPath", imagePath);
                } catch (Exception ex) {
                    Log.e(Shortcut2Activity.class.getSimpleName(), "Unable to create Image File", ex);
                }

                if (photoFile != null) {
                    // Kept as a "file:" URI because the camera returns no data string.
                    // onActivityResult then falls back to this path.
                    imagePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else takePictureIntent = null;
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if(takePictureIntent != null)intentArray = new Intent[]{takePictureIntent};
            else intentArray = new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 is the one the API 21 and later branch of onActivityResult handles.
            startActivityForResult(chooserIntent, 1);

            // Returning true tells the WebView this activity will deliver the result to
            // fileChooserCallback.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The holder is shown for any value below 100 and hidden exactly at 100, so a new page
            // load shows it again.
            if(newProgress < 100) progressBarHolder.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if(newProgress == 100) progressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever the name says, this always switches to the no-internet panel. It records url so
     * retry or refresh can reload it later.
     */
    public void showOrHideElements(String url){
        webViewParentLayout.setVisibility(View.GONE);
        webViewNoInternetLayout.setVisibility(View.VISIBLE);
        currentUrl = url;
    }

    /**
     * A model that already starts with the manufacturer is used alone. Otherwise the manufacturer
     * is prefixed, so "samsung" and "SM-G991B" give "Samsung SM-G991B". The check is
     * case-sensitive.
     */
    private String getDeviceIdentifier() {
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) return capitalizeWords(Build.MODEL);
        else return capitalizeWords(Build.MANUFACTURER)+" "+Build.MODEL;
    }

    /**
     * Upper-cases the first letter after each whitespace run. Other characters pass through, and
     * null or empty input comes back as it was.
     */
    private String capitalizeWords(String text){

        if(Utils.isNullOrEmpty(text)) return text;

        char[] array = text.toCharArray();

        StringBuilder builder = new StringBuilder();

        // True while the next letter should be upper-cased.
        boolean capitalizeNext = true;

        // A non-letter that isn't whitespace keeps capitalizeNext set, so "2nd ed" becomes "2Nd
        // Ed". Whitespace sets it again.
        for (char c : array) {
            if (capitalizeNext && Character.isLetter(c)) {
                c = Character.toUpperCase(c);
                capitalizeNext = false;
            } else if (Character.isWhitespace(c)) capitalizeNext = true;

            builder.append(c);
        }

        return builder.toString();
    }


    /**
     * Collapses the deals sheet, then opens the deal in the same WebView. When offline, the URL is
     * kept for retry instead.
     */
    public void visitDeal(String url){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if(Utils.isNetworkConnected(Shortcut2Activity.this)) webView.loadUrl(url);
        else showOrHideElements(url);
    }

    @SuppressLint("SimpleDateFormat")
    private File getTemporaryFilePath(){
        try {
            String imageFileName = "img_"+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
            return File.createTempFile(imageFileName,".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finishes a file chooser started by onShowFileChooser. It sends the picked image, or the
     * camera file, to the WebView, or null on cancel, and then clears the callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(requestCode == 1){
                if (fileChooserCallback != null) {
                    if (resultCode == RESULT_OK) {
                        // A picked image arrives as the data string. The camera writes to
                        // EXTRA_OUTPUT and returns no data string, so the stored imagePath is
                        // used instead.
                        if(data != null && data.getDataString() != null) {
                            Uri[] result = new Uri[]{Uri.parse(data.getDataString())};
                            fileChooserCallback.onReceiveValue(result);
                            fileChooserCallback = null;
                        }
                        else if (imagePath != null){
                            Uri[] result = new Uri[]{Uri.parse(imagePath)};
                            fileChooserCallback.onReceiveValue(result);
                            fileChooserCallback = null;
                        }
                    } else {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            if(requestCode == 2){
                if (fileChooserCallback != null) {
                    if (resultCode == RESULT_OK) {
                        Uri[] result = data == null ? null : new Uri[]{Uri.parse(data.getDataString())};
                        fileChooserCallback.onReceiveValue(result);
                        fileChooserCallback = null;
                    } else {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only code 23, from the download listener, is handled. The toast reports the outcome, and a
     * download has to be started again after the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 23:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted Now you download the file", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            if(webView.canGoBack()) webView.goBack();
            else moveTaskToBack(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
        // resumes them.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
