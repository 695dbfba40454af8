/*
 * Robolectric tests cover the category, store, deal-list, filter and offer-detail screens. Each is
 * opened with a hand-built intent, then the tests check texts, list counts, visibility and the
 * intent each tap starts. Store-front data for "in" is built per test instance, and slices of its
 * categories and deal lists are passed in as extras, while the @Before method stores the same
 * country. Helpers open and settle a screen, read a TextView or list count, assert the class of a
 * started screen and pull the Store URL out of a web view intent. Offer tests fetch single deals
 * from the test API server and decode them with Gson.
 */
package com.ixtadex.compare.online.shopping.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The category, store, deal-list, filter and offer screens (J10-J15). */
public class ScreensTest extends AppTestBase {

    /**
     * A field initialiser, so JUnit builds a fresh copy for every test method; the in-place trim
     * of a category's store list below therefore stays inside that one test.
     */
    private final FrontStoreResponse front = storeFront("in");

    @Before
    public void country() {
        PreferencesHelper.setCurrentCountry("in"); // as MainActivity, which opens them, stored it
    }

    /**
     * The intent's component is replaced with the screen class, so callers pass bare intents
     * holding only extras; setup drives the activity through create, start and resume before
     * settle.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static int count(Activity activity, int listId) {
        return activity.<RecyclerView>findViewById(listId).getAdapter().getItemCount();
    }

    /**
     * Fails unless the intent returned by started() targets the given screen, then hands it back
     * for checks on its extras.
     */
    private static Intent startedScreen(Class<?> screen) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * These screens open store pages in StoreWebViewActivity with a Store extra, so the URL is
     * read from that Store.
     */
    private static String storeUrl(Intent browserTab) {
        assertEquals(StoreWebViewActivity.class.getName(), browserTab.getComponent().getClassName());
        return ((Store) browserTab.getSerializableExtra("store")).getUrl();
    }

    @Test
    public void allCategoriesFromTheExtraOrTheApiWithPanels() {
        // With no data extra the screen fetches categories from the API, thirteen for "in";
        // tapping row 2 opens the category detail with that Category.
        AllCategoriesActivity activity = open(AllCategoriesActivity.class, new Intent());
        assertEquals(13, count(activity, R.id.allcategory_recycler_view));
        row(activity.findViewById(R.id.allcategory_recycler_view), 2).performClick();
        assertEquals("Electronics", ((Category) startedScreen(CategoryDetailActivity.class).getSerializableExtra("category")).getName());

        api.stop(); // a passed list needs no request
        try {
            // A passed list of the first two categories is shown as it is, with the error
            // container hidden.
            activity = open(AllCategoriesActivity.class, new Intent().putExtra("data", new ArrayList<>(front.getCategories().subList(0, 2))));
            assertEquals(2, count(activity, R.id.allcategory_recycler_view));
            assertEquals(View.GONE, activity.findViewById(R.id.errorContainer).getVisibility());
            // With no data and the server stopped, the request fails and the generic error title
            // shows.
            activity = open(AllCategoriesActivity.class, new Intent());
            assertEquals("Something went wrong", text(activity, R.id.titleTextView));
        } finally {
            // Restarted on the same port and assigned back to api, so later requests in this and
            // other tests still reach api.url().
            api = dealsapi.DealsApiServer.start(java.net.URI.create(api.url()).getPort());
        }
        // For country gb the title reads Oops!, and the error container has a real height, so it
        // is laid out and not just marked visible.
        PreferencesHelper.setCurrentCountry("gb");
        activity = open(AllCategoriesActivity.class, new Intent());
        assertEquals("Oops!", text(activity, R.id.titleTextView));
        assertTrue(activity.findViewById(R.id.errorContainer).getHeight() > 0);
        setOnline(false);
        // Offline, the same screen shows the No Internet title.
        assertEquals("No Internet", text(open(AllCategoriesActivity.class, new Intent()), R.id.titleTextView));
    }

