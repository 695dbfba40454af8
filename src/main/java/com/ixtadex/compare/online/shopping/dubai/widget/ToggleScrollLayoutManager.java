package com.ixtadex.compare.online.shopping.dubai.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the home carousel row.
 */
public class ToggleScrollLayoutManager extends LinearLayoutManager {

    public ToggleScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
