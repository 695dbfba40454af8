/*
 * A RecyclerView adapter that draws one of several home-screen lists, chosen by the tag string
 * fixed at construction: top stores, top categories, stores or categories with deals, and apps to
 * share through. getItemViewType turns the tag into a view type, onCreateViewHolder inflates the
 * matching template, and onBindViewHolder fills each holder from the list the tag selects. Bound
 * rows get click handlers that start activities, open a browser tab or send a share intent. Lists
 * arrive through setters, and the list the tag reads must be set before getItemCount runs, because
 * it calls size() on it.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.AllCategoriesActivity;
import com.ixtadex.compare.online.shopping.dubai.CategoryDetailActivity;
import com.ixtadex.compare.online.shopping.dubai.DealsCategoryActivity;
import com.ixtadex.compare.online.shopping.dubai.DealsListActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.utils.FontUtil;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Known values are "topstores", "topcategories", "store", "storeAll", "cat", "catAll" and
     * "share". Because getItemCount returns 0 for any other value, no rows are ever created for
     * it.
     */
    private String tag;
    private List<Store> storeList;
    private List<Category> categoryList;
    /**
     * Read when the tag is "store" or "storeAll", while dealsCategories below is read for "cat"
     * and "catAll".
     */
    private List<StoreCategoryIdentifier> dealsStores;
    private List<StoreCategoryIdentifier> dealsCategories;
    /**
     * Entries are package names, which getPackageByName resolves and share intents target.
     */
    private List<String> sharingAppList;
    /**
     * Kept apart from context because the package lookup and Utils.openBrowserTab take it.
     */
    private Activity activity;


    public HomeItemRecyclerViewAdapter(Context context, Activity activity, String tag) {
        this.context = context;
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 share one holder class but inflate different templates, so both layouts
        // must contain the ids that StoreCategoryCouponItemViewHolder looks up. Any other type,
        // such as -1 from an unknown tag, gets the share layout.
        switch (viewType) {
            case 5:
                return new TopStoreItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_home_storessmall, parent, false));
            case 1:
                return new StoreCategoryCouponItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_deals_category, parent, false));
            case 2:
                return new StoreCategoryCouponItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_top_categories, parent, false));
            case 6:
                return new SharingAppItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_home_share, parent, false));
        }
        return new SharingAppItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_home_share, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder class rather than the view type, so the deals and top-category
        // layouts both land in the second branch, where the tag picks the content.
        if (holder instanceof TopStoreItemViewHolder) {
            TopStoreItemViewHolder topStoreItemViewHolder = (TopStoreItemViewHolder) holder;
            // Uses the holder's adapter position instead of the position argument, and the click
            // lambdas read it again when tapped.
            Store store = storeList.get(holder.getAdapterPosition());
            topStoreItemViewHolder.storeName.setText(store.getName());
            Picasso.with(context).load(store.getIcon())
                    .placeholder(R.drawable.app_default)
                    .error(R.drawable.app_default)
                    .into(topStoreItemViewHolder.storeIcon);
            topStoreItemViewHolder.layout.setOnClickListener(v -> {
                // A Play Store link is opened with a plain VIEW intent. If no app handles it,
                // startActivity throws ActivityNotFoundException and the catch shows a toast.
                // Every other URL goes to the in-app browser tab together with the store's name,
                // icon and one-liner.
                if (store.getUrl().contains("market://")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(store.getUrl()));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.error_no_play_store_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.openBrowserTab(context, activity, store.getName(), store.getIcon(), store.getOneLiner(), store.getUrl());
                }
            });
        } else if (holder instanceof StoreCategoryCouponItemViewHolder) {
            StoreCategoryCouponItemViewHolder widgetBarItemViewHolder = (StoreCategoryCouponItemViewHolder) holder;
            // getItemCount caps this tag at 12 rows, so index 11 is the last row and shows "View
            // all" instead of a category. For example, with 20 categories, rows 0–10 show
            // categories and row 11 opens AllCategoriesActivity with all 20. With 11 or fewer
            // categories, index 11 never exists and no "View all" row appears.
            if (tag.equals("topcategories")) {
                if (holder.getAdapterPosition() == 11) {
                    widgetBarItemViewHolder.dealsStoreName.setText(context.getString(R.string.txt_view_all));
                    widgetBarItemViewHolder.dealIcon.setVisibility(View.GONE);
                } else {
                    widgetBarItemViewHolder.dealIcon.setVisibility(View.VISIBLE); // hidden if the holder was "View all"
                    widgetBarItemViewHolder.dealsStoreName.setText(categoryList.get(holder.getAdapterPosition()).getName());
                    widgetBarItemViewHolder.dealsStoreName.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));
                    // Top categories never show a count.
                    widgetBarItemViewHolder.dealsCount.setVisibility(View.GONE);
                    Picasso.with(context).load(categoryList.get(holder.getAdapterPosition()).getIcon())
                            .placeholder(R.drawable.app_default)
                            .error(R.drawable.app_default)
                            .into(widgetBarItemViewHolder.dealIcon);
                }
                widgetBarItemViewHolder.parentLayout.setOnClickListener(v -> {
                    if (holder.getAdapterPosition() == 11) {
                        Intent intent = new Intent(context, AllCategoriesActivity.class);
                        // Lets startActivity work when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle args = new Bundle();
                        // The cast needs the list passed to setCategoryList to be Serializable at
                        // runtime, for example an ArrayList. Otherwise a ClassCastException is
                        // thrown on tap.
                        args.putSerializable("data", (Serializable) categoryList);
                        intent.putExtras(args);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CategoryDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("category", categoryList.get(holder.getAdapterPosition()));
                        context.startActivity(intent);
                    }
                });
            } else if (tag.equals("cat") || tag.equals("catAll")) {
                // Only "cat" is capped, at 8 rows, so index 7 is its "View all" row. "catAll"
                // lists every category and has no such row. For example, 15 categories under "cat"
                // give rows 0–6 as categories and row 7 opening DealsCategoryActivity with all 15.
                if (holder.getAdapterPosition() == 7 && tag.equals("cat")) {
                    widgetBarItemViewHolder.dealsStoreName.setText(context.getString(R.string.txt_view_all));
                    widgetBarItemViewHolder.dealIcon.setVisibility(View.GONE);
                    widgetBarItemViewHolder.dealsCount.setVisibility(View.GONE);
                } else {
                    widgetBarItemViewHolder.dealIcon.setVisibility(View.VISIBLE); // hidden if the holder was "View all"
                    widgetBarItemViewHolder.dealsStoreName.setText(dealsCategories.get(holder.getAdapterPosition()).getName());
                    widgetBarItemViewHolder.dealsStoreName.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));
                    // A recycled holder may still have the count hidden from an earlier bind, so
                    // it is made visible again whenever the count is nonzero.
                    if (dealsCategories.get(holder.getAdapterPosition()).getDealsCount() != 0) {
                        widgetBarItemViewHolder.dealsCount.setVisibility(View.VISIBLE);
                        // Categories show the bare number, while the store branch formats the
                        // count through a string resource.
                        widgetBarItemViewHolder.dealsCount.setText(String.valueOf(dealsCategories.get(holder.getAdapterPosition()).getDealsCount()));
                        widgetBarItemViewHolder.dealsCount.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));
                    } else {
                        widgetBarItemViewHolder.dealsCount.setVisibility(View.GONE);
                    }
                    Picasso.with(context).load(dealsCategories.get(holder.getAdapterPosition()).getIcon())
                            .placeholder(R.drawable.app_default)
                            .error(R.drawable.app_default)
                            .into(widgetBarItemViewHolder.dealIcon);
                }
                widgetBarItemViewHolder.parentLayout.setOnClickListener(v -> {
                    if (holder.getAdapterPosition() == 7 && tag.equals("cat")) {
                        Intent intent = new Intent(context, DealsCategoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle args = new Bundle();
                        args.putSerializable("data", (Serializable) dealsCategories);
                        intent.putExtras(args);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, DealsListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // DealsListActivity receives a one-element list under "categoriesIdsList",
                        // with type "categoryId" telling it how to read that list. The store
                        // branch uses "storeId" and "storeIdsList".
                        List<StoreCategoryIdentifier> categoryIdentifierList = new ArrayList<>();
                        categoryIdentifierList.add(dealsCategories.get(holder.getAdapterPosition()));
                        Bundle arg = new Bundle();
                        arg.putString("type", "categoryId");
                        arg.putSerializable("categoriesIdsList", (Serializable) categoryIdentifierList);
                        intent.putExtras(arg);
                        context.startActivity(intent);
                    }
                });
            }else{
                // Covers "store" and "storeAll". "store" is cut to its first 6 rows with no "View
                // all" row, and "storeAll" shows them all. Because the tag is fixed per adapter,
                // nothing in this branch ever hides dealIcon, so it is not reset here.
                widgetBarItemViewHolder.dealsStoreName.setText(dealsStores.get(holder.getAdapterPosition()).getName());
                widgetBarItemViewHolder.dealsStoreName.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));
                if (dealsStores.get(holder.getAdapterPosition()).getDealsCount() != 0) {
                    widgetBarItemViewHolder.dealsCount.setVisibility(View.VISIBLE);
                    // format_shop_offers receives the count as its format argument.
                    widgetBarItemViewHolder.dealsCount.setText(context.getString(R.string.format_shop_offers,dealsStores.get(holder.getAdapterPosition()).getDealsCount()));
                    widgetBarItemViewHolder.dealsCount.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));
                } else {
                    widgetBarItemViewHolder.dealsCount.setVisibility(View.GONE);
                }
                Picasso.with(context).load(dealsStores.get(holder.getAdapterPosition()).getIcon())
                        .placeholder(R.drawable.app_default)
                        .error(R.drawable.app_default)
                        .into(widgetBarItemViewHolder.dealIcon);
                widgetBarItemViewHolder.parentLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(context, DealsListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<StoreCategoryIdentifier> storeIdentifierList = new ArrayList<>();
                    storeIdentifierList.add(dealsStores.get(holder.getAdapterPosition()));
                    Bundle arg = new Bundle();
                    arg.putString("type", "storeId");
                    arg.putSerializable("storeIdsList", (Serializable) storeIdentifierList);
                    intent.putExtras(arg);
                    context.startActivity(intent);
                });
            }
        } else if (holder instanceof SharingAppItemViewHolder) {
            SharingAppItemViewHolder sharingAppItemViewHolder = (SharingAppItemViewHolder) holder;
            // The entry is a package name rather than a display label.
            String app = sharingAppList.get(holder.getAdapterPosition());
            PackageDetails details = getPackageByName(app);
            // A package that is not installed still occupies a row, since getItemCount counts it,
            // but its block is hidden. A recycled holder therefore has to be made visible again
            // below.
            if (details == null) {
                sharingAppItemViewHolder.parentLayout.setVisibility(View.GONE);
            } else {
                sharingAppItemViewHolder.parentLayout.setVisibility(View.VISIBLE);
                sharingAppItemViewHolder.shareName.setText(details.getOfficialName());
                sharingAppItemViewHolder.shareIcon.setImageDrawable(details.getDrawable());
                sharingAppItemViewHolder.parentLayout.setOnClickListener(v -> {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Limits the share to that single app. resolveActivity checks that it can take
                    // the intent, so a missing app leads to a toast rather than an exception from
                    // startActivity.
                    share.setPackage(sharingAppList.get(holder.getAdapterPosition()));
                    share.putExtra(Intent.EXTRA_SUBJECT, "Check this amazing app");
                    // The share_app text gets the share_url string inserted as its format
                    // argument.
                    share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app,context.getString(R.string.share_url)));
                    if (share.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(share);
                    } else {
                        Toast.makeText(context, "Install app first!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // "topstores" rounds down to a multiple of 4, so 10 stores give 10 - 10 % 4 = 8 rows and 3
        // stores give 0. "topcategories", "store" and "cat" are capped at 12, 6 and 8, while the
        // "All" tags and "share" use the full list size.
        switch (tag) {
            case "topstores":
                return storeList.size() - storeList.size() % 4;
            case "topcategories":
                return Math.min(categoryList.size(), 12);
            case "store":
                return Math.min(dealsStores.size(), 6);
            case "storeAll":
                return dealsStores.size();
            case "cat":
                return Math.min(dealsCategories.size(), 8);
            case "catAll":
                return dealsCategories.size();
            case "share":
                return sharingAppList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an unknown tag, but getItemCount gives 0 rows for such a tag, so that
        // type is never requested.
        switch (tag) {
            case "topstores":
                return 5;
            case "topcategories":
                return 2;
            case "cat":
            case "store":
            case "storeAll":
            case "catAll":
                return 1;
            case "share":
                return 6;
        }
        return -1;
    }


    public void setCategoryList(List<Category> categoryList) {
        // Compares references, not contents. Passing the same list instance again after changing
        // it does not call notifyDataSetChanged, and the same holds for every setter below.
        if (this.categoryList != categoryList) {
            this.categoryList = categoryList;
            notifyDataSetChanged();
        }
    }

    public void setStoreList(List<Store> storeList) {
        if (this.storeList != storeList) {
            this.storeList = storeList;
            notifyDataSetChanged();
        }
    }

    public void setSharingAppList(List<String> sharingAppList) {
        if (this.sharingAppList != sharingAppList) {
            this.sharingAppList = sharingAppList;
            notifyDataSetChanged();
        }
    }

    public void setDealsCategories(List<StoreCategoryIdentifier> dealsCategories) {
        if (this.dealsCategories != dealsCategories) {
            this.dealsCategories = dealsCategories;
            notifyDataSetChanged();
        }
    }

    public void setDealsStores(List<StoreCategoryIdentifier> dealsStores) {
        if (this.dealsStores != dealsStores) {
            this.dealsStores = dealsStores;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks the package up with the activity's PackageManager, then takes the icon and label from
     * the context's. A package that is not installed raises NameNotFoundException, and any
     * exception here, that one included, becomes null, which the share branch treats as a row to
     * hide.
     */
    private PackageDetails getPackageByName(String packageName) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return new PackageDetails(context.getPackageManager().getApplicationIcon(ai), context.getPackageManager().getApplicationLabel(ai));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holder for the "topstores" tile. Its root LinearLayout carries the click handler.
     */
    static class TopStoreItemViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout layout;
        private ImageView storeIcon;
        private TextView storeName;

        TopStoreItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.home_storesl1);
            storeIcon = itemView.findViewById(R.id.storeicon);
            storeName = itemView.findViewById(R.id.storename);
        }
    }

    /**
     * Holder for both view type 1 and view type 2. dealsCount is shown, hidden or formatted
     * separately by each tag branch.
     */
    static class StoreCategoryCouponItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private ImageView dealIcon;
        private TextView dealsStoreName, dealsCount;

        StoreCategoryCouponItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.testl1);
            dealIcon = itemView.findViewById(R.id.dealsstoreicon);
            dealsStoreName = itemView.findViewById(R.id.dealsstorename);
            dealsCount = itemView.findViewById(R.id.dealsCount);
        }
    }


    /**
     * Holder for one share target. The whole shareBlock is hidden when the package cannot be
     * found.
     */
    static class SharingAppItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private ImageView shareIcon;
        private TextView shareName;

        SharingAppItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.shareBlock);
            shareIcon = itemView.findViewById(R.id.shareIcon);
            shareName = itemView.findViewById(R.id.shareName);
        }
    }

    /**
     * Pairs the app icon and label that getPackageByName reads, so the share row can show both.
     */
    static
    class PackageDetails {
        private Drawable drawable;
        private CharSequence officialName;

        PackageDetails(Drawable drawable, CharSequence officialName) {
            this.drawable = drawable;
            this.officialName = officialName;
        }

        CharSequence getOfficialName() {
            return officialName;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