    @Test
    public void categoryDetailShowsCarouselAndStores() {
        // Category 1 has two carousel pages: the first opens a web link in the web view screen,
        // and the second sends a market: link out as a plain intent.
        CategoryDetailActivity activity = open(CategoryDetailActivity.class, new Intent().putExtra("category", front.getCategories().get(1)));
        assertEquals("Fashion", text(activity, R.id.txvCategory));
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.categoryCarouselView)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        assertEquals("https://www.myntra.com/sale", storeUrl(started()));
        pages.getChildAt(1).performClick();
        assertEquals("market://details?id=com.myntra.android", started().getDataString());
        RecyclerView stores = activity.findViewById(R.id.categoryRecyclerView);
        // Three stores are listed, and row 0's store opens its home page in the web view screen.
        assertEquals(3, stores.getAdapter().getItemCount());
        row(stores, 0).performClick();
        assertEquals("https://www.flipkart.com/", storeUrl(started()));

        activity = open(CategoryDetailActivity.class, new Intent().putExtra("category", front.getCategories().get(2)));
        // Category 2 has no carousel, so the carousel view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.categoryCarouselView).getVisibility());
        // A browser's custom tabs service that connects prewarms a one-store category, or none.
        Category oneStore = front.getCategories().get(2);
        // Clearing from index 1 to the end leaves exactly one store in the list.
        oneStore.getStores().subList(1, oneStore.getStores().size()).clear();
        // onCustomTabsConnected is called directly, and the test only requires that neither a
        // one-store category nor a missing category extra throws.
        open(CategoryDetailActivity.class, new Intent().putExtra("category", oneStore)).onCustomTabsConnected();
        open(CategoryDetailActivity.class, new Intent()).onCustomTabsConnected();
    }

    @Test
    public void dealsByStoresAndByCategoryOpenListsAndSwap() {
        // As the lite apps' "More" opens it, with extras but no "data".
        DealsByStoresActivity stores = open(DealsByStoresActivity.class, new Intent().putExtra("stores", new ArrayList<>()));
        RecyclerView grid = stores.findViewById(R.id.dealStoreRecyclerView);
        // An empty stores extra still yields eight store tiles.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildCount() > 0); // laid out without help
        assertEquals("4 Offers", ((TextView) row(grid, 1).findViewById(R.id.dealsCount)).getText().toString());
        // A tile opens the deal list typed storeId, with that store as the single identifier.
        row(grid, 1).performClick();
        Intent list = startedScreen(DealsListActivity.class);
        assertEquals("storeId", list.getStringExtra("type"));
        assertEquals("Flipkart", ((List<StoreCategoryIdentifier>) list.getSerializableExtra("storeIdsList")).get(0).getName());
        assertEquals(stores.getString(R.string.txt_coupons_by_category), text(stores, R.id.dealsStoreBottom));
        // The bottom button swaps views: here it finishes the store grid and starts the category
        // grid, and the category grid's button starts the store grid in turn.
        stores.findViewById(R.id.dealsStoreBottom).performClick();
        assertTrue(stores.isFinishing());
        startedScreen(DealsCategoryActivity.class);

        DealsCategoryActivity categories = open(DealsCategoryActivity.class,
                new Intent().putExtra("data", new ArrayList<>(front.getDealsCategories().subList(0, 3))));
        grid = categories.findViewById(R.id.dealCategoryRecyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 2).performClick();
        list = startedScreen(DealsListActivity.class);
        assertEquals("Mobiles", ((List<StoreCategoryIdentifier>) list.getSerializableExtra("categoriesIdsList")).get(0).getName());
        assertEquals(categories.getString(R.string.txt_coupons_by_stores), text(categories, R.id.dealsCategoryBottom));
        categories.findViewById(R.id.dealsCategoryBottom).performClick();
        startedScreen(DealsByStoresActivity.class);
        // With no data extra the category grid still fills and lays out its children.
        assertTrue(open(DealsCategoryActivity.class, new Intent()).<RecyclerView>findViewById(R.id.dealCategoryRecyclerView).getChildCount() > 0);
    }

    /**
     * Builds the extras a store tile passes: type storeId and a one-element identifier list.
     */
    private static Intent storeList(StoreCategoryIdentifier store) {
        return new Intent().putExtra("type", "storeId").putExtra("storeIdsList", new ArrayList<>(Collections.singletonList(store)));
    }

    /**
     * Collects one TextView's text from every row, position by position, across the whole adapter
     * count.
     */
    private static List<String> column(DealsListActivity activity, int id) {
        RecyclerView deals = activity.findViewById(R.id.dealListRecyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < deals.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(deals, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void dealsListFiltersPagesAndNarrows() {
        DealsListActivity activity = open(DealsListActivity.class, storeList(front.getDealsStores().get(0)));
        assertEquals("Amazon Coupons", text(activity, R.id.action_bar_title));
        // Store 0 has five deals, and each row shows its store name.
        assertEquals(Collections.nCopies(5, "Amazon"), column(activity, R.id.dealStoreName));

        Intent all = new Intent().putExtra("type", "all").putExtra("categoriesIdsList", new ArrayList<>())
                .putExtra("storeIdsList", new ArrayList<>()).putExtra("typesList", new ArrayList<>(Arrays.asList("coupon", "cashback")));
        activity = open(DealsListActivity.class, all);
        assertEquals("Deals", text(activity, R.id.action_bar_title));
        // Type all limited to coupon and cashback shows 20 on the first page, and reaching row 19
        // fetches one more, giving 21.
        assertEquals(20, count(activity, R.id.dealListRecyclerView));
        row(activity.findViewById(R.id.dealListRecyclerView), 19);
        settle();
        assertEquals(21, count(activity, R.id.dealListRecyclerView));

        // A filter result replaces the filters; "none" changes nothing.
        activity.findViewById(R.id.fabDeals).performClick();
        Intent filter = startedScreen(FilterActivity.class);
        shadowOf(activity).receiveResult(filter, 3, new Intent().putExtra("type", "none"));
        assertEquals(21, count(activity, R.id.dealListRecyclerView));
        shadowOf(activity).receiveResult(filter, 3, new Intent().putExtra("type", "all")
                .putExtra("categoriesIdsList", new ArrayList<>(front.getDealsCategories().subList(0, 1)))
                .putExtra("storeIdsList", new ArrayList<>()).putExtra("typesList", new ArrayList<>()));
        settle();
        // Filtering to deals category 0 with no stores or types shows four deals, all in that
        // category.
        assertEquals(Collections.nCopies(4, "Fashion"), column(activity, R.id.dealCategoryName));
        // A row view from the list about to be replaced is kept so it can be tapped afterwards.
        View replaced = row(activity.findViewById(R.id.dealListRecyclerView), 0);
        shadowOf(activity).receiveResult(filter, 3, all); // pages again under new filters
        replaced.performClick(); // a tap on a row of the list just dropped does nothing
        settle();
        row(activity.findViewById(R.id.dealListRecyclerView), 19);
        settle();
        // Back under the original filters, paging past row 19 again gives 21.
        assertEquals(21, count(activity, R.id.dealListRecyclerView));
        // Four stores have 20 deals: the empty page after them ends the list.
        activity = open(DealsListActivity.class, new Intent(all).putExtra("typesList", new ArrayList<>())
                .putExtra("storeIdsList", new ArrayList<>(front.getDealsStores().subList(0, 4))));
        // Reaching row 19 asks for the next page, which comes back empty, so the count stays 20
        // and neither the no-deals text nor a hidden FAB follows.
        row(activity.findViewById(R.id.dealListRecyclerView), 19);
        settle();
        assertEquals(20, count(activity, R.id.dealListRecyclerView));
        assertEquals(View.GONE, activity.findViewById(R.id.txvNoDeals).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabDeals).getVisibility());

        // The row menu narrows the list to the deal's store, whose id the filter screen then gets.
        activity = open(DealsListActivity.class, new Intent().putExtra("type", "categoryId")
                .putExtra("categoriesIdsList", new ArrayList<>(front.getDealsCategories().subList(1, 2))));
        assertEquals("Electronics Coupons", text(activity, R.id.action_bar_title));
        // Position 0 with type storeId narrows the list to row 0's store, which the title then
        // names; the filter screen receives that store as id 2.
        activity.callback(null, "storeId", 0);
        settle();
        assertEquals("Flipkart Coupons", text(activity, R.id.action_bar_title));
        activity.findViewById(R.id.fabDeals).performClick();
        List<StoreCategoryIdentifier> picked = (List<StoreCategoryIdentifier>) startedScreen(FilterActivity.class).getSerializableExtra("storeIdsList");
        assertEquals(2, picked.get(0).getId());

        // No deals: the "no deals" text and the link to the store.
        activity = open(DealsListActivity.class, storeList(front.getDealsStores().get(7)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txvNoDeals).getVisibility());
        assertEquals("Shop at Swiggy", text(activity, R.id.txvShopAt));
        assertTrue(activity.findViewById(R.id.txvNoDeals).getHeight() > 0 && activity.findViewById(R.id.txvShopAt).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.dealListRecyclerView).getHeight() > 0); // beside them the list stays
        activity.findViewById(R.id.txvShopAt).performClick();
        assertEquals("https://www.swiggy.com/", storeUrl(started()));
    }

    @Test
    public void filterScreensHandBackThePicks() {
        // Extras as the deal list passes them: one category, one store and only the coupon type.
        Intent fromList = new Intent().putExtra("type", "all")
                .putExtra("categoriesIdsList", new ArrayList<>(front.getDealsCategories().subList(0, 1)))
                .putExtra("storeIdsList", new ArrayList<>(front.getDealsStores().subList(0, 1)))
                .putExtra("typesList", new ArrayList<>(Collections.singletonList("coupon")));
        FilterActivity filter = open(FilterActivity.class, fromList);
        assertEquals("Fashion", text(filter, R.id.filteredCat));
        assertEquals("Amazon", text(filter, R.id.filteredStores));
        assertTrue(filter.<CheckBox>findViewById(R.id.typeCheckCoupons).isChecked());
        assertFalse(filter.<CheckBox>findViewById(R.id.typeCheckdeals).isChecked());
        // The All row checks every type, and tapping the coupons row then unchecks coupons, which
        // leaves deal and cashback, as the result later shows.
        filter.findViewById(R.id.typeCheckAllLayout).performClick();
        assertTrue(filter.<CheckBox>findViewById(R.id.typeCheckdeals).isChecked());
        filter.findViewById(R.id.typeCheckCouponsLayout).performClick();

        // The stores row starts FilterListActivity; the test builds that screen from a copy of the
        // started intent and returns its result to the filter by hand.
        filter.findViewById(R.id.checkDealsStores).performClick();
        Intent pick = startedScreen(FilterListActivity.class);
        FilterListActivity list = open(FilterListActivity.class, new Intent(pick));
        RecyclerView stores = list.findViewById(R.id.filterListRecyclerView);
        assertEquals(8, stores.getAdapter().getItemCount());
        // The store already picked starts checked, and tapping row 1 adds a second store.
        assertTrue(((CheckBox) row(stores, 0).findViewById(R.id.filterlistCheck)).isChecked());
        assertFalse(((CheckBox) row(stores, 1).findViewById(R.id.filterlistCheck)).isChecked());
        row(stores, 1).performClick();
        list.findViewById(R.id.filterListApply).performClick();
        // The list's Apply sets result code 2, and the filter shows the returned picks joined by a
        // comma.
        assertEquals(2, shadowOf(list).getResultCode());
        shadowOf(filter).receiveResult(pick, 2, shadowOf(list).getResultIntent());
        assertEquals("Amazon,Flipkart", text(filter, R.id.filteredStores));

        filter.findViewById(R.id.apply_layout).performClick();
        // The filter's Apply sets result code 3 with type all, two stores and the types still
        // checked.
        assertEquals(3, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("all", result.getStringExtra("type"));
        assertEquals(2, ((List<?>) result.getSerializableExtra("storeIdsList")).size());
        assertEquals(new ArrayList<>(Arrays.asList("deal", "cashback")), result.getSerializableExtra("typesList"));

        filter = open(FilterActivity.class, fromList);
        // Back sets a result of type none, which the deal list treats as no change.
        filter.onBackPressed();
        assertEquals("none", shadowOf(filter).getResultIntent().getStringExtra("type"));
        // Opened from the coupons tab, Apply opens the deal list itself.
        filter = open(FilterActivity.class, new Intent());
        // An intent with no extras is how the coupons tab opens it, and Apply then starts
        // DealsListActivity typed all.
        filter.findViewById(R.id.apply_layout).performClick();
        assertEquals("all", startedScreen(DealsListActivity.class).getStringExtra("type"));
    }

    /**
     * Requests deal number index from the category_deals endpoint with count 1 and maps the first
     * element of its deals array onto CategoryDeal with Gson.
     */
    private CategoryDeal deal(int index) {
        return new com.google.gson.Gson().fromJson(com.google.gson.JsonParser.parseString(
                new String(readAll(api.url() + "api/in/category_deals?offset=" + index + "&count=1")))
                .getAsJsonObject().getAsJsonArray("deals").get(0), CategoryDeal.class);
    }

    /**
     * Reads the whole response body, rethrowing IOException unchecked so the call fits inside an
     * expression.
     */
    private static byte[] readAll(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void offerDetailShowsTheOfferAndActsOnIt() {
        // Deal 0 is a coupon: tapping Get Coupon Code copies its code to the clipboard and opens
        // the offer URL in the web view screen.
        OfferDetailActivity activity = open(OfferDetailActivity.class, new Intent().putExtra("data", deal(0)));
        assertEquals("Amazon", text(activity, R.id.offerDetailStoreName));
        assertEquals("Fashion", text(activity, R.id.offerDetailCatName));
        assertEquals("Amazon: Fashion offer 1", text(activity, R.id.offerDetailTitle));
        assertEquals("Valid once per user.", text(activity, R.id.offerDetailTCTxt));
        assertEquals("Get Coupon Code", text(activity, R.id.offerDetailGetCoupon));
        activity.findViewById(R.id.offerDetailGetCoupon).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("https://www.amazon.in/offer/0", storeUrl(started()));
        // Show others opens the deal list for the offer's store, which has id 1.
        activity.findViewById(R.id.offerDetailShowOthers).performClick();
        Intent others = startedScreen(DealsListActivity.class);
        assertEquals(1, ((List<StoreCategoryIdentifier>) others.getSerializableExtra("storeIdsList")).get(0).getId());
        // Menu item 2 shares text whose link goes through the API's s/ path.
        shadowOf(activity).clickMenuItem(R.id.offer_detail_menu_item_2);
        assertTrue(HomeScreenTest.sharedText().contains("Buy it here: " + api.url() + "s/"));

        // Deal 1 has no code, so the button reads Activate Deal, the description says no code is
        // needed and a tap toasts Deal Activated.
        activity = open(OfferDetailActivity.class, new Intent().putExtra("data", deal(1)));
        assertEquals("Activate Deal", text(activity, R.id.offerDetailGetCoupon));
        assertTrue(text(activity, R.id.offerDetailDescTxt).contains("No coupon code required"));
        activity.findViewById(R.id.offerDetailGetCoupon).performClick();
        assertEquals("Deal Activated", ShadowToast.getTextOfLatestToast());
        activity = open(OfferDetailActivity.class, new Intent().putExtra("data", deal(2)));
        // For deal 2 the terms section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.offerDetailTC).getVisibility());
    }
}
