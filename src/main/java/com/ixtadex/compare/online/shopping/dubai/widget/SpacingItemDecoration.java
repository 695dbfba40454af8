/*
 * Reads a dimension resource once, as whole pixels, and gives every item that inset on all four
 * sides.
 */
package com.ixtadex.compare.online.shopping.dubai.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap, read from a dimension resource, on every side of each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public SpacingItemDecoration(Context context, @DimenRes int offsetId) {
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Neighbouring insets add up. With an 8px offset, two items sit 16px apart, while the
        // list's outer edges get only 8px.
        outRect.set(offset, offset, offset, offset);
    }
}
