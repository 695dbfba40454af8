/*
 * Shows one search query in a tab per store, and each tab is a ComparisonStoreFragment opened on
 * that store's search URL with the query filled in. The query, a hint text and the store list come
 * from the launching intent. A new search relaunches this activity with the same three extras, so
 * the tabs are built again from scratch each time. The selected tab's store colour tints the app
 * bar, status bar and tab indicator, and the back key is first offered to the visible store page.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixtadex.compare.online.shopping.dubai.adapters.CustomFragmentPagerAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.fragments.ComparisonStoreFragment;
import com.ixtadex.compare.online.shopping.dubai.fragments.HomeFragment;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

public class ComparisonActivity extends AppCompatActivity {

    private EditText etSearch;
    private String searchQuery;
    private String placeholderText;
    /**
     * Tab index i is read as dealsStores.get(i) when colouring the UI, which lines up because tabs
     * are built from the start of this list in order.
     */
    private List<StoreCategoryIdentifier> dealsStores;
    private CustomFragmentPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comparison);

        searchQuery = getIntent().getStringExtra("SEARCH_QUERY");
        placeholderText = getIntent().getStringExtra("PLACEHOLDER_TEXT");
        // The store list arrives as a Serializable extra and is cast back to a list;
        // setupViewPager iterates it, so it has to be present.
        dealsStores = (List<StoreCategoryIdentifier>) getIntent().getSerializableExtra("DEALS_STORES");

        setSupportActionBar(findViewById(R.id.toolbar));

        appBarLayout = findViewById(R.id.appbar);
        etSearch = findViewById(R.id.etSearch);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);

        etSearch.setText(searchQuery);

        // A missing or empty placeholder falls back to the default search hint.
        if (Utils.isNullOrEmpty(placeholderText)) {
            etSearch.setHint(getString(R.string.placeholder_search));
        } else {
            etSearch.setHint(placeholderText);
        }

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a search; returning false leaves other
            // editor actions to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(etSearch.getText().toString());
                return true;
            }
            return false;
        });

        findViewById(R.id.imageBack).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.imageSearch).setOnClickListener(view -> performSearch(etSearch.getText().toString()));

        setupViewPager();
    }

    private void setupViewPager() {
        adapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());
        adapter.clearFragments();
        // Stores are taken in order, and the loop stops at the first one that lacks a search URL
        // or is not marked as a search engine, so later stores are left out even if they qualify.
        for (StoreCategoryIdentifier storeCategoryIdentifier : dealsStores) {
            if (Utils.isNullOrEmpty(storeCategoryIdentifier.getSearchUrl()) || !storeCategoryIdentifier.isSearchEngine()) {
                break;
            }

             adapter.addFragment(ComparisonStoreFragment.newInstance(replaceSearchQuery(storeCategoryIdentifier.getSearchUrl()), storeCategoryIdentifier.getColorCode()), storeCategoryIdentifier.getName());
        }

        // Keeps up to ten pages on each side of the current one alive, so store pages are not
        // recreated as the user swipes between tabs.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateUiColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setupWithViewPager(viewPager);

        Utils.apply(this, tabLayout);

        // Applied once for the first tab, because onPageSelected fires only on later page changes.
        updateUiColors();
    }

    private void updateUiColors() {
        try {
            // Color.parseColor reads the current store's colour code; an unparsable code or an
            // index outside dealsStores throws, and the catch below turns everything black.
            appBarLayout.setBackgroundColor(Color.parseColor(dealsStores.get(viewPager.getCurrentItem()).getColorCode()));

            // setStatusBarColor exists only from API 21, so older devices keep their current
            // status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Utils.darkenColor(Color.parseColor(dealsStores.get(viewPager.getCurrentItem()).getColorCode()),
                        12));
            }

            tabLayout.setSelectedTabIndicatorColor(Utils.darkenColor(Color.parseColor(dealsStores.get(viewPager.getCurrentItem()).getColorCode()),
                    12));
        } catch (Exception e) {
            appBarLayout.setBackgroundColor(Color.BLACK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            tabLayout.setSelectedTabIndicatorColor(Color.BLACK);
        }
    }

    private void performSearch(String query) {
        // An empty query only shows a toast, and nothing is logged or launched.
        if (Utils.isNullOrEmpty(query)) {
            ToastHelper.showToast(this, "Please enter search text", true);
        } else {
            Bundle bundle = new Bundle();
            // Logged as a "Common Search" event, with HomeFragment's class name as the source and
            // the typed text as the keyword.
            bundle.putString("Source", HomeFragment.class.getSimpleName());
            bundle.putString("Keyword", query);
            GlobalTracker.from(this).sendCustomEvent("Common Search", bundle);

            if (dealsStores == null || dealsStores.isEmpty()) {
                ToastHelper.showToast(this, "Store details not found, try again later", true);
            } else {
                // The current screen closes and a fresh one starts with the new query, carrying
                // over the hint and the store list so the tabs are rebuilt.
                finish();
                Intent intent = new Intent(this, ComparisonActivity.class);
                intent.putExtra("SEARCH_QUERY", query);
                intent.putExtra("PLACEHOLDER_TEXT", placeholderText);
                intent.putExtra("DEALS_STORES", (Serializable) dealsStores);
                startActivity(intent);
            }
        }
    }

    private String replaceSearchQuery(String searchUrl) {
        try {
            // Every "%s" in the URL becomes the UTF-8 URL-encoded query, so "q=%s" with "red
            // shoes" gives "q=red+shoes"; any exception, such as one from a null query, leaves the
            // URL unchanged.
            return searchUrl.replace("%s", URLEncoder.encode(searchQuery, "utf-8"));
        } catch (Exception ex) {
            // Fall back to the unmodified URL
        }

        return searchUrl;
    }

    @Override
    public void onBackPressed() {
        try {
            // The visible store page is asked first; while it reports history the activity stays
            // open, and the normal back action runs only when it has none.
            ComparisonStoreFragment fragment = ((ComparisonStoreFragment) adapter.getItem(viewPager.getCurrentItem()));
            if (!fragment.checkIfHistoryExists()) {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            // If the adapter, the page lookup or the cast fails, the normal back action still runs
            // so back leaves the screen.
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
