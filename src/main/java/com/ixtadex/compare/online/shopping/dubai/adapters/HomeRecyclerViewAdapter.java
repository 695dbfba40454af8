/*
 * Renders the home screen as a vertical list of sections, where the code at each position of
 * viewTypeList picks which section appears there. onCreateViewHolder turns that code into a
 * holder. Every section holder except the carousel inflates the same template and sets up a nested
 * grid or horizontal list backed by a HomeItemRecyclerViewAdapter built with a mode string.
 * onBindViewHolder then hands each inner adapter the list this adapter holds for that section and
 * wires the header links. The data lists are kept by reference from the constructor, while
 * topStoreCategory arrives later through setTopStoreCategoryData.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.compare.online.shopping.dubai.CategoryDetailActivity;
import com.ixtadex.compare.online.shopping.dubai.DealsByStoresActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Carousel;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.fragments.FetchDataCallback;
import com.ixtadex.compare.online.shopping.dubai.widget.SpacingItemDecoration;
import com.ixtadex.compare.online.shopping.dubai.widget.ToggleScrollLayoutManager;

import java.io.Serializable;
import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each section holder's constructor assigns this field to the nested list it just looked up,
     * so after creation it points at the list of whichever holder was built last; the holders use
     * it only inside their own constructors.
     */
    private RecyclerView listView;
    private Context context;
    private Activity activity;
    private FetchDataCallback callbackInstance;
    /**
     * One section code per row, and its size is the row count. Codes 0, 1, 2, 4, 5 and 6 each have
     * their own holder, and any other code, 3 included, gets a sharing-app row.
     */
    private List<Integer> viewTypeList;
    private List<Category> categoryList;
    private List<Store> storeList;
    private List<StoreCategoryIdentifier> dealsStores;
    private List<StoreCategoryIdentifier> dealsCategories;
    private List<String> sharingAppList;
    private List<Carousel> carouselList;
    /**
     * Stays null until setTopStoreCategoryData is called, and is read only when the top-stores
     * see-all link is clicked.
     */
    private Category topStoreCategory;

    /**
     * Every list is stored by reference, so later changes to a caller's list appear on the next
     * bind. Nothing here calls a notify method, so the caller must trigger the rebind.
     */
    public HomeRecyclerViewAdapter(Context context, Activity activity, List<Integer> viewTypeList, FetchDataCallback callbackInstance, List<Category> categoryList, List<Store> storeList, List<StoreCategoryIdentifier> dealsStores, List<StoreCategoryIdentifier> dealsCategories, List<String> sharingAppList, List<Carousel> carouselList) {
        this.context = context;
        this.activity = activity;
        this.viewTypeList = viewTypeList;
        this.callbackInstance = callbackInstance;
        this.categoryList = categoryList;
        this.storeList = storeList;
        this.dealsStores = dealsStores;
        this.dealsCategories = dealsCategories;
        this.sharingAppList = sharingAppList;
        this.carouselList = carouselList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, a viewTypeList of [6, 0, 4] yields a carousel row, then a categories row,
        // then a top-stores row.
        if (viewType == 0) {
            return new CategoriesItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        } else if (viewType == 4) {
            return new TopStoreItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        } else if (viewType == 1) {
            return new CategoryCouponItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        } else if (viewType == 2) {
            return new StoreCouponItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        } else if (viewType == 5) {
            return new SharingAppItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        } else if (viewType == 6) {
            // Only the carousel row uses its own layout; every other branch inflates
            // template_homefragment.
            return new TopCarouselsItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_top_carousels_view, parent, false));
        } else {
            // Unlisted codes fall back to the sharing-app holder, so an unexpected code still
            // produces a row instead of throwing.
            return new SharingAppItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_homefragment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by viewType, so the fallback codes from
        // onCreateViewHolder are bound exactly like sharing-app rows.
        if(holder instanceof TopCarouselsItemViewHolder) {
            TopCarouselsItemViewHolder carouselsItemViewHolder = (TopCarouselsItemViewHolder) holder;

            // This runs on every bind, so a rebound carousel row gets a fresh layout manager and
            // adapter built from the current carouselList and dealsStores, and keeps its one
            // spacing.
            carouselsItemViewHolder.carouselWidgetRecyclerView.setLayoutManager(new ToggleScrollLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Without this count check, every rebind would add one more spacing decoration and the
            // gaps between carousel items would keep widening.
            if (carouselsItemViewHolder.carouselWidgetRecyclerView.getItemDecorationCount() == 0) carouselsItemViewHolder.carouselWidgetRecyclerView.addItemDecoration(new SpacingItemDecoration(context, R.dimen.recycler_view_item_offset));

            CarouselWidgetItemAdapter adapter = new CarouselWidgetItemAdapter(context, carouselList, dealsStores);
            carouselsItemViewHolder.carouselWidgetRecyclerView.setAdapter(adapter);
        } else if (holder instanceof CategoriesItemViewHolder) {
            CategoriesItemViewHolder categoriesItemViewHolder = (CategoriesItemViewHolder) holder;
            // The categories section has no title, so its name view is hidden on every bind.
            categoriesItemViewHolder.txvCategoryName.setVisibility(View.GONE);
            categoriesItemViewHolder.adapter.setCategoryList(categoryList);
        } else if (holder instanceof TopStoreItemViewHolder) {
            TopStoreItemViewHolder topStoreItemViewHolder = (TopStoreItemViewHolder) holder;
            topStoreItemViewHolder.txvCategoryName.setText(context.getString(R.string.txt_top_stores));
            topStoreItemViewHolder.adapter.setStoreList(storeList);

            // The listener is rebuilt on each bind and reads topStoreCategory only when clicked,
            // so a setter call made after binding still takes effect. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work even when context is not an Activity.
            topStoreItemViewHolder.txvSeeAll.setOnClickListener(v -> {
                Intent categoryIntent = new Intent(context, CategoryDetailActivity.class);
                categoryIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                categoryIntent.putExtra("category", topStoreCategory);
                context.startActivity(categoryIntent);
            });
        } else if (holder instanceof CategoryCouponItemViewHolder) {
            CategoryCouponItemViewHolder categoryCouponItemViewHolder = (CategoryCouponItemViewHolder) holder;
            categoryCouponItemViewHolder.txvCategoryName.setText(context.getString(R.string.txt_coupons_by_category));
            categoryCouponItemViewHolder.adapter.setDealsCategories(dealsCategories);
        } else if (holder instanceof StoreCouponItemViewHolder) {
            StoreCouponItemViewHolder storeCouponItemViewHolder = (StoreCouponItemViewHolder) holder;
            storeCouponItemViewHolder.txvCategoryName.setText(context.getString(R.string.txt_coupons_by_stores));
            storeCouponItemViewHolder.adapter.setDealsStores(dealsStores);
            // The whole dealsStores list travels as the "data" extra. The Serializable cast
            // succeeds only when the list's runtime class implements Serializable, as ArrayList
            // does.
            storeCouponItemViewHolder.exploreAllText.setOnClickListener(v -> {
                Intent i = new Intent(context, DealsByStoresActivity.class);
                i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) dealsStores);
                i.putExtras(bundle);
                context.startActivity(i);
            });
        } else if (holder instanceof SharingAppItemViewHolder) {
            SharingAppItemViewHolder sharingAppItemViewHolder = (SharingAppItemViewHolder) holder;
            // sharingAppList must be non-null. An empty list hides the header, and a filled one
            // shows it again.
            sharingAppItemViewHolder.upperLayout.setVisibility(sharingAppList.size() <= 0 ? View.GONE : View.VISIBLE);
            sharingAppItemViewHolder.adapter.setSharingAppList(sharingAppList);
            sharingAppItemViewHolder.txvCategoryName.setText(context.getString(R.string.txt_love_app_share));
        }
    }

    @Override
    public int getItemCount() {
        // Only viewTypeList decides the count; the data lists are not checked, so a section whose
        // list is empty still gets a row.
        return viewTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // position must be a valid index into viewTypeList; the stored code is returned unchanged.
        return viewTypeList.get(position);
    }

    /**
     * Can be called at any time after construction, because the see-all click reads the field only
     * when it fires.
     */
    public void setTopStoreCategoryData(Category topStoreCategory) {
        this.topStoreCategory = topStoreCategory;
    }

    /**
     * Categories section: a four-column grid in mode "topcategories" with a view cache of 10.
     * Nested scrolling is off so that drags inside the grid scroll the outer list.
     */
    class CategoriesItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout upperLayout, bottomLayout;
        private TextView txvCategoryName, txvSeeAll, exploreAllText;
        private HomeItemRecyclerViewAdapter adapter;

        CategoriesItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            upperLayout = itemLayoutView.findViewById(R.id.upperLayout);
            bottomLayout = itemLayoutView.findViewById(R.id.bottomLayout);
            txvCategoryName = itemLayoutView.findViewById(R.id.txvCategoryName);
            txvSeeAll = itemLayoutView.findViewById(R.id.txvSeeAll);
            exploreAllText = itemLayoutView.findViewById(R.id.exploreAllTxt);
            listView = itemLayoutView.findViewById(R.id.listView);
            listView.setLayoutManager(new GridLayoutManager(context, 4));
            listView.setItemViewCacheSize(10);
            listView.setNestedScrollingEnabled(false);
            adapter = new HomeItemRecyclerViewAdapter(context, activity, "topcategories");
            listView.setAdapter(adapter);

            // The footer and see-all link are hidden once here, and onBindViewHolder never shows
            // them again for this row type.
            bottomLayout.setVisibility(View.GONE);
            txvSeeAll.setVisibility(View.GONE);
        }
    }

    /**
     * Static because it reads no adapter state; the nested list is set up entirely in
     * onBindViewHolder.
     */
    static class TopCarouselsItemViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView carouselWidgetRecyclerView;

        TopCarouselsItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            carouselWidgetRecyclerView = itemLayoutView.findViewById(R.id.carouselWidgetRecyclerView);
        }
    }

    /**
     * Top-stores section: a four-column grid in mode "topstores". Its larger view cache of 30
     * keeps more store tiles built while the outer list scrolls.
     */
    class TopStoreItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout upperLayout, bottomLayout;
        private TextView txvCategoryName, txvSeeAll, exploreAllText;
        private HomeItemRecyclerViewAdapter adapter;

        TopStoreItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            upperLayout = itemLayoutView.findViewById(R.id.upperLayout);
            bottomLayout = itemLayoutView.findViewById(R.id.bottomLayout);
            txvCategoryName = itemLayoutView.findViewById(R.id.txvCategoryName);
            txvSeeAll = itemLayoutView.findViewById(R.id.txvSeeAll);
            exploreAllText = itemLayoutView.findViewById(R.id.exploreAllTxt);
            listView = itemLayoutView.findViewById(R.id.listView);
            listView.setLayoutManager(new GridLayoutManager(context, 4));
            listView.setItemViewCacheSize(30);
            listView.setNestedScrollingEnabled(false);
            adapter = new HomeItemRecyclerViewAdapter(context, activity, "topstores");
            listView.setAdapter(adapter);

            bottomLayout.setVisibility(View.GONE);
            // The see-all link starts hidden here. onBindViewHolder attaches its click listener
            // but never changes its visibility.
            txvSeeAll.setVisibility(View.GONE);
        }
    }

    /**
     * Coupons-by-category section: a four-column grid in mode "cat" with a view cache of 10, and
     * its header title is set at bind.
     */
    class CategoryCouponItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout upperLayout, bottomLayout;
        private TextView txvCategoryName, txvSeeAll, exploreAllText;
        private HomeItemRecyclerViewAdapter adapter;

        CategoryCouponItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            upperLayout = itemLayoutView.findViewById(R.id.upperLayout);
            bottomLayout = itemLayoutView.findViewById(R.id.bottomLayout);
            txvCategoryName = itemLayoutView.findViewById(R.id.txvCategoryName);
            txvSeeAll = itemLayoutView.findViewById(R.id.txvSeeAll);
            exploreAllText = itemLayoutView.findViewById(R.id.exploreAllTxt);
            listView = itemLayoutView.findViewById(R.id.listView);
            listView.setLayoutManager(new GridLayoutManager(context, 4));
            listView.setItemViewCacheSize(10);
            listView.setNestedScrollingEnabled(false);
            adapter = new HomeItemRecyclerViewAdapter(context, activity, "cat");
            listView.setAdapter(adapter);

            bottomLayout.setVisibility(View.GONE);
            txvSeeAll.setVisibility(View.GONE);
        }
    }

    /**
     * Coupons-by-store section: a three-column grid in mode "store". Unlike the other section
     * holders it leaves bottomLayout visible, and its explore-all text gets a listener at bind.
     */
    class StoreCouponItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout upperLayout, bottomLayout;
        private TextView txvCategoryName, txvSeeAll, exploreAllText;
        private HomeItemRecyclerViewAdapter adapter;

        StoreCouponItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            upperLayout = itemLayoutView.findViewById(R.id.upperLayout);
            bottomLayout = itemLayoutView.findViewById(R.id.bottomLayout);
            txvCategoryName = itemLayoutView.findViewById(R.id.txvCategoryName);
            txvSeeAll = itemLayoutView.findViewById(R.id.txvSeeAll);
            exploreAllText = itemLayoutView.findViewById(R.id.exploreAllTxt);
            listView = itemLayoutView.findViewById(R.id.listView);
            listView.setLayoutManager(new GridLayoutManager(context, 3));
            listView.setItemViewCacheSize(10);
            listView.setNestedScrollingEnabled(false);
            adapter = new HomeItemRecyclerViewAdapter(context, activity, "store");
            listView.setAdapter(adapter);

            txvSeeAll.setVisibility(View.GONE);
        }
    }

    /**
     * Sharing-app section: a single horizontal row instead of a grid, in mode "share" with a view
     * cache of 30. Its header visibility follows whether sharingAppList is empty.
     */
    class SharingAppItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout upperLayout, bottomLayout;
        private TextView txvCategoryName, txvSeeAll, exploreAllText;
        private HomeItemRecyclerViewAdapter adapter;

        SharingAppItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            upperLayout = itemLayoutView.findViewById(R.id.upperLayout);
            bottomLayout = itemLayoutView.findViewById(R.id.bottomLayout);
            txvCategoryName = itemLayoutView.findViewById(R.id.txvCategoryName);
            txvSeeAll = itemLayoutView.findViewById(R.id.txvSeeAll);
            exploreAllText = itemLayoutView.findViewById(R.id.exploreAllTxt);
            listView = itemLayoutView.findViewById(R.id.listView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            listView.setLayoutManager(layoutManager);
            listView.setItemViewCacheSize(30);
            listView.setNestedScrollingEnabled(false);
            adapter = new HomeItemRecyclerViewAdapter(context, activity, "share");
            listView.setAdapter(adapter);

            bottomLayout.setVisibility(View.GONE);
            txvSeeAll.setVisibility(View.GONE);
        }
    }
}
