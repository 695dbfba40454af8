/*
 * Shows a list of Category items as rows with a name and an icon, and opens CategoryDetailActivity
 * for the tapped row. RecyclerView calls onCreateViewHolder to inflate template_allcategories into
 * a CategoryItemViewHolder, then onBindViewHolder to fill it from categoryList. setCategories
 * swaps the backing list and asks for a full rebind. The list is held by reference, so
 * getItemCount and binding read whatever list was passed last.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.CategoryDetailActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.utils.FontUtil;

import java.util.List;

public class AllCategoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held by reference, not copied; it must be non-null because getItemCount calls size() on it.
     */
    private List<Category> categoryList;

    public AllCategoryRecyclerViewAdapter(Context context, List<Category> categoryList) {

        this.context = context;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CategoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.template_allcategories, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoryItemViewHolder) {

            CategoryItemViewHolder categoryItemViewHolder = (CategoryItemViewHolder) holder;

            // The row's current adapter position picks the category, and the listener below
            // captures this object, so a tap opens the category the row showed at its last bind.
            final Category category = categoryList.get(holder.getAdapterPosition());

            categoryItemViewHolder.txvCategoryName.setText(category.getName());
            categoryItemViewHolder.txvCategoryName.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR));

            // app_default is shown while the icon loads and stays if the load fails.
            Picasso.with(context).load(category.getIcon()).placeholder(R.drawable.app_default).error(R.drawable.app_default).into(categoryItemViewHolder.categoryIcon);

            categoryItemViewHolder.parentLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, CategoryDetailActivity.class);
                // startActivity needs this flag when context is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("category", category);

                context.startActivity(intent);
            });
        }

    }

    @Override
    public int getItemCount() {

        return categoryList.size();
    }

    public void setCategories(List<Category> categoryList) {

        this.categoryList = categoryList;

        // Every row is rebound, since no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // There is a single row type, so every holder is a CategoryItemViewHolder and the
        // instanceof check in onBindViewHolder always passes.
        return 1;
    }

    static class CategoryItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private ImageView categoryIcon;
        private TextView txvCategoryName;

        CategoryItemViewHolder(@NonNull View view) {

            super(view);

            parentLayout      = view.findViewById(R.id.layout_categories_item);
            categoryIcon      = view.findViewById(R.id.layout_categories_imageview1);
            txvCategoryName   = view.findViewById(R.id.layout_categories_textview1);

        }
    }
}
