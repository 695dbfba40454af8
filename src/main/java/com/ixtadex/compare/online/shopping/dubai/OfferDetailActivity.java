/*
 * Shows one deal passed in the launching intent and offers three actions on it: open the store
 * page in a browser tab, list the same store's other offers, or either activate the deal or copy
 * its coupon code before opening the store page. onCreate reads the deal once into a field that
 * every click listener and the share menu read later. Sharing shortens the deal URL asynchronously
 * and builds a plain-text send intent inside the shortener's callback. The base context is wrapped
 * by ViewPump, which runs before onCreate.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmelia.urlshortener.URLShortener;
import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfferDetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extra and read by every listener and by shareDeal; it
     * is never null-checked.
     */
    private CategoryDeal deal;
    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);
        // Precondition: the intent must carry a CategoryDeal under "data", because the fields
        // below are read from it with no null check.
        deal = (CategoryDeal) getIntent().getSerializableExtra("data");
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(R.string.activity_offer_detail);
        // Fetched once here so the coupon button can copy the code later without another lookup.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ImageView icon = findViewById(R.id.offerDetailStoreIcon);
        TextView storeName = findViewById(R.id.offerDetailStoreName);
        TextView catName = findViewById(R.id.offerDetailCatName);
        TextView shopAtStore = findViewById(R.id.offerDetailShopAtStore);
        TextView title = findViewById(R.id.offerDetailTitle);
        TextView desc = findViewById(R.id.offerDetailDescTxt);
        TextView tnc = findViewById(R.id.offerDetailTC);
        TextView tncTxt = findViewById(R.id.offerDetailTCTxt);
        TextView showMore = findViewById(R.id.offerDetailShowOthers);
        TextView getCoupon = findViewById(R.id.offerDetailGetCoupon);

        storeName.setText(deal.getStoreName());
        catName.setText(deal.getCategoryName());
        // The store name is substituted into the formatted string resources for both the shop link
        // and the show-others link.
        shopAtStore.setText(getString(R.string.deals_store_shop, deal.getStoreName()));
        showMore.setText(getString(R.string.show_other_shop_offers, deal.getStoreName()));
        title.setText(deal.getTitle());
        desc.setText(deal.getDescription());
        // The terms heading and its text are hidden or shown together, so a deal with a null or
        // empty tnc shows neither.
        if (Utils.isNullOrEmpty(deal.getTnc())) {
            tnc.setVisibility(View.GONE);
            tncTxt.setVisibility(View.GONE);
        } else {
            tnc.setVisibility(View.VISIBLE);
            tncTxt.setVisibility(View.VISIBLE);
            tncTxt.setText(deal.getTnc());
        }
        // A type of exactly "deal" means no code is needed, and any other value is handled as a
        // coupon; getType() must be non-null because equals is called on it.
        if (deal.getType().equals("deal")) {
            desc.append("\r\nNo coupon code required");
            getCoupon.setText(getString(R.string.activate_deal));
        } else {
            // A coupon with no description gets a generated line built from its title instead of
            // an empty body.
            if (Utils.isNullOrEmpty(deal.getDescription()))
                desc.setText(getString(R.string.claim_coupon, deal.getTitle()));
            getCoupon.setText(getString(R.string.get_coupon_code));
        }
        // The returned string "not" means no expiry line; any other value is appended as, for
        // example, "Expires " followed by that text.
        String dealExpiry = Utils.getDealExpiry(deal.getEndDate());
        if (!dealExpiry.equals("not"))
            desc.append("\r\n" + "Expires " + dealExpiry);
        // Picasso loads the store icon asynchronously and shows app_default both while loading and
        // if the load fails.
        Picasso.with(this).load(deal.getStoreIcon()).placeholder(R.drawable.app_default).error(R.drawable.app_default).into(icon);

        // DealsListActivity is given type "storeId" and a one-element list identifying this store
        // under "storeIdsList"; Integer.parseInt throws NumberFormatException if the store id is
        // not numeric.
        showMore.setOnClickListener(v -> {
            Intent deals = new Intent(getApplicationContext(), DealsListActivity.class);
            List<StoreCategoryIdentifier> list = new ArrayList<>();
            StoreCategoryIdentifier identifier = new StoreCategoryIdentifier();
            identifier.setId(Integer.parseInt(deal.getStoreId()));
            identifier.setName(deal.getStoreName());
            list.add(identifier);
            Bundle bundle = new Bundle();
            bundle.putString("type", "storeId");
            // The cast is needed for putSerializable; the list is an ArrayList, which implements
            // Serializable.
            bundle.putSerializable("storeIdsList", (Serializable) list);
            deals.putExtras(bundle);
            startActivity(deals);
        });

        shopAtStore.setOnClickListener(v -> Utils.openBrowserTab(getApplicationContext(), OfferDetailActivity.this, deal.getStoreName(), deal.getStoreIcon(), deal.getTitle(), deal.getUrl()));

        // Both branches end by opening the store page. A coupon first goes to the clipboard under
        // the label "couponCode" and is echoed in a toast, so it is ready to paste on the store
        // site.
        getCoupon.setOnClickListener(v -> {
            if (deal.getType().equals("deal")) {
                Toast.makeText(OfferDetailActivity.this, "Deal Activated", Toast.LENGTH_SHORT).show();
                Utils.openBrowserTab(getApplicationContext(), OfferDetailActivity.this, deal.getStoreName(), deal.getStoreIcon(), deal.getTitle(), deal.getUrl());
            } else {
                ClipData clipData = ClipData.newPlainText("couponCode", deal.getCouponCode());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(OfferDetailActivity.this, "Coupon Code: " + deal.getCouponCode() + " Copied", Toast.LENGTH_SHORT).show();
                Utils.openBrowserTab(getApplicationContext(), OfferDetailActivity.this, deal.getStoreName(), deal.getStoreIcon(), deal.getTitle(), deal.getUrl());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offerdetail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1 does nothing and item 2 shares. Home and any other id go back, and true is
        // returned in every case.
        switch (item.getItemId()) {
            case R.id.offer_detail_menu_item_1:
                break;
            case R.id.offer_detail_menu_item_2:
                shareDeal();
                break;
            case android.R.id.home:
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * A toast is shown when shortening starts. finishedLoading uses the original URL when
     * shortening returned null or when the URL contains either of the two listed short-link hosts,
     * then opens a chooser for the composed text.
     */
    private void shareDeal() {
        URLShortener.shortUrl(deal.getUrl(), new URLShortener.LoadingCallback() {
            @Override
            public void startedLoading() {
                Toast.makeText(getApplicationContext(), "Generating Share Content", Toast.LENGTH_LONG).show();
            }

            @Override
            public void finishedLoading(String shortUrl) {
                if (shortUrl == null || deal.getUrl().contains("amzn.to") || deal.getUrl().contains("fkrt.it")) {
                    shortUrl = deal.getUrl();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, deal.getTitle() + " @ " + deal.getStoreName() +
                        " - Buy it here: " + shortUrl + "\n\n" + getString(R.string.share_deal) +
                        " " + getString(R.string.share_url));
                // Both the send intent and the chooser carry FLAG_ACTIVITY_NEW_TASK, so they start
                // as new tasks even though the callback runs outside the activity's usual flow.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(shareIntent, "Share via");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every inflated view gets the ViewPump context wrapper, because wrapping must happen
        // before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
