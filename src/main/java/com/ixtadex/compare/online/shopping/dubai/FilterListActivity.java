/*
 * Shows a server-fetched list of either deal categories or deal stores, chosen by the incoming
 * "type" extra, for the user to tick. The selection list passed in by FilterActivity is handed to
 * the adapter. The adapter reports each tick through callback, which adds the item to or removes
 * it from that same list. Apply returns the edited list with result code 2 and a "filter" extra
 * naming which list it is. Back returns "filter" = "none". Server data arrives asynchronously
 * through TaskHandler after the adapter is already attached.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.compare.online.shopping.dubai.adapters.FilterListRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.fragments.FilterListCallback;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class FilterListActivity extends AppCompatActivity implements FilterListCallback {

    /**
     * Latest store front payload. It is set only on a successful fetch and read right away by
     * handleStoreFrontData.
     */
    private FrontStoreResponse response;
    private String filterType;
    private FilterListRecyclerViewAdapter adapter;
    /**
     * Only one of the two lists is ever populated, chosen by filterType. The other stays null.
     */
    private List<StoreCategoryIdentifier> dealsCategories, dealsStores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView titleView = toolbar.findViewById(R.id.action_bar_title);

        Intent intent = getIntent();
        // Any type other than "categoryId" is treated as stores here and in handleStoreFrontData.
        // Apply and callback, however, act only on the exact value "storeId".
        filterType = intent.getStringExtra("type");
        if (filterType.equals("categoryId")) {
            dealsCategories = (List<StoreCategoryIdentifier>) intent.getSerializableExtra("categoriesIdsList");
            titleView.setText("Select Categories");
        } else {
            dealsStores = (List<StoreCategoryIdentifier>) intent.getSerializableExtra("storeIdsList");
            titleView.setText("Select Stores");
        }

        LinearLayout applyList = findViewById(R.id.filterListApply);
        RecyclerView recyclerView = findViewById(R.id.filterListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (filterType.equals("categoryId")) {
            // The activity is passed both as a context and as the FilterListCallback that receives
            // tick events.
            adapter = new FilterListRecyclerViewAdapter(this, this, dealsCategories, this);
        } else {
            adapter = new FilterListRecyclerViewAdapter(this, this, dealsStores, this);
        }
        recyclerView.setAdapter(adapter);

        // Sends back the list as edited through callback. The request code 2 used by
        // FilterActivity is reused here as the result code.
        applyList.setOnClickListener(view -> {
            Intent filterIntent = new Intent();
            filterIntent.putExtra("filter", filterType);

            if (filterType.equals("categoryId")) {
                filterIntent.putExtra("categoriesIdsList", (Serializable) dealsCategories);
            } else if (filterType.equals("storeId")) {
                filterIntent.putExtra("storeIdsList", (Serializable) dealsStores);
            }
            setResult(2, filterIntent);
            finish();
        });

        fetchServerData();
    }

    /**
     * Without a network connection, a toast is shown and no request is made, so the list never
     * receives server data. Otherwise the fetch result is stored and pushed into the adapter.
     */
    private void fetchServerData() {
        if (!Utils.isNetworkConnected(this)) {
            ToastHelper.showToast(this, getString(R.string.no_internet_alert_message), true);
            return;
        }
        TaskHandler.getInstance().fetchStoreFrontData(this, true, new TaskHandler.ResponseHandler<FrontStoreResponse>() {
            @Override
            public void onError(String message) {
                // An empty error message suppresses the toast.
                if (!message.isEmpty()) {
                    ToastHelper.showToast(FilterListActivity.this, message, true);
                }
            }

            @Override
            public void onResponse(FrontStoreResponse frontStoreResponse) {
                response = frontStoreResponse;
                handleStoreFrontData();
            }
        });
    }

    /**
     * Feeds the adapter whichever server list matches filterType.
     */
    private void handleStoreFrontData() {
        if (filterType.equals("categoryId")) {
            adapter.setDataList(response.getDealsCategories());
        } else {
            adapter.setDataList(response.getDealsStores());
        }
    }

    /**
     * Checking appends the item to the selection list. Unchecking removes every entry whose id
     * matches, so entries that are equal by id but are different objects are still removed.
     */
    @Override
    public void callback(View view, StoreCategoryIdentifier category, boolean isChecked) {
        if (filterType.equals("categoryId")) {
            if (isChecked) {
                dealsCategories.add(category);
            } else {
                // Removal goes through the iterator so the list can be changed while it is being
                // walked.
                Iterator<StoreCategoryIdentifier> iterator = dealsCategories.iterator();
                while (iterator.hasNext()) {
                    StoreCategoryIdentifier c = iterator.next();
                    if (c.getId() == category.getId()) {
                        iterator.remove();
                    }
                }
            }
        } else if (filterType.equals("storeId")) {
            if (isChecked) {
                dealsStores.add(category);
            } else {
                Iterator<StoreCategoryIdentifier> iterator = dealsStores.iterator();
                while (iterator.hasNext()) {
                    StoreCategoryIdentifier c = iterator.next();
                    if (c.getId() == category.getId()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * The "none" value matches neither branch in FilterActivity.onActivityResult, so the caller
     * keeps its previous selection.
     */
    @Override
    public void onBackPressed() {
        Intent filterIntent = new Intent();
        filterIntent.putExtra("filter", "none");
        setResult(2, filterIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
