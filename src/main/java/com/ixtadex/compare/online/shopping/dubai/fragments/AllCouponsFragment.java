/*
 * Shows a paged, pull-to-refresh list of category and store deals, with an error or empty panel in
 * place of the list when loading fails or returns nothing. The first 20 deals are fetched when the
 * fragment becomes visible to the user with an empty list. Scrolling near the end appends a null
 * placeholder row and asks TaskHandler for the next 20, starting at the current item count;
 * updateUI then swaps the placeholder for the results. The fields isLoading, dealsCount and
 * listItemCount carry paging state between the scroll listener and the response callbacks. Tapping
 * a row's category or store opens DealsListActivity through callback, and the floating button
 * opens FilterActivity.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixtadex.compare.online.shopping.dubai.DealsListActivity;
import com.ixtadex.compare.online.shopping.dubai.FilterActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.adapters.CategoryDealRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeals;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Passed to its adapter as the FetchDataCallback, so callback receives taps as a type string and a
 * row position.
 */
public class AllCouponsFragment extends Fragment implements FetchDataCallback {

    private Context context;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle;
    private TextView txvSubTitle;
    private Button btnAction;

    private CategoryDealRecyclerViewAdapter adapter;
    /**
     * The adapter holds this same list. While a next page is loading, its last element is a null
     * placeholder, which updateUI removes.
     */
    private List<CategoryDeal> categoryDealList;
    private SwipeRefreshLayout swipeContainer;
    private FloatingActionButton btnFab;

    /**
     * Set once a next-page request is sent and cleared when updateUI handles a non-null response;
     * while set, scroll events request nothing.
     */
    private boolean isLoading;
    /**
     * Grows by 20 for each non-empty page, whatever that page's size. It is the scroll threshold
     * in loadMoreDeals and the offset used by the retry buttons, and pull to refresh resets it to
     * 0.
     */
    private int dealsCount = 0;
    /**
     * Size of the last non-empty page, or 0 after an empty later page. Paging continues only while
     * it is at least 20, so a page of 15 ends it.
     */
    private int listItemCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        errorContainer = view.findViewById(R.id.errorContainer);
        errorImage = view.findViewById(R.id.errorImageView);
        txvTitle = view.findViewById(R.id.titleTextView);
        txvSubTitle = view.findViewById(R.id.subtitleTextView);
        btnAction = view.findViewById(R.id.actionButton);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        btnFab = view.findViewById(R.id.fab);

