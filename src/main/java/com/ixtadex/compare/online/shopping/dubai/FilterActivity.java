/*
 * Lets the user build a deals filter from three parts: selected categories, selected stores, and
 * offer types (coupon, deal, cashback). Category and store choices are made in FilterListActivity,
 * started with request code 2, and come back through onActivityResult, which redraws the
 * comma-joined name labels. Offer types live in the shared types list, which only the checkbox
 * listener changes, so every row tap or programmatic setChecked goes through onCheckedChanged.
 * When extras arrive, the incoming selection is restored first. Apply either returns everything to
 * the caller with result code 3 or starts DealsListActivity.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A single instance serves as both the click listener for every row and the checked-change
 * listener for the four type checkboxes; onClick and onCheckedChanged switch on which view fired.
 */
public class FilterActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private String filterType = "";
    /**
     * Stays null when the activity starts without extras, and is set to "DealsList" when it has
     * extras. Apply checks it to choose between returning a result and opening DealsListActivity.
     */
    private String tag = null;
    private TextView filteredCat, filteredStores;
    /**
     * Each holds the current selection. Both start as empty lists and may be replaced by lists
     * taken from the intent or from a FilterListActivity result, so any reference to them is valid
     * only until the next replacement.
     */
    private List<StoreCategoryIdentifier> dealsCategories, dealsStores;


    private CheckBox typeCheckAll, typeCheckCoupons, typeCheckDeals, typeCheckCashback;
    private TextView typeCheckAllTxt, typeCheckCouponsTxt, typeCheckDealsTxt, typeCheckCashbackTxt;
    /**
     * Offer type keys currently checked. Entries are added when a box becomes checked and removed
     * when it becomes unchecked. Because a CompoundButton fires its listener only on a real state
     * change, each add is paired with one remove.
     */
    private List<String> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView titleView = toolbar.findViewById(R.id.action_bar_title);
        titleView.setText(R.string.activity_filter);

        LinearLayout applyLayout = findViewById(R.id.apply_layout);
        LinearLayout checkDealsCategories = findViewById(R.id.checkDealsCategories);
        LinearLayout checkDealsStores = findViewById(R.id.checkDealsStores);
        LinearLayout typeCheckAllLayout = findViewById(R.id.typeCheckAllLayout);
        LinearLayout typeCheckCouponsLayout = findViewById(R.id.typeCheckCouponsLayout);
        LinearLayout typeCheckDealsLayout = findViewById(R.id.typeCheckDealsLayout);
        LinearLayout typeCheckCashbackLayout = findViewById(R.id.typeCheckCashbackLayout);


        filteredCat = findViewById(R.id.filteredCat);
        filteredStores = findViewById(R.id.filteredStores);
        typeCheckAll = findViewById(R.id.typeCheckAll);
        typeCheckCoupons = findViewById(R.id.typeCheckCoupons);
        typeCheckDeals = findViewById(R.id.typeCheckdeals);
        typeCheckCashback = findViewById(R.id.typeCheckCashback);
        typeCheckAllTxt = findViewById(R.id.typeCheckAllTxt);
        typeCheckCouponsTxt = findViewById(R.id.typeCheckCouponsTxt);
        typeCheckDealsTxt = findViewById(R.id.typeCheckdealsTxt);
        typeCheckCashbackTxt = findViewById(R.id.typeCheckCashbackTxt);

        dealsCategories = new ArrayList<>();
        dealsStores = new ArrayList<>();
        types = new ArrayList<>();

        checkDealsCategories.setOnClickListener(this);
        checkDealsStores.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        typeCheckAll.setOnCheckedChangeListener(this);
        typeCheckCoupons.setOnCheckedChangeListener(this);
        typeCheckDeals.setOnCheckedChangeListener(this);
        typeCheckCashback.setOnCheckedChangeListener(this);
        typeCheckAllLayout.setOnClickListener(this);
        typeCheckCouponsLayout.setOnClickListener(this);
        typeCheckDealsLayout.setOnClickListener(this);
        typeCheckCashbackLayout.setOnClickListener(this);

        // With extras, type "all" restores categories, stores and types together, while
        // "categoryId" or "storeId" restores only that one list. Each branch redraws only what it
        // restored.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = "DealsList";

            filterType = extras.getString("type", null);
            if (filterType.equals("all")) {
                dealsCategories = (List<StoreCategoryIdentifier>) extras.getSerializable("categoriesIdsList");
                dealsStores = (List<StoreCategoryIdentifier>) extras.getSerializable("storeIdsList");
                types = (List<String>) extras.getSerializable("typesList");
                processDealsCategories();
                processDealsStores();
                processDealsTypes();
            } else if (filterType.equals("categoryId")) {
                dealsCategories = (List<StoreCategoryIdentifier>) extras.getSerializable("categoriesIdsList");
                processDealsCategories();
            } else if (filterType.equals("storeId")) {
                dealsStores = (List<StoreCategoryIdentifier>) extras.getSerializable("storeIdsList");
                processDealsStores();
            }
        }
    }


    /**
     * Builds the category label by appending every name followed by a comma, then dropping the
     * final comma. For example, ["Fashion", "Food"] gives "Fashion,Food," and then "Fashion,Food".
     * An empty list leaves the label blank.
     */
    private void processDealsCategories() {
        filteredCat.setText("");
        String selectedCategories = "";
        for (StoreCategoryIdentifier category : dealsCategories) {
            selectedCategories = selectedCategories.concat(category.getName()).concat(",");
        }

        if (!Utils.isNullOrEmpty(selectedCategories)) {
            if (selectedCategories.endsWith(",")) {
                selectedCategories = selectedCategories.substring(0, selectedCategories.length() - 1);
            }
        }
        filteredCat.setText(selectedCategories);
    }

    /**
     * Same join-and-trim as processDealsCategories, applied to the store names and the stores
     * label.
     */
    private void processDealsStores() {
        filteredStores.setText("");
        String selectedStores = "";
        for (StoreCategoryIdentifier store : dealsStores) {
            selectedStores = selectedStores.concat(store.getName()).concat(",");
        }

        if (!Utils.isNullOrEmpty(selectedStores)) {
            if (selectedStores.endsWith(",")) {
                selectedStores = selectedStores.substring(0, selectedStores.length() - 1);
            }
        }
        filteredStores.setText(selectedStores);
    }

    /**
     * Turns a restored types list back into checkbox state. If all three keys are present,
     * checking "All" cascades through onCheckedChanged to check each child, and each child adds
     * its own key. Otherwise each listed type is checked individually. Keys other than the three
     * known ones are dropped.
     */
    private void processDealsTypes() {
        if (types.contains("coupon") &&
                types.contains("deal") &&
                types.contains("cashback"))  {
            // The list is cleared before any box is checked because the listener appends on every
            // check. Without clearing, a restored ["coupon"] would become ["coupon", "coupon"].
            types.clear();
            typeCheckAll.setChecked(true);
        } else {
            // Iterates a copy because the listener writes into types while the loop runs.
            List<String> items = new ArrayList<>(types);
            types.clear();
            for(String type : items) {
                if (type.equals("coupon")) {
                    typeCheckCoupons.setChecked(true);
                } else if (type.equals("deal")) {
                    typeCheckDeals.setChecked(true);
                } else if (type.equals("cashback")) {
                    typeCheckCashback.setChecked(true);
                }
            }

        }
    }

    /**
     * Handles the list screen's answer. The result code is not examined, only the "filter" extra.
     * A "filter" of "categoryId" or "storeId" replaces that list and redraws its label. The "none"
     * sent on back matches neither branch, so the previous selection stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            String filterType = data.getStringExtra("filter");
            if (filterType.equals("categoryId")) {
                this.filterType = filterType;
                this.dealsCategories = (List<StoreCategoryIdentifier>) data.getSerializableExtra("categoriesIdsList");
                processDealsCategories();
            } else if (filterType.equals("storeId")) {
                this.filterType = filterType;
                this.dealsStores = (List<StoreCategoryIdentifier>) data.getSerializableExtra("storeIdsList");
                processDealsStores();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkDealsCategories:
                // The current selection is passed along so the list screen starts from it and can
                // add to or remove from it.
                Intent intent = new Intent(getApplicationContext(), FilterListActivity.class);
                intent.putExtra("type", "categoryId");
                intent.putExtra("categoriesIdsList", (Serializable) dealsCategories);
                startActivityForResult(intent, 2);
                break;

            case R.id.checkDealsStores:
                Intent storesIntent = new Intent(getApplicationContext(), FilterListActivity.class);
                storesIntent.putExtra("type", "storeId");
                storesIntent.putExtra("storeIdsList", (Serializable) dealsStores);
                startActivityForResult(storesIntent, 2);
                break;

            case R.id.apply_layout:
                Toast.makeText(this, "Filter Applied", Toast.LENGTH_SHORT).show();

                // Apply with a non-null tag means a caller started this screen with extras, so the
                // full selection is returned with result code 3. Otherwise a new DealsListActivity
                // receives the same four extras, with type "all". In both paths this screen
                // finishes.
                if (tag != null) {
                    Intent dealsIntent = new Intent();
                    dealsIntent.putExtra("type", "all");
                    dealsIntent.putExtra("categoriesIdsList", (Serializable) dealsCategories);
                    dealsIntent.putExtra("storeIdsList", (Serializable) dealsStores);
                    dealsIntent.putExtra("typesList", (Serializable) types);
                    setResult(3, dealsIntent);
                    finish();
                } else {
                    Intent newIntent = new Intent(getApplicationContext(), DealsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "all");
                    bundle.putSerializable("categoriesIdsList", (Serializable) dealsCategories);
                    bundle.putSerializable("storeIdsList", (Serializable) dealsStores);
                    bundle.putSerializable("typesList", (Serializable) types);
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);
                    finish();
                }
                break;
            // Tapping anywhere on a row flips its checkbox. The resulting setChecked call then
            // runs onCheckedChanged, which updates types and the text colour.
            case R.id.typeCheckAllLayout: {
                boolean check = !typeCheckAll.isChecked();
                typeCheckAll.setChecked(check);
                break;
            }
            case R.id.typeCheckCouponsLayout: {
                boolean check = !typeCheckCoupons.isChecked();
                typeCheckCoupons.setChecked(check);
                break;
            }
            case R.id.typeCheckDealsLayout: {
                boolean check = !typeCheckDeals.isChecked();
                typeCheckDeals.setChecked(check);
                break;
            }
            case R.id.typeCheckCashbackLayout: {
                boolean check = !typeCheckCashback.isChecked();
                typeCheckCashback.setChecked(check);
                break;
            }
        }
    }

    /**
     * Keeps types and the label colours in step with the checkboxes: the primary colour when
     * checked and the secondary text colour when not.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // "All" adds no key of its own. It forces every child to its state, and each child that
        // actually changes adds or removes its key. Unchecking "All" therefore empties types.
        if (buttonView == typeCheckAll) {
            typeCheckCoupons.setChecked(isChecked);
            typeCheckDeals.setChecked(isChecked);
            typeCheckCashback.setChecked(isChecked);

            if (isChecked) {
                typeCheckAllTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                typeCheckAllTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondaryText));
            }
        }
        else if (buttonView == typeCheckCoupons) {
            // Coupon, deal and cashback each follow the same pattern, differing only in key and
            // label.
            if (isChecked) {
                types.add("coupon");
                typeCheckCouponsTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                types.remove("coupon");
                typeCheckCouponsTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondaryText));
            }
        }
        else if (buttonView == typeCheckDeals) {
            if (isChecked) {
                types.add("deal");
                typeCheckDealsTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                types.remove("deal");
                typeCheckDealsTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondaryText));
            }
        }
        else if (buttonView == typeCheckCashback) {
            if (isChecked) {
                types.add("cashback");
                typeCheckCashbackTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                types.remove("cashback");
                typeCheckCashbackTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondaryText));
            }
        }
    }


    /**
     * Any toolbar item, including the up arrow, is handled like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Leaving without applying still returns result code 3, with type "none" in place of "all" and
     * no selection lists attached.
     */
    @Override
    public void onBackPressed() {
        Intent filterIntent = new Intent();
        filterIntent.putExtra("type", "none");
        setResult(3, filterIntent);
        finish();
    }

    /**
     * Wraps the base context with ViewPump so that view inflation in this activity passes through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
