/*
 * Robolectric tests drive the app's search, the comparison tabs, the browser tab and web view
 * screens, incoming external links and the home-screen lite apps. Each test builds activities with
 * Robolectric, then uses WebView, package manager, dialog and toast shadows to feed events and
 * read back loaded URLs, started intents, toasts and view visibility. The helpers near the top
 * fire the search action and fetch a comparison tab's web view. installCustomTabsBrowser must run
 * before a browser tab is opened, so that a custom tabs provider exists. The API server address,
 * recorded intents and list rows come from members inherited from AppTestBase.
 */
package com.ixtadex.compare.online.shopping.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.ixtadex.compare.online.shopping.dubai.adapters.CustomFragmentPagerAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Search, browser tabs, external links and lite apps (J3, J16-J19). */
public class LinksAndLiteAppsTest extends AppTestBase {

    /**
     * Robolectric's application context; the tests use it for the package manager shadow, strings,
     * system services and building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the text, then fires the IME search action the way the keyboard's search key would, so
     * the box's editor action listener runs the same path a user triggers.
     */
    private static void search(EditText box, String query) {
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Asks the pager's adapter for the fragment at position tab and casts its root view, so it
     * relies on each tab fragment's view being the WebView itself.
     */
    private static WebView tabPage(ComparisonActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return (WebView) ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    @Test
    public void searchOpensOneTabPerLeadingSearchStore() {
        MainActivity main = StartupTest.startMain();
        EditText box = main.findViewById(R.id.etSearch);
        // An empty query is refused with a toast before any search starts.
        search(box, "");
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        search(box, "red shoes");
        Intent intent = started();
        assertEquals("red shoes", intent.getStringExtra("SEARCH_QUERY"));

        // The comparison screen is built from the intent the search started, so it reads the same
        // SEARCH_QUERY extra.
        ComparisonActivity activity = Robolectric.buildActivity(ComparisonActivity.class, intent).setup().get();
        settle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Three leading search stores for the current country each get a tab, and the query's
        // space becomes a plus in each store URL, so red shoes turns into red+shoes.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Flipkart", tabs.getTabAt(1).getText().toString());
        assertEquals("https://www.amazon.in/s?k=red+shoes", shadowOf(tabPage(activity, 0)).getLastLoadedUrl());
        assertEquals("https://www.myntra.com/red+shoes", shadowOf(tabPage(activity, 2)).getLastLoadedUrl());
        AppBarLayout bar = activity.findViewById(R.id.appbar);
        // The app bar takes the selected tab's colour, and it changes once the pager moves to tab
        // 1.
        assertEquals(0xFFFF9900, ((ColorDrawable) bar.getBackground()).getColor());
        activity.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
        assertEquals(0xFF2874F0, ((ColorDrawable) bar.getBackground()).getColor());

        // Back walks the tab's web history before leaving.
        shadowOf(tabPage(activity, 1)).pushEntryToHistory("https://www.flipkart.com/search?q=red+shoes");
        // Two history entries give the web view one step to go back, so the first back press must
        // use it rather than finish the screen; the second press then leaves.
        shadowOf(tabPage(activity, 1)).pushEntryToHistory("https://www.flipkart.com/item/1");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(tabPage(activity, 1)).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh comparison screen checks its own box, and both the search image and the IME
        // action refuse empty text with the same toast.
        activity = Robolectric.buildActivity(ComparisonActivity.class, intent).setup().get();
        EditText again = activity.findViewById(R.id.etSearch);
        again.setText("");
        activity.findViewById(R.id.imageSearch).performClick();
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        // A search from the comparison screen finishes it and starts a new one carrying the new
        // query, rather than reloading in place.
        search(again, "watch");
        assertTrue(activity.isFinishing());
        assertEquals("watch", started().getStringExtra("SEARCH_QUERY"));

        // Outside "in" the Stores tab has the search box.
        PreferencesHelper.setCurrentCountry("ae");
        // Main is started again so it picks up the country just stored; its search then passes a
        // DEALS_STORES list, and only that list's size is checked.
        main = StartupTest.startMain();
        search(main.findViewById(R.id.etSearch), "dates");
        assertEquals(3, ((List<?>) started().getSerializableExtra("DEALS_STORES")).size());
    }

    /** Installs a browser that offers the custom tabs service. */
    private void installCustomTabsBrowser() {
        // An activity resolving web VIEW intents plus a service answering
        // ACTION_CUSTOM_TABS_CONNECTION in the same package is what the androidx custom tabs
        // helper looks for when picking a provider.
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The DEFAULT and BROWSABLE categories plus both schemes let a plain http or https VIEW
        // intent resolve to this activity.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
        ComponentName service = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // Without this service filter the package is not offered as a custom tabs provider, so the
        // tab intent would not carry its package.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    @Test
    public void browserTabIsACustomTabWithShareOrTheWebViewScreen() throws Exception {
        MainActivity main = StartupTest.startMain();
        installCustomTabsBrowser();
        // Once a custom tabs browser exists, a web URL opens as a tab intent aimed at that
        // package, with the URL as data and a share action button bundle.
        Utils.openBrowserTab(app, main, "Amazon", null, "", "https://www.amazon.in/");
        Intent tab = started();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://www.amazon.in/", tab.getDataString());
        Bundle share = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        // The browser fills in the page's address when the Share button is pressed.
        ((PendingIntent) share.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT))
                .send(app, 0, new Intent().setData(Uri.parse("https://www.amazon.in/")));
        // The shared text joins the store name and the page URL sent back through the pending
        // intent; only its prefix is checked.
        assertTrue(HomeScreenTest.sharedText().startsWith("Amazon - Buy it here: https://www.amazon.in/"));

        // Store links go to the app that takes them, or a toast says there is none.
        Utils.openBrowserTab(app, main, "Store", null, "", "market://details?id=in.amazon");
        // A market: URL is not opened in a tab; it leaves as an intent carrying the same data
        // string.
        assertEquals("market://details?id=in.amazon", started().getDataString());
        // checkActivities(true) makes the shadow throw on starts that no installed activity
        // resolves, so the next market link fails and falls back to the error toast.
        shadowOf(app).checkActivities(true);
        Utils.openBrowserTab(app, main, "Store", null, "", "market://details?id=x");
        assertEquals(app.getString(R.string.error_no_play_store_app), ShadowToast.getTextOfLatestToast());
    }

    /** A navigation inside a frame of the page. */
    private static WebResourceRequest frameNavigation(String url) {
        // A dynamic proxy implements WebResourceRequest: getUrl returns the given URL and every
        // other method returns false, so isForMainFrame is false and the request reads as a
        // subframe navigation.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : false);
    }

    @Test
    public void webViewScreenLoadsShowsErrorsGoesBackAndCloses() {
        Store store = new Store();
        store.setUrl("https://www.amazon.in/");
        // The screen takes a serializable Store under the "store" extra and loads its URL on
        // start.
        StoreWebViewActivity activity = Robolectric.buildActivity(StoreWebViewActivity.class,
                new Intent(app, StoreWebViewActivity.class).putExtra("store", store)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.amazon.in/", shadowOf(web).getLastLoadedUrl());
        // At progress 40 the page is still loading, so the progress bar is visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webviewProgressbar).getVisibility());
        // An error reported for the page's own URL through the four-argument callback brings up
        // the error layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "https://www.amazon.in/");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_relativelayout1).getVisibility());
        // An overridden link is loaded in the same web view, so the last loaded URL follows it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.amazon.in/deals");
        assertEquals("https://www.amazon.in/deals", shadowOf(web).getLastLoadedUrl());
        // A subframe navigation returns false and loads nothing itself, so the last URL stays the
        // previous one.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, frameNavigation("https://ads.example/frame")));
        assertEquals("https://www.amazon.in/deals", shadowOf(web).getLastLoadedUrl());
        // A link the web view can't take goes to the app that takes it.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "whatsapp://send?text=deal");
        // For the unsupported scheme error the screen starts an intent carrying the failing URL.
        assertEquals("whatsapp://send?text=deal", started().getDataString());
        shadowOf(web).pushEntryToHistory("https://www.amazon.in/");
        shadowOf(web).pushEntryToHistory("https://www.amazon.in/deals");
        // With history present, back steps the web view back once and keeps the screen open; the
        // close image then finishes it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.webviewCloseImg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalLinkIsLoggedAndOpenedWithAffiliateTags() {
        // Each pair is an incoming link and the URL the web view screen must get. The first two
        // get affiliate parameters appended, with externallink as the sub-tag. The third is
        // wrapped in the API's go redirect, with only the colon percent-encoded and
        // subid=externallink added.
        String[][] links = {
                {"https://www.amazon.in/dp/B0TEST", "https://www.amazon.in/dp/B0TEST?tag=deals-21&ascsubtag=externallink"},
                {"https://www.flipkart.com/p/x", "https://www.flipkart.com/p/x?affid=dealsaff&affExtParam1=externallink"},
                {"https://www.myntra.com/x", api.url() + "go?url=https%3A//www.myntra.com/x&subid=externallink"}};
        for (String[] link : links) {
            // An ACTION_VIEW intent with the link as data, aimed at MainActivity, is how a link
            // from outside reaches the app.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]), app, MainActivity.class);
            Robolectric.buildActivity(MainActivity.class, view).setup();
            Intent opened = started();
            while (!StoreWebViewActivity.class.getName().equals(opened.getComponent().getClassName())) opened = started();
            assertEquals(link[1], ((Store) opened.getSerializableExtra("store")).getUrl());
        }
        // Logging is checked through ShadowLog entries under the FirebaseAnalytics tag; one of
        // them must contain the raw third link.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("https://www.myntra.com/x")));
    }

    @Test
    public void liteAppsDialogPinsAShortcutPerPickedStore() {
        MainActivity main = StartupTest.startMain();
        // addToHome opens the lite apps dialog with one row per store, and the selector's
        // visibility shows which rows start picked: row 1 yes, row 2 no.
        main.findViewById(R.id.addToHome).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView stores = dialog.findViewById(R.id.allAppsRecyclerView);
        assertEquals(8, stores.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(stores, 1).findViewById(R.id.selector).getVisibility());
        assertEquals(View.GONE, row(stores, 2).findViewById(R.id.selector).getVisibility());
        row(stores, 1).performClick(); // unpicks Flipkart
        row(stores, 2).performClick(); // picks Myntra
        // After the two taps rows 0 and 2 are picked, which the pinned ids store-1 and store-3
        // confirm.
        dialog.findViewById(R.id.addShortcutsToHomeScreenButton).performClick();
        assertEquals("Lite Apps added to home screen successfully!", ShadowToast.getTextOfLatestToast());
        settle(); // the launcher's word that the shortcuts are pinned
        assertEquals("TADA!!!", ShadowToast.getTextOfLatestToast());
        List<String> ids = new ArrayList<>();
        // Each pinned shortcut's id is "store-" plus the store id, and the list order is asserted.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            ids.add(shortcut.getId());
            if (shortcut.getId().equals("store-3")) {
                // The shortcut intent launches Shortcut2Activity with the lite name, home URL and
                // colour code as string extras.
                Intent intent = shortcut.getIntent();
                assertEquals(Shortcut2Activity.class.getName(), intent.getComponent().getClassName());
                assertEquals("Myntra Lite", intent.getStringExtra("name"));
                assertEquals("https://www.myntra.com/", intent.getStringExtra("url"));
                assertEquals("#E91E63", intent.getStringExtra("colorCode"));
            }
        }
        assertEquals(List.of("store-1", "store-3"), ids);

        // Reopened and submitted at once, the dialog's default picks are pinned again; a shortcut
        // that already exists gets its own toast, while the success toast still shows last.
        main.findViewById(R.id.addToHome).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addShortcutsToHomeScreenButton).performClick();
        assertEquals("Lite Apps added to home screen successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Amazon Lite shortcut already exists"));
        main.findViewById(R.id.addToHome).performClick();
        settle();
        dialog = ShadowDialog.getLatestDialog();
        stores = dialog.findViewById(R.id.allAppsRecyclerView);
        // The default picks are rows 0 and 1, so tapping both leaves nothing picked and the button
        // answers with the selection toast.
        row(stores, 0).performClick();
        row(stores, 1).performClick();
        dialog.findViewById(R.id.addShortcutsToHomeScreenButton).performClick();
        assertEquals("Please select at least one app to add to home screen.", ShadowToast.getTextOfLatestToast());
    }

