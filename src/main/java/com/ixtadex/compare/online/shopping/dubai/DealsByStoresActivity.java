/*
 * Lists deal stores in a three-column grid, taking them from the launching intent or fetching them
 * from the store-front data when none are passed. One list is handed to the adapter at the start
 * and later refilled in place, so fetched stores appear without a new list being set.
 * showOrHideUIElements turns the network, error and empty-data flags into which container is
 * visible and what the error panel says. Its retry buttons call fetchDealsStores again, which
 * checks the network each time.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.compare.online.shopping.dubai.adapters.HomeItemRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class DealsByStoresActivity extends AppCompatActivity {

    /**
     * Starts as an empty list, so the adapter is given a list even when no stores were passed in
     * the intent.
     */
    private List<StoreCategoryIdentifier> dealsStores = new ArrayList<>();
    private RelativeLayout contentContainer;
    private HomeItemRecyclerViewAdapter adapter;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle;
    private TextView txvSubTitle;
    private Button btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deals_by_stores);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("data") != null) {
            // Replaces the default empty list, which stays when "data" is missing, and the check
            // below then fetches.
            dealsStores = (List<StoreCategoryIdentifier>) bundle.getSerializable("data");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView textView = toolbar.findViewById(R.id.action_bar_title);
        textView.setText(R.string.activity_deals_store);

        errorContainer = findViewById(R.id.errorContainer);
        contentContainer = findViewById(R.id.contentContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        RecyclerView recyclerView = findViewById(R.id.dealStoreRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new HomeItemRecyclerViewAdapter(getApplicationContext(), this, "storeAll");
        recyclerView.setAdapter(adapter);
        adapter.setDealsStores(dealsStores);
        // The bottom bar replaces this screen with the deals-by-category screen, finishing this
        // one first so it is not left behind it.
        findViewById(R.id.dealsStoreBottom).setOnClickListener(v -> {
                finish();
                startActivity(new Intent(DealsByStoresActivity.this, DealsCategoryActivity.class));
        });

        // Fetches only when nothing was passed; stores that were passed are shown at once with the
        // error panel hidden.
        if (dealsStores == null || dealsStores.isEmpty()) {
            fetchDealsStores();
        } else {
            showOrHideUIElements(true, false, false, "");
        }
    }

    private void fetchDealsStores() {
        // Without a connection the offline panel is shown and no request is made; that panel's
        // retry button comes back here.
        if (!Utils.isNetworkConnected(this)) {
            showOrHideUIElements(false, false, false, "");
            return;
        }

        TaskHandler.getInstance().fetchStoreFrontData(this, true, new TaskHandler.ResponseHandler<FrontStoreResponse>() {
            @Override
            public void onError(String message) {
                // A failed request shows the error panel with the message reported by TaskHandler;
                // an empty message falls back to the generic text in showOrHideUIElements.
                showOrHideUIElements(true, true, false, message);
            }

            @Override
            public void onResponse(FrontStoreResponse response) {
                // A null response counts as an error with no message.
                if (response == null) {
                    showOrHideUIElements(true, true, false, "");
                } else {
                    updateUI(response);
                }
            }
        });
    }

    private void updateUI(FrontStoreResponse response) {
        // A response with no deal stores leaves the list as it is and shows the empty-data panel.
        if (response.getDealsStores() != null && response.getDealsStores().size() > 0) {
            // Clearing and refilling keeps the same list reference that was handed to the adapter,
            // so the adapter is told of the change itself.
            dealsStores.clear();
            dealsStores.addAll(response.getDealsStores());
            adapter.notifyDataSetChanged();

            showOrHideUIElements(true, false, false, "");
        } else {
            showOrHideUIElements(true, false, true, "");
        }
    }

    /**
     * The error panel hides only when connected with no error and with data, and the content hides
     * when offline or on error; connected with empty data (true, false, true) shows both. Texts
     * and buttons are chosen with offline checked first, then empty data, then error, and
     * connected with no error and with data sets no text at all.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean isError, boolean isEmptyData, String message) {
        errorContainer.setVisibility(isNetworkConnected && !isError && !isEmptyData ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(isNetworkConnected && !isError ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);

            // Retry goes back through fetchDealsStores, which checks the network again before
            // requesting.
            btnAction.setOnClickListener(view -> {
                fetchDealsStores();
            });
        } else if (isEmptyData) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // For empty data the button leaves the screen instead of retrying.
            btnAction.setOnClickListener(view -> onBackPressed());
        } else if (isError) {
            // Both branches set the same title, and only the subtitle switches between the generic
            // text and the given message.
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
            btnAction.setOnClickListener(view -> {
                fetchDealsStores();
            });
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
}
