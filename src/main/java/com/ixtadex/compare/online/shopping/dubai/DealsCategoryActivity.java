/*
 * Shows deal categories in a three-column grid. The list comes from the "data" extra when one is
 * passed. Otherwise the screen asks TaskHandler for store-front data and copies that response's
 * deal categories into the adapter's list. showOrHideUIElements switches between the grid and an
 * error panel. The panel's button either repeats the fetch or leaves the screen. A separate bottom
 * view swaps this screen for the by-store deals screen.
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

public class DealsCategoryActivity extends AppCompatActivity {

    /**
     * Created once in onCreate with the "catAll" tag. Each later update passes it the same
     * dealsCategories object rather than a new list.
     */
    private HomeItemRecyclerViewAdapter adapter;
    /**
     * Starts as an empty list. It is replaced by whatever the bundle holds under "data", which can
     * leave it null when that key is absent.
     */
    private List<StoreCategoryIdentifier> dealsCategories = new ArrayList<>();
    private View errorContainer;
    private RelativeLayout contentContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_category);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Unchecked cast: the "data" extra must be a serialized List of
            // StoreCategoryIdentifier, or later use throws ClassCastException.
            dealsCategories = (List<StoreCategoryIdentifier>) bundle.getSerializable("data");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView txvToolbarTitle = toolbar.findViewById(R.id.action_bar_title);
        txvToolbarTitle.setText(R.string.activity_deals_category);

        errorContainer = findViewById(R.id.errorContainer);
        contentContainer = findViewById(R.id.contentContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        RecyclerView recyclerView = findViewById(R.id.dealCategoryRecyclerView);
        // Three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeItemRecyclerViewAdapter(getApplicationContext(), this, "catAll");
        recyclerView.setAdapter(adapter);
        // Passed categories show at once. A null or empty list is filled later by
        // fetchDealsCategories.
        adapter.setDealsCategories(dealsCategories);

        // Finishing before starting the next screen removes this one from the back stack, so Back
        // from DealsByStoresActivity does not return here.
        findViewById(R.id.dealsCategoryBottom).setOnClickListener(v -> {
            DealsCategoryActivity.this.finish();
            startActivity(new Intent(DealsCategoryActivity.this, DealsByStoresActivity.class));
        });

        // The network is used only when the extras gave no categories.
        if (dealsCategories == null || dealsCategories.isEmpty()) {
            fetchDealsCategories();
        } else {
            showOrHideUIElements(true, false, false, "");
        }
    }

    private void fetchDealsCategories() {
        // Offline, no request is made. The connection-error panel's retry button calls this method
        // again.
        if (!Utils.isNetworkConnected(this)) {
            showOrHideUIElements(false, false, false, "");
        } else {
            TaskHandler.getInstance().fetchStoreFrontData(this, true, new TaskHandler.ResponseHandler<FrontStoreResponse>() {
                @Override
                public void onError(String error) {
                    showOrHideUIElements(true, true, false, error);
                }

                @Override
                public void onResponse(FrontStoreResponse response) {
                    if (response == null) {
                        // A null response is treated like an error with an empty message, so the
                        // default error text is shown.
                        showOrHideUIElements(true, true, false, "");
                    } else {
                        updateUI(response);
                    }
                }
            });
        }
    }

    private void updateUI(FrontStoreResponse response) {
        // A missing or empty category list gives the empty state (true, false, true). In that
        // state the error panel and the grid are both visible, and the button goes back.
        if (response.getDealsCategories() != null && response.getDealsCategories().size() > 0) {
            // extras may have carried no category list
            if (dealsCategories == null) {
                dealsCategories = new ArrayList<>();
            }
            // Clearing and refilling keeps the object the adapter already holds, instead of
            // replacing it.
            dealsCategories.clear();
            dealsCategories.addAll(response.getDealsCategories());
            adapter.setDealsCategories(dealsCategories);
            adapter.notifyDataSetChanged(); // the setter skips a list it already holds
            showOrHideUIElements(true, false, false, "");
        } else {
            showOrHideUIElements(true, false, true, "");
        }
    }

    /**
     * isNetworkConnected false means no network, error means the request failed, and isEmpty means
     * it returned nothing. The branches are checked in that order, so no network wins over empty, and
     * empty wins over error. With (true, false, false) no branch runs and the error views keep
     * their last content, but the error container is hidden.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean error, boolean isEmpty, String errorMsg) {
        // Example: (true, true, false) shows the error panel and hides the grid. (true, false,
        // true) shows both, because the grid depends only on network and error.
        errorContainer.setVisibility(isNetworkConnected && !error && !isEmpty ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(isNetworkConnected && !error ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Each call sets a new listener, replacing the button's previous action.
            btnAction.setOnClickListener(v -> fetchDealsCategories());
        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // In the empty state a retry would return the same nothing, so the button leaves the
            // screen instead.
            btnAction.setOnClickListener(v -> onBackPressed());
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
            btnAction.setOnClickListener(v -> fetchDealsCategories());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DealsCategoryActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow goes back. Every other item goes to the superclass, yet true
        // is returned either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
