/*
 * Shows all categories in a three-column grid, using the list passed in the launching intent's
 * "data" extra when it is non-empty and otherwise fetching one through TaskHandler. onCreate binds
 * the views and adapter first, then either shows the content or starts fetchAllCategories. Fetch
 * results flow into updateUI or straight into showOrHideUIElements, which switches between the
 * content container and an error container that has an image, two texts and one action button. The
 * categoryList field is shared between the adapter and updateUI. The retry buttons call
 * fetchAllCategories again, so the screen can loop until a list arrives.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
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

import com.ixtadex.compare.online.shopping.dubai.adapters.AllCategoryRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoriesResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class AllCategoriesActivity extends AppCompatActivity {

    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;
    private RelativeLayout contentContainer;
    private View errorContainer;

    /**
     * Starts empty, but onCreate may replace it with the extra's list, or with null when the
     * bundle has no "data" entry. The adapter is built on whatever this field holds at that point.
     */
    private List<Category> categoryList = new ArrayList<>();
    private AllCategoryRecyclerViewAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_categories);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast of the serialized extra. A missing key yields null, which the check
            // in onCreate turns into a network fetch.
            categoryList = (List<Category>) bundle.getSerializable("data");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView actionBarText = toolbar.findViewById(R.id.action_bar_title);
        actionBarText.setText(R.string.activity_all_categories);

        errorContainer = findViewById(R.id.errorContainer);
        contentContainer = findViewById(R.id.contentContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        RecyclerView recyclerView = findViewById(R.id.allcategory_recycler_view);
        // The adapter has to exist before any fetch can finish, because updateUI hands the new
        // list to it through setCategories.
        adapter = new AllCategoryRecyclerViewAdapter(this, categoryList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // A null or empty list triggers a fetch. Otherwise (true, false, false) shows the
        // passed-in categories and hides the error container.
        if (categoryList == null || categoryList.isEmpty()) {
            fetchAllCategories();
        } else {
            showOrHideUIElements(true, false, false, "");
        }
    }

    private void fetchAllCategories() {
        // When offline, no request is sent. The connection error screen with a retry button is
        // shown instead.
        if (!Utils.isNetworkConnected(this)) {
            showOrHideUIElements(false, false, false, "");
            return;
        }

        TaskHandler.getInstance().fetchAllCategories(this, true, new TaskHandler.ResponseHandler<CategoriesResponse>() {
            @Override
            public void onError(String err) {
                // The server's error text becomes the subtitle. A null response below passes an
                // empty message, so the generic error_message string is used.
                showOrHideUIElements(true, true, false, err);
            }

            @Override
            public void onResponse(CategoriesResponse response) {
                if (response == null) {
                    showOrHideUIElements(true, true, false, "");
                } else {
                    updateUI(response);
                }
            }
        });
    }

    private void updateUI(CategoriesResponse categoryResponse) {
        // A null or empty category list from a successful response counts as "no data", not as an
        // error, and leads to the empty screen.
        if (categoryResponse.getCategories() != null && categoryResponse.getCategories().size() > 0) {
            // The "data" extra may have been absent, leaving no list to fill
            if (categoryList == null) {
                categoryList = new ArrayList<>();
            }
            // Clearing and refilling keeps the same list object, so the adapter and this field
            // stay in step before setCategories refreshes the grid.
            categoryList.clear();
            categoryList.addAll(categoryResponse.getCategories());
            adapter.setCategories(categoryList);

            showOrHideUIElements(true, false, false, "");
        } else {
            // With (true, false, true) both formulas below give VISIBLE, so the empty notice
            // appears alongside the grid.
            showOrHideUIElements(true, false, true, "");
        }
    }

    /**
     * Flag combinations used: (false, false, false) means offline, shown as the retry screen with
     * content hidden. (true, true, false) means a request error, also with content hidden. (true,
     * false, true) means empty, where both containers stay visible. (true, false, false) means
     * content only. Branches are checked in that order, so isNetworkConnected=false wins over the
     * other flags.
     */
    private void showOrHideUIElements(boolean isNetworkConnected, boolean error, boolean isEmpty, String msg) {

        // The error container hides only for online, no error and not empty. For example, (true,
        // false, true) gives VISIBLE.
        errorContainer.setVisibility((isNetworkConnected && !error && !isEmpty) ? View.GONE : View.VISIBLE);
        // The content shows whenever the device is online and there is no error, so in the empty
        // case it stays visible too.
        contentContainer.setVisibility((isNetworkConnected && !error) ? View.VISIBLE : View.GONE);

        if (!isNetworkConnected) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));

            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            // Each call replaces the button's previous listener, so a click always acts on the
            // state shown most recently.
            btnAction.setOnClickListener((view) -> fetchAllCategories());

        } else if (isEmpty) {
            errorImage.setImageResource(R.drawable.ic_empty_box);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_data_found));


            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // In the empty state, "try again" leaves the screen instead of fetching again.
            btnAction.setOnClickListener((view) -> onBackPressed());

        } else if (error) {
            // Both branches set the same title. Only the subtitle switches between the generic
            // text and the given message.
            if (Utils.isNullOrEmpty(msg)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(msg);
            }

            errorImage.setImageResource(R.drawable.bug);

            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener((view) -> fetchAllCategories());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed. The method returns true for
        // every item, including ones passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets the Calligraphy interceptor installed in BaseApplication
        // apply fonts to this activity's inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
