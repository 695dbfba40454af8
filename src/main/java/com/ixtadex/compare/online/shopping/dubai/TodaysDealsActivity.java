/*
 * Shows a paged list of daily deals in a RecyclerView, fetching 20 at a time through TaskHandler
 * and appending each page. Scrolling to the end adds a null loading row and requests the next
 * page; the response replaces that row with deals or, if the page is empty, removes it and stops
 * paging. Swipe-to-refresh clears the list and both counters and reloads from offset 0. One error
 * panel covers the offline, error and empty states. The list, counters and loading flag are fields
 * shared by the scroll listener, the fetch callbacks and the panel buttons.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtadex.compare.online.shopping.dubai.adapters.DailyDealRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeals;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class TodaysDealsActivity extends AppCompatActivity {
    /**
     * Set when a next page is requested and cleared in updateUI; while true, scrolling requests no
     * further page.
     */
    private boolean isLoading;
    /**
     * Grows by 20 for each non-empty page, whatever that page's real size. It serves as the scroll
     * threshold for paging and as the retry offset.
     */
    private int dealsCount = 0;
    /**
     * Size of the last non-empty page, or 0 after an empty one; paging goes on only while it is at
     * least 20.
     */
    private int listItemCount = 0;
    private List<DailyDeal> dailyDealList;
    private DailyDealRecyclerViewAdapter adapter;

    //error container view
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;

    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_deals);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(R.string.activity_todays_deals);

        errorContainer = findViewById(R.id.errorContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        swipeContainer = findViewById(R.id.swipeContainer);
        RecyclerView homeDealsRecyclerView = findViewById(R.id.homeDealsRecyclerView);
        dailyDealList = new ArrayList<>();
        // The adapter is built over the same list object this activity appends to and trims.
        adapter = new DailyDealRecyclerViewAdapter(this, this, dailyDealList, "home", null);
        homeDealsRecyclerView.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeDealsRecyclerView.setLayoutManager(layoutManager);
        homeDealsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event re-checks whether the next page is due.
                loadMoreDeals(layoutManager, dx, dy);
            }
        });

        // A refresh empties the list and resets both counters, so the next response is treated as
        // a first page with no loading row to remove.
        swipeContainer.setOnRefreshListener(() -> {
            dailyDealList.clear();
            adapter.notifyDataSetChanged();
            dealsCount = 0;
            listItemCount = 0;
            fetchDailyDeals(false, 0, 20);
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimaryDark);
        fetchDailyDeals(true, 0, 20);
    }

    /**
     * Example: after a first page of 20, dealsCount and listItemCount are both 20. When position
     * 19 becomes visible, 19 + 1 >= 20 holds, so a loading row is added and the fetch uses offset
     * 20. That offset is itemCount, read before the row was appended.
     */
    private void loadMoreDeals(LinearLayoutManager layoutManager, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (!isLoading && (lastVisibleItemPosition + 1 >= dealsCount) && (listItemCount >= 20)) {
            //add loading item here
            dailyDealList.add(null);
            adapter.notifyItemInserted(dailyDealList.size() - 1);

            fetchDailyDeals(false, itemCount, 20);
            isLoading = true;
        }
    }

    private void fetchDailyDeals(boolean showLoader, int offset, int limit) {
        // When offline, no request is made: the panel switches to the offline state and any
        // refresh spinner is stopped.
        if (!Utils.isNetworkConnected(this)) {
            showOrHideUIElements(false, false, false, "");
            swipeContainer.setRefreshing(false);
            return;
        }
        // showLoader is passed through to TaskHandler. It is true for the first load and retries,
        // and false for refreshes and later pages.
        TaskHandler.getInstance().fetchDailyDeals(this, offset, limit, showLoader, new TaskHandler.ResponseHandler<DailyDeals>() {
            @Override
            public void onError(String error) {
                showOrHideUIElements(true, true, false, error);
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onResponse(DailyDeals mDailyDeals) {
                // A null response is shown as an error with an empty message, so the panel falls
                // back to the default error text.
                if (mDailyDeals == null) {
                    showOrHideUIElements(true, true, false, "");
                } else {
                    updateUI(mDailyDeals);
                }
                swipeContainer.setRefreshing(false);
            }
        });
    }

    private void updateUI(DailyDeals mDailyDeals) {
        if (mDailyDeals.getDeals() != null && mDailyDeals.getDeals().size() > 0) {
            for (DailyDeal deal : mDailyDeals.getDeals()) {
                // The timestamp is multiplied by 1000 to turn seconds into milliseconds, then
                // rendered as relative text at minute resolution, such as "5 minutes ago".
                String timeAgo = DateUtils.getRelativeTimeSpanString(deal.getTimestamp() * 1000L,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                deal.setTimeAgo(timeAgo);
            }
            listItemCount = mDailyDeals.getDeals().size();
            // A non-empty list means a next page was requested, so its last entry is taken to be
            // the loading row; after a first load or a refresh the list is empty and nothing is
            // removed.
            if (dailyDealList.size() > 0) {
                //remove loading item
                dailyDealList.remove(dailyDealList.size() - 1);
                adapter.notifyItemChanged(dailyDealList.size());
            }
            dailyDealList.addAll(mDailyDeals.getDeals());
            adapter.setDealsData(dailyDealList);
            isLoading = false;
            // The count grows by 20 even for a short page. For example, a page of 7 still adds 20,
            // but listItemCount becomes 7, which stops further paging.
            dealsCount += 20;

            showOrHideUIElements(true, false, false, "");
        } else if (dailyDealList.size() > 0) {
            // An empty later page ends the list: its placeholder goes and no further page is asked.
            listItemCount = 0;
            dailyDealList.remove(dailyDealList.size() - 1);
            adapter.notifyItemRemoved(dailyDealList.size());
            isLoading = false;
            showOrHideUIElements(true, false, false, "");
        } else {
            // A first page with no deals shows the empty state.
            showOrHideUIElements(true, false, true, "");
        }
    }

    /**
     * isNetworkConnected false means offline: the error panel is shown and the list is hidden. An
     * error shows the panel and hides the list. An empty result shows the panel and keeps the list
     * visible. Only a successful non-empty result hides the panel.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean hasError, boolean isEmpty, String error) {
        errorContainer.setVisibility((isNetworkConnected && !hasError && !isEmpty) ? View.GONE : View.VISIBLE);
        swipeContainer.setVisibility((isNetworkConnected && !hasError) ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Retry requests from offset dealsCount, where the next page starts.
            btnAction.setOnClickListener(v -> fetchDailyDeals(true, dealsCount, 20));
        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // The empty state's button leaves the screen instead of retrying.
            btnAction.setOnClickListener(v -> onBackPressed());
        } else if (hasError) {
            // The title is the same either way; the subtitle shows the reported error text when
            // there is one and the generic message otherwise.
            if (Utils.isNullOrEmpty(error)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(error);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // Same retry as the offline state, requesting from offset dealsCount.
            btnAction.setOnClickListener(v -> fetchDailyDeals(true, dealsCount, 20));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling to close this activity explicitly.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back; other items are passed to super, but true is returned for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context before onCreate inflates any view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
