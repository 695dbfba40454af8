/*
 * Shows a paged, pull-to-refresh list of daily deals, each labelled with how long ago it was
 * posted, and an error or empty panel when loading fails or returns nothing. The first 20 deals
 * load once the visible fragment has an empty list. Scrolling past the loaded count appends a null
 * placeholder and requests the next 20 from TaskHandler, starting at the current item count.
 * Responses pass through updateUI, which removes the placeholder, appends the page and updates the
 * paging fields isLoading, dealsCount and listItemCount that loadMoreDeals reads.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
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

import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.adapters.DailyDealRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeals;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DailyDealsFragment extends Fragment {

    private Context context;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle;
    private TextView txvSubTitle;
    private Button btnAction;
    /**
     * Created with the fragment, so it is never null. The adapter holds this same instance, and a
     * trailing null marks a page in flight.
     */
    private List<DailyDeal> dailyDealList = new ArrayList<>();
    private DailyDealRecyclerViewAdapter adapter;
    private SwipeRefreshLayout swipeContainer;

    /**
     * True from sending a next-page request until updateUI handles a non-null response; blocks
     * further scroll-triggered requests.
     */
    private boolean isLoading;
    /**
     * Adds 20 per non-empty page, whatever its size. It is the scroll threshold and the offset
     * used by the retry buttons.
     */
    private int dealsCount = 0;
    /**
     * Size of the last non-empty page. Paging stops when it drops below 20, for example on a final
     * page of 7, or reaches 0 after an empty later page.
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

        RecyclerView recyclerView = view.findViewById(R.id.homeDealsRecyclerView);
        adapter = new DailyDealRecyclerViewAdapter(context, getActivity(), dailyDealList, "home", null);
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

                loadMoreDeals(linearLayoutManager, dx, dy);
            }
        });
        // Unlike a scroll load, refresh also zeroes listItemCount, so paging stays off until the
        // new first page reports a full 20.
        swipeContainer.setOnRefreshListener(() -> {
            dailyDealList.clear();
            adapter.notifyDataSetChanged();
            dealsCount = 0;
            listItemCount = 0;
            fetchDailyDeals(false, 0, 20);
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorPrimaryDark);
    }

    private void loadMoreDeals(LinearLayoutManager linearLayoutManager, int dx, int dy) {
        // Counted before the null row is added, so it is the number of real deals and becomes the
        // next offset.
        int itemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // After two full pages, dealsCount is 40. When position 39 becomes visible, 39 + 1 >= 40
        // holds, and offset 40 is requested.
        if (!isLoading && (lastVisibleItem + 1) >= dealsCount && listItemCount >= 20) {
            // Added before the fetch, so that updateUI can remove it as the last element when the
            // page arrives.
            dailyDealList.add(null);
            adapter.notifyItemInserted(dailyDealList.size() - 1);
            fetchDailyDeals(false, itemCount, 20);

            isLoading = true;
        }

    }

    private void fetchDailyDeals(boolean showLoadingBar, final int offset, final int limit) {
        // Offline: no request is made; the connection panel shows and the swipe spinner stops.
        if (!Utils.isNetworkConnected(context)) {
            showOrHideUIElements(false, false, false, "");
            swipeContainer.setRefreshing(false);
            return;
        }
        TaskHandler.getInstance().fetchDailyDeals(context, offset, limit, showLoadingBar,
                new TaskHandler.ResponseHandler<DailyDeals>() {
                    @Override
                    public void onError(String errorMessage) {
                        showOrHideUIElements(true, true, false, errorMessage);
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(DailyDeals data) {
                        // A null body is treated as an error without a message, so the generic
                        // error subtitle appears.
                        if (data == null) {
                            showOrHideUIElements(true, true, false, "");
                        } else {
                            updateUI(data);
                        }
                        swipeContainer.setRefreshing(false);
                    }

                });
    }

    private void updateUI(DailyDeals data) {

        // Missing or empty deals show the empty state on a first page, and end paging on a later one.
        if (data.getDeals() != null && data.getDeals().size() > 0) {

            // The timestamp is in seconds and is scaled to milliseconds. A value 300 seconds
            // before now becomes a phrase such as "5 minutes ago", rounded at minute resolution.
            for (DailyDeal dd : data.getDeals()) {
                dd.setTimeAgo(DateUtils.getRelativeTimeSpanString(
                        dd.getTimestamp() * 1000L,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());

            }

            listItemCount = data.getDeals().size();
            // Non-empty only during a next-page load, when the last element is the placeholder; a
            // first page or a refreshed list skips this removal.
            if (dailyDealList.size() > 0) {
                dailyDealList.remove(dailyDealList.size() - 1);
                adapter.notifyItemChanged(dailyDealList.size());
            }
            dailyDealList.addAll(data.getDeals());

            adapter.setDealsData(dailyDealList);

            isLoading = false;
            dealsCount += 20; // Increment still needed to check if next page has more items

            showOrHideUIElements(true, false, false, "");
        } else if (dailyDealList.size() > 0) {
            // An empty later page ends the list: its placeholder goes and no further page is asked.
            listItemCount = 0;
            dailyDealList.remove(dailyDealList.size() - 1);
            adapter.notifyItemRemoved(dailyDealList.size());
            isLoading = false;
            showOrHideUIElements(true, false, false, "");
        } else {
            // Empty first page: the empty panel shows with its own retry button.
            showOrHideUIElements(true, false, true, "");
        }

    }

    /**
     * The error panel shows when offline, failed or empty, and the list hides only when offline or
     * failed. Offline wins over empty, and empty over error, in picking the panel's content.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean isError, boolean isEmpty, String message) {
        if (context == null) return; // a fetch that ended after the fragment left its activity

        errorContainer.setVisibility((!isNetworkConnected || isError || isEmpty) ? View.VISIBLE
                : View.GONE);
        swipeContainer.setVisibility(isNetworkConnected && !isError ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Retries from dealsCount, so a failure before any page loaded restarts at offset 0.
            btnAction.setOnClickListener((View v) -> {
                // Handle Retry action here
                fetchDailyDeals(true, dealsCount, 20);
            });
        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // The empty panel also retries from dealsCount, which stays 0 when nothing was ever
            // loaded.
            btnAction.setOnClickListener((View v) -> {
                // Handle Retry action here
                fetchDailyDeals(true, dealsCount, 20);
            });
        } else if (isError) {

            // The title is the same either way; only the subtitle uses message when it has text.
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
                fetchDailyDeals(true, dealsCount, 20);
            });

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Null after onDetach; a fetch that ends after that leaves the views alone.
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

        // Fetches only when the fragment is shown with its view attached, and only if no deal is
        // loaded yet.
        if (isVisible() && isVisibleToUser) {
            // Load only when nothing has been loaded yet
            if (dailyDealList == null || dailyDealList.isEmpty()) {
                fetchDailyDeals(true, 0, 20);
            }
        }

    }
}
