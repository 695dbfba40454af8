/*
 * Shows one category passed in the launching intent: its name, an image carousel built from its
 * carousel entries, and a vertical list of its stores. onCreate reads the category first and then
 * sets up the list, the carousel and the Custom Tabs binding, so each later step sees the same
 * category or null. Once the Custom Tabs service connects, the stores' URLs are offered to it for
 * prewarming. The binding made in onCreate is released in onDestroy, and scrolling the list back
 * to its top re-expands the app bar.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.ixtadex.compare.online.shopping.dubai.adapters.CategoryStoreRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import saschpe.android.customtabs.CustomTabsHelper;

public class CategoryDetailActivity extends BaseActivity implements CustomTabsHelper.ConnectionCallback {

    /**
     * Category from the intent extra "category"; it stays null when the intent has no extras, and
     * each use below checks for that before reading it.
     */
    private Category category;
    private CarouselView categoryCarouselView;
    private CustomTabsHelper customTabsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_detail);

        if (getIntent().getExtras() != null) {
            category = (Category) getIntent().getExtras().getSerializable("category");
        }

        setSupportActionBar(findViewById(R.id.categoryToolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The toolbar title is hidden, so the category name shows only in the txvCategory view
            // filled in below.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        customTabsHelper = new CustomTabsHelper();
        customTabsHelper.setConnectionCallback(this);

        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        final TextView categoryTextView = findViewById(R.id.txvCategory);
        categoryCarouselView = findViewById(R.id.categoryCarouselView);
        final RecyclerView categoryRecyclerView = findViewById(R.id.categoryRecyclerView);

        // Starts empty; it is filled below once the category is known, and the adapter is then
        // notified with notifyDataSetChanged.
        final List<Store> stores = new ArrayList<>();
        final CategoryStoreRecyclerViewAdapter adapter = new CategoryStoreRecyclerViewAdapter(this, this, stores);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setAdapter(adapter);

        // Must run after the category is read, because the category decides whether the carousel
        // is shown at all.
        initializeCarousel();

        // Binding starts the connection whose result arrives in onCustomTabsConnected; onDestroy
        // undoes it.
        customTabsHelper.bindCustomTabsService(this);

        if (category != null) {
            if (category.getName() != null) {
                categoryTextView.setText(category.getName());
            }
            // Requires getStores() to return a list; an empty one simply leaves the list blank.
            stores.addAll(category.getStores());
            adapter.notifyDataSetChanged();
        }

        categoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running sum of vertical scroll deltas, which is the list's offset in pixels from
            // where it stood when this listener was added.
            private int position;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so scrolling
                // 300 down and then 300 up brings the sum back to 0.
                position += dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The app bar is expanded only once scrolling has settled at the very top, so it
                // does not open partway down the list.
                if (position == 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    private void initializeCarousel() {
        // With no category or an empty carousel list, the carousel view is removed from the layout
        // instead.
        if (category != null && category.getCarousels().size() > 0) {
            // Called once per page with its index; the same index picks both the image to load and
            // the link for the click handler.
            categoryCarouselView.setImageListener((position, imageView) -> {
                // Picasso fits the image to the view and shows the default app drawable while it
                // loads and again if loading fails.
                Picasso.with(getApplicationContext())
                        .load(category.getCarousels().get(position).getImage())
                        .placeholder(R.drawable.app_default)
                        .error(R.drawable.app_default)
                        .fit()
                        .into(imageView);

                imageView.setOnClickListener(view -> {
                    String url = category.getCarousels().get(position).getUrl();
                    if (url.contains("market://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastHelper.showToast(this, getString(R.string.error_no_play_store_app), true);
                        }
                    } else {
                        // Any other link opens in a browser tab through Utils, with the carousel
                        // entry's caption and image and an empty third text.
                        Utils.openBrowserTab(getApplicationContext(), this,
                                category.getCarousels().get(position).getCaption(),
                                category.getCarousels().get(position).getImage(),
                                "", url);
                    }
                });
            });
            // The page count equals the number of carousel entries, so every position handed to
            // the image listener is a valid index into getCarousels().
            categoryCarouselView.setPageCount(category.getCarousels().size());
            categoryCarouselView.setIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            categoryCarouselView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and every item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCustomTabsConnected() {
        // Without a category or its stores there is nothing to prewarm.
        if (category == null || category.getStores().isEmpty()) return;
        // One bundle per store, holding its URL under "KEY_URL", makes up the list of other likely
        // URLs.
        List<Bundle> urls = new ArrayList<>();

        for (Store store: category.getStores()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_URL", Uri.parse(store.getUrl()));

            urls.add(bundle);
        }

        // The first store's URL is passed as the most likely launch, with no extras of its own.
        customTabsHelper.mayLaunchUrl(Uri.parse(category.getStores().get(0).getUrl()), null, urls);
    }

    @Override
    public void onCustomTabsDisconnected() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the binding made in onCreate.
        customTabsHelper.unbindCustomTabsService(this);
    }
}
