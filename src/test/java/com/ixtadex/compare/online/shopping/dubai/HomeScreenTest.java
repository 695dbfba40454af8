/*
 * Drives MainActivity and the deals screens against the test API server and checks what each tab,
 * sheet, drawer item and back press shows or starts. Each test starts its activity through
 * StartupTest.startMain and reaches a list through the pager page that holds it. Rows are laid out
 * with row before they are clicked, and settle runs after any step that sends requests. Started
 * screens are checked through started(Class), which drops intents of other classes, so each test
 * checks its intents in the order the app fires them. The chosen country is written with
 * PreferencesHelper before the activity that reads it is built.
 */
package com.ixtadex.compare.online.shopping.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The jobs of MainActivity's tabs, deal sheet, drawer and back key (J2, J4-J8). */
public class HomeScreenTest extends AppTestBase {

    /**
     * Each call builds a fresh MainActivity through StartupTest.startMain. Nothing is reused
     * between calls.
     */
    private static MainActivity main() {
        return StartupTest.startMain();
    }

    /** The list of the pager page at a position. */
    private static <T extends View> T page(MainActivity activity, int position, int listId) {
        // The adapter's getItem hands back the fragment stored when the tab was added, not a new
        // one, so its view is the live page. A page that has not been created yet has a null view
        // and fails here.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
        return page.findViewById(listId);
    }

