/*
 * Lists deals page by page, 20 at a time, and loads the next page as the user scrolls to the end.
 * Intent extras pick a mode ("all", "categoryId" or "storeId") and the category, store and type
 * lists. Their names are joined into comma-separated filter strings and sent to
 * TaskHandler.fetchCategoryDeals. Paging relies on shared state: dealsCount (the offset reached),
 * listItemCount (size of the last page), isLoading, and a null entry at the end of
 * categoryDealList while a page is pending. A result from the filter screen or a tap reported
 * through callback clears the filters and the list, then reloads from offset 0.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixtadex.compare.online.shopping.dubai.adapters.CategoryDealRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeals;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.fragments.FetchDataCallback;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DealsListActivity extends AppCompatActivity implements FetchDataCallback {

    /**
     * Lists taken from the extras, the filter screen or a tapped deal. Their first entry's name is
     * used for the toolbar title and the shop link.
     */
    private List<StoreCategoryIdentifier> dealsStores, dealsCategories;
    private List<CategoryDeal> categoryDealList;
    private CategoryDealRecyclerViewAdapter adapter;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle, txvToolbarTitle, txvNoDeals, txvShopAt;
    private Button btnAction;
    /**
     * The three filter strings are built only by getFilters. They are cleared before each rebuild
     * so names do not pile up across filter changes.
     */
    private String dealsType = "", typesSelected = "", categoriesSelected = "", storesSelected = "";
    /**
     * dealsCount grows by 20 per non-empty page and is the offset a retry uses. listItemCount is
     * the size of the last non-empty page, or 0 after an empty one.
     */
    private int dealsCount = 0, listItemCount = 0;
    /**
     * Set when a further page is requested, and cleared when updateUI handles a non-empty page or
     * an empty later page. While set, scrolling requests nothing more.
     */
    private boolean isLoading;
    private RecyclerView dealListRecyclerView;
    private FloatingActionButton fabDeals;
    private List<String> typesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_list);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            dealsType = bundle.getString("type", null);
            // The mode decides which extras are read. An unknown mode reads none, leaving the
            // filters empty.
            if (dealsType.equals("all")) {
                dealsCategories = (List<StoreCategoryIdentifier>) bundle.getSerializable("categoriesIdsList");
                dealsStores = (List<StoreCategoryIdentifier>) bundle.getSerializable("storeIdsList");
                typesList = (List<String>) bundle.getSerializable("typesList");

                // Names are appended in list order. For example, categories A then B give
                // categoriesSelected "A,B".
                processListByType("categoryId", dealsCategories);
                processListByType("storeId", dealsStores);
                // Types arrive as plain strings, so each goes straight to getFilters.
                for (String item : typesList) {
                    getFilters("type", item);
                }

            } else if (dealsType.equals("categoryId")) {
                dealsCategories = (List<StoreCategoryIdentifier>) bundle.getSerializable("categoriesIdsList");
                processListByType("categoryId", dealsCategories);
            } else if (dealsType.equals("storeId")) {
                dealsStores = (List<StoreCategoryIdentifier>) bundle.getSerializable("storeIdsList");
                processListByType("storeId", dealsStores);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        txvToolbarTitle = toolbar.findViewById(R.id.action_bar_title);


        errorContainer = findViewById(R.id.errorContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);
        txvNoDeals = findViewById(R.id.txvNoDeals);
        txvShopAt = findViewById(R.id.txvShopAt);
        fabDeals = findViewById(R.id.fabDeals);
        dealListRecyclerView = findViewById(R.id.dealListRecyclerView);

        // The adapter receives this same list object. loadMoreDeals and updateUI change it in
        // place and then notify the adapter.
        categoryDealList = new ArrayList<>();

        // Must run after the extras are read and the title and shop views are bound. The category
        // and store modes read the first entry of their list.
        changeToolbarTitle();

        adapter = new CategoryDealRecyclerViewAdapter(getApplicationContext(), this, dealsType, categoryDealList);
        dealListRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dealListRecyclerView.setLayoutManager(layoutManager);
        dealListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // method is triggered every time the scroll event occur
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                loadMoreDeals(layoutManager, dx, dy);
            }
        });

        fabDeals.setOnClickListener(view -> {
            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
            Bundle filterBundle = new Bundle();
            filterBundle.putString("type", dealsType);
            // The filter screen is sent the same keys it returns, so it opens with the current
            // selections.
            if (dealsType.equals("all")) {
                filterBundle.putSerializable("categoriesIdsList", (Serializable) dealsCategories);
                filterBundle.putSerializable("storeIdsList", (Serializable) dealsStores);
                filterBundle.putSerializable("typesList", (Serializable) typesList);
            } else if (dealsType.equals("categoryId")) {
                filterBundle.putSerializable("categoriesIdsList", (Serializable) dealsCategories);
            } else if (dealsType.equals("storeId")) {
                filterBundle.putSerializable("storeIdsList", (Serializable) dealsStores);
            }

            filterIntent.putExtras(filterBundle);
            // Request code 3 is the one onActivityResult checks.
            startActivityForResult(filterIntent, 3);
        });

        txvShopAt.setOnClickListener(v -> {
            // The shop link opens the first store's URL. Its text is set only in store mode.
            if (dealsStores != null && dealsStores.size() > 0) {
                StoreCategoryIdentifier store = dealsStores.get(0);
                if (store == null) return;
                Utils.openBrowserTab(getApplicationContext(), this, store.getName(), store.getIcon(), null, store.getUrl());
            }
        });

        // The first page uses offset 0 and shows loading. Scroll-triggered pages pass false.
        fetchDeals(true, 0, 20);
    }


    private void changeToolbarTitle() {
        switch (dealsType) {
            case "all":
                txvToolbarTitle.setText(getString(R.string.deals));
                break;
            case "categoryId":
                txvToolbarTitle.setText(getString(R.string.deals_category, dealsCategories.get(0).getName()));
                break;
            case "storeId":
                txvToolbarTitle.setText(getString(R.string.deals_store, dealsStores.get(0).getName()));
                txvShopAt.setText(getString(R.string.deals_store_shop, dealsStores.get(0).getName()));
                break;
        }
    }

    private void loadMoreDeals(LinearLayoutManager mLayoutManager, int dx, int dy) {
        int itemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        // Example: after a full first page, dealsCount is 20 and listItemCount is 20. When
        // position 19 becomes visible, 19 + 1 ≥ 20 and the next page loads. A first page of 12
        // sets listItemCount to 12, so no further page is requested.
        if (!isLoading && lastVisibleItem + 1 >= dealsCount && listItemCount >= 20) {
            // The null entry marks the pending page at the end of the list. updateUI removes it
            // when a response arrives.
            categoryDealList.add(null);
            adapter.notifyItemInserted(categoryDealList.size() - 1);
            // itemCount was read before the placeholder was added, so the offset equals the
            // number of deals already shown.
            fetchDeals(false, itemCount, 20);
            isLoading = true;
        }
    }


    private void fetchDeals(boolean showLoading, int offset, int limit) {
        if (!Utils.isNetworkConnected(this)) {
            // Offline, no request is made, and the connection-error retry resumes from dealsCount.
            showOrHideUIElements(false, false, false, "");
        } else {
            TaskHandler.getInstance().fetchCategoryDeals(this, offset, limit, storesSelected, categoriesSelected, typesSelected, showLoading, new TaskHandler.ResponseHandler<CategoryDeals>() {
                @Override
                public void onError(String error) {
                    showOrHideUIElements(true, true, false, error);
                }

                @Override
                public void onResponse(CategoryDeals response) {
                    if (response == null) {
                        showOrHideUIElements(true, true, false, "");
                    } else {
                        updateUI(response);
                    }
                }
            });
        }
    }

    private void updateUI(CategoryDeals response) {
        if (response.getDeals() != null && response.getDeals().size() > 0) {
            // A page shorter than 20 makes loadMoreDeals stop asking for more.
            listItemCount = response.getDeals().size();
            if (categoryDealList.size() > 0) {
                // On a later page the last entry is the null placeholder from loadMoreDeals. After
                // a reset the list is empty, so nothing is removed.
                categoryDealList.remove(categoryDealList.size() - 1);
                adapter.notifyItemChanged(categoryDealList.size());
            }
            categoryDealList.addAll(response.getDeals());
            adapter.setDealsData(categoryDealList);
            isLoading = false;
            // The step is always 20, whatever the page size. Pages of 20 and 7 leave dealsCount at
            // 40.
            dealsCount += 20;
            showOrHideUIElements(true, false, false, "");
        } else if (categoryDealList.size() > 0) {
            // An empty later page ends the list: its placeholder goes and no further page is asked.
            listItemCount = 0;
            categoryDealList.remove(categoryDealList.size() - 1);
            adapter.notifyItemRemoved(categoryDealList.size());
            isLoading = false;
            showOrHideUIElements(true, false, false, "");
        } else {
            // An empty first page gives the empty state, showing the "no deals" text and the shop
            // link.
            showOrHideUIElements(true, false, true, "");
        }
    }

    /**
     * Only an empty first page shows the "no deals" text and the shop link. The FAB is
     * shown only in the normal state. The list stays visible in the empty state too.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean error, boolean isEmpty, String errorMsg) {
        if (isNetworkConnected && isEmpty) {
            txvNoDeals.setVisibility(View.VISIBLE);
            txvShopAt.setVisibility(View.VISIBLE);
        } else {
            txvNoDeals.setVisibility(View.GONE);
            txvShopAt.setVisibility(View.GONE);
        }

        // Example: (true, true, false) shows the error panel and hides the list and FAB. (true,
        // false, true) shows the panel and the list but hides the FAB.
        errorContainer.setVisibility(isNetworkConnected && !error && !isEmpty ? View.GONE : View.VISIBLE);
        dealListRecyclerView.setVisibility(isNetworkConnected && !error ? View.VISIBLE : View.GONE);
        fabDeals.setVisibility(isNetworkConnected && !error && !isEmpty ? View.VISIBLE : View.GONE);

        // There is no branch for the empty case, so in that state the error panel keeps whatever
        // image and texts it last had.
        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Retry resumes at dealsCount. After two full pages it asks for items from offset 40.
            // With nothing loaded yet, it asks from 0.
            btnAction.setOnClickListener(v -> fetchDeals(true, dealsCount, 20));
        } else if (error) {
            if (Utils.isNullOrEmpty(errorMsg)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(errorMsg);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(v -> fetchDeals(true, dealsCount, 20));
        }
    }

    /**
     * The list must not be null. Names, not ids, are appended to the filter string.
     */
    private void processListByType(String tag, List<StoreCategoryIdentifier> list) {
        for (StoreCategoryIdentifier item : list) {
            getFilters(tag, item.getName());
        }
    }

    /**
     * Appends value to the string chosen by tag, with a comma before it unless the string is
     * empty. Example: "type" with x and then y gives "x,y". Unknown tags are ignored.
     */
    private void getFilters(String tag, String value) {
        switch (tag) {
            case "type":
                if (typesSelected.isEmpty()) typesSelected += value;
                else typesSelected += "," + value;
                break;
            case "categoryId":
                if (categoriesSelected.isEmpty()) categoriesSelected += value;
                else categoriesSelected += "," + value;
                break;
            case "storeId":
                if (storesSelected.isEmpty()) storesSelected += value;
                else storesSelected += "," + value;
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just the up arrow, goes back.
        onBackPressed();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            // no data comes back when the filter screen is left without applying
            if (data != null && "all".equals(data.getStringExtra("type"))) {
                dealsType = "all";
                adapter.changeTag(dealsType);
                // Cleared first because getFilters appends. Otherwise the new names would be
                // joined onto the old filters.
                categoriesSelected = "";
                storesSelected = "";
                typesSelected = "";
                dealsCategories = (List<StoreCategoryIdentifier>) data.getSerializableExtra("categoriesIdsList");
                dealsStores = (List<StoreCategoryIdentifier>) data.getSerializableExtra("storeIdsList");
                typesList = (List<String>) data.getSerializableExtra("typesList");

                processListByType("categoryId", dealsCategories);
                processListByType("storeId", dealsStores);
                for (String item : typesList) {
                    getFilters("type", item);
                }

                // Old deals are dropped and paging starts over before page 0 loads, so they never
                // show under the new filters.
                categoryDealList.clear();
                dealsCount = 0;
                adapter.notifyDataSetChanged();
                changeToolbarTitle();
                fetchDeals(true, 0, 20);
            }
        }
    }

    @Override
    public void callback(View view, String type, int position) {
        dealsType = type;
        adapter.changeTag(dealsType);
        StoreCategoryIdentifier deal;
        List<StoreCategoryIdentifier> dealArrayList = new ArrayList<>();
        deal = new StoreCategoryIdentifier();
        categoriesSelected = "";
        storesSelected = "";
        typesSelected = "";

        if (type.equals("categoryId")) {
            // The id arrives as a string. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            deal.setId(Integer.parseInt(categoryDealList.get(position).getCategoryId()));
            deal.setName(categoryDealList.get(position).getCategoryName());
            dealArrayList.add(deal);
            // The one-entry list becomes dealsCategories so the title shows its name. dealsStores
            // keeps its old content, but storesSelected stays empty.
            dealsCategories = dealArrayList;
            processListByType("categoryId", dealArrayList);
        } else {
            deal.setId(Integer.parseInt(categoryDealList.get(position).getStoreId()));
            deal.setName(categoryDealList.get(position).getStoreName());
            dealArrayList.add(deal);
            dealsStores = dealArrayList;
            processListByType("storeId", dealArrayList);
        }
        // Clearing must come after the tapped deal has been read, because position indexes this
        // list.
        categoryDealList.clear();
        dealsCount = 0;
        adapter.notifyDataSetChanged();
        changeToolbarTitle();
        fetchDeals(true, 0, 20);
    }

}
