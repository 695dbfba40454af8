/*
 * Reports a toggled view with its store or category identifier and new checked state.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.view.View;

import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;

public interface FilterListCallback {

        public void callback(View view, StoreCategoryIdentifier storeCategoryIdentifier, boolean isChecked);
}
