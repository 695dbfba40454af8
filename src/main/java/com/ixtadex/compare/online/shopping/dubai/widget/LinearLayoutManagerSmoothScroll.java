/*
 * Replaces the layout manager's smooth scroll with one that builds a LinearSmoothScroller aimed at
 * the requested position and starts it.
 */
package com.ixtadex.compare.online.shopping.dubai.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smoothScrollToPosition really scrolls smoothly to the item.
 */
public class LinearLayoutManagerSmoothScroll extends LinearLayoutManager {

    public LinearLayoutManagerSmoothScroll(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call, since a smooth scroller is meant to be used once.
        // The state argument goes unused.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        // startSmoothScroll cancels any smooth scroll already running before this one starts.
        startSmoothScroll(scroller);
    }
}