    private static void selectTab(MainActivity activity, int itemId) {
        // Setting the selected item runs the bar's listener as a tap would. settle then waits for
        // the requests the new tab sends.
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigationView).setSelectedItemId(itemId);
        settle();
    }

    private static String text(View view, int id) {
        return view.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void homeTabRowsOpenTheirScreens() {
        MainActivity activity = main();
        RecyclerView home = page(activity, 0, R.id.homeFragmentRecyclerView);
        // Six rows, in the order the checks below use them: carousels, categories, top stores,
        // deal categories, deal stores and the share row.
        assertEquals(6, home.getAdapter().getItemCount());

        RecyclerView carousels = row(home, 0).findViewById(R.id.carouselWidgetRecyclerView);
        home.getAdapter().notifyDataSetChanged(); // bound again, the carousel keeps one spacing
        // Rebinding must reuse the single spacing decoration rather than add one on each bind,
        // which would widen the gaps every time.
        assertEquals(1, row(home, 0).<RecyclerView>findViewById(R.id.carouselWidgetRecyclerView).getItemDecorationCount());
        // Carousel item 1 opens a store page whose URL comes from the served carousel data. Item 0
        // instead opens a dialog listing all apps.
        row(carousels, 1).performClick();
        assertEquals("https://www.amazon.in/deals", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());
        row(carousels, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.allAppsRecyclerView));
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView categories = row(home, 1).findViewById(R.id.listView);
        // Eleven categories plus a View All cell at the end, index 11.
        assertEquals(12, categories.getAdapter().getItemCount());
        assertEquals("View All", text(row(categories, 11), R.id.dealsstorename));
        categories.getAdapter().notifyDataSetChanged(); // the "View All" cell, bound again as a category, shows its icon
        for (int i = 0; i < 11; i++) assertEquals(View.VISIBLE, row(categories, i).findViewById(R.id.dealsstoreicon).getVisibility());
        row(categories, 11).performClick();
        // View All passes the whole list of 13 categories, more than the 11 cells shown.
        assertEquals(13, ((List<?>) started(AllCategoriesActivity.class).getSerializableExtra("data")).size());
        row(categories, 1).performClick();
        // Cell 1 holds the served data's second category, which is passed whole to the detail
        // screen.
        assertEquals("Fashion", ((Category) started(CategoryDetailActivity.class).getSerializableExtra("category")).getName());

        RecyclerView topStores = row(home, 2).findViewById(R.id.listView);
        assertEquals(4, topStores.getAdapter().getItemCount());
        // The first top store opens the web view with that store's own URL and name.
        row(topStores, 0).performClick();
        Store topStore = (Store) started(StoreWebViewActivity.class).getSerializableExtra("store");
        assertEquals("https://www.amazon.in/", topStore.getUrl());
        assertEquals("Amazon", topStore.getName()); // the web-view screen's title

        RecyclerView dealCategories = row(home, 3).findViewById(R.id.listView);
        // Seven deal categories and a View All cell at index 7. View All passes all nine.
        assertEquals(8, dealCategories.getAdapter().getItemCount());
        row(dealCategories, 7).performClick();
        assertEquals(9, ((List<?>) started(DealsCategoryActivity.class).getSerializableExtra("data")).size());
        row(dealCategories, 0).performClick();
        // A deal category opens the deals list keyed by category id.
        assertEquals("categoryId", started(DealsListActivity.class).getStringExtra("type"));
        dealCategories.getAdapter().notifyDataSetChanged(); // so do these, and "View All" shows no count
        for (int i = 0; i < 7; i++) assertEquals(View.VISIBLE, row(dealCategories, i).findViewById(R.id.dealsstoreicon).getVisibility());
        assertEquals(View.GONE, row(dealCategories, 7).findViewById(R.id.dealsCount).getVisibility());

        View storesRow = row(home, 4);
        RecyclerView dealStores = storesRow.findViewById(R.id.listView);
        assertEquals(6, dealStores.getAdapter().getItemCount());
        // The first deal store's cell spells out its deal count followed by the word Offers.
        assertEquals("3 Offers", text(row(dealStores, 0), R.id.dealsCount));
        // Explore All passes all 8 deal stores, while the row shows only 6.
        storesRow.findViewById(R.id.exploreAllTxt).performClick();
        assertEquals(8, ((List<?>) started(DealsByStoresActivity.class).getSerializableExtra("data")).size());

        // No share app is installed in this test, so the share row's upper part is hidden. The
        // next test installs one.
        assertEquals(View.GONE, row(home, 5).findViewById(R.id.upperLayout).getVisibility());
    }

    /** The next started activity, which must be of this class. */
    private static Intent started(Class<?> activityClass) {
        // Intents of other classes started before the wanted one are dropped, so checking for an
        // earlier screen after this call would miss it. If no intent is left, the assertion fails.
        Intent intent = started();
        while (intent != null && !intent.getComponent().getClassName().equals(activityClass.getName())) intent = started();
        assertNotNull(activityClass.getSimpleName() + " started", intent);
        return intent;
    }

    @Test
    public void shareRowListsInstalledShareApps() throws Exception {
        // A package with an activity that accepts ACTION_SEND of plain text. It is registered with
        // the shadow package manager before MainActivity starts, so the share row finds exactly
        // one app.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.name = "WhatsApp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        MainActivity activity = main();
        View shareRow = row(page(activity, 0, R.id.homeFragmentRecyclerView), 5);
        // With a share app present, the row's upper part shows.
        assertEquals(View.VISIBLE, shareRow.findViewById(R.id.upperLayout).getVisibility());
        RecyclerView apps = shareRow.findViewById(R.id.listView);
        assertEquals(1, apps.getAdapter().getItemCount());
        row(apps, 0).performClick();
        // The click starts ACTION_SEND aimed directly at that package, with no chooser.
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
    }

    /** Pulls a list down to refresh, as the user's swipe does. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener is private, so it is read by reflection and called as a finished swipe
        // would call it. This depends on the library keeping the field name mListener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // settle waits for the reload that the refresh starts.
        settle();
    }

    /** The text that the chooser of the last started share hands on. */
    static String sharedText() {
        // The share may start only after a network reply, so this polls until some activity start
        // is queued instead of reading at once.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose EXTRA_TEXT carries the message.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void dailyDealsTabPagesRefreshesAndOpensDeals() throws Exception {
        MainActivity activity = main();
        selectTab(activity, R.id.navigation_daily_deals);
        // Pager page 3 is the daily deals tab. Its list loads 20 deals per page.
        RecyclerView deals = page(activity, 3, R.id.homeDealsRecyclerView);
        assertEquals(20, deals.getAdapter().getItemCount());
        // Laying out the last row of a page starts the request for the next page.
        row(deals, 19);
        settle();
        assertEquals(40, deals.getAdapter().getItemCount());
        // Offline at the end of the list, Retry goes on from where the list ends.
        setOnline(false);
        // The failed load leaves 40 rows, so the retry below must append exactly one page, giving
        // 60.
        row(deals, 39);
        setOnline(true);
        page(activity, 3, R.id.actionButton).performClick();
        settle();
        assertEquals(60, deals.getAdapter().getItemCount());
        row(deals, 59); // the empty page after the last ends the list
        settle();
        assertEquals(60, deals.getAdapter().getItemCount());
        // Reaching the end shows no error panel.
        assertEquals(View.GONE, page(activity, 3, R.id.errorContainer).getVisibility());
        pullToRefresh(page(activity, 3, R.id.swipeContainer));
        // Pull to refresh drops the later pages and starts over with one page.
        assertEquals(20, deals.getAdapter().getItemCount());

        // A deal with a coupon opens the sheet, whose button copies the code and opens the store.
        row(deals, 1).performClick();
        // settle lets the sheet's expand animation run.
        settle();
        View sheet = activity.findViewById(R.id.dealDetailsBottomSheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("DAY1", text(sheet, R.id.dealCouponCode));
        sheet.findViewById(R.id.getDealButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The button puts the code on the clipboard before opening the deal's link in the web
        // view.
        assertEquals("DAY1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("https://www.flipkart.com/dp/1", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());
        // One with neither description nor coupon opens in a browser tab.
        row(deals, 2).performClick();
        assertEquals("https://www.myntra.com/dp/2", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());
        // Sharing hands on the stand-in's short link.
        row(deals, 0).findViewById(R.id.dealShareImg).performClick();
        // The shared text ends with a link whose prefix is the test server's short-link path.
        assertTrue(sharedText().contains("Buy it here: " + api.url() + "s/"));

        // Errors that come back after the screen has closed change nothing.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PreferencesHelper.setCurrentCountry("us"); // a country the API doesn't serve
        BottomNavigationView tabs = closed.get().findViewById(R.id.bottomNavigationView);
        // Switching to both deal tabs sends requests for the unserved country. The activity is
        // destroyed before their errors arrive, and the final settle delivers them, which must not
        // throw.
        tabs.setSelectedItemId(R.id.navigation_daily_deals);
        tabs.setSelectedItemId(R.id.navigation_coupons);
        closed.destroy();
        settle();
    }

    @Test
    public void todaysDealsPanelsAndDeals() {
        PreferencesHelper.setCurrentCountry("in"); // as MainActivity, which opens it, stored it
        // Offline before the screen is built, so its first load fails with the No Internet panel.
        setOnline(false);
        TodaysDealsActivity activity = Robolectric.buildActivity(TodaysDealsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorContainer).getVisibility());
        assertEquals("No Internet", text(activity.getWindow().getDecorView(), R.id.titleTextView));
        setOnline(true);
        // Retrying back online loads the first page and hides the panel.
        activity.findViewById(R.id.actionButton).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.errorContainer).getVisibility());
        RecyclerView deals = activity.findViewById(R.id.homeDealsRecyclerView);
        for (int end : new int[]{19, 39, 59}) { // the empty page after the last ends the list
            // Rows 19 and 39 load pages two and three. Row 59 asks once more and adds nothing.
            row(deals, end);
            settle();
        }
        assertEquals(60, deals.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.errorContainer).getVisibility());
        // Here a deal with a coupon opens in a browser tab too.
        row(deals, 1).performClick();
        assertEquals("https://www.flipkart.com/dp/1", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());

        PreferencesHelper.setCurrentCountry("ae");
        activity = Robolectric.buildActivity(TodaysDealsActivity.class).setup().get();
        settle();
        // For this country the served reply gives the Oops! panel, while the list keeps its
        // height.
        assertEquals("Oops!", text(activity.getWindow().getDecorView(), R.id.titleTextView));
        assertTrue(activity.findViewById(R.id.swipeContainer).getHeight() > 0); // the list stays on screen
        PreferencesHelper.setCurrentCountry("us");
        activity = Robolectric.buildActivity(TodaysDealsActivity.class).setup().get();
        settle();
        // An unserved country gives the generic Something went wrong panel.
        assertEquals("Something went wrong", text(activity.getWindow().getDecorView(), R.id.titleTextView));
    }

    @Test
    public void couponsTabPagesFiltersAndOpensOffers() throws Exception {
        MainActivity activity = main();
        selectTab(activity, R.id.navigation_coupons);
        // Pager page 2 is the coupons tab. It also loads 20 deals per page, but its list ends
        // after two pages.
        RecyclerView deals = page(activity, 2, R.id.homeDealsRecyclerView);
        assertEquals(20, deals.getAdapter().getItemCount());
        row(deals, 19);
        settle();
        assertEquals(40, deals.getAdapter().getItemCount());
        row(deals, 39); // the empty page after the last ends the list
        settle();
        assertEquals(40, deals.getAdapter().getItemCount());
        // Reaching the end shows no error panel here either.
        assertEquals(View.GONE, page(activity, 2, R.id.errorContainer).getVisibility());
        // An offline pull to refresh, then Retry, starts again at the first deal (row 0 below).
        setOnline(false);
        // The offline refresh fails and leaves the error panel, whose action button then retries.
        pullToRefresh(page(activity, 2, R.id.swipeContainer));
        setOnline(true);
        page(activity, 2, R.id.actionButton).performClick();
        settle();

        // The fab sits two levels above the list, in the page that holds it.
        View fab = ((View) deals.getParent().getParent()).findViewById(R.id.fab);
        fab.performClick();
        // The filter screen's intent is taken here, so the next check finds the offer detail
        // screen.
        started(FilterActivity.class);
        row(deals, 0).performClick();
        // Row 0 is the first offer again after the reload, and its click passes the whole deal.
        assertEquals("Amazon: Fashion offer 1",
                ((CategoryDeal) started(OfferDetailActivity.class).getSerializableExtra("data")).getTitle());

        row(deals, 0).findViewById(R.id.dealMenuImg).performClick();
        // Menu item 1 opens the deals list by category. Item 0, used below, shares.
        popupMenu().performItemClick(null, 1, 1);
        Intent list = started(DealsListActivity.class);
        assertEquals("categoryId", list.getStringExtra("type"));
        row(deals, 0).findViewById(R.id.dealMenuImg).performClick();
        popupMenu().performItemClick(null, 0, 0);
        // The share text is the title, an @, the store name, then the short link.
        assertTrue(sharedText().contains("Amazon: Fashion offer 1 @ Amazon - Buy it here: " + api.url() + "s/"));
    }

    /** The list of the row menu that is showing. */
    private static ListView popupMenu() {
        // The popup is the most recently added window, so its view tree is searched for the menu's
        // list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return (ListView) find(windows.get(windows.size() - 1), ListView.class);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, parent before children. Returns the first match in child order, or null
        // when no view in the tree is of the type.
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void storesTabShowsCategoriesOfStores() {
        MainActivity activity = main();
        selectTab(activity, R.id.navigation_stores);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The stores tab is pager page 1, so selecting it moves the pager there.
        assertEquals(1, pager.getCurrentItem());
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        android.widget.LinearLayout rows = page.findViewById(R.id.fragmentLinearLayout);
        assertEquals(26, rows.getChildCount()); // a header and a row of stores for each of 13 categories
        // Even children are headers and odd ones their store rows, so child 2 is the second
        // category's header.
        assertEquals("Fashion", text(rows.getChildAt(2), R.id.txvCategoryName));
        rows.getChildAt(2).findViewById(R.id.txvSeeAll).performClick();
        assertEquals("Fashion", ((Category) started(CategoryDetailActivity.class).getSerializableExtra("category")).getName());
        ((android.view.ViewGroup) ((android.view.ViewGroup) rows.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("https://www.flipkart.com/", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());
        // For this country the page hides its own toolbar.
        assertEquals(View.GONE, page.findViewById(R.id.homeScreenToolbar).getVisibility());

        PreferencesHelper.setCurrentCountry("ae");
        activity = main();
        // With ae, the stores page is the first and only tab, and it shows its own toolbar and a
        // country-specific search hint.
        page = ((androidx.fragment.app.FragmentStatePagerAdapter) activity.<ViewPager>findViewById(R.id.viewpager).getAdapter()).getItem(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.homeScreenToolbar).getVisibility());
        assertEquals("Search in the UAE", page.<EditText>findViewById(R.id.etSearch).getHint().toString());
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        MainActivity activity = main();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The two arrays pair by index: each drawer item must start the screen at the same index.
        int[] screens = {R.id.nav_shop_by_category, R.id.nav_daily_deals, R.id.nav_coupons_by_category, R.id.nav_coupons_by_stores};
        Class<?>[] opened = {AllCategoriesActivity.class, TodaysDealsActivity.class, DealsCategoryActivity.class, DealsByStoresActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // performIdentifierAction runs the item's selection as a tap would.
            drawer.getMenu().performIdentifierAction(screens[i], 0);
            assertEquals(opened[i].getName(), started().getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share opens a chooser whose inner intent's text includes the app's share link string.
        assertTrue(started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains(activity.getString(R.string.share_url)));
        drawer.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        assertEquals("market://details?id=com.ixtadex.compare.online.shopping.dubai", started().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_facebook, 0);
        assertTrue(started().getDataString().startsWith("https://www.facebook.com/"));
        drawer.getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        // No app handles email in the test runtime, so the app shows this toast instead.
        assertEquals("Email client not found on your device!", ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.currentCountry, 0);
        settle();
        // The picker is a dialog fragment, found by its tag once settle has shown it.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView();
        assertEquals(4, countries.getAdapter().getCount());
        // Item 1 of the four countries is ae, as the checks below confirm.
        shadowOf(countries).performItemClick(1);
        settle();
        assertEquals("ae", PreferencesHelper.getCurrentCountry());
        // With ae, the app keeps only the Stores tab, hides the bottom bar and the
        // coupons-by-stores item, and shows the code in the country item's title.
        assertEquals("Stores", StartupTest.tabs(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigationView).getVisibility());
        assertFalse(drawer.getMenu().findItem(R.id.nav_coupons_by_stores).isVisible());
        assertEquals("AE - Tap to Change", drawer.getMenu().findItem(R.id.currentCountry).getTitle().toString());
    }

    @Test
    public void backHidesSheetClosesDrawerGoesHomeThenAsksForRating() {
        MainActivity activity = main();
        // Opens the sheet directly with only a title and a link, then settles so that it is
        // expanded.
        activity.showDealDetailsBottomSheet("Deal", "", "", "https://www.amazon.in/", "", "");
        settle();
        View sheet = activity.findViewById(R.id.dealDetailsBottomSheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        // The first back press only hides the open sheet.
        activity.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so only the close needs its frames driven.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        waitFor(() -> { // the frames of the closing slide
            // Each poll calls computeScroll to advance the slide until the drawer reports it is
            // closed.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        selectTab(activity, R.id.navigation_stores);
        // Back on a tab other than home returns the pager to page 0 and leaves the activity open.
        activity.onBackPressed();
        settle();
        assertEquals(0, activity.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        assertFalse(activity.isFinishing());

        // The dialog comes on every fourth back press that reaches it; its NO is one more press.
        for (int exit = 1; exit <= 5; exit++) {
            // A new MainActivity for each exit after the first. The press count carries over
            // between them.
            if (exit > 1) activity = main();
            activity.onBackPressed();
            Dialog rating = ShadowDialog.getLatestDialog();
            // getLatestDialog can still return an earlier, dismissed dialog, so only a showing one
            // counts as asked.
            boolean asked = rating != null && rating.isShowing();
            // Counting presses: exit 1 is press 1 and asks, and its NO is press 2. Exits 2 and 3
            // are presses 3 and 4. Exit 4 is press 5 and asks again, its NO is press 6, and exit 5
            // is press 7.
            assertEquals("exit " + exit, exit == 1 || exit == 4, asked);
            if (asked) {
                ((androidx.appcompat.app.AlertDialog) rating).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
                settle();
            }
            assertTrue(activity.isFinishing());
            // Dismissed so it stops showing and cannot count as asked on the next exit.
            if (rating != null) rating.dismiss();
        }
    }
}
