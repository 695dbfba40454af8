/*
 * Builds the app's main screen, with a toolbar, a side drawer, a bottom navigation bar and a
 * ViewPager of fragments, from store-front data taken from a preferences cache or fetched over the
 * network. onCreate calls managePageElements, which either builds the screen from cache through
 * handleStoreFrontData and refreshes quietly, or waits for fetchServerData to deliver data first.
 * The fields response, fragments, storeList and prevMenuItem hold the state shared by these steps;
 * handleStoreFrontData needs response to be set before it runs. Selections in both menus, the deal
 * bottom sheet, the Back chain and remote-config loading are handled here too.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mukesh.countrypicker.Country;
import com.ixtadex.compare.online.shopping.dubai.adapters.ViewPagerAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.dialogs.AddLiteAppsDialog;
import com.ixtadex.compare.online.shopping.dubai.fragments.AllCouponsFragment;
import com.ixtadex.compare.online.shopping.dubai.fragments.DailyDealsFragment;
import com.ixtadex.compare.online.shopping.dubai.fragments.HomeFragment;
import com.ixtadex.compare.online.shopping.dubai.fragments.StoreFragment;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.helpers.ServerMaintenanceNotifier;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Constants;
import com.ixtadex.compare.online.shopping.dubai.utils.CounterConstants;
import com.ixtadex.compare.online.shopping.dubai.utils.GlobalReferenceEngine;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onNavigationItemSelected serves both the bottom bar and the drawer, because both listeners
 * are this activity; onConfigLoaded runs once GlobalReferenceEngine has loaded config.
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener, GlobalReferenceEngine.Callback {

    /**
     * Rebuilt on each handleStoreFrontData call; the index of each fragment here is what tabsOrder
     * values refer to.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView imageViewAddToHome;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;
    /**
     * The bottom item checked last, so that onPageSelected can uncheck it when another page is
     * shown.
     */
    private MenuItem prevMenuItem;
    private LinearLayout dealDetailsBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private ClipboardManager clipboardManager;
    /**
     * The data the current tabs were built from; it is set from cache in managePageElements and
     * from the network only on the loading path.
     */
    private FrontStoreResponse response;
    /**
     * Cleared and refilled rather than replaced, so the add-to-home click listener, which holds
     * this same list, always sees the latest stores.
     */
    private ArrayList<StoreCategoryIdentifier> storeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Reads the data of the launching intent, so an incoming link is opened as the activity
        // starts.
        listenExternalUrl();

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        imageViewAddToHome = findViewById(R.id.addToHome);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        viewPager = findViewById(R.id.viewpager);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        navigationView.setNavigationItemSelectedListener(this);

        dealDetailsBottomSheet = findViewById(R.id.dealDetailsBottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(dealDetailsBottomSheet);
        // The sheet starts hidden; showDealDetailsBottomSheet fills it and expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        dealDetailsBottomSheet.setOnClickListener(view -> {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // managePageElements may build the tabs now or only after a network reply, so the country
        // title and drawer items are set here on either path.
        managePageElements();
        changeCountryMenuTitle();
        showOrHideNavigationMenu();
    }

    /**
     * Cached data is used only if it is for the current country and has placeholder text and at
     * least one category. In that case the screen is built at once and refreshed quietly.
     * Otherwise the user waits for the network.
     */
    public void managePageElements() {
        response = PreferencesHelper.getHomeScreenData();
        // Example: a cache holding another country's code, a blank placeholder or an empty
        // category list fails this check, so the screen waits on the network with a loading state.
        if (response != null && currentCountry.equalsIgnoreCase(response.getCountryCode()) && !Utils.isNullOrEmpty(response.getPlaceholderText()) && response.getCategories() != null && !response.getCategories().isEmpty()) {
            showOrHideElements(true, "");
            handleStoreFrontData();
            // This refresh only saves a newer copy to the cache; the tabs already on screen are
            // not rebuilt from it.
            fetchServerData(false);
        } else {
            fetchServerData(true);
        }
    }

    /**
     * showLoading both goes to TaskHandler and decides whether the reply drives the screen: when
     * true, errors raise the retry dialog and data builds the tabs; when false, only the cache is
     * updated.
     */
    private void fetchServerData(boolean showLoading) {
        if (Utils.isNetworkConnected(this)) {
            TaskHandler.getInstance().fetchStoreFrontData(this, showLoading, new TaskHandler.ResponseHandler<FrontStoreResponse>() {
                @Override
                public void onError(String error) {
                    if (showLoading) {
                        // An empty error text is replaced by the generic no-data message, so the
                        // dialog never shows a blank message.
                        showOrHideElements(false, Utils.isNullOrEmpty(error) ?
                                getString(R.string.no_data_found) : error);
                    }
                }

                @Override
                public void onResponse(FrontStoreResponse frontStoreResponse) {
                    if (showLoading) {
                        response = frontStoreResponse;
                        showOrHideElements(true, "");
                        handleStoreFrontData();
                    }

                    // Only replies with at least one category are cached, which is one of the
                    // checks managePageElements makes before using the cache.
                    if (frontStoreResponse != null && frontStoreResponse.getCategories() != null && !frontStoreResponse.getCategories().isEmpty()) {
                        PreferencesHelper.setHomeScreenData(frontStoreResponse);
                    }
                }
            });
        } else {
            // With no connection and no usable cache, the retry dialog names the missing
            // connection; with a usable cache, nothing is shown.
            if (showLoading) {
                showOrHideElements(false, getString(R.string.no_internet_alert_message));
            }
        }
    }

    /**
     * Does nothing when hasData is true. Otherwise it shows a dialog that neither Back nor an
     * outside tap can close, so its Retry button, which reruns managePageElements, is the only way
     * on.
     */
    private void showOrHideElements(boolean hasData, String errorMessage) {
        if (!hasData) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(errorMessage);
            builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                managePageElements();
            });
            Dialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Store data and add bottom navigation menu
     */
    private void handleStoreFrontData() {
        storeList.clear();
        storeList.addAll(response.getDealsStores());

        // The dialog gets the deal stores that storeList holds at the time of the click.
        imageViewAddToHome.setOnClickListener(view -> AddLiteAppsDialog.showDialog(this, storeList));

        fragments.clear();
        // The default country gets four fragments at indices 0 to 3: Home, Daily Deals, All
        // Coupons and Stores; any other country gets a single Stores fragment at index 0.
        if (currentCountry.equalsIgnoreCase(DEFAULT_COUNTRY)) {
            fragments.add(HomeFragment.newInstance(response, currentCountry));
            fragments.add(new DailyDealsFragment());
            fragments.add(new AllCouponsFragment());
            fragments.add(StoreFragment.newInstance(response, currentCountry));
            setTitle(getString(R.string.title_home));
        } else {
            fragments.add(StoreFragment.newInstance(response, currentCountry));
            setTitle(getString(R.string.title_stores));
        }

        // A new adapter is made on each build, so tabs from an earlier country or reply are
        // dropped when it is set on the pager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        List<Integer> tabItems = calculateViewPagerTabs();
        adapter.clearFragments();
        bottomNavigationView.getMenu().clear();

        // An out-of-range index from tabsOrder throws here, and the catch drops what was added and
        // falls back to every fragment in list order.
        try {
            for (int i = 0; i < tabItems.size(); i++) {
                Fragment fragment = fragments.get(tabItems.get(i));
                addBottomNavigationMenu(fragment, i);
                adapter.addFragment(fragment);
            }
        } catch (Exception e) {
            adapter.clearFragments();
            bottomNavigationView.getMenu().clear();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                addBottomNavigationMenu(fragment, i);
                adapter.addFragment(fragment);
            }
        }

        // With a single page there is nothing to switch between, so the bottom bar is hidden.
        if (adapter.getCount() == 1) {
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
            bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            Utils.apply(this, bottomNavigationView, "regular");
        }
        // The limit equals the tab count, so every page stays alive while the user swipes.
        viewPager.setOffscreenPageLimit(tabItems.size());
        viewPager.setAdapter(adapter);
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        viewPager.clearOnPageChangeListeners(); // the one of an earlier build
        viewPager.addOnPageChangeListener(new CustomOnPageChangeListener());

        // The country may have changed before this rebuild, so the drawer title is refreshed with
        // it.
        changeCountryMenuTitle();
    }

    /**
     * The menu order given to each item is its pager position, which onNavigationItemSelected
     * passes to setCurrentItem, so order and page must match. A fragment of any other type gets a
     * Home item at order 0.
     */
    private void addBottomNavigationMenu(Fragment fragment, int index) {
        if (fragment instanceof HomeFragment) {
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.navigation_home, index, getString(R.string.title_home)).setIcon(R.drawable.ic_home_grey);
        } else if (fragment instanceof StoreFragment) {
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.navigation_stores, index, getString(R.string.title_stores)).setIcon(R.drawable.ic_stores_grey);
        } else if (fragment instanceof AllCouponsFragment) {
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.navigation_coupons, index, getString(R.string.title_coupons)).setIcon(R.drawable.ic_coupons_grey);
        } else if (fragment instanceof DailyDealsFragment) {
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.navigation_daily_deals, index, getString(R.string.title_daily_deals)).setIcon(R.drawable.ic_daily_deals_grey);
        } else {
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.navigation_home, 0, getString(R.string.title_home)).setIcon(R.drawable.ic_home_grey);
        }
    }

    /**
     * Starts from the identity order 0..n-1 and uses the server's tabsOrder only when it has
     * between 1 and fragments.size() entries. Example: with four fragments, tabsOrder [3, 0] gives
     * a Stores tab, then a Home tab. With one fragment, [3, 0] is too long and [0] is kept, while
     * [3] is taken and then fails in fragments.get, which sends handleStoreFrontData to its
     * fallback.
     */
    public List<Integer> calculateViewPagerTabs() {
        List<Integer> list = new ArrayList<>();
        //Default tab
        for (int i = 0; i < fragments.size(); i++) {
            list.add(i);
        }

        try {
            if (response.getTabsOrder().size() <= fragments.size()) {
                if (response.getTabsOrder().size() >= 1) {
                    list = response.getTabsOrder();
                }
            }
        } catch (Exception e) {
            // A null response or null tabsOrder ends up here, and the identity order is returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * The action bar's own title is turned off in onCreate, so titles go into this custom TextView
     * inside the toolbar.
     */
    private void setTitle(String title) {
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(title);
    }

    public void changeCountryMenuTitle() {
        if (navigationView != null) {
            // Shows the upper-cased country code, for example "IN - Tap to Change"; tapping this
            // item opens the country picker in onNavigationItemSelected.
            navigationView.getMenu().findItem(R.id.currentCountry).setTitle(currentCountry.toUpperCase() + " - Tap to Change");
        }
    }

    /**
     * The default country shows four extra drawer items; in any other country, three of them are
     * hidden, and shop by category keeps whatever visibility it already had.
     */
    public void showOrHideNavigationMenu() {
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        MenuItem dailyDeals = menu.findItem(R.id.nav_daily_deals);
        MenuItem shopByCategory = menu.findItem(R.id.nav_shop_by_category);
        MenuItem couponsByCategory = menu.findItem(R.id.nav_coupons_by_category);
        MenuItem couponsByStores = menu.findItem(R.id.nav_coupons_by_stores);

        if (currentCountry.toLowerCase().equals(DEFAULT_COUNTRY)) {
            dailyDeals.setVisible(true);
            shopByCategory.setVisible(true);
            couponsByCategory.setVisible(true);
            couponsByStores.setVisible(true);
        } else {
            dailyDeals.setVisible(false);
            couponsByCategory.setVisible(false);
            couponsByStores.setVisible(false);
        }
    }

    /**
     * Fills the shared bottom sheet for one deal and expands it. A title that is null or empty
     * leaves the title view as it was.
     */
    public void showDealDetailsBottomSheet(String title, String description, String couponCode, String outboundUrl, String storeId, String storeName) {
        TextView dealTitle = dealDetailsBottomSheet.findViewById(R.id.dealTitle);
        TextView dealDescription = dealDetailsBottomSheet.findViewById(R.id.dealDescription);
        TextView dealCouponCode = dealDetailsBottomSheet.findViewById(R.id.dealCouponCode);
        TextView dealActionButton = dealDetailsBottomSheet.findViewById(R.id.getDealButton);

        if (!Utils.isNullOrEmpty(title)) {
            dealTitle.setVisibility(View.VISIBLE);
            dealTitle.setText(title);
        }

        if (Utils.isNullOrEmpty(description)) {
            dealDescription.setVisibility(View.GONE);
        } else {
            dealDescription.setVisibility(View.VISIBLE);
            dealDescription.setText(Utils.styleText(description));
        }

        // Without a code, the button only visits the store; with one, it shows the code
        // upper-cased and promises to copy it.
        if (Utils.isNullOrEmpty(couponCode)) {
            dealActionButton.setText(getString(R.string.activate_deal_and_visit_store));
            dealCouponCode.setVisibility(View.GONE);
        } else {
            dealCouponCode.setVisibility(View.VISIBLE);
            dealCouponCode.setText(couponCode.toUpperCase());
            dealActionButton.setText(getString(R.string.copy_code_and_visit_store));
        }

        // The listener is set again on each call, so it captures this deal's code and link, not
        // those of an earlier deal.
        dealActionButton.setOnClickListener(view -> {
            if (!Utils.isNullOrEmpty(couponCode) && clipboardManager != null) {
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("COUPON CODE", couponCode);
                // Set the clipboard's primary clip.
                clipboardManager.setPrimaryClip(clip);

                ToastHelper.showToast(this, "Coupon code copied successfully!", true);
            }
            // The outbound link opens whether or not there was a code to copy.
            Utils.openBrowserTab(getApplicationContext(), this, null, null, "", outboundUrl);
        });

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Logs every incoming intent link with its full text, then opens it in a browser tab only when
     * "http" appears anywhere in it. Any exception is recorded and not rethrown, so a bad link
     * cannot stop onCreate.
     */
    private void listenExternalUrl() {
        try {
            if (getIntent().getData() == null) return;
            String external_deeplink = getIntent().getData().toString();
            Bundle bundle = new Bundle();
            bundle.putString("Url", external_deeplink);
            GlobalTracker.from(this).sendCustomEvent("External Link Opened", bundle);

            if (external_deeplink.length() > 0) {
                if (external_deeplink.contains("http")) {
                    Utils.openBrowserTab(getApplicationContext(), this, null, null, "", Utils.formatUrl(external_deeplink));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Keeps the bottom bar's checked item in step with the page when the user swipes.
     */
    class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (prevMenuItem != null) {
                prevMenuItem.setChecked(false);
            } else {
                // On the first selection there is no previous item, so the first item, which the
                // bar checks by default, is unchecked instead.
                bottomNavigationView.getMenu().getItem(0).setChecked(false);
            }

            // Position maps straight to the menu index because items were added in pager order.
            bottomNavigationView.getMenu().getItem(position).setChecked(true);
            prevMenuItem = bottomNavigationView.getMenu().getItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The NO button calls onBackPressed again; by then the exit counter has already been advanced,
     * so the Back chain is walked anew with the new count.
     */
    private void rateUsDialog() {
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Loving our App?");
        dialog.setMessage("Hope we helped you out with getting best deals, discounts, coupons to save your money and also provided great look and feel of the app?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", (negativeDialog, which) -> {
            GlobalTracker.from(this).sendSelectButtonEvent(GlobalTracker.BUTTON_RATE_APP_NO);
            negativeDialog.dismiss();
            onBackPressed();
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "RATE US 5 STAR", (positiveDialog, which) -> {
            GlobalTracker.from(this).sendSelectButtonEvent(GlobalTracker.BUTTON_RATE_APP_YES);
            positiveDialog.dismiss();
            try {
                ToastHelper.showToast(this, getString(R.string.rating_redirect_toast_message), true);
                // If no app can open the first rating link, the second is opened, and only when
                // some activity can resolve it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_US_LINK)));
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_US_LINK_2));
                if (goToMarket.resolveActivity(getPackageManager()) != null) {
                    startActivity(goToMarket);
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.navigation_home:
                setTitle(getString(R.string.title_home));
                viewPager.setCurrentItem(item.getOrder());
                break;
            case R.id.navigation_stores:
                setTitle(getString(R.string.title_stores));
                viewPager.setCurrentItem(item.getOrder());
                break;
            case R.id.navigation_coupons:
                setTitle(getString(R.string.title_coupons));
                viewPager.setCurrentItem(item.getOrder());
                break;
            case R.id.navigation_daily_deals:
                setTitle(getString(R.string.title_daily_deals));
                viewPager.setCurrentItem(item.getOrder());
                break;
            case R.id.nav_shop_by_category:
                startActivity(new Intent(this, AllCategoriesActivity.class));
                break;
            case R.id.nav_daily_deals:
                startActivity(new Intent(this, TodaysDealsActivity.class));
                break;
            case R.id.nav_coupons_by_category:
                startActivity(new Intent(this, DealsCategoryActivity.class));
                break;
            case R.id.nav_coupons_by_stores:
                startActivity(new Intent(this, DealsByStoresActivity.class));
                break;
            case R.id.nav_share:
                GlobalTracker.from(this).sendSelectButtonEvent(GlobalTracker.BUTTON_SHARE_APP);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                // The share text is a formatted string resource with the share link resource
                // inserted into it.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app, getString(R.string.share_url)));
                startActivity(Intent.createChooser(share, "Share Via"));
                break;

            case R.id.nav_rate_us:
                GlobalTracker.from(this).sendSelectButtonEvent(GlobalTracker.BUTTON_RATE_APP);
                try {
                    // Any exception here, not only a missing app, leads to the second rating link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_US_LINK)));
                } catch (Exception e) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_US_LINK_2));
                    if (goToMarket.resolveActivity(getPackageManager()) != null) {
                        startActivity(goToMarket);
                    }
                }
                break;
            case R.id.nav_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/000000000000000/")));
                break;
            case R.id.nav_contact_us:
                Utils.contactUs(this);
                break;
            case R.id.currentCountry:
                // Each time it opens, the picker is given the country list and a new listener.
                countryPicker.setCountriesList(countryList);
                countryPicker.setListener((name, code, dialCode, flagDrawableResID) -> {
                    // Picking the country already saved only closes the picker, with no reload.
                    if (code.toLowerCase().equalsIgnoreCase(PreferencesHelper.getCurrentCountry())) {
                        countryPicker.dismiss();
                        return;
                    }
                    // The new code is saved and put in currentCountry before managePageElements
                    // runs, because that method checks the cache against currentCountry and builds
                    // the tabs for it.
                    PreferencesHelper.setCurrentCountry(code.toLowerCase());
                    currentCountry = code.toLowerCase();
                    country = Country.getCountryByISO(currentCountry);

                    changeCountryMenuTitle();
                    managePageElements();
                    showOrHideNavigationMenu();
                    countryPicker.dismiss();
                });
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            default:
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first hides the deal sheet, then closes the drawer, then returns to the Home tab in the
     * default country when there is one, and only then may show the rating dialog or leave.
     */
    @Override
    public void onBackPressed() {
        // Back first hides the deal sheet, then closes the drawer, then returns to the Home tab in
        // the default country when there is one, and only then may show the rating dialog or leave.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (PreferencesHelper.getCurrentCountry().equalsIgnoreCase(DEFAULT_COUNTRY) && bottomNavigationView.getSelectedItemId() != R.id.navigation_home
                && bottomNavigationView.getMenu().findItem(R.id.navigation_home) != null) {
            // Clicking the Home item routes through onNavigationItemSelected, which moves the
            // pager to the Home page.
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
        } else if (GlobalReferenceEngine.showRatingDialog) {
            int count = PreferencesHelper.getExitHomePageRatingDialogCount();
            // The count is read before it is increased, so the check below uses the old value.
            // Example with a show count of 3: stored counts 0, 3, 6 and so on show the dialog, and
            // the other exits leave at once.
            PreferencesHelper.setExitHomePageRatingDialogCount(count + 1);

            if (count % CounterConstants.HOME_PAGE_RATING_DIALOG_SHOW_COUNT == 0) {
                rateUsDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigLoaded() {
        Log.i(MainActivity.class.getSimpleName(), "on Config loaded");
        GlobalReferenceEngine.showAppUpdateDialog(this);

        if (GlobalReferenceEngine.serverUnderMaintenance) {
            ServerMaintenanceNotifier.showDialog(this);
        } else {
            ServerMaintenanceNotifier.hideDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before the update starts, so the load triggered here reports
        // back to this activity.
        GlobalReferenceEngine.setCallback(this);
        GlobalReferenceEngine.updateConfig(FirebaseRemoteConfig.getInstance());
    }
}
