/*
 * Binds a list of daily deals into RecyclerView rows: a null entry becomes a spinning progress row
 * and any other entry becomes a deal card. getItemViewType picks type 1 or 2 from whether the
 * entry is null, and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills
 * the card, choosing which parts to show from tag and tinting them from colorCode. Taps on a card
 * either go to the host activity, open a details sheet, or open a browser tab through clickEvent,
 * while the share icon goes through shareDeal. setDealsData swaps the whole list and redraws every
 * row.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelia.urlshortener.URLShortener;
import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.MainActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.Shortcut2Activity;
import com.ixtadex.compare.online.shopping.dubai.TodaysDealsActivity;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeal;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.List;

public class DailyDealRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DailyDeal> dailyDealList;
    /**
     * Used for resource strings, Picasso loads, toasts and browser tabs; the host activity is kept
     * separately because click handling depends on its runtime class.
     */
    private Context context;
    /**
     * Row taps cast this to Shortcut2Activity or MainActivity depending on tag and deal contents,
     * so it must be the matching class for those paths.
     */
    private Activity activity;
    /**
     * "liteapp" routes row taps to Shortcut2Activity and hides the store name, icon and separator;
     * "singlestore" hides the same views; any other value shows them. It must not be null, since
     * onBindViewHolder calls equals on it and switches on it.
     */
    private String tag;
    /**
     * When non-empty it must be a string Color.parseColor accepts, otherwise binding throws; the
     * same tint applies to every row of this adapter.
     */
    private String colorCode;

    public DailyDealRecyclerViewAdapter(Context context, Activity activity, List<DailyDeal> dailyDealList, String tag, String colorCode) {
        this.context = context;
        this.activity = activity;
        this.dailyDealList = dailyDealList;
        this.tag = tag;
        this.colorCode = colorCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 gets a deal card; type 2 and any unknown type fall back to the progress layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_progressbar, viewGroup, false);
            return new ProgressBarViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_home_deals_actual, viewGroup, false);
            return new DealItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_progressbar, viewGroup, false);
            return new ProgressBarViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DealItemViewHolder) {
            DealItemViewHolder dealItemViewHolder = (DealItemViewHolder) holder;
            final DailyDeal deal = dailyDealList.get(holder.getAdapterPosition());
            dealItemViewHolder.dealTitle.setText(deal.getTitle());
            // A price of null, empty text or exactly "0" hides the field instead of showing a zero
            // amount.
            if (deal.getMrp() != null && deal.getMrp().length() > 0 && !deal.getMrp().equals("0")) {
                dealItemViewHolder.dealMrp.setVisibility(View.VISIBLE);
                dealItemViewHolder.dealMrp.setText(context.getString(R.string.mrp, deal.getMrp()));
            } else {
                dealItemViewHolder.dealMrp.setVisibility(View.GONE);
            }
            if (deal.getOfferPrice() != null && deal.getOfferPrice().length() > 0 && !deal.getOfferPrice().equals("0")) {
                dealItemViewHolder.offerPrice.setVisibility(View.VISIBLE);
                dealItemViewHolder.offerPrice.setText(context.getString(R.string.offer_price, deal.getOfferPrice()));
            } else {
                dealItemViewHolder.offerPrice.setVisibility(View.GONE);
            }

            if (!Utils.isNullOrEmpty(deal.getMrp()) && !Utils.isNullOrEmpty(deal.getOfferPrice())
                    && !deal.getMrp().equals("0") && !deal.getOfferPrice().equals("0")) {
                // Both prices must be whole-number strings or parseInt throws. Multiplying before
                // dividing keeps precision with integer math, e.g. MRP "1000" and offer "750" give
                // (250*100)/1000 = 25, while MRP "999" and offer "500" give 49900/999 = 49,
                // truncated.
                int percentage = (Integer.parseInt(deal.getMrp()) - Integer.parseInt(deal.getOfferPrice())) * 100 / Integer.parseInt(deal.getMrp());
                dealItemViewHolder.percentageDiscount.setVisibility(View.VISIBLE);
                dealItemViewHolder.percentageDiscount.setText(context.getString(R.string.percentage, percentage));
            } else {
                dealItemViewHolder.percentageDiscount.setVisibility(View.GONE);
            }
            dealItemViewHolder.storeName.setText(deal.getStoreName());
            // The views value is passed straight into the views_count format string.
            dealItemViewHolder.viewsCount.setText(context.getString(R.string.views_count, deal.getViews()));
            dealItemViewHolder.dealShareImg.setOnClickListener(view -> shareDeal(deal));
            // Only the exact text "0 minutes ago" is swapped for the just_now string; every other
            // value is shown as received.
            if (deal.getTimeAgo().equals("0 minutes ago")) {
                dealItemViewHolder.timestamp.setText(context.getString(R.string.just_now));
            } else {
                dealItemViewHolder.timestamp.setText(deal.getTimeAgo());
            }
            // app_default shows both while the image loads and when loading fails, so a missing or
            // bad URL still leaves a picture.
            Picasso.with(context).load(deal.getImage())
                    .placeholder(R.drawable.app_default)
                    .error(R.drawable.app_default)
                    .into(dealItemViewHolder.dealStoreImg);

            Picasso.with(context).load(deal.getStoreIcon())
                    .placeholder(R.drawable.app_default)
                    .error(R.drawable.app_default)
                    .into(dealItemViewHolder.storeIcon);

            dealItemViewHolder.dealLayout.setOnClickListener(view -> {
                // "liteapp" requires the activity to be a Shortcut2Activity. Only MainActivity has
                // the deal sheet: deals with no description and no coupon, and every deal in
                // TodaysDealsActivity, open the browser directly.
                if (tag.equals("liteapp")) {
                    ((Shortcut2Activity) activity).visitDeal(deal.getUrl());
                } else if (Utils.isNullOrEmpty(deal.getDescription()) && Utils.isNullOrEmpty(deal.getCouponCode())
                        || activity instanceof TodaysDealsActivity) {
                    // This uses the holder's position at click time, not the position it was bound
                    // at, and a row with none yet (the list was just replaced) does nothing.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) clickEvent(holder.getAdapterPosition());
                } else {
                    // Reaching this branch needs a MainActivity host; any other activity class
                    // would fail this cast.
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.showDealDetailsBottomSheet(deal.getTitle(), deal.getDescription(), deal.getCouponCode(), deal.getUrl(), deal.getStoreId(), deal.getStoreName());
                }
            });
            // Both branches set all four views, because a recycled holder would otherwise keep
            // visibility from a row bound under a different layout choice.
            switch (tag) {
                case "singlestore":
                case "liteapp":
                    dealItemViewHolder.storeName.setVisibility(View.GONE);
                    dealItemViewHolder.dealShareImg.setVisibility(View.VISIBLE);
                    dealItemViewHolder.storeIcon.setVisibility(View.GONE);
                    dealItemViewHolder.storeNameSeparator.setVisibility(View.GONE);
                    break;
                default:
                    dealItemViewHolder.storeName.setVisibility(View.VISIBLE);
                    dealItemViewHolder.dealShareImg.setVisibility(View.VISIBLE);
                    dealItemViewHolder.storeIcon.setVisibility(View.VISIBLE);
                    dealItemViewHolder.storeNameSeparator.setVisibility(View.VISIBLE);
                    break;
            }
            // Without a colorCode the layout's own colors stay; price, discount and share icon all
            // take the same parsed color.
            if (!Utils.isNullOrEmpty(colorCode)) {
                dealItemViewHolder.percentageDiscount.setTextColor(ColorStateList.valueOf(Color.parseColor(colorCode)));
                dealItemViewHolder.offerPrice.setTextColor(ColorStateList.valueOf(Color.parseColor(colorCode)));
                dealItemViewHolder.dealShareImg.setColorFilter(new LightingColorFilter(Color.parseColor(colorCode), Color.parseColor(colorCode)));
            }
        } else if (holder instanceof ProgressBarViewHolder) {
            ProgressBarViewHolder progressBarViewHolder = (ProgressBarViewHolder) holder;
            // Progress rows carry no data, so binding only keeps the bar spinning.
            progressBarViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Opens the deal's title and URL in a browser tab through Utils.openBrowserTab; hosts other
     * than MainActivity and TodaysDealsActivity get no action.
     */
    private void clickEvent(int position) {
        if (activity instanceof MainActivity) {
            Utils.openBrowserTab(context, activity, dailyDealList.get(position).getTitle(), null, null, dailyDealList.get(position).getUrl());
        } else if (activity instanceof TodaysDealsActivity) {
            Utils.openBrowserTab(context, activity, dailyDealList.get(position).getTitle(), null, null, dailyDealList.get(position).getUrl());
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholder entries count as rows, so a trailing null adds one progress row to the
        // total.
        return dailyDealList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A caller shows a loading row by putting null in the list at that position.
        return dailyDealList.get(position) != null ? 1 : 2;
    }

    /**
     * The list reference is stored as given, and notifyDataSetChanged rebinds every visible row
     * rather than animating single changes.
     */
    public void setDealsData(List<DailyDeal> feedItems) {
        this.dailyDealList = feedItems;
        notifyDataSetChanged();
    }

    /**
     * Caches the deal card's child views once per inflated layout so binding avoids repeated
     * lookups.
     */
    static class DealItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout dealLayout;
        private ImageView dealStoreImg;
        private ImageView storeIcon;
        private ImageView dealShareImg;
        private TextView dealTitle;
        private TextView dealMrp;
        private TextView offerPrice;
        private TextView storeName;
        private TextView timestamp;
        private TextView percentageDiscount;
        private TextView viewsCount;
        private TextView storeNameSeparator;

        DealItemViewHolder(View itemView) {
            super(itemView);
            dealLayout = itemView.findViewById(R.id.dealLayout);
            dealStoreImg = itemView.findViewById(R.id.dealStoreImg);
            storeIcon = itemView.findViewById(R.id.storeIcon);
            dealShareImg = itemView.findViewById(R.id.dealShareImg);
            dealTitle = itemView.findViewById(R.id.dealTitle);
            dealMrp = itemView.findViewById(R.id.dealMrp);
            // The strike-through flag is added once at creation, so every MRP shown in this holder
            // appears crossed out next to the offer price.
            dealMrp.setPaintFlags(dealMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            offerPrice = itemView.findViewById(R.id.offerPrice);
            storeName = itemView.findViewById(R.id.storeName);
            timestamp = itemView.findViewById(R.id.timestamp);
            percentageDiscount = itemView.findViewById(R.id.percentageDiscount);
            viewsCount = itemView.findViewById(R.id.viewsCount);
            storeNameSeparator = itemView.findViewById(R.id.storeNameSeparator);
        }
    }

    /**
     * Shortens the deal URL asynchronously, shows a toast while that runs, and opens a share
     * chooser once the callback delivers a result.
     */
    private void shareDeal(DailyDeal deal) {
        URLShortener.shortUrl(deal.getUrl(), new URLShortener.LoadingCallback() {
            @Override
            public void startedLoading() {
                ToastHelper.showToast(context, "Generating Share Content", true);
            }

            @Override
            public void finishedLoading(String shortUrl) {
                // Already shortened links are shared unchanged
                String dealURL;
                // A null result from the shortener also falls back to the deal's own URL, so
                // sharing still goes ahead when shortening fails.
                if (shortUrl == null || deal.getUrl().contains("amzn.to") || deal.getUrl().contains("fkrt.it")) {
                    dealURL = deal.getUrl();
                } else {
                    dealURL = shortUrl;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                // The shared text is the title, the offer price after "Rs.", the chosen link, then
                // the share_deal and share_url strings separated by a blank line.
                intent.putExtra(Intent.EXTRA_TEXT, deal.getTitle() + " @Price Rs." + deal.getOfferPrice() + " - Buy it here: " + dealURL + "\n\n" + context.getString(R.string.share_deal) + " " + context.getString(R.string.share_url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(intent, "Share via");
                // The chooser intent is what gets started, so it needs the new-task flag of its
                // own; the flag set on the inner intent does not carry over to it.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooserIntent);
            }
        });
    }

    /**
     * Holds the indeterminate bar shown for null entries.
     */
    static class ProgressBarViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        ProgressBarViewHolder(View convertView) {
            super(convertView);
            this.progressBar = convertView.findViewById(R.id.progressBar);
        }
    }
}
