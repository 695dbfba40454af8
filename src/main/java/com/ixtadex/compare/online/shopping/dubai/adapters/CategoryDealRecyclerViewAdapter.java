/*
 * Lists category deals with a title, store, category, store icon and expiry note, and puts a
 * progress row wherever the list holds null. Tapping a row opens OfferDetailActivity, and its menu
 * icon opens a two-item popup. Share runs the deal link through URLShortener and opens the system
 * share chooser. The second item reports back through FetchDataCallback so the host can switch the
 * filter. The tag field decides which way that switch goes and is read each time a menu is built
 * or clicked, and setDealsData swaps the list and rebinds all rows.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelia.urlshortener.URLShortener;
import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.OfferDetailActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.fragments.FetchDataCallback;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDealRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Host that handles the "Show all … deals" choice; it receives the tapped view, the filter key
     * to switch to and the row position.
     */
    private FetchDataCallback callbackInstance;
    /**
     * Filter the list is currently shown by: "categoryId" makes the menu offer the store's deals,
     * and any other value offers the category's deals.
     */
    private String tag;
    /**
     * A null element stands for a loading row; see getItemViewType.
     */
    private List<CategoryDeal> categoryDealList;

    public CategoryDealRecyclerViewAdapter(Context context, FetchDataCallback callbackInstance, String tag, List<CategoryDeal> categoryDealList) {

        super();

        this.context = context;
        this.callbackInstance = callbackInstance;
        this.tag = tag;
        this.categoryDealList = categoryDealList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Type 2 comes from a null list entry, and any type other than 1 falls back to the
        // progress row as well.
        if (viewType == 2) {

            viewHolder = new ProgressBarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_progressbar, parent, false));

        } else if (viewType == 1) {

            viewHolder = new DealItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_deals, parent, false));

        } else {
            viewHolder = new ProgressBarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_progressbar, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DealItemViewHolder) {

            DealItemViewHolder dealItemViewHolder = (DealItemViewHolder) holder;

            // Each text is re-read through the current adapter position rather than the position
            // argument.
            dealItemViewHolder.dealTitle.setText(categoryDealList.get(holder.getAdapterPosition()).getTitle());
            dealItemViewHolder.dealStoreName.setText(categoryDealList.get(holder.getAdapterPosition()).getStoreName());
            dealItemViewHolder.dealCategoryName.setText(categoryDealList.get(holder.getAdapterPosition()).getCategoryName());

            Picasso.with(context).load(categoryDealList.get(holder.getAdapterPosition()).getStoreIcon()).placeholder(R.drawable.app_default).error(R.drawable.app_default).into(dealItemViewHolder.dealStoreImg);

            dealItemViewHolder.dealLayout.setOnClickListener(v -> {

                // The deal is re-read at click time, so the click uses the row's current position,
                // and a row with none yet (the list was just replaced) does nothing. The null check
                // covers a slot that now holds a progress placeholder.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                CategoryDeal categoryDeal = categoryDealList.get(holder.getAdapterPosition());

                if (categoryDeal == null)
                    return;

                Intent intent = new Intent(context, OfferDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", categoryDeal);
                intent.putExtras(bundle);

                context.startActivity(intent);
            });

            // The position is read when the menu icon is tapped, not when the row was bound; a row
            // with none yet does nothing.
            dealItemViewHolder.dealMenuImg.setOnClickListener(v -> {
                if (dealItemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) showMenuItem(v, dealItemViewHolder.getAdapterPosition());
            });

            // The expiry note is skipped when Utils.getDealExpiry returns "not"; any other result
            // is appended to the store name.
            String expiryDate = Utils.getDealExpiry(categoryDealList.get(holder.getAdapterPosition()).getEndDate());

            if (!expiryDate.equals("not")) {
                // For an expiry result X, the store line reads "<store> (Expires X)", with only
                // the suffix coloured red at 90% size.
                SpannableString spannableString = new SpannableString(" (Expires " + expiryDate + ")");
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // setText above resets the store name on every bind, so a recycled row never
                // collects two suffixes.
                dealItemViewHolder.dealStoreName.append(spannableString);
            }

        } else if (holder instanceof ProgressBarViewHolder) {

            ((ProgressBarViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    /**
     * Builds and shows a popup anchored to the menu icon. The position is fixed when the popup
     * opens and is used both for the label and for the item chosen later.
     */
    private void showMenuItem(View view, int position) {

        ListPopupWindow listPopupWindow = new ListPopupWindow(context);

        final List<Map<String, Object>> data = new ArrayList<>();

        Map<String, Object> item1 = new HashMap<>();
        item1.put("title", "Share");

        Map<String, Object> item2 = new HashMap<>();

        // Under tag "categoryId" the second item offers the row's store, otherwise the row's
        // category; a row from store "S" under "categoryId" reads "Show all S deals".
        if (tag.equals("categoryId"))
            item2.put("title", "Show all " + categoryDealList.get(position).getStoreName() + " deals");
        else
            item2.put("title", "Show all " + categoryDealList.get(position).getCategoryName() + " deals");

        data.add(item1);
        data.add(item2);

        // Each map's "title" value is drawn into the popupMenu1 view of template_popupitems.
        ListAdapter listAdapter = new SimpleAdapter(context, data, R.layout.template_popupitems, new String[]{"title"}, new int[]{R.id.popupMenu1});

        listPopupWindow.setAdapter(listAdapter);

        listPopupWindow.setAnchorView(view);
        listPopupWindow.setDropDownGravity(Gravity.RIGHT);
        // The popup is sized to the widest row measured by calculateContentWidth.
        listPopupWindow.setContentWidth(calculateContentWidth(listAdapter));

        listPopupWindow.setOnItemClickListener((parent, itemView, itemPosition, id) -> {

            listPopupWindow.dismiss();

            // Index 0 is Share and index 1 is the show-all item, matching the order the maps were
            // added to data.
            switch (itemPosition) {

                case 0:
                    shareDeal(categoryDealList.get(position));
                    break;
                case 1:
                    // The key sent is the opposite of the current tag, so the host switches from a
                    // category filter to the row's store, or the reverse.
                    if (tag.equals("categoryId"))
                        callbackInstance.callback(itemView, "storeId", position);
                    else
                        callbackInstance.callback(itemView, "categoryId", position);
                    break;
            }

        });

        listPopupWindow.show();
    }

    @Override
    public int getItemCount() {

        return categoryDealList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries become type 2 progress rows and every other entry type 1;
        // onCreateViewHolder maps these types back to layouts.
        return categoryDealList.get(position) != null ? 1 : 2;
    }

    /**
     * @param listAdapter : Adapter whose item views are measured.
     * @return int : Maximum width of any item view in the adapter
     */
    private int calculateContentWidth(ListAdapter listAdapter) {

        // UNSPECIFIED specs let each row report its natural width with no limit from a parent.
        int mMeasureParentWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int mMeasureParentHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View itemView = null;

        int itemType = 0;
        int width = 0;

        FrameLayout frameLayout = null;

        int count = listAdapter.getCount();

        for (int i = 0; i < count; i++) {

            int positionType = listAdapter.getItemViewType(i);

            // A view is reused as convertView only for rows of the same type; a type change drops
            // it so getView inflates a fresh one.
            if (positionType != itemType) {

                itemType = positionType;
                itemView = null;
            }

            // One FrameLayout serves as the parent for every measurement and is created only if
            // there is at least one row.
            if (frameLayout == null)
                frameLayout = new FrameLayout(context);

            itemView = listAdapter.getView(i, itemView, frameLayout);

            itemView.measure(mMeasureParentWidth, mMeasureParentHeight);

            final int itemWidth = itemView.getMeasuredWidth();

            // Keeps the running maximum: rows measuring 120 and 260 px give 260, and an empty
            // adapter gives 0.
            if (itemWidth > width)
                width = itemWidth;

        }

        return width;
    }

    public void setDealsData(List<CategoryDeal> categoryDealList) {

        this.categoryDealList = categoryDealList;

        notifyDataSetChanged();
    }

    /**
     * Affects menus built afterwards and clicks in a menu already open, since tag is read at both
     * times.
     */
    public void changeTag(String tag) {

        this.tag = tag;
    }

    private void shareDeal(final CategoryDeal categoryDeal) {

        // The shortener reports back through this callback, and the share sheet opens only from
        // finishedLoading.
        URLShortener.shortUrl(categoryDeal.getUrl(), new URLShortener.LoadingCallback() {

            @Override
            public void startedLoading() {

                Toast.makeText(context, "Generating Share Content", Toast.LENGTH_LONG).show();
            }

            @Override
            public void finishedLoading(String shortUrl) {

                // The original URL is kept when shortening returns null or the link contains
                // amzn.to or fkrt.it; for example, a null result shares categoryDeal.getUrl()
                // unchanged.
                String shortenedDealURL = (shortUrl == null || categoryDeal.getUrl().contains("amzn.to") || categoryDeal.getUrl().contains("fkrt.it")) ? categoryDeal.getUrl() : shortUrl;

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, categoryDeal.getTitle() + " @ " + categoryDeal.getStoreName() + " - Buy it here: " + shortenedDealURL + "\n\n" + context.getString(R.string.share_deal) + " " + context.getString(R.string.share_url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent share = Intent.createChooser(intent, "Share via");
                // The chooser also carries NEW_TASK because it is started from context, which may
                // not be an Activity.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(share);
            }

        });
    }

    static class DealItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout dealLayout;
        private ImageView dealStoreImg;
        private ImageView dealMenuImg;
        private TextView dealStoreName;
        private TextView dealCategoryName;
        private TextView dealTitle;

        DealItemViewHolder(@NonNull View view) {
            super(view);

            dealLayout          = view.findViewById(R.id.dealLayout);
            dealStoreImg        = view.findViewById(R.id.dealStoreImg);
            dealMenuImg         = view.findViewById(R.id.dealMenuImg);
            dealStoreName       = view.findViewById(R.id.dealStoreName);
            dealCategoryName    = view.findViewById(R.id.dealCategoryName);
            dealTitle           = view.findViewById(R.id.dealTitle);
        }
    }

    static class ProgressBarViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        ProgressBarViewHolder(@NonNull View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
