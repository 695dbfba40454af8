/*
 * Reports a tapped view, its kind as a string, and its row position.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.view.View;

public interface FetchDataCallback {

    public void callback(View view, String type, int position);
}
