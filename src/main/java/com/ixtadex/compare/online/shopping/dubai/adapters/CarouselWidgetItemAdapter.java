package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Carousel;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.dialogs.AddLiteAppsDialog;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CarouselWidgetItemAdapter extends RecyclerView.Adapter<CarouselWidgetItemAdapter.CarouselViewHolder>{

    private Context context;
    private List<Carousel> carouselList;
    /**
     * Filled only in the constructor, so later changes to the caller's list do not reach the
     * dialog.
     */
    private ArrayList<StoreCategoryIdentifier> storeList = new ArrayList<>();

    public CarouselWidgetItemAdapter(Context context, List<Carousel> carouselList, List<StoreCategoryIdentifier> storeList) {

        this.context = context;
        this.carouselList = carouselList;

        this.storeList.addAll(storeList);
    }

    @NonNull
    @Override
    public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CarouselViewHolder(LayoutInflater.from(context).inflate(R.layout.carousel_widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {

        // Matches getItemCount, which reports 0 items for a null list.
        if (carouselList == null)
            return;

        final Carousel carousel = carouselList.get(holder.getAdapterPosition());

        // A null entry is drawn with nothing bound to it.
        if (carousel == null)
            return;

        // fit() scales the image to the ImageView's measured size; the default carousel image
        // covers both loading and failure.
        Picasso.with(context).load(carousel.getImage()).placeholder(R.drawable.app_default_carousel_image).error(R.drawable.app_default_carousel_image).fit().into(holder.carouselImageView);

        holder.itemView.setOnClickListener(v -> {

            if (carousel.getOpensLiteApps().equals("1"))
                AddLiteAppsDialog.showDialog((Activity) context, storeList);
            else {

                String url = carousel.getUrl();

                if (url.contains("market://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));

                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastHelper.showToast(context, context.getString(R.string.error_no_play_store_app), true);
                    }
                } else
                    Utils.openBrowserTab(context, (Activity) context, carousel.getCaption(), carousel.getImage(), "", url);

            }
        });

    }

    @Override
    public int getItemCount() {

        if (carouselList == null)
            return 0;
        return carouselList.size();
    }

    static class CarouselViewHolder extends RecyclerView.ViewHolder {

        private ImageView carouselImageView;

        CarouselViewHolder(@NonNull View view) {

            super(view);

            carouselImageView = view.findViewById(R.id.carouselImageView);
        }
    }
}
