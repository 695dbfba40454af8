/*
 * Shows a list of store or category entries, each with a checkbox, and reports every toggle to a
 * FilterListCallback. checkedList runs parallel to list, index for index, and setDataList rebuilds
 * it by matching each entry's id against the selectedList given at construction. Tapping either
 * the checkbox or the whole row flips the state, stores it and passes the entry and the new value
 * to the callback. The list stays empty until setDataList is called.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.fragments.FilterListCallback;

import java.util.ArrayList;
import java.util.List;

public class FilterListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StoreCategoryIdentifier> list;
    /**
     * Must hold exactly one flag per entry in list, otherwise binding or clicking reads past its
     * end.
     */
    private List<Boolean> checkedList = new ArrayList<>();
    private Context context;
    private Activity activity;
    private FilterListCallback filterListCallback;
    /**
     * Read only in setDataList to seed the initial checks; toggles here report to the callback and
     * do not change this list.
     */
    private List<StoreCategoryIdentifier> selectedList;

    public FilterListRecyclerViewAdapter(Context context, Activity activity, List<StoreCategoryIdentifier> selectedList, FilterListCallback filterListCallback) {
        this.context = context;
        this.activity = activity;
        this.selectedList = selectedList;
        this.filterListCallback = filterListCallback;
        this.list = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_filterlist, viewGroup, false);
        return new FilterItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FilterItemViewHolder) {
            FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) holder;
            filterItemViewHolder.filterName.setText(list.get(holder.getAdapterPosition()).getName());
            filterItemViewHolder.filterCheck.setChecked(checkedList.get(holder.getAdapterPosition()));
            // The click has already toggled the checkbox, so its current state is the new value.
            filterItemViewHolder.filterCheck.setOnClickListener(view -> {
                boolean checked = ((CheckBox) view).isChecked();
                checkedList.set(holder.getAdapterPosition(), checked);
                filterItemViewHolder.filterCheck.setChecked(checked);
                filterListCallback.callback(view, list.get(holder.getAdapterPosition()), checked);
            });

            // A row tap flips the stored flag rather than reading the checkbox, then pushes the
            // result into the checkbox so both stay in step.
            filterItemViewHolder.parentLayout.setOnClickListener(view -> {
                boolean checked = !checkedList.get(holder.getAdapterPosition());
                checkedList.set(holder.getAdapterPosition(), checked);
                filterItemViewHolder.filterCheck.setChecked(checked);
                filterListCallback.callback(view, list.get(holder.getAdapterPosition()), checked);
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setDataList(List<StoreCategoryIdentifier> dataList) {
        // Passing the list already held does nothing, so existing check states survive; entries
        // changed inside that same list are not re-matched.
        if (list != dataList) {
            this.list = dataList;
            checkedList.clear();
            for (StoreCategoryIdentifier item : dataList) {
                boolean selected = false;
                for (StoreCategoryIdentifier select : selectedList) {
                    // Entries match by id, e.g. data ids [3, 5, 7] with selected ids [5] give
                    // flags [false, true, false].
                    if (item.getId() == select.getId()) {
                        selected = true;
                        break;
                    }
                }
                checkedList.add(selected);
            }
            notifyDataSetChanged();
        }
    }

    static class FilterItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private TextView filterName;
        private CheckBox filterCheck;

        FilterItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.filterListl1);
            filterName = itemView.findViewById(R.id.filterlistname);
            filterCheck = itemView.findViewById(R.id.filterlistCheck);
        }
    }
}
