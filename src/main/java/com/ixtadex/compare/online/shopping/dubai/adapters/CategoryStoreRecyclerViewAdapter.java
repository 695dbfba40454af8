package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.utils.FontUtil;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.util.List;

public class CategoryStoreRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Passed straight to Utils.openBrowserTab, while context is used for inflating, image loading
     * and startActivity.
     */
    private Activity activity;
    private List<Store> storeList;

    public CategoryStoreRecyclerViewAdapter(Context context, Activity activity, List<Store> storeList) {

        this.context = context;
        this.activity = activity;
        this.storeList = storeList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new StoreItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_category_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StoreItemViewHolder) {

            StoreItemViewHolder storeItemViewHolder = (StoreItemViewHolder) holder;

            // Captured by the click listener, so a tap uses the store this row showed at its last
            // bind.
            final Store store = storeList.get(holder.getAdapterPosition());

            storeItemViewHolder.templateName.setText(store.getName());
            storeItemViewHolder.templateName.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_BOLD));

            // app_default is shown while the icon loads and stays if the load fails.
            Picasso.with(context).load(store.getIcon()).placeholder(R.drawable.app_default).error(R.drawable.app_default).into(storeItemViewHolder.templateIcon);

            storeItemViewHolder.layout.setOnClickListener(v -> {

                if (store.getUrl().contains("market://")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(store.getUrl()));

                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.error_no_play_store_app), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Any other URL opens through the browser-tab helper with the store's details.
                    Utils.openBrowserTab(context, activity, store.getName(), store.getIcon(), store.getOneLiner(), store.getUrl());

                }

            });

        }

    }

    @Override
    public int getItemCount() {

        return storeList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // There is one row type only, so every holder passes the instanceof check in
        // onBindViewHolder.
        return 1;
    }

    static class StoreItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView templateName;
        private ImageView templateIcon;

        StoreItemViewHolder(@NonNull View view) {
            super(view);

            layout = view.findViewById(R.id.template_layout1);

            templateName = view.findViewById(R.id.template_name);
            templateIcon = view.findViewById(R.id.template_icon);

        }
    }

}