        RecyclerView recyclerView = view.findViewById(R.id.homeDealsRecyclerView);
        categoryDealList = new ArrayList<>();
        // The adapter gets the same list instance, so later clear and add calls on
        // categoryDealList change what it shows once it is notified.
        adapter = new CategoryDealRecyclerViewAdapter(context, this, "all", (ArrayList<CategoryDeal>) categoryDealList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs the paging check on every scroll event; the conditions in loadMoreDeals
                // keep it to one request per page.
                loadMoreDeals(linearLayoutManager, dx, dy);
            }
        });
        // Empties the list and the offset, then asks for the first page without the loading bar,
        // because the swipe spinner already shows progress.
        swipeContainer.setOnRefreshListener(() -> {
            categoryDealList.clear();
            adapter.notifyDataSetChanged();
            dealsCount = 0;
            fetchCategoryDeals(false, 0, 20);
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorPrimaryDark);

        btnFab.setOnClickListener((View v) -> {
            startActivity(new Intent(context, FilterActivity.class));
        });
    }

    private void loadMoreDeals(LinearLayoutManager linearLayoutManager, int dx, int dy) {
        // Read before the placeholder is added, so it equals the number of deals already shown and
        // serves as the next offset.
        int itemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // With one full page loaded, dealsCount and listItemCount are both 20. Once position 19 is
        // visible, 19 + 1 >= 20 holds, and a request for offset 20 with limit 20 is sent.
        if (!isLoading && (lastVisibleItem + 1) >= dealsCount && listItemCount >= 20) {
            // The placeholder must be added before the fetch, so that updateUI finds it as the
            // last element to remove.
            categoryDealList.add(null);
            adapter.notifyItemInserted(categoryDealList.size() - 1);
            fetchCategoryDeals(false, itemCount, 20);

            isLoading = true;
        }

    }

    private void fetchCategoryDeals(boolean showLoadingBar, final int offset, final int limit) {
        // Without a network no request is made: the connection panel appears and any swipe spinner
        // stops.
        if (!Utils.isNetworkConnected(context)) {
            showOrHideUIElements(false, false, false, "");
            swipeContainer.setRefreshing(false);
            return;
        }
        TaskHandler.getInstance().fetchCategoryDeals(context, offset, limit, showLoadingBar,
                new TaskHandler.ResponseHandler<CategoryDeals>() {
                    @Override
                    public void onError(String errorMessage) {
                        showOrHideUIElements(true, true, false, errorMessage);
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(CategoryDeals data) {
                        // A null body is shown as an error with no message, which selects the
                        // generic error text.
                        if (data == null) {
                            showOrHideUIElements(true, true, false, "");
                        } else {
                            updateUI(data);
                        }
                        // Both callbacks stop the swipe spinner, whatever the outcome of the
                        // request.
                        swipeContainer.setRefreshing(false);
                    }

                });
    }

    /**
     * Missing or empty deals show the empty state on a first page, and end paging on a later one.
     */
    private void updateUI(CategoryDeals data) {

        if (data.getDeals() != null && data.getDeals().size() > 0) {

            // Stored so that loadMoreDeals can tell whether this page was full.
            listItemCount = data.getDeals().size();
            // The list is non-empty here only on a next-page load, where its last element is the
            // null placeholder. On a first page or after a refresh it is empty, and nothing is
            // removed.
            if (categoryDealList.size() > 0) {
                categoryDealList.remove(categoryDealList.size() - 1);
                adapter.notifyItemChanged(categoryDealList.size());
            }
            categoryDealList.addAll(data.getDeals());

            adapter.setDealsData(categoryDealList);

            isLoading = false;
            dealsCount += 20; // Increment still needed to check if next page has more items

            showOrHideUIElements(true, false, false, "");
        } else if (categoryDealList.size() > 0) {
            // An empty later page ends the list: its placeholder goes and no further page is asked.
            listItemCount = 0;
            categoryDealList.remove(categoryDealList.size() - 1);
            adapter.notifyItemRemoved(categoryDealList.size());
            isLoading = false;
            showOrHideUIElements(true, false, false, "");
        } else {
            // Nothing is loaded at all, so the empty panel shows while the list container stays
            // visible.
            showOrHideUIElements(true, false, true, "");
        }

    }

    /**
     * Maps three flags to the screen. The error panel shows when offline, failed or empty. The
     * list stays visible unless offline or failed. The filter button shows only when data loaded.
     * For the panel's image and text, offline takes precedence over empty, and empty over error.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean isError, boolean isEmpty, String message) {
        if (context == null) return; // a fetch that ended after the fragment left its activity

        errorContainer.setVisibility((!isNetworkConnected || isError || isEmpty) ? View.VISIBLE
                : View.GONE);
        swipeContainer.setVisibility(isNetworkConnected && !isError ? View.VISIBLE : View.GONE);
        btnFab.setVisibility(isNetworkConnected && !isError && !isEmpty ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Retry resumes at dealsCount. A failed first page (dealsCount 0) refetches from
            // offset 0, and a failed third page refetches from 40.
            btnAction.setOnClickListener((View v) -> {
                // Handle Retry action here
                fetchCategoryDeals(true, dealsCount, 20);
            });
        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));
            btnAction.setVisibility(View.GONE);
        } else if (isError) {

            // Only the subtitle depends on message: the server's text when present, otherwise a
            // generic string.
            if (Utils.isNullOrEmpty(message)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(message);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener((View v) -> {
                // Handle Retry action here
                fetchCategoryDeals(true, dealsCount, 20);
            });

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Used for views and intents; it is null after onDetach, and a fetch that ends after that
        // leaves the views alone.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false until the view is attached and shown, so a hint that arrives before
        // onViewCreated does not fetch. The null check covers a list that has not been created
        // yet.
        if (isVisible() && isVisibleToUser) {
            // Load only when nothing has been loaded yet
            if (categoryDealList == null || categoryDealList.isEmpty()) {
                fetchCategoryDeals(true, 0, 20);
            }
        }

    }

    @Override
    public void callback(View view, String type, int position) {
        Intent intent = new Intent(context, DealsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<StoreCategoryIdentifier> list = new ArrayList<>();
        Bundle bundle = new Bundle();

        // Any type other than "categoryId" is treated as a store tap. Integer.parseInt throws
        // NumberFormatException if the row's id string is not a whole number.
        if (type.equals("categoryId")) {
            list.add(new StoreCategoryIdentifier(Integer.parseInt(categoryDealList.get(position).getCategoryId()), categoryDealList.get(position).getCategoryName()));
            bundle.putString("type", "categoryId");
            // DealsListActivity receives a one-element list under a key named for the type,
            // together with a matching type string.
            bundle.putSerializable("categoriesIdsList", (Serializable) list);
        } else {
            list.add(new StoreCategoryIdentifier(Integer.parseInt(categoryDealList.get(position).getStoreId()), categoryDealList.get(position).getStoreName()));
            bundle.putString("type", "storeId");
            bundle.putSerializable("storeIdsList", (Serializable) list);
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
