/*
 * Shows store tiles in either browse mode or selection mode. Unless isShowAll is set, the list is
 * capped at eight tiles, and the eighth becomes a "More" tile that opens the full store list.
 * Every other tile shows the store's name and icon, which is loaded twice through Picasso: once to
 * display it, and once to save the bitmap to app-private storage as "store-" plus the id. In
 * selection mode a tap toggles a check mark and the store's id in storeIdList, which
 * getStoreIdList exposes. In browse mode a tap opens that store's deals.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.DealsListActivity;
import com.ixtadex.compare.online.shopping.dubai.DealsByStoresActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class LiteAppsRecyclerViewAdapter extends RecyclerView.Adapter<LiteAppsRecyclerViewAdapter.LiteAppViewHolder> {

    private Activity activity;
    private ArrayList<StoreCategoryIdentifier> storeList;
    /**
     * Ids are kept as strings from getId, so contains and remove use string equality. The add path
     * checks contains first, so an id is never added twice.
     */
    private ArrayList<String> storeIdList = new ArrayList<>();
    /**
     * When isShowAll is false the tile count is capped at eight; isSelectionOnly switches a tap
     * from opening a store to toggling its selection.
     */
    private boolean isShowAll, isSelectionOnly;
    private int layoutHeight = 0;
    public LiteAppsRecyclerViewAdapter(Activity activity, ArrayList<StoreCategoryIdentifier> storeList, boolean isShowAll, boolean isSelectionOnly) {
        this.activity = activity;
        this.storeList = storeList;
        this.isShowAll = isShowAll;
        this.isSelectionOnly = isSelectionOnly;

        // Pre-select the first two stores
        int count = 0;
        // The loop walks the whole list but adds only while count is below 2. An empty list
        // selects nothing, and a one-store list selects just that store.
        for (StoreCategoryIdentifier store : storeList) {
            if(count != 2) {
                storeIdList.add(String.valueOf(store.getId()));
                count++;
            }
        }
    }

    @Override
    public LiteAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiteAppViewHolder(LayoutInflater.from(activity).inflate(R.layout.template_deals_by_stores, parent, false));
    }

    @Override
    public void onBindViewHolder(LiteAppViewHolder holder, int position) {
        // This branch runs only when the capped count is 8. With 12 stores, positions 0 to 6 show
        // stores and position 7 shows "More". With exactly 8 stores the count is also 8, so the
        // eighth store's slot becomes "More".
        if(!isShowAll && position == 7) {
            holder.storeName.setText("More");
            // Hiding the icon here is undone in the store branch below, which sets it visible
            // again when this holder is recycled for a normal tile.
            holder.storeIcon.setVisibility(View.GONE);
            holder.parentLayout.setOnClickListener(v -> {
                Intent i = new Intent(activity, DealsByStoresActivity.class);
                Bundle bundle = new Bundle();
                // The full list is passed under "stores", not just the stores hidden behind the
                // cap.
                bundle.putSerializable("stores", storeList);
                i.putExtras(bundle);
                activity.startActivity(i);
            });
        } else {
            final StoreCategoryIdentifier store = storeList.get(position);

            holder.storeName.setText(store.getName());
            holder.storeIcon.setVisibility(View.VISIBLE);
            // This request exists only to receive the bitmap and write it to a private file; the
            // tile itself is filled by the second request below.
            Picasso.with(activity)
                    .load(store.getIcon())
                    .placeholder(R.drawable.app_default)
                    .error(R.drawable.app_default)
                    .into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            FileOutputStream outputStream;
                            try {
                                // If the cached file already exists, it is opened and closed and
                                // nothing is written. If it is missing, openFileInput throws and
                                // the catch block writes it.
                                FileInputStream fis = activity.openFileInput("store-"+store.getId());
                                fis.close();

                                if(fis == null){
                                    outputStream = activity.openFileOutput("store-"+store.getId(), Context.MODE_PRIVATE);
                                    // PNG is lossless, so the quality value of 100 has no effect
                                    // on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (Exception e) {
                                // Cached icon file does not exist yet, write it
                                try {
                                    outputStream = activity.openFileOutput("store-"+store.getId(), Context.MODE_PRIVATE);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (Exception ee) {
                                    // A failed write is only recorded to Crashlytics and not
                                    // rethrown, so the tile still shows its icon.
                                    FirebaseCrashlytics.getInstance().recordException(ee);
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });

            // The placeholder appears while loading, and the error drawable replaces it if the
            // icon URL fails.
            Picasso.with(activity)
                    .load(store.getIcon())
                    .placeholder(R.drawable.app_default)
                    .error(R.drawable.app_default)
                    .into(holder.storeIcon);

            if(isSelectionOnly) {
                holder.parentLayout.setOnClickListener(v -> {
                    // The check mark's visibility serves as the selection state, and storeIdList
                    // is updated alongside it so the two stay matched.
                    if(holder.selector.getVisibility() != View.VISIBLE) {
                        holder.selector.setVisibility(View.VISIBLE);
                        if(!storeIdList.contains(String.valueOf(store.getId())))
                            storeIdList.add(String.valueOf(store.getId()));
                    } else {
                        holder.selector.setVisibility(View.GONE);
                        storeIdList.remove(String.valueOf(store.getId()));
                    }
                });

                // On each bind the check mark is restored from storeIdList, so a recycled holder
                // shows the selection of its new position and not the previous one.
                if(storeIdList.contains(String.valueOf(store.getId())))
                    holder.selector.setVisibility(View.VISIBLE);
                else holder.selector.setVisibility(View.GONE);
            } else {
                holder.parentLayout.setOnClickListener(v -> {
                    openStoreActivity(store);
                });
            }

            // Captures the first nonzero height, which can only come from a holder already laid
            // out; earlier binds read 0, so the field stays 0 until then.
            if(layoutHeight == 0) layoutHeight = holder.parentLayout.getHeight();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 20 stores give 8 tiles when isShowAll is false and 20 when it is true. With
        // 5 stores, both modes give 5.
        if(storeList.size() > 8 && !isShowAll) {
            return 8;
        }
        return storeList.size();
    }

    /**
     * Returns the list this adapter keeps editing, so taps made after the call still change what
     * the caller holds.
     */
    public ArrayList<String> getStoreIdList() {
        return this.storeIdList;
    }

    /**
     * One layout serves both modes; the selector image acts as the check mark and is used only in
     * selection mode.
     */
    static class LiteAppViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        private TextView storeName;
        private ImageView storeIcon, selector;

        LiteAppViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            parentLayout = itemLayoutView.findViewById(R.id.parentLayout);
            storeName = itemLayoutView.findViewById(R.id.storeName);
            storeIcon = itemLayoutView.findViewById(R.id.storeIcon);
            storeIcon.setDrawingCacheEnabled(true);
            selector = itemLayoutView.findViewById(R.id.selector);
        }
    }

    /**
     * Wraps the single store in a new one-element ArrayList so it can go into the Bundle as a
     * Serializable extra.
     */
    private void openStoreActivity(StoreCategoryIdentifier store) {
        Intent i = new Intent(activity, DealsListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // DealsListActivity reads type "storeId" together with the store list under "storeIdsList".
        bundle.putString("type", "storeId");
        bundle.putSerializable("storeIdsList", new ArrayList<>(Collections.singletonList(store)));
        i.putExtras(bundle);
        activity.startActivity(i);
    }
}