    private Shortcut2Activity liteApp() {
        // Builds the intent a pinned lite app fires: name, home URL, an icon served by the test
        // API, store id and colour, with the data URI carrying the same id "1".
        Intent shortcut = new Intent(app, Shortcut2Activity.class).setAction(Intent.ACTION_CREATE_SHORTCUT)
                .setData(Uri.parse("1")).putExtra("name", "Amazon Lite").putExtra("url", "https://www.amazon.in/")
                .putExtra("iconUrl", api.url() + "icons/amazon.png").putExtra("storeId", "1").putExtra("colorCode", "#FF9900");
        Shortcut2Activity activity = Robolectric.buildActivity(Shortcut2Activity.class, shortcut).setup().get();
        settle();
        return activity;
    }

    @Test
    public void liteAppShowsTheStoreAndItsDeals() {
        PreferencesHelper.setCurrentCountry("in");
        Shortcut2Activity activity = liteApp();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.amazon.in/", shadowOf(web).getLastLoadedUrl());
        RecyclerView deals = activity.findViewById(R.id.dealListRecyclerView);
        // The first page of deals holds 20 items.
        assertEquals(20, deals.getAdapter().getItemCount());
        setOnline(false); // offline at the end of the deals, a later scroll asks again
        // Reaching row 19 offline adds nothing. Scrolling back to 0 and down to 19 again once
        // online fetches the next page, and 20 plus 5 gives 25.
        row(deals, 19);
        setOnline(true);
        row(deals, 0);
        row(deals, 19);
        settle();
        assertEquals(25, deals.getAdapter().getItemCount());
        // Scroll-to-top brings the first visible position back to 0, and refresh reloads from the
        // first page, so the count is 20 again.
        activity.findViewById(R.id.dealsScrollToTop).performClick();
        settle();
        assertEquals(0, ((LinearLayoutManager) deals.getLayoutManager()).findFirstVisibleItemPosition());
        activity.findViewById(R.id.dealsRefresh).performClick();
        settle();
        assertEquals(20, deals.getAdapter().getItemCount());

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.dealsBottomSheet));
        // The top bar expands the sheet; a tapped deal then loads its URL into the web view and
        // collapses the sheet.
        activity.findViewById(R.id.sheetTopBar).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        row(deals, 0).performClick();
        settle();
        assertEquals("https://www.amazon.in/dp/0", shadowOf(web).getLastLoadedUrl());
        // A subframe navigation is not taken over here either, so the web view keeps the deal URL.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, frameNavigation("https://ads.example/frame")));
        assertEquals("https://www.amazon.in/dp/0", shadowOf(web).getLastLoadedUrl());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        // Back: collapses the sheet, then walks the history, then moves the task back.
        activity.findViewById(R.id.arrowBottomSheet).performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        shadowOf(web).pushEntryToHistory("https://www.amazon.in/");
        shadowOf(web).pushEntryToHistory("https://www.amazon.in/dp/0");
        // With history present the press goes back once. After clearHistory the next press leaves,
        // and either moving the task back or finishing is accepted.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        web.clearHistory();
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack() || activity.isFinishing());

        // Pinned outside "in", the lite app has no deals sheet.
        activity = Robolectric.buildActivity(Shortcut2Activity.class, activity.getIntent().putExtra("hideDeals", true)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.dealsBottomSheet).getVisibility());
    }

    @Test
    public void liteAppOfflineShowsRetryPanel() {
        PreferencesHelper.setCurrentCountry("in");
        // Offline before start, the screen shows the no-internet panel in place of the web view.
        // Retry once online hides the panel and loads the store URL.
        setOnline(false);
        Shortcut2Activity activity = liteApp();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webViewNoInternetLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webViewParentLayout).getVisibility());
        setOnline(true);
        activity.findViewById(R.id.retryButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.webViewNoInternetLayout).getVisibility());
        assertEquals("https://www.amazon.in/", shadowOf(activity.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
